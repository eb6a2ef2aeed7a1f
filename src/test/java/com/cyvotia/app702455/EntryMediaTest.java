/*
 * Tests the entry page a feed-row tap opens, and the audio, video and map screens reached from its
 * links, with the home feed served by the backend. homeList and openRow drive the main list and
 * launch each started WebViewActivity. tap calls the page's WebViewClient as a tapped link would.
 * Two shadows replace device parts: BufferingVideoView reports the buffer percentage the test
 * sets, and FixedGeocoder answers every point with the test's addresses and records the point.
 * ShadowMediaPlayer media info or exceptions are registered per URL before playback.
 */
package com.cyvotia.app702455;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaPlayer;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.cyvotia.app702455.activity.MainActivity;
import com.cyvotia.app702455.activity.MapViewActivity;
import com.cyvotia.app702455.activity.VideoViewActivityNew;
import com.cyvotia.app702455.activity.WebViewActivity;
import com.cyvotia.app702455.feed.FeedFormatter;
import com.cyvotia.app702455.feed.components.Entity;
import com.cyvotia.app702455.map.MapOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The entry page that a tap on a feed row opens, its audio, its video screen and its map.
 * The media and the geocoder stand in for the device's: the test says how much of the video is
 * buffered and which address the point has.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {EntryMediaTest.BufferingVideoView.class, EntryMediaTest.FixedGeocoder.class})
public class EntryMediaTest {
    // The enclosure URLs on the backend's port. The audio belongs to row 0's entry, and row 1's
    // video link starts the video screen with VIDEO.
    private static final String AUDIO = "http://localhost:18765/media/tone.wav";
    private static final String VIDEO = "http://localhost:18765/media/clip.mp4";

    /** A VideoView whose buffer the test sets (Robolectric's always reports 0%). */
    @Implements(VideoView.class)
    public static class BufferingVideoView extends ShadowVideoView {
        /**
         * Volatile, so a value the test sets is seen by whatever thread calls getBufferPercentage.
         */
        static volatile int buffer;

        @Implementation
        protected int getBufferPercentage() {
            return buffer;
        }
    }

