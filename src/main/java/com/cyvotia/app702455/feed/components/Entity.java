/*
 * Holds one feed item as a row persisted through ORMLite in the Entity table, keyed by its url.
 * Most other columns are nullable text or dates that callers fill in through plain setters, and
 * status is the only column that may not be null. Feed keeps these items in memory and indexes
 * them by url, and FeedEntity rows tie each one to its feed in the database.
 */
package com.cyvotia.app702455.feed.components;

import com.cyvotia.app702455.orm.IEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "Entity")
public class Entity implements IEntity<String> {
    /**
     * The url is the row's primary key, so two items with the same url map to the same row.
     */
    @DatabaseField(id = true)
    private String url = null;
    @DatabaseField
    private String link = null;
    @DatabaseField
    private String title = null;
    @DatabaseField
    private String content = null;
    @DatabaseField
    private String summary = null;
    @DatabaseField
    private String thumbnailUrl = null;
    @DatabaseField
    private String imageUrl = null;
    @DatabaseField
    private String category = null;
    /**
     * Stored as a Date column, while the geo point fields below stay strings with no parsing or
     * range check here.
     */
    @DatabaseField
    private Date pubdate = null;
    @DatabaseField
    private String playableAudioUrl = null;
    @DatabaseField
    private String playableVideoUrl = null;
    @DatabaseField
    private String playableMediaType = null;
    @DatabaseField
    private String geoPointLat = null;
    @DatabaseField
    private String geoPointLong = null;
    @DatabaseField
    private String authorName = null;
    /**
     * Have no defaults and nothing in this class sets them, so they stay null unless a caller sets
     * them.
     */
    @DatabaseField
    private Date dateCreated;
    @DatabaseField
    private Date dateModified;
    /**
     * Declared non-null in the table and starts at 0 for every new instance.
     */
    @DatabaseField(canBeNull = false)
    private int status = 0;

    /**
     * Returns the same value as getUrl, so the IEntity identifier and the primary key are always
     * the same.
     */
    @Override
    public String getIdentifier() {
        return url;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getContent() {
        return content;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final String getSummary() {
        return summary;
    }

    public final void setSummary(String summary) {
        this.summary = summary;
    }

    public final String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public final void setThumbnailUrl(String thumbnail) {
        this.thumbnailUrl = thumbnail;
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    public final void setImageUrl(String image) {
        this.imageUrl = image;
    }

    public final String getUrl() {
        return url;
    }

    /**
     * Changing the url changes the primary key, and Feed's url index keeps the key the item had
     * when it was added.
     */
    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getCategory() {
        return category;
    }

    public final void setCategory(String category) {
        this.category = category;
    }

    public final Date getPubdate() {
        return pubdate;
    }

    public final void setPubdate(Date pubdate) {
        this.pubdate = pubdate;
    }

    public final String getPlayableAudioUrl() {
        return playableAudioUrl;
    }

    public final void setPlayableAudioUrl(String playableAudioUrl) {
        this.playableAudioUrl = playableAudioUrl;
    }

    public final String getPlayableVideoUrl() {
        return playableVideoUrl;
    }

    public final void setPlayableVideoUrl(String playableVideoUrl) {
        this.playableVideoUrl = playableVideoUrl;
    }

    public final String getPlayableMediaType() {
        return playableMediaType;
    }

    public final void setPlayableMediaType(String playableMediaType) {
        this.playableMediaType = playableMediaType;
    }

    public final String getGeoPointLat() {
        return geoPointLat;
    }

    public final void setGeoPointLat(String geoPointLat) {
        this.geoPointLat = geoPointLat;
    }

    public final String getGeoPointLong() {
        return geoPointLong;
    }

    public final void setGeoPointLong(String geoPointLong) {
        this.geoPointLong = geoPointLong;
    }

    public final String getAuthorName() {
        return authorName;
    }

    public final void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public final String getLink() {
        return link;
    }

    public final void setLink(String link) {
        this.link = link;
    }

    /**
     * Implements IEntity's status accessor over the non-null status column.
     */
    @Override
    public final int getStatus() {
        return status;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final Date getDateModified() {
        return dateModified;
    }

    public final void setDateModified(Date dateModified) {
        this.dateModified = dateModified;
    }

    public final Date getDateCreated() {
        return dateCreated;
    }

    public final void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }
}
