/*
 * Tests the launch path and the live config loader under Robolectric. Each splash test builds
 * SplashActivity and waits for the intent it starts, checking whether it leads to main or to login
 * and how long it took. The config tests reload the config through ConfigSystem's onDestroy then
 * onCreate. They control the loader's local copy by writing its text and backdating its
 * modification time against the 60-minute max life. The app name in the result shows which source
 * won: a kept copy, the downloaded file (LIVE_NAME) or the packaged asset (ASSET_NAME).
 */
package com.cyvotia.app702455;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.cyvotia.app702455.activity.MainActivity;
import com.cyvotia.app702455.activity.SplashActivity;
import com.cyvotia.app702455.config.AppConfig;
import com.cyvotia.app702455.config.LiveJSONConfigLoader;
import com.cyvotia.app702455.login.LoginActivity;
import com.cyvotia.app702455.net.FallbackDownloader;
import com.cyvotia.app702455.net.HttpClientDownloader;
import com.cyvotia.app702455.net.URLDownloader;
import com.cyvotia.app702455.systems.ConfigSystem;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Launch and config: SplashActivity goes on to MainActivity or LoginActivity, and the live config
 * loader's copy, max-life and fallback rules, with the backend stand-in up or down.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchConfigTest {
    /**
     * App name in the config packaged with the app, which is used when neither a download nor a
     * copy is available.
     */
    private static final String ASSET_NAME = "Cyvotia Reader";
    /**
     * App name in the config file that the backend serves.
     */
    private static final String LIVE_NAME = "Cyvotia Reader Live";
    private static final File LIVE = new File(TestSupport.CONTENT, "config/702455/config.json");
    /**
     * 60 × 60000 ms = 3,600,000 ms, one hour, which matches the 60-minute max life.
     */
    private static final long HOUR = 60 * 60000L;

    private final Context context = RuntimeEnvironment.getApplication();
    /** The loader's local copy of the live config (config.max.life is 60 minutes in system.properties). */
    private final File copy = new File(context.getFilesDir(), "config.json");

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /**
     * Reads the served config as UTF-8 text, so a test can derive variants of it by string
     * replacement.
     */
    private static String live() throws Exception {
        return new String(Files.readAllBytes(LIVE.toPath()), "UTF-8");
    }

    /** Writes the local copy with the given text, aged by the given time. */
    private void writeCopy(String text, long age) throws Exception {
        Files.write(copy.toPath(), text.getBytes("UTF-8"));
        // Subtracting age from now makes the copy look that old to any check on lastModified. For
        // example, HOUR - 60000 makes it 59 minutes old, and 0 makes it fresh.
        copy.setLastModified(System.currentTimeMillis() - age);
    }

    /** Loads the app config as a start does, through ConfigSystem. */
    private AppConfig startConfig() throws Exception {
        ConfigSystem system = SystemManager.getInstance().getConfigSystem();
        // onDestroy comes first so that onCreate loads the config again rather than keeping the
        // one from an earlier call in the same test.
        system.onDestroy(context);
        system.onCreate(context);
        return system.getAppConfig();
    }

    /** Starts the splash and returns the intent of the screen it goes on to. */
    private static Intent splash() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // A one-element array so the lambda can store the intent it polls for.
        final Intent[] next = new Intent[1];
        TestSupport.waitFor("the screen after the splash", 30000, () -> (next[0] = TestSupport.nextStarted()) != null);
        return next[0];
    }

    @Test
    public void splashGoesOnToMainAfterThePreload() throws Exception {
        TestSupport.backend();
        Intent next = splash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        TestSupport.reset();

        // The next start preloads the home feed from the store and goes on after splash.min.ms
        // (500), before splash.max.ms (5000).
        long start = System.currentTimeMillis();
        next = splash();
        long took = System.currentTimeMillis() - start;
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The start must fall inside the window: 520 ms passes, while 480 ms (too early) or 5000
        // ms (the maximum) fails.
        assertTrue("went on after " + took + " ms", took >= 500 && took < 5000);
    }

    @Test
    public void splashGoesOnAfterMaxTimeOnTheAssetConfigWithTheBackendDown() throws Exception {
        TestSupport.stopBackend();
        long start = System.currentTimeMillis();
        Intent next = splash();
        // With the backend down, the splash is expected to wait out its full 5000 ms maximum
        // before going on.
        assertTrue(System.currentTimeMillis() - start >= 5000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The asset name shows that no download or copy was used.
        assertEquals(ASSET_NAME, SystemManager.getInstance().getConfigSystem().getAppConfig().getAppName());
    }

    @Test
    public void splashGoesToLoginWhenTheConfigTurnsLoginOn() throws Exception {
        TestSupport.backend();
        // The copy is written with age 0, so it counts as fresh and is read instead of downloaded.
        // With login switched on, the start must go to login and carry the login URL as an extra.
        writeCopy(live().replace("\"login\": false", "\"login\": true"), 0);
        Intent next = splash();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://localhost:18765/login", next.getStringExtra("com.cyvotia.app702455.UiExtra.URL"));
    }

    @Test
    public void backendUpDownloadsAndKeepsACopy() throws Exception {
        TestSupport.backend();
        assertEquals(LIVE_NAME, startConfig().getAppName());
        // The kept copy must equal the served file byte for byte after UTF-8 decoding.
        assertEquals(live(), new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
    }

    @Test
    public void copyServesWhileYoungerThanMaxLife() throws Exception {
        TestSupport.backend();
        String kept = live().replace(LIVE_NAME, "Kept Reader");
        // 59 minutes old is under the 60-minute max life, so the copy's name wins over the
        // download.
        writeCopy(kept, HOUR - 60000);
        assertEquals("Kept Reader", startConfig().getAppName());

        // Older than max life: downloaded again, and the copy replaced.
        writeCopy(kept, HOUR + 60000);
        assertEquals(LIVE_NAME, startConfig().getAppName());
        // The replaced copy now carries a fresh modification time, less than an hour old.
        assertTrue(System.currentTimeMillis() - copy.lastModified() < HOUR);

        // A max life of -1 downloads whatever the copy's age.
        writeCopy(kept, 0);
        // The loader is built by hand here so that its max life can be set directly. Each part
        // gets init before use, and the downloader is destroyed at the end.
        LiveJSONConfigLoader loader = new LiveJSONConfigLoader("config.json", "http://localhost:18765", "702455");
        loader.init(context);
        // FallbackDownloader is given an HttpClient-based downloader and a URL-based one.
        FallbackDownloader downloader = new FallbackDownloader(new HttpClientDownloader(context), new URLDownloader(context));
        downloader.init(context);
        loader.setDownloader(downloader);
        loader.setMaxLifeMinutes(-1);
        assertEquals(LIVE_NAME, loader.loadConfig(context).getAppName());
        downloader.destroy(context);
    }

    @Test
    public void backendDownServesTheCopyElseTheAsset() throws Exception {
        // The first load runs with the backend down and no copy, so the asset's name is expected.
        TestSupport.stopBackend();
        assertEquals(ASSET_NAME, startConfig().getAppName());
        // Even at 48 hours, far past the max life, the copy is served because the download cannot
        // happen.
        writeCopy(live().replace(LIVE_NAME, "Kept Reader"), 48 * HOUR);
        assertEquals("Kept Reader", startConfig().getAppName());
    }
}
