/*
 * Tests opening a feed entry from an outside intent through FeedLaunchActivity, and the social
 * layer. setUp clears SocializeUtils' private initialized flag and the pre-init config's entity
 * loader, credentials and facebook id, then starts the backend. Outside-entry tests build
 * FeedLaunchActivity with url plus entry_url or id extras, follow the WebViewActivity intent it
 * starts, and read the HTML given to its WebView. Social tests write a changed copy of the asset
 * config as files/config.json so MainActivity starts with social on. They then check
 * socialize.properties, the pre-init config and the text bar above each screen's layout.
 */
package com.cyvotia.app702455;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;

import com.cyvotia.app702455.activity.AlbumImageActivity;
import com.cyvotia.app702455.activity.FeedLaunchActivity;
import com.cyvotia.app702455.activity.MainActivity;
import com.cyvotia.app702455.activity.WebViewActivity;
import com.cyvotia.app702455.socialize.CyvoTiaEntityLoader;
import com.cyvotia.app702455.socialize.SocializeUtils;
import com.socialize.ConfigUtils;
import com.socialize.config.SocializeConfig;
import com.socialize.entity.Entity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Scanner;

/**
 * An entry opened from another app through FeedLaunchActivity, and the social layer
 * (credentials, pre-init config, action bar, entity loader).
 */
