/*
 * Checks that the feed reader turns the sample RSS and Atom documents into entries with ids,
 * links, HTML content, dates, media, thumbnails and coordinates, and that merging a later download
 * into a stored feed creates, updates and marks missing entries. Each merge test first calls
 * store, which starts the config and ORM systems and creates the feed row. It then calls merge,
 * which parses the XML again and hands only its entries to FeedEntryMerger. Stored data lives
 * behind the FeedManager singleton, and tearDown calls TestSupport.reset after every test.
 */
package com.cyvotia.app702455;

import static org.junit.Assert.*;

import android.content.Context;

import com.cyvotia.app702455.feed.FeedEntryMerger;
import com.cyvotia.app702455.feed.FeedManager;
import com.cyvotia.app702455.feed.components.Entity;
import com.cyvotia.app702455.feed.components.Feed;
import com.cyvotia.app702455.feed.reader.CyvoTiaFeedReader;
import com.cyvotia.app702455.orm.MergeResult;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The reader on the sample RSS and Atom feeds, and the merger of downloaded entries into the
 * feed store.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedReaderMergerTest {
    /**
     * Addresses handed to the reader as each feed's own URL; the sample content links to them, so
     * the content assertions compare against these same strings.
     */
    private static final String HOME = "http://localhost:18765/feeds/home.xml";
    private static final String WORLD = "http://localhost:18765/feeds/world.xml";

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void readsRssItems() throws Exception {
        Feed feed = read(HOME, sample("home.xml"));
        // home.xml holds five items, read in document order: index 0 carries audio and a
        // thumbnail, 1 a video, and 2 coordinates.
        assertEquals(5, feed.getEntries().size());

        Entity audio = feed.getEntries().get(0);
        // getUrl returns the item's guid, not its link; this is the key that loadEntryByUrl looks
        // up in the merge test below.
        assertEquals("home-harbour-festival", audio.getUrl());
        assertTrue(audio.getContent(), audio.getContent().contains("<a href=\"http://localhost:18765/feeds/world.xml\">world news</a>"));
        assertEquals(Date.from(Instant.parse("2025-06-02T09:00:00Z")), audio.getPubdate());
        assertEquals("http://localhost:18765/media/tone.wav", audio.getPlayableAudioUrl());
        assertEquals("audio/wav", audio.getPlayableMediaType());
        assertEquals("http://localhost:18765/images/red-thumb.png", audio.getThumbnailUrl());

        assertEquals("http://localhost:18765/media/clip.mp4", feed.getEntries().get(1).getPlayableVideoUrl());
        assertEquals("59.3293", feed.getEntries().get(2).getGeoPointLat());
        assertEquals("18.0686", feed.getEntries().get(2).getGeoPointLong());

        // An HTML description is the content, and the list's summary is its plain text.
        Entity html = read(HOME, "<rss><channel><item><guid>g</guid>"
                + "<description>&lt;p&gt;Hello &lt;b&gt;town&lt;/b&gt;&lt;/p&gt;</description></item></channel></rss>").getEntries().get(0);
        // The description is escaped once in the XML, so after parsing the content keeps the
        // markup while the summary drops every tag.
        assertEquals("<p>Hello <b>town</b></p>", html.getContent());
        assertEquals("Hello town", html.getSummary());
    }

    @Test
    public void readsAtomEntries() throws Exception {
        Feed feed = read("http://localhost:18765/feeds/tech.xml", sample("tech.xml"));
        // For Atom the entry id goes to getUrl and the link element to getLink, as the first entry
        // shows.
        assertEquals(3, feed.getEntries().size());

        Entity video = feed.getEntries().get(0);
        assertEquals("tech-solar-tiles", video.getUrl());
        assertEquals("http://localhost:18765/feeds/tech.xml#solar-tiles", video.getLink());
        assertTrue(video.getContent(), video.getContent().contains("<a href=\"http://localhost:18765/feeds/home.xml\">headlines</a>"));
        assertEquals(Date.from(Instant.parse("2025-06-02T08:00:00Z")), video.getPubdate());
        assertEquals("http://localhost:18765/media/clip.mp4", video.getPlayableVideoUrl());
        assertEquals("http://localhost:18765/images/green-thumb.png", video.getThumbnailUrl());
        assertEquals("57.7089", video.getGeoPointLat());

        assertEquals("http://localhost:18765/media/tone.wav", feed.getEntries().get(1).getPlayableAudioUrl());
    }

    @Test
    public void mergeCreatesUpdatesAndMarksGoneEntriesDead() throws Exception {
        Feed home = store(HOME, sample("home.xml"));
        // store creates only the feed row and no entries, so the first merge of the same XML
        // creates all five.
        assertEquals(5, merge(home, sample("home.xml")).created);
        assertEquals(5, FeedManager.getInstance().loadByFeed(home).size());

        // The edit renames one title and swaps the Library item for a new guid, so the merge finds
        // 1 new guid, 4 known guids as updates, and 1 stored guid missing from the download as
        // deleted.
        String edited = sample("home.xml")
                .replace("Harbour festival opens this weekend", "Harbour festival moved to Sunday")
                .replaceFirst("(?s)<item>\\s*<title>Library.*?</item>",
                        "<item><title>New ferry line</title><guid>home-ferry</guid><description>Boats every hour.</description></item>");
        MergeResult result = merge(home, edited);
        assertEquals(1, result.created);
        assertEquals(4, result.updated);
        assertEquals(1, result.deleted);
        String titles = titles(home);
        assertTrue(titles, titles.contains("New ferry line") && titles.contains("Harbour festival moved to Sunday"));
        assertFalse(titles, titles.contains("Library"));
        // The missing entry stays in the store: loadEntryByUrl still finds it with status 1, while
        // loadByFeed no longer lists it.
        assertEquals(1, FeedManager.getInstance().loadEntryByUrl("home-library-hours").getStatus());
    }

    @Test
    public void anEntryStoredForOneFeedIsAddedToAnotherThatHoldsIt() throws Exception {
        Feed home = store(HOME, sample("home.xml"));
        merge(home, sample("home.xml"));
        // The regex keeps only the second item of home.xml, the river bridge one. It is appended
        // inside the world channel, so world's download holds an entry already stored for home.
        String bridge = sample("home.xml").replaceFirst("(?s).*?<item>.*?</item>\\s*(<item>.*?</item>).*", "$1");
        String worldXml = sample("world.xml").replace("</channel>", bridge + "</channel>");
        Feed world = store(WORLD, worldXml);

        // The count of 4 includes the shared item, so a guid already stored under another feed is
        // still created for this one.
        assertEquals(4, merge(world, worldXml).created);
        assertTrue(titles(world).contains("River bridge reopens after repairs"));
        // Merged again, it is an update and no second link.
        assertEquals(4, merge(world, worldXml).updated);
        assertEquals(4, FeedManager.getInstance().loadByFeed(world).size());
        // home still lists all five entries, so linking the shared entry to world leaves it under
        // home as well.
        assertEquals(5, FeedManager.getInstance().loadByFeed(home).size());
    }

    /**
     * Starts the config and ORM systems on the Robolectric application; store and merge call it
     * before every store access.
     */
    private static Context context() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SystemManager.getInstance().getConfigSystem().onCreate(context);
        SystemManager.getInstance().getORMSystem().onCreate(context);
        return context;
    }

    private static String sample(String name) throws Exception {
        // Reads a sample feed as UTF-8 from the feeds folder under TestSupport.CONTENT.
        return new String(Files.readAllBytes(new File(TestSupport.CONTENT, "feeds/" + name).toPath()), StandardCharsets.UTF_8);
    }

    private static Feed read(String url, String xml) throws Exception {
        // Parses from an in-memory stream, so reading needs no network.
        return new CyvoTiaFeedReader().read(url, new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    /** Stores the feed as its first download does. */
    private static Feed store(String url, String xml) throws Exception {
        context();
        Feed feed = read(url, xml);
        FeedManager.getInstance().getFeedDao().create(feed);
        return feed;
    }

    private static MergeResult merge(Feed feed, String xml) throws Exception {
        // Parses the XML again under the feed's own URL and merges only its entries; the second
        // argument is passed as null.
        return new FeedEntryMerger(context(), feed).merge(read(feed.getUrl(), xml).getEntries(), null);
    }

    private static String titles(Feed feed) throws Exception {
        // Joins the titles that loadByFeed returns, each followed by '|', for substring checks.
        StringBuilder out = new StringBuilder();
        for (Entity entry : FeedManager.getInstance().loadByFeed(feed)) {
            out.append(entry.getTitle()).append('|');
        }
        return out.toString();
    }
}
