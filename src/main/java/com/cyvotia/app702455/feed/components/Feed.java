/*
 * Models one feed: a row in the Feed table with a generated integer key, plus an in-memory list of
 * its items and a url-to-item index. The items and index are not database fields, so they fill
 * only through addItem or setEntries, and the FeedEntity join table links stored items to the
 * feed. getIdentifier returns the feed url, not the generated id. get and findByUrl return null
 * rather than throwing when nothing matches.
 */
package com.cyvotia.app702455.feed.components;

import com.cyvotia.app702455.orm.IEntity;
import com.cyvotia.app702455.util.StringUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@DatabaseTable(tableName = "Feed")
public class Feed implements IEntity<String> {
    /**
     * The database key is generated on insert, while the url serves as the identifier that callers
     * use.
     */
    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField
    private String url;
    @DatabaseField
    private String title;
    @DatabaseField
    private String baseUrl;
    @DatabaseField
    private String feedId;
    @DatabaseField
    private Date publicationDate;
    @DatabaseField
    private Date lastUpdated;
    @DatabaseField(canBeNull = false)
    private int status = 0;
    /**
     * Created lazily by addItem as a LinkedList, so get(index) walks the list.
     */
    private List<Entity> entries;
    /**
     * Filled only by addItem; setEntries replaces the list without touching this map.
     */
    private Map<String, Entity> idMap;

    @Override
    public String getIdentifier() {
        return url;
    }

    public final List<Entity> getEntries() {
        return entries;
    }

    public final void setEntries(List<Entity> entries) {
        this.entries = entries;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final Date getPublicationDate() {
        return publicationDate;
    }

    public final void setPublicationDate(Date publicationDate) {
        this.publicationDate = publicationDate;
    }

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String uri) {
        url = uri;
    }

    public final Integer getId() {
        return id;
    }

    public final void setId(Integer id) {
        this.id = id;
    }

    public final String getFeedId() {
        return feedId;
    }

    public final void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    @Override
    public final int getStatus() {
        return status;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final String getBaseUrl() {
        return baseUrl;
    }

    public final void setBaseUrl(String link) {
        this.baseUrl = link;
    }

    public final Date getLastUpdated() {
        return lastUpdated;
    }

    public final void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    /**
     * Returns null when the list is absent or index is past the end, for example index 3 with 3
     * entries; a negative index still reaches entries.get and throws.
     */
    public final Entity get(int index) {
        return (entries != null && entries.size() > index) ? entries.get(index) : null;
    }

    /**
     * Returns null until an item with a non-empty url has been added through addItem.
     */
    public final Entity findByUrl(String id) {
        return idMap != null ? idMap.get(id) : null;
    }

    /**
     * Every item goes into the list, but only items with a non-empty url are indexed, so with
     * duplicate urls both stay listed and the later one replaces the earlier in the map.
     */
    public synchronized void addItem(Entity rssItem) {
        if (entries == null) {
            entries = new LinkedList<Entity>();
        }
        entries.add(rssItem);

        if (!StringUtils.isEmpty(rssItem.getUrl())) {
            if (idMap == null) {
                idMap = new TreeMap<String, Entity>();
            }
            idMap.put(rssItem.getUrl(), rssItem);
        }
    }

}
