/*
 * Exercises the app's background systems under Robolectric: session records that are queued as
 * session_ files and sent to the backend, analytics sessions seen through ShadowLog, connectivity
 * changes driven by airplane-mode broadcasts, FeedCache wired in as FeedSystem's feed store, and
 * the purge the ORM system runs at start. SystemManager is a process-wide singleton, so its
 * systems carry over between tests; each test ends with TestSupport.reset(), and the session tests
 * wait out a 10 s open throttle first. hits() counts backend hits past a baseline, and
 * waitForSent() polls the files directory until only the download record remains.
 */
package com.cyvotia.app702455;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvotia.app702455.activity.MainActivity;
import com.cyvotia.app702455.error.ErrorHandler;
import com.cyvotia.app702455.feed.cache.FeedCache;
import com.cyvotia.app702455.feed.cache.FeedCacheRefFactory;
import com.cyvotia.app702455.feed.components.Entity;
import com.cyvotia.app702455.feed.components.Feed;
import com.cyvotia.app702455.feed.components.FeedEntity;
import com.cyvotia.app702455.feed.provider.FeedCacheProvider;
import com.cyvotia.app702455.orm.CyvoTiaOrmLiteSqliteOpenHelper;
import com.cyvotia.app702455.systems.ConnectionSystem;
import com.cyvotia.app702455.systems.FeedSystem;
import com.cyvotia.app702455.util.HashUtils;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Sessions, analytics, connectivity, the purge of dead entries and FeedCache as the feed store.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {
    /**
     * The home section's feed URL; its MD5 hash also names the feed's local copy in
     * feedMaxLifeExpiresTheLocalCopy.
     */
    private static final String HOME = "http://localhost:18765/feeds/home.xml";
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // Runs after every test, pass or fail. Tests that need the backend call
        // TestSupport.backend() themselves.
        TestSupport.reset();
    }

    /** How many hits on the path reached the backend after its first skip hits. */
    private static long hits(int skip, String path) throws Exception {
        // The list holds every hit the backend has recorded, including those of earlier tests and
        // earlier steps, so the caller passes the size it took before starting.
        List<String> all = TestSupport.backend().getSessionHits();
        // subList drops the first skip hits, and matching is by substring. Example: with 7 hits
        // before and 3 after, skip 7 leaves only the 3 new ones to filter. A skip larger than the
        // list throws IndexOutOfBoundsException.
        return all.subList(skip, all.size()).stream().filter(h -> h.contains(path)).count();
    }

    /** The session records kept in the app's files. */
    private List<String> sessionFiles() {
        // File.list returns null when the directory can't be read; the next line turns that into
        // an empty list.
        String[] names = context.getFilesDir().list((dir, name) -> name.startsWith("session_"));
        return names == null ? new ArrayList<String>() : Arrays.asList(names);
    }

    /** Waits until every record but the kept download record was sent and deleted. */
    private void waitForSent() throws Exception {
        // This is an order-sensitive comparison with a one-element list, so any other leftover
        // file keeps the wait going until the 30 s limit fails the test.
        TestSupport.waitFor("the sent records to go", 30000, () -> sessionFiles().equals(Arrays.asList("session_download")));
    }

    /**
     * SessionSystem lives as long as the process, as in the app, so an open recorded by an earlier
     * test of this run still holds back the next one for 10 s.
     */
    private static void waitOutTheOpenThrottle() throws InterruptedException {
        // 10500 ms is the 10 s throttle plus a half-second margin.
        Thread.sleep(10500);
    }

    @Test
    public void twoStartsRecordOneDownloadAndTwoOpens() throws Exception {
        waitOutTheOpenThrottle();
        // Baseline, so that hits() counts only the hits caused by this test's two starts.
        int before = TestSupport.backend().getSessionHits().size();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        long opened = System.currentTimeMillis();
        waitForSent();
        main.pause().stop().destroy();
        // If waitForSent already took longer than 10.5 s, the difference is negative. Math.max
        // clamps it to 0, because Thread.sleep throws on a negative time.
        Thread.sleep(Math.max(opened + 10500 - System.currentTimeMillis(), 0));
        Robolectric.buildActivity(MainActivity.class).setup();
        waitForSent();
        // Across both starts the backend must get exactly one new-user hit but two session hits,
        // one for each open.
        assertEquals(1, hits(before, "log_application_new_user"));
        assertEquals(2, hits(before, "log_application_session"));
    }

    @Test
    public void aStartWithTheBackendDownQueuesSessionsThatTheNextStartSends() throws Exception {
        // With the backend down, records can't be sent, so they stay in the files directory where
        // the test can count them.
        TestSupport.stopBackend();
        waitOutTheOpenThrottle();
        // The activity is only created and started, not resumed. The assertion below shows that
        // the first start writes its records as soon as onStart has run.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create().start();
        List<String> queued = sessionFiles();
        // Two records are queued by the first start. The list's names are the failure message.
        assertEquals(queued.toString(), 2, queued.size());
        // a start within 10 s of the last open records no other open
        main.stop().start();
        // The same file names, unchanged, show that the restart within 10 s added no record.
        assertEquals(queued, sessionFiles());
        main.stop().destroy();

        TestSupport.backend();
        // A fresh start with the backend up sends the queued files.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitForSent();
        assertEquals(1, hits(0, "log_application_new_user"));
        // At least one session hit is required, namely the queued open. Whether this later start
        // adds its own depends on its timing against the 10 s throttle.
        assertTrue(hits(0, "log_application_session") >= 1);
    }

    private static List<String> logs(String tag) {
        // The messages logged under the tag, in the order they were logged.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void analyticsRunsASessionBetweenStartAndStopAndReportsErrorsOnlyInIt() throws Exception {
        TestSupport.backend();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The init line carries the application context and the three ids read from configuration.
        assertTrue(logs("Crittercism").toString(), logs("Crittercism").contains(
                "init " + context + " id [sample-crittercism-id] key [sample-crittercism-key] secret [sample-crittercism-secret]"));
        assertTrue(logs("Crittercism").stream().anyMatch(m -> m.startsWith("setMetadata") && m.contains("\"APP_ID\":\"702455\"")));
        assertTrue(logs("FlurryAgent").contains("onStartSession " + main.get() + " key [sample-flurry-id]"));
        assertTrue(logs("FlurryAgent").stream().anyMatch(m -> m.startsWith("logEvent SESSION {") && m.contains("APP_ID=702455")));

        // Reported while the activity is started, this error must reach the analytics error log.
        ErrorHandler.handleException(new IllegalStateException("in the session"));
        main.pause().stop();
        // After pause and stop have ended the session, this error must not show up in the log.
        ErrorHandler.handleException(new IllegalStateException("after the session"));
        List<String> flurry = logs("FlurryAgent");
        assertTrue(flurry.stream().anyMatch(m -> m.startsWith("onError in the session [IllegalStateException]")));
        assertTrue(flurry.contains("onEndSession " + main.get()));
        assertFalse(flurry.stream().anyMatch(m -> m.contains("after the session")));
    }

    /** The README's example: FeedCache as the feed store, once the systems are created. */
    private FeedCache useFeedCache() throws Exception {
        // The systems must exist before their parts are fetched below.
        SystemManager.getInstance().onCreate(context);
        FeedSystem feeds = SystemManager.getInstance().getFeedSystem();
        FeedCache cache = new FeedCache(context);
        // The object factory and the provider are set before init, and the store is handed to
        // FeedSystem only once it is initialised.
        cache.setObjectFactory(new FeedCacheRefFactory(cache));
        // The provider reuses the feed system's own reader and downloader, so feeds are parsed and
        // fetched as they are without FeedCache.
        cache.setFeedProvider(new FeedCacheProvider(feeds.getProvider().getReader(), feeds.getFeedDownloader()));
        cache.init(context);
        feeds.setFeedStore(cache);
        return cache;
    }

    /** Starts MainActivity and waits for the home entries. */
    private ListView showHome() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.feedview);
        // Waits until the adapter exists, holds at least one entry and the list is on screen.
        TestSupport.waitFor("the home entries", 30000, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.isShown());
        return list;
    }

    @Test
    public void theHomeFeedShowsThroughFeedCache() throws Exception {
        TestSupport.backend();
        FeedCache cache = useFeedCache();
        ListView list = showHome();
        Feed feed = cache.getFeed(HOME);
        assertSame(cache, SystemManager.getInstance().getFeedSystem().getFeedStore());
        // The number of rows shown must match the entries FeedCache holds for the home feed.
        assertEquals(list.getAdapter().getCount(), feed.getEntries().size());
    }

    @Test
    public void feedMaxLifeExpiresTheLocalCopy() throws Exception {
        TestSupport.backend();
        useFeedCache();
        showHome();
        // The local copy lives in the app storage path and is named after the MD5 hash of HOME.
        File copy = new File(SystemManager.getInstance().getStorageSystem().getManager().getAppStoragePath(context), HashUtils.getMd5Hash(HOME));
        long hourAgo = System.currentTimeMillis() - 3600000;
        // feed.max.life is one hour: a copy younger than that is read back, an older one loaded again
        assertTrue(copy.setLastModified(hourAgo + 60000));
        // Resetting and rebuilding the systems makes the next start read the copy from disk again.
        TestSupport.reset();
        useFeedCache();
        showHome();
        // The modified time is unchanged within 1 s, so the 59-minute-old copy was read back and
        // not written again.
        assertEquals(hourAgo + 60000, copy.lastModified(), 1000);

        // Set to 61 minutes old, which is past the one-hour life.
        assertTrue(copy.setLastModified(hourAgo - 60000));
        TestSupport.reset();
        useFeedCache();
        showHome();
        // A time newer than the one set shows that the copy was loaded again and rewritten.
        assertTrue(copy.lastModified() > hourAgo + 60000);
    }

    @Test
    public void anAirplaneModeBroadcastGivesTheErrorView() throws Exception {
        TestSupport.backend();
        useFeedCache();
        // The setting is written before the broadcast, so the connection system finds airplane
        // mode on when it handles the intent.
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        context.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        TestSupport.waitFor("airplane mode", 5000,
                () -> SystemManager.getInstance().getConnectionSystem().getConnectionState() == ConnectionSystem.State.AIRPLANE_MODE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView error = (TextView) main.findViewById(R.id.error_text);
        // With no connection, the main screen is expected to show its error view instead of the
        // entries.
        TestSupport.waitFor("the error view", 30000, () -> error.isShown());
        assertEquals("No Internet Connection", error.getText().toString());

        // Turning the setting off and broadcasting again checks that the state returns to
        // CONNECTED.
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        context.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        TestSupport.waitFor("connected", 5000,
                () -> SystemManager.getInstance().getConnectionSystem().getConnectionState() == ConnectionSystem.State.CONNECTED);
    }

    @Test
    public void startingTheOrmSystemKeepsMaxEntriesDeadEntries() throws Exception {
        // Only the config system is created here; the ORM system is created later at 283, so these
        // rows are all written before any purge can run.
        SystemManager.getInstance().getConfigSystem().onCreate(context);
        // A helper opened directly on the same database name and version seeds the rows.
        CyvoTiaOrmLiteSqliteOpenHelper helper = new CyvoTiaOrmLiteSqliteOpenHelper(context, "cyvotia.db", null, 1);
        Feed feed = new Feed();
        helper.getDao(Feed.class).create(feed);
        Dao<Entity, String> entities = helper.getDao(Entity.class);
        Dao<FeedEntity, String> links = helper.getDao(FeedEntity.class);
        // 160 entries, each linked to the feed: entries 0 to 149 get status 1 and entries 150 to
        // 159 get status 0.
        for (int i = 0; i < 160; i++) {
            Entity entry = new Entity();
            entry.setUrl("http://localhost:18765/entries/" + i);
            entry.setStatus(i < 150 ? 1 : 0);
            entities.create(entry);
            links.create(new FeedEntity(feed, entry));
        }
        helper.close();
        // Clears ORMLite's DAO cache, which is keyed by connection source. Without this, the ORM
        // system's helper could be handed DAOs built on the helper that was just closed.
        com.j256.ormlite.dao.DaoManager.clearCache();

        SystemManager.getInstance().getORMSystem().onCreate(context);
        CyvoTiaOrmLiteSqliteOpenHelper started = (CyvoTiaOrmLiteSqliteOpenHelper) SystemManager.getInstance().getORMSystem().getHelper();
        Dao<Entity, String> live = started.getDao(Entity.class);
        // The purge runs in the background, so the test polls until the count drops below 160.
        // countOf throws a checked exception, which the lambda wraps.
        TestSupport.waitFor("the purge", 30000, () -> {
            try {
                return live.countOf() < 160;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // The 150 status-1 entries are cut to 100, while all 10 status-0 entries stay.
        assertEquals(100, live.queryForEq("status", 1).size());
        assertEquals(10, live.queryForEq("status", 0).size());
        // Links are removed with their entries: 160 minus 50 leaves 110.
        assertEquals(110, started.getDao(FeedEntity.class).countOf());
    }
}