    /** A Geocoder that answers every point with the addresses the test gives, and keeps the point. */
    @Implements(Geocoder.class)
    public static class FixedGeocoder {
        /**
         * Both fields are static because Robolectric makes a shadow per Geocoder, and the test can
         * only reach them through the class.
         */
        static List<Address> addresses = new ArrayList<Address>();
        static double[] asked;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) throws IOException {
            asked = new double[] {lat, lon};
            return addresses;
        }
    }

    @After
    public void tearDown() throws Exception {
        // The shadows' statics outlive the test, so they go back to 0% buffered and no addresses.
        BufferingVideoView.buffer = 0;
        FixedGeocoder.addresses = new ArrayList<Address>();
        TestSupport.reset();
    }

    /** Starts the main screen and returns its list once it shows the home feed's entries. */
    private static ListView homeList() throws Exception {
        TestSupport.backend();
        // Callers that already started the backend, or changed what it serves, call shownHomeList
        // directly.
        return shownHomeList();
    }

    private static ListView shownHomeList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.feedview);
        // More than 3 entries ensures that rows 0 to 3, which the tests open, all exist.
        TestSupport.waitFor("the home entries", 15000, () -> list.getAdapter() != null && list.getAdapter().getCount() > 3 && list.isShown());
        return list;
    }

    /** Taps the row of the home list; returns the entry page it opens. */
    private static WebViewActivity openRow(ListView list, int row) throws Exception {
        // The row index doubles as the position and the id. getChildAt works here because rows 0
        // to 3 are among the visible children.
        list.performItemClick(list.getChildAt(row), row, row);
        Intent intent = TestSupport.nextStarted();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        WebViewActivity page = TestSupport.launch(intent);
        // Runs the work the page posted to the main looper, such as loading its HTML, before the
        // page is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /** Follows a link of the page as the web view would on a tap. */
    private static boolean tap(WebViewActivity page, String link) {
        WebView web = (WebView) page.findViewById(R.id.webview_content);
        // Calls the WebViewClient the page installed. A true result means the page handled the
        // link itself.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
    }

    private static String shownText(Activity activity) {
        return TestSupport.visibleText(activity.getWindow().getDecorView());
    }

    @Test
    public void rowTapShowsEntryPageWithOnlyItsMediaButtons() throws Exception {
        ListView list = homeList();
        WebViewActivity page = openRow(list, 0);
        Intent intent = page.getIntent();
        assertEquals("http://localhost:18765/feeds/home.xml", intent.getStringExtra("url"));
        assertEquals("home-harbour-festival", intent.getStringExtra("entry_url"));
        assertEquals("Harbour festival opens this weekend", intent.getStringExtra("caption"));
        WebView web = (WebView) page.findViewById(R.id.webview_content);
        // The HTML the page passed to loadDataWithBaseURL most recently.
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains(">Harbour festival opens this weekend</p>"));
        assertTrue(html, html.contains(">Anna Berg</p>"));
        assertTrue(html, html.contains("Jun 2, 2025"));
        assertTrue(html, html.contains("<a href=\"http://localhost:18765/feeds/world.xml\">world news</a>"));
        assertTrue(html, html.contains("href='playaudio://"));
        // Row 0 has audio only, so there is neither a video link nor a map link.
        assertFalse(html, html.contains("playvideo://") || html.contains("showmap://"));
        assertFalse("player hidden until audio plays", page.findViewById(R.id.webview_audio_player).isShown());

        // The other rows: video only, map only, and none.
        String[] expected = {null, "playvideo://", "showmap://", ""};
        for (int row = 1; row < 4; row++) {
            WebView rowWeb = (WebView) openRow(list, row).findViewById(R.id.webview_content);
            String rowHtml = shadowOf(rowWeb).getLastLoadDataWithBaseURL().data;
            for (String button : new String[] {"playaudio://", "playvideo://", "showmap://"}) {
                // Each row must have exactly its own scheme. Row 3 maps to "", which equals none
                // of the three, so it must have no button at all.
                assertEquals(rowHtml, button.equals(expected[row]), rowHtml.contains(button));
            }
        }
    }

    @Test
    public void formatterLinksPlainAddressesInContent() throws Exception {
        // homeList gives a context from a started app to format with.
        Context context = homeList().getContext();
        Entity entry = new Entity();
        entry.setTitle("Tickets");
        entry.setContent("Book at\nhttp://localhost:18765/tickets today");
        String html = new FeedFormatter().format(context, entry);
        // A bare address in plain content, here after a newline, is wrapped in an anchor whose
        // text is the address.
        assertTrue(html, html.contains("<a href=\"http://localhost:18765/tickets\">http://localhost:18765/tickets</a>"));
    }

    @Test
    public void audioLinkPlaysThroughServiceAndSecondTapStops() throws Exception {
        // MediaInfo(2000, 100) is a 2 s stream that takes 100 ms to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO), new ShadowMediaPlayer.MediaInfo(2000, 100));
        WebViewActivity page = openRow(homeList(), 0);
        assertTrue(tap(page, "playaudio://this-does-not-matter"));
        assertEquals("Loading audio…\nStop\n", shownText(page));
        // After 200 ms the 100 ms preparation is done, and the label changes from loading to
        // playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("Playing audio\nStop\n", shownText(page));

        assertTrue(tap(page, "playaudio://this-does-not-matter"));
        // A tap while playing stops playback and hides the player.
        assertFalse(page.findViewById(R.id.webview_audio_player).isShown());
        // Nothing plays now, so a third tap starts it again.
        tap(page, "playaudio://this-does-not-matter");
        assertEquals("Loading audio…\nStop\n", shownText(page));
    }

    @Test
    public void anotherEntrysAudioTapPlaysItsOwnWhileTheFirstPlays() throws Exception {
        String other = "http://localhost:18765/media/other.wav";
        // A copy of the served files; editing its home.xml adds an audio enclosure to the Town
        // entry, which the test then opens as row 3.
        File home = new File(TestSupport.serveCopy(), "feeds/home.xml");
        String xml = new String(Files.readAllBytes(home.toPath()), StandardCharsets.UTF_8);
        Files.write(home.toPath(), xml.replace("<category>Town</category>", "<category>Town</category><enclosure url=\"" + other
                + "\" length=\"16044\" type=\"audio/wav\"/>").getBytes(StandardCharsets.UTF_8));
        // Both streams run 60 s and prepare at once, so the first is still playing when the second
        // is tapped.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(other), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The list is shown straight from the edited copy, without the TestSupport.backend() call
        // that homeList makes.
        ListView list = shownHomeList();
        tap(openRow(list, 0), "playaudio://this-does-not-matter");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        WebViewActivity second = openRow(list, 3);
        assertTrue(tap(second, "playaudio://this-does-not-matter"));
        assertEquals("Loading audio…\nStop\n", shownText(second));
        // Follows the page's audioClient to its service and that service's player by reflection;
        // its data source shows which stream is playing now.
        MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(second, "audioClient"), "service"), "player");
        assertEquals(DataSource.toDataSource(other), shadowOf(player).getDataSource());
        // Its own audio playing, a second tap stops it.
        tap(second, "playaudio://this-does-not-matter");
        assertFalse(second.findViewById(R.id.webview_audio_player).isShown());
    }

    @Test
    public void unplayableAudioShowsErrorDialog() throws Exception {
        // Loading AUDIO throws IOException, so playback never starts.
        ShadowMediaPlayer.addException(DataSource.toDataSource(AUDIO), new IOException("no such stream"));
        WebViewActivity page = openRow(homeList(), 0);
        tap(page, "playaudio://this-does-not-matter");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.findViewById(R.id.webview_audio_player).isShown());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's message is the app's audio error string.
        assertEquals(page.getString(R.string.audio_player_error), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void videoLinkOpensVideoScreenThatBuffersPlaysPausesSeeksAndStopsAudio() throws Exception {
        // A 60 s stream, so the audio is still playing when the video screen opens.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ListView list = homeList();
        WebViewActivity audioPage = openRow(list, 0);
        tap(audioPage, "playaudio://this-does-not-matter");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Playing audio\nStop\n", shownText(audioPage));

        WebViewActivity page = openRow(list, 1);
        assertTrue(tap(page, "playvideo://this-does-not-matter"));
        Intent intent = TestSupport.nextStarted();
        assertEquals(VideoViewActivityNew.class.getName(), intent.getComponent().getClassName());
        assertEquals(VIDEO, intent.getStringExtra("url"));

        // The threshold is set before the screen is built.
        TestSupport.sysProperty("video.buffer.percent", "20");
        ActivityController<VideoViewActivityNew> controller = Robolectric.buildActivity(VideoViewActivityNew.class, intent).setup();
        VideoViewActivityNew video = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("the audio stopped when the video screen opened", audioPage.findViewById(R.id.webview_audio_player).isShown());
        // The latest dialog at this point is the video screen's loading dialog.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        VideoView surface = (VideoView) video.findViewById(R.id.video_surface);
        BufferingVideoView shadow = (BufferingVideoView) shadowOf(surface);
        assertEquals(VIDEO, shadow.getVideoURIString());
        try {
            // A 10 s video. The prepared callback is invoked by hand, with a null player.
            shadow.setDuration(10000);
            shadow.getOnPreparedListener().onPrepared(null);
            // video.buffer.percent is 20: at 15% it still buffers, and shows 15 of the 20.
            BufferingVideoView.buffer = 15;
            // 15% against a 20% threshold is shown as 15 * 100 / 20 = 75%.
            TestSupport.waitFor("the buffering message", 5000, () -> shadowOf(loading).getMessage() != null
                    && "Buffering... 75%".equals(shadowOf(loading).getMessage().toString()));
            assertFalse(surface.isPlaying());

            // 50% is past the 20% threshold, so playback starts and the loading dialog closes.
            BufferingVideoView.buffer = 50;
            TestSupport.waitFor("the video to start", 5000, () -> surface.isPlaying());
            assertFalse(loading.isShowing());
            final SeekBar progress = (SeekBar) video.findViewById(R.id.video_progress);
            // 50% buffered shows as half of the bar's maximum in its secondary progress.
            TestSupport.waitFor("the buffer shown", 5000, () -> progress.getSecondaryProgress() == progress.getMax() / 2);

            ImageButton play = (ImageButton) video.findViewById(R.id.btn_video_play);
            // The play button toggles: the first click pauses, the second resumes.
            play.performClick();
            assertFalse(surface.isPlaying());
            play.performClick();
            assertTrue(surface.isPlaying());

            // A drag to 30% seeks there; as the video goes on to 50%, the watcher shows it.
            SeekBar.OnSeekBarChangeListener seek = shadowOf(progress).getOnSeekBarChangeListener();
            seek.onStartTrackingTouch(progress);
            // Moved to 30% of the bar's maximum between the start and stop of the touch.
            progress.setProgress(progress.getMax() * 3 / 10);
            seek.onStopTrackingTouch(progress);
            // 30% of 10000 ms gives 3000 ms.
            assertEquals(3000, surface.getCurrentPosition());
            surface.seekTo(5000);
            // 5000 of 10000 ms is half, which the position watcher puts on the bar.
            TestSupport.waitFor("the position report", 5000, () -> progress.getProgress() == progress.getMax() / 2);

            video.findViewById(R.id.btn_video_back).performClick();
            // The back button finishes the video screen.
            assertTrue(video.isFinishing());
        } finally {
            // The screen is torn down even when an assertion fails, so its watcher does not
            // outlive the test.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void unplayableVideoShowsErrorDialog() throws Exception {
        Intent intent = new Intent(homeList().getContext(), VideoViewActivityNew.class);
        // A URL for which no media is registered.
        intent.putExtra("url", "http://localhost:18765/media/missing.mp4");
        VideoViewActivityNew video = Robolectric.buildActivity(VideoViewActivityNew.class, intent).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        VideoView surface = (VideoView) video.findViewById(R.id.video_surface);
        // The error listener must report the error as handled.
        assertTrue(((BufferingVideoView) shadowOf(surface)).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
        assertFalse(loading.isShowing());
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        // The loading dialog is closed, and an alert with the app's video error string replaces
        // it.
        assertEquals(video.getString(R.string.video_error_message), shadowOf(error).getMessage().toString());
    }

    @Test
    public void mapLinkShowsPointAndFindAddressOpensGeoIntent() throws Exception {
        // Row 2's entry has the map link.
        WebViewActivity page = openRow(homeList(), 2);
        assertTrue(tap(page, "showmap://this-does-not-matter"));
        Intent intent = TestSupport.nextStarted();
        assertEquals(MapViewActivity.class.getName(), intent.getComponent().getClassName());
        // Coordinates pass as strings in the lat and long extras.
        assertEquals("59.3293", intent.getStringExtra("lat"));
        assertEquals("18.0686", intent.getStringExtra("long"));
        assertEquals("Weather station records first frost", intent.getStringExtra("caption"));

        MapViewActivity map = TestSupport.launch(intent);
        MapView mapView = (MapView) map.findViewById(R.id.feed_map_view);
        OverlayItem item = ((MapOverlay) mapView.getOverlays().get(0)).getItem(0);
        // E6 integers: 59.3293 * 1,000,000 = 59329300, and likewise 18.0686 gives 18068600.
        assertEquals(59329300, item.getPoint().getLatitudeE6());
        assertEquals(18068600, item.getPoint().getLongitudeE6());
        assertEquals("Weather station records first frost", item.getTitle());
        // The map is centred on the point.
        assertEquals(new Point(mapView.getWidth() / 2, mapView.getHeight() / 2), mapView.toPixels(item.getPoint()));

        // No address for the point: nothing opens.
        assertTrue(shadowOf(map).clickMenuItem(R.id.mnu_find_address));
        // The geocoder is asked about the entry's own point.
        assertArrayEquals(new double[] {59.3293, 18.0686}, FixedGeocoder.asked, 1e-9);
        // With no address returned, no intent is started.
        assertNull(TestSupport.nextStarted());

        Address address = new Address(Locale.US);
        address.setAddressLine(0, "Drottninggatan 1");
        address.setAddressLine(1, "Stockholm");
        FixedGeocoder.addresses = Arrays.asList(address);
        assertTrue(shadowOf(map).clickMenuItem(R.id.mnu_find_address));
        ShadowActivity.IntentForResult geo = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, geo.intent.getAction());
        // The address lines are joined with ", " and URL-encoded, so "Drottninggatan 1, Stockholm"
        // becomes Drottninggatan%201%2C%20Stockholm after "geo:0,0?q=".
        assertEquals("geo:0,0?q=Drottninggatan%201%2C%20Stockholm", geo.intent.getDataString());
        // Coming back from the maps app closes the map.
        shadowOf(map).receiveResult(geo.intent, Activity.RESULT_CANCELED, null);
        assertTrue(map.isFinishing());
    }
}