@RunWith(RobolectricTestRunner.class)
public class OutsideEntrySocialTest {
    /**
     * List feed served by the backend.
     */
    private static final String HOME = "http://localhost:18765/feeds/home.xml";
    /**
     * Image feed served by the backend, shown in the album grid.
     */
    private static final String ALBUM = "http://localhost:18765/feeds/album.xml";
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Each test starts as a fresh process would: social not set up, an empty pre-init config. */
    @Before
    public void setUp() throws Exception {
        // initialized is static, so setBoolean takes null as its target.
        Field initialized = SocializeUtils.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
        SocializeConfig pre = ConfigUtils.getPreInitConfig();
        // Clearing these means any value seen later must have been set during the test itself.
        pre.setProperty("socialize.entity.loader", null);
        pre.setSocializeCredentials(null, null);
        pre.setFacebookAppId(null);
        TestSupport.backend();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void outsideIntentShowsLoadingThenEntryPage() throws Exception {
        Intent outside = new Intent(ctx, FeedLaunchActivity.class);
        // The feed URL plus entry_url names the entry to open.
        outside.putExtra("url", HOME);
        outside.putExtra("entry_url", "home-river-bridge");
        FeedLaunchActivity launch = Robolectric.buildActivity(FeedLaunchActivity.class, outside).setup().get();
        // The loading text shows before the fetch completes.
        assertTrue(TestSupport.visibleText(launch.getWindow().getDecorView()).contains("Loading"));

        Intent page = waitForStarted();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(HOME, page.getStringExtra("url"));
        assertEquals("home-river-bridge", page.getStringExtra("entry_url"));
        // The launch screen finishes itself once it hands on.
        assertTrue(launch.isFinishing());
        // The entry's headline must be in the HTML given to the WebView.
        assertTrue(pageHtml(TestSupport.launch(page)).contains("River bridge reopens after repairs"));

        // Now that the feed is stored it is read from the store; an id alone names the entry.
        outside.removeExtra("entry_url");
        outside.putExtra("id", "home-first-frost");
        // The second launch reuses the same intent, now carrying only id for the entry.
        Robolectric.buildActivity(FeedLaunchActivity.class, outside).setup();
        page = waitForStarted();
        assertEquals("home-first-frost", page.getStringExtra("entry_url"));
        assertTrue(pageHtml(TestSupport.launch(page)).contains("Weather station records first frost"));
    }

    @Test
    public void failedFetchClosesTheLoadingScreen() throws Exception {
        Intent outside = new Intent(ctx, FeedLaunchActivity.class);
        // none.xml is not served, so the fetch fails.
        outside.putExtra("url", "http://localhost:18765/feeds/none.xml");
        outside.putExtra("entry_url", "home-river-bridge");
        FeedLaunchActivity launch = Robolectric.buildActivity(FeedLaunchActivity.class, outside).setup().get();
        TestSupport.waitFor("the loading screen to close", 20000, launch::isFinishing);
        // After a failed fetch, no page is started.
        assertNull(TestSupport.nextStarted());
    }

    @Test
    public void loaderAnswersOnlyForStoredFeedAndEntry() throws Exception {
        Intent outside = new Intent(ctx, FeedLaunchActivity.class);
        outside.putExtra("url", HOME);
        outside.putExtra("entry_url", "home-school-choir");
        // Opening one entry makes the home feed stored, which canLoad needs below.
        Robolectric.buildActivity(FeedLaunchActivity.class, outside).setup();
        Activity entryPage = TestSupport.launch(waitForStarted());
        CyvoTiaEntityLoader loader = new CyvoTiaEntityLoader();

        Entity stored = entity("home-library-hours", HOME);
        // canLoad is true only for a key that names a stored entry and metadata that names the
        // stored feed. A wrong key, an unserved feed URL or null metadata each give false.
        assertTrue(loader.canLoad(entryPage, stored));
        assertFalse(loader.canLoad(entryPage, entity("home-no-such-entry", HOME)));
        assertFalse(loader.canLoad(entryPage, entity("home-library-hours", "http://localhost:18765/feeds/none.xml")));
        assertFalse(loader.canLoad(entryPage, entity("home-library-hours", null)));

        // loadEntity starts the page synchronously, so nextStarted is read without waiting.
        loader.loadEntity(entryPage, stored);
        Intent page = TestSupport.nextStarted();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(HOME, page.getStringExtra("url"));
        assertEquals("home-library-hours", page.getStringExtra("entry_url"));
    }

    @Test
    public void socialOnWritesCredentialsAndShowsActionBars() throws Exception {
        // The config copy must exist before MainActivity is built, since that start reads it.
        socialOnInLiveConfig();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Properties props = new Properties();
        props.load(new java.io.FileInputStream(ctx.getFileStreamPath("socialize.properties")));
        // The key and secret come from the shipped config, and the facebook id is the value put in
        // by socialOnInLiveConfig.
        assertEquals("sample-consumer-key", props.getProperty("socialize.consumer.key"));
        assertEquals("sample-consumer-secret", props.getProperty("socialize.consumer.secret"));
        assertEquals("fb-4711", props.getProperty("facebook.app.id"));
        assertPreInitConfig();

        AbsListView list = waitForList(main, R.id.feedview);
        // The item at position 1 is clicked, and its page's bar must show the caption extra.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent page = TestSupport.nextStarted();
        assertEquals(page.getStringExtra("caption"), actionBarText(TestSupport.launch(page)));

        // The history system moves main to the album feed in its albumview grid.
        SystemManager.getInstance().getHistorySystem().go(main, ALBUM, "Photos", R.id.albumview);
        AbsListView grid = waitForList(main, R.id.albumview);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent image = TestSupport.nextStarted();
        // The image screen receives the feed URL so it can find its entry.
        assertEquals(ALBUM, image.getStringExtra("feed_url"));
        AlbumImageActivity album = TestSupport.launch(image);
        assertEquals("Red striped awning", actionBarText(album));
    }

    /** A later run finds the credentials file and still hands the pre-init config its settings. */
    @Test
    public void laterRunKeepsFileAndSetsPreInitConfig() throws Exception {
        socialOnInLiveConfig();
        File file = ctx.getFileStreamPath("socialize.properties");
        // The file is overwritten with a single kept key before MainActivity starts.
        Files.write(file.toPath(), "socialize.consumer.key=kept\n".getBytes("UTF-8"));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertPreInitConfig();
        // An existing file is left unchanged, yet the pre-init config still receives the full
        // settings.
        assertEquals("socialize.consumer.key=kept\n", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    @Test
    public void socialOffWritesNothingAndShowsPlainLayout() throws Exception {
        // No prepared copy is written, so social stays off.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AbsListView list = waitForList(main, R.id.feedview);
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertNull(actionBarText(TestSupport.launch(TestSupport.nextStarted())));
        assertFalse(ctx.getFileStreamPath("socialize.properties").exists());
        // The loader setting cleared in setUp must still be unset.
        assertNull(ConfigUtils.getPreInitConfig().getProperty("socialize.entity.loader"));
    }

    /** The shipped config with social switched on, as the live config copy that the app reads. */
    private void socialOnInLiveConfig() throws Exception {
        // The \A delimiter makes the Scanner return the whole asset as one token.
        JSONObject json = new JSONObject(new Scanner(ctx.getAssets().open("config.json"), "UTF-8").useDelimiter("\\A").next());
        json.put("socializeEnabled", true);
        json.put("facebookAppId", "fb-4711");
        // Written fresh as the loader's local copy, so it is read instead of a download.
        try (FileOutputStream out = new FileOutputStream(new File(ctx.getFilesDir(), "config.json"))) {
            out.write(json.toString().getBytes("UTF-8"));
        }
    }

    private static void assertPreInitConfig() {
        SocializeConfig pre = ConfigUtils.getPreInitConfig();
        assertEquals(CyvoTiaEntityLoader.class.getName(), pre.getProperty("socialize.entity.loader"));
        assertEquals("sample-consumer-key", pre.getProperty("socialize.consumer.key"));
        assertEquals("sample-consumer-secret", pre.getProperty("socialize.consumer.secret"));
        assertEquals("fb-4711", pre.getProperty("facebook.app.id"));
    }

    private static Entity entity(String key, String feedUrl) {
        // The metadata carries the feed URL that the loader checks.
        Entity entity = Entity.newInstance(key, "caption");
        entity.setMetaData(feedUrl);
        return entity;
    }

    private static Intent waitForStarted() throws InterruptedException {
        final Intent[] next = new Intent[1];
        TestSupport.waitFor("an activity started", 20000, () -> (next[0] = TestSupport.nextStarted()) != null);
        return next[0];
    }

    private static AbsListView waitForList(Activity activity, int id) throws InterruptedException {
        final AbsListView list = (AbsListView) activity.findViewById(id);
        // Items appear asynchronously, so the wait needs the list shown and holding at least one
        // child.
        TestSupport.waitFor("the list", 20000, () -> list.isShown() && list.getChildCount() > 0);
        return list;
    }

    private static String pageHtml(Activity page) {
        WebView webView = (WebView) page.findViewById(R.id.webview_content);
        // The page's HTML is passed with loadDataWithBaseURL, so that call's data holds it.
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    /** The text of the bar above the activity's layout, or null when the layout shows plain. */
    private static String actionBarText(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Looks at the first child of the layout root; its text is returned only when that child
        // is a TextView.
        View first = ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        return first instanceof TextView ? ((TextView) first).getText().toString() : null;
    }
}
