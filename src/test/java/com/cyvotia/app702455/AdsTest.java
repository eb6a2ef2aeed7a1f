/*
 * Checks through Robolectric how MainActivity puts an ad into its ad marker for each ad type in
 * the live config, and the cases where it shows none. Each test first writes a changed copy of the
 * shipped config.json into the app's files folder with liveConfig, then builds the activity, so
 * the app reads that copy. setUp starts the local backend and tearDown resets every system, so
 * each test begins as a fresh install. The helpers read the marker's visibility and children, the
 * content flipper's bottom margin, and MainActivity's private adView field.
 */
package com.cyvotia.app702455;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cyvotia.app702455.activity.MainActivity;
import com.cyvotia.app702455.ads.custom.CustomAdViewFactory;
import com.cyvotia.app702455.util.DisplayUtils;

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
import java.util.Scanner;

/**
 * The ad in the main screen's ad marker, for each ad type, and the cases with no ad.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The application context whose files folder, assets, content resolver and system services the
     * tests change.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The backend listens on TestSupport.PORT, which the expected ad URLs below name as port
        // 18765.
        TestSupport.backend();
    }

    @After
    public void tearDown() throws Exception {
        // Ends the activities and background work and destroys every system, so config and ad
        // state from one test don't carry into the next.
        TestSupport.reset();
    }

    @Test
    public void debugAdShowsBannerWithMargin() throws Exception {
        // No liveConfig call here, so the app reads the shipped config unchanged, and the marker
        // shows the banner drawable as soon as the activity is set up.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout marker = (LinearLayout) main.findViewById(R.id.ad_marker);
        assertEquals(View.VISIBLE, marker.getVisibility());
        ImageView banner = (ImageView) marker.getChildAt(0);
        assertEquals(R.drawable.banner, shadowOf(banner.getDrawable()).getCreatedFromResId());
        // With an ad shown, the flipper's bottom margin is 44 dip plus 50 dip for the ad. With
        // none it is 44 dip alone, as assertNoAdShown checks.
        assertEquals(DisplayUtils.getDIP(44) + DisplayUtils.getDIP(50), flipperMargin(main));

        // The html section's screen shows the ad too.
        ListView sections = (ListView) main.findViewById(R.id.section_list);
        // The click on list position 4 is expected to start a new activity, which launch then
        // builds and shows.
        sections.performItemClick(sections.getChildAt(4), 4, 4);
        Activity html = TestSupport.launch(TestSupport.nextStarted());
        LinearLayout htmlMarker = (LinearLayout) html.findViewById(R.id.ad_marker);
        assertEquals(View.VISIBLE, htmlMarker.getVisibility());
        assertTrue(htmlMarker.getChildAt(0) instanceof ImageView);
    }

    @Test
    public void customAdShowsTagOnLoadAndOpensLinksOutside() throws Exception {
        // For the custom type, the web view loads CUSTOM_AD_URL but the marker stays gone until
        // the page has finished.
        liveConfig("adType", "custom");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView ad = (WebView) adView(main);
        assertEquals(CustomAdViewFactory.CUSTOM_AD_URL, shadowOf(ad).getLastLoadedUrl());
        LinearLayout marker = (LinearLayout) main.findViewById(R.id.ad_marker);
        assertEquals(View.GONE, marker.getVisibility());

        WebViewClient client = shadowOf(ad).getWebViewClient();
        // Calling onPageFinished directly acts as the finished load. Only then does the marker
        // turn visible and take the web view as its first child.
        client.onPageFinished(ad, CustomAdViewFactory.CUSTOM_AD_URL);
        assertEquals(View.VISIBLE, marker.getVisibility());
        assertSame(ad, marker.getChildAt(0));
        assertEquals(DisplayUtils.getDIP(44) + DisplayUtils.getDIP(50), flipperMargin(main));

        // A true return means the web view doesn't load the link itself; the app starts an
        // ACTION_VIEW intent in the browsable category for it instead.
        assertTrue(client.shouldOverrideUrlLoading(ad, "http://example.com/"));
        Intent outside = TestSupport.nextStarted();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://example.com/", outside.getDataString());
        assertTrue(outside.hasCategory(Intent.CATEGORY_BROWSABLE));

        // A link that no installed app opens leaves the ad as it is.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(ad, "nosuchscheme://ad"));
        assertSame(ad, marker.getChildAt(0));
    }

    /** A failed first page leaves the marker hidden; a later page of the same ad does not show it. */
    @Test
    public void failedAdKeepsMarkerHidden() throws Exception {
        liveConfig("adType", "custom");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView ad = (WebView) adView(main);
        WebViewClient client = shadowOf(ad).getWebViewClient();
        // An error arrives before onPageFinished (-2 is WebViewClient.ERROR_HOST_LOOKUP). The
        // finish that follows must not show the ad: no child in the marker and a 44 dip margin.
        client.onReceivedError(ad, -2, "host lookup", CustomAdViewFactory.CUSTOM_AD_URL);
        client.onPageFinished(ad, CustomAdViewFactory.CUSTOM_AD_URL);
        assertNoAdShown(main);
    }

    @Test
    public void aduponUrlFromSystemPropertiesLoadedAsScript() throws Exception {
        liveConfig("adType", "adupon");
        // The device id, the GPS fix and Build.DEVICE each appear in the script URL, as the d.,
        // lt., lg. and mmn. segments checked below.
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "dev42");
        LocationManager locations = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(59.5);
        fix.setLongitude(18.25);
        fix.setTime(System.currentTimeMillis());
        // An enabled provider with a last known fix lets the app read 59.5 and 18.25, which the
        // URL carries as lt.59.5 and lg.18.25.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This type loads HTML with a base URL rather than a URL. The page's data must hold a
        // script tag whose src the regex matches.
        String page = shadowOf((WebView) adView(main)).getLastLoadDataWithBaseURL().data;
        // The rn. segment matches a Java double below 1, printed with or without an E- exponent.
        // The app name's space appears as a plus, escaped in the pattern.
        assertTrue(page, page.matches(".*<script src=\"http://localhost:18765/ads/adupon/j/1001/2002/0/w\\.320/h\\.50/d\\.dev42/mmn\\."
                + Build.DEVICE + "/rn\\.0\\.\\d+(E-\\d+)?/aid\\.702455/app\\.Cyvotia\\+Reader/lt\\.59\\.5/lg\\.18\\.25/\"></script>.*"));
    }

    /** The page display type loads the ad's URL itself; a section tap loads a new ad. */
    @Test
    public void aduponPageTypeLoadsUrlAndSectionTapRefreshes() throws Exception {
        // With the page display type, the ad URL has /f/ where the script type has /j/, and it is
        // loaded directly.
        liveConfig("adType", "adupon", "adUponDisplayType", "page");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView ad = (WebView) adView(main);
        String first = shadowOf(ad).getLastLoadedUrl();
        assertTrue(first, first.matches("http://localhost:18765/ads/adupon/f/1001/2002/0/.*/aid\\.702455/app\\.Cyvotia\\+Reader/"));

        ListView sections = (ListView) main.findViewById(R.id.section_list);
        // Tapping section 1 must load the ad again; assertNotEquals shows the new URL differs from
        // the first.
        sections.performItemClick(sections.getChildAt(1), 1, 1);
        String second = shadowOf(ad).getLastLoadedUrl();
        assertTrue(second.startsWith("http://localhost:18765/ads/adupon/f/"));
        assertNotEquals(first, second);
    }

    @Test
    public void noAdWhenDisabledWithoutTypeOrNetworkOrUnsupported() throws Exception {
        // An empty ad type gives no ad, and the ad system reports itself disabled.
        liveConfig("adType", "");
        assertNoAdShown(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertFalse(SystemManager.getInstance().getAdSystem().isEnabled());
        // Reset between cases so each one starts from newly created systems that read the next
        // liveConfig.
        TestSupport.reset();

        // No ad type at all: a plain view and no update.
        liveConfig("adType", null);
        MainActivity untyped = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNoAdShown(untyped);
        // createAdView then returns a bare View, and triggerAdUpdate on any view must return
        // without throwing.
        assertEquals(View.class, SystemManager.getInstance().getAdSystem().createAdView(untyped, null).getClass());
        SystemManager.getInstance().getAdSystem().triggerAdUpdate(new View(untyped), null);
        TestSupport.reset();

        // Millennial ads need an SDK below 16: an empty view, never shown.
        liveConfig("adType", "millennial");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The adView field holds a plain View, not a WebView, and the marker never receives it.
        assertEquals(View.class, adView(main).getClass());
        assertNoAdShown(main);
        TestSupport.reset();

        // Removes the live copy from the earlier cases, so that only the ads.enabled property
        // decides this case.
        new File(ctx.getFilesDir(), "config.json").delete();
        // ads.enabled=false in the system properties: set on the loaded settings before the ad
        // system is created, as the file would set it.
        SystemManager.getInstance().getConfigSystem().onCreate(ctx);
        // sysProperty writes into SystemConfig's private properties by reflection, after onCreate
        // has loaded them.
        TestSupport.sysProperty("ads.enabled", "false");
        assertNoAdShown(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertFalse(SystemManager.getInstance().getAdSystem().isEnabled());
        TestSupport.reset();

        ConnectivityManager connectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network acts as an offline device. The ad system then reports itself
        // disabled too.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertNoAdShown(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertFalse(SystemManager.getInstance().getAdSystem().isEnabled());
    }

    /** The shipped config with the given keys changed, as the live config copy that the app reads. */
    private void liveConfig(String... keysAndValues) throws Exception {
        // The \A delimiter makes Scanner return the whole asset as one token.
        JSONObject json = new JSONObject(new Scanner(ctx.getAssets().open("config.json"), "UTF-8").useDelimiter("\\A").next());
        // Keys and values are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException
        // on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Overwrites files/config.json, which the app reads as its live config.
        try (FileOutputStream out = new FileOutputStream(new File(ctx.getFilesDir(), "config.json"))) {
            out.write(json.toString().getBytes("UTF-8"));
        }
    }

    private static void assertNoAdShown(MainActivity main) {
        LinearLayout marker = (LinearLayout) main.findViewById(R.id.ad_marker);
        // No ad means the marker is gone and empty, and the margin is 44 dip with nothing added
        // for an ad.
        assertEquals(View.GONE, marker.getVisibility());
        assertEquals(0, marker.getChildCount());
        assertEquals(DisplayUtils.getDIP(44), flipperMargin(main));
    }

    private static int flipperMargin(MainActivity main) {
        // The flipper's parent is a FrameLayout, so its layout params cast to
        // FrameLayout.LayoutParams.
        return ((FrameLayout.LayoutParams) main.findViewById(R.id.main_content_flipper).getLayoutParams()).bottomMargin;
    }

    /** The ad view that MainActivity made, before it is shown. */
    private static View adView(MainActivity main) throws Exception {
        // Reflection reads MainActivity's private field, because the marker may not hold the view
        // yet.
        Field field = MainActivity.class.getDeclaredField("adView");
        field.setAccessible(true);
        return (View) field.get(main);
    }
}
