/*
 * Drives MainActivity under Robolectric against a local server of the sample feeds, and checks
 * what a user sees: list rows and icons, the drawer and the screen each section opens, refresh by
 * menu and by touch, the back history and the error view. Each test starts serving through
 * TestSupport, with backend or with serveCopy when it edits the returned folder, and most tests
 * then call startWithList. Loads finish asynchronously, so screen checks poll through
 * TestSupport.waitFor with the WAIT limit. shownView reads the current child of the shared view
 * system's flipper, and tearDown resets the shared state after each test.
 */
package com.cyvotia.app702455;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvotia.app702455.activity.MainActivity;
import com.cyvotia.app702455.cache.Result;
import com.cyvotia.app702455.feed.FeedManager;
import com.cyvotia.app702455.feed.components.Entity;
import com.cyvotia.app702455.messagepostage.MessagePostageActivity;
import com.cyvotia.app702455.phonegap.PhoneGapTabActivity;
import com.cyvotia.app702455.util.DateUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The feed section of the main screen as a user meets it: the list, the drawer, refresh, back and
 * the error views, with the backend stand-in serving the sample feeds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedSectionTest {
    /**
     * Limit handed to every TestSupport.waitFor call in this class.
     */
    private static final long WAIT = 90000;
    /**
     * Folder returned by serveCopy, set only in the tests that rewrite or delete sample files.
     */
    private File content;

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void homeFeedShowsItsRowsThumbnailsAndTitles() throws Exception {
        TestSupport.backend();
        MainActivity main = startWithList();
        ListView list = (ListView) main.findViewById(R.id.feedview);
        // The adapter holds all five home items; getChildAt below reaches only rows that are laid
        // out.
        assertEquals(5, list.getAdapter().getCount());
        TextView title = (TextView) main.findViewById(R.id.titletext);
        assertEquals("Cyvotia Reader Live", title.getText().toString());
        assertEquals(0xFF1A4D80, ((ColorDrawable) title.getBackground()).getColor());
        assertEquals("Headlines", text(main.findViewById(R.id.slider_text)));

        View row = list.getChildAt(0);
        assertEquals("Harbour festival opens this weekend", text(row.findViewById(R.id.entryTitle)));
        assertEquals("Music, boats and food stalls fill the old harbour from Saturday.", text(row.findViewById(R.id.entryDescription)));
        assertEquals("Anna Berg", text(row.findViewById(R.id.authorName)));
        // The expected text uses the app's own FEED_ENTRY_FORMATTER, so the check does not depend
        // on a fixed time zone or locale.
        assertEquals(DateUtils.FEED_ENTRY_FORMATTER.format(Date.from(Instant.parse("2025-06-02T09:00:00Z"))), text(row.findViewById(R.id.pubDate)));
        // Rows 0, 1 and 2 carry audio, video and coordinates in that order; row 3 has none, so all
        // three of its icons stay hidden.
        assertIcons(row, true, false, false);
        assertIcons(list.getChildAt(1), false, true, false);
        assertIcons(list.getChildAt(2), false, false, true);
        assertIcons(list.getChildAt(3), false, false, false);

        // Thumbnails show once loaded (message 10004); the entry without one keeps its image hidden.
        TestSupport.waitFor("the thumbnails", WAIT, () -> thumbnailShown(list.getChildAt(0)) && thumbnailShown(list.getChildAt(1)));
        assertFalse(thumbnailShown(list.getChildAt(2)));

        // While the list scrolls a thumbnail's reload waits, and it is applied when the list rests.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        // A one-element array lets the anonymous observer count data set changes.
        final int[] changes = new int[1];
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        main.getMessageHandler().sendEmptyMessage(10004);
        // Waits until the handler has taken the message off its queue, so the zero count below
        // shows the reload was held and not merely still queued.
        TestSupport.waitFor("the message", WAIT, () -> !main.getMessageHandler().hasMessages(10004));
        assertEquals(0, changes[0]);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Going idle applies the held reload as exactly one data set change.
        assertEquals(1, changes[0]);
    }

    @Test
    public void drawerListsSectionsAndOpensEachByType() throws Exception {
        TestSupport.backend();
        MainActivity main = startWithList();
        ListView sections = (ListView) main.findViewById(R.id.section_list);
        // Drawer order used by tapSection below: index 1 is World and index 5 is Contact.
        String[] names = { "Headlines", "World", "Tech", "Photos", "About", "Contact" };
        assertEquals(names.length, sections.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            // Rows are built straight from the adapter, so all six are checked even if the drawer
            // lays out fewer.
            View row = sections.getAdapter().getView(i, null, sections);
            assertEquals(names[i], text(row.findViewById(R.id.sectionName)));
            assertNotNull(names[i] + " icon", ((ImageView) row.findViewById(R.id.sectionIcon)).getDrawable());
        }
        ListView list = (ListView) main.findViewById(R.id.feedview);

        tapSection(main, 1);
        waitForList(main, "World", "Ocean survey maps a new reef");

        // Tech is an Atom feed.
        tapSection(main, 2);
        waitForList(main, "Tech", "Solar roof tiles tested on town hall");
        View row = list.getChildAt(0);
        assertEquals("Jon Vik", text(row.findViewById(R.id.authorName)));
        // The first Tech entry shows the video and coordinate icons but no audio icon.
        assertIcons(row, false, true, true);

        tapSection(main, 3);
        GridView grid = (GridView) main.findViewById(R.id.albumview);
        // Photos replaces the list with a grid; the test treats it as ready once the grid is shown
        // with all four album items.
        TestSupport.waitFor("the album grid", WAIT, () -> grid.isShown() && grid.getAdapter() != null && grid.getAdapter().getCount() == 4);

        tapSection(main, 4);
        // About starts PhoneGapTabActivity for a result with request code 0 and passes the section
        // name as an extra.
        Intent html = TestSupport.nextStarted();
        assertEquals(PhoneGapTabActivity.class.getName(), html.getComponent().getClassName());
        assertEquals("About", html.getStringExtra("section"));
        assertEquals(0, shadowOf(main).getNextStartedActivityForResult().requestCode);

        tapSection(main, 5);
        Intent message = TestSupport.nextStarted();
        assertEquals(MessagePostageActivity.class.getName(), message.getComponent().getClassName());
        // Contact opens the message screen, with the posting address in the app's UiExtra URL
        // extra.
        assertEquals("http://localhost:18765/messages", message.getStringExtra("com.cyvotia.app702455.UiExtra.URL"));
    }

    @Test
    public void refreshMergesTheEditedFeed() throws Exception {
        // Serving a copy lets the test rewrite home.xml between downloads.
        content = TestSupport.serveCopy();
        MainActivity main = startWithList();
        File home = new File(content, "feeds/home.xml");
        // This is the same edit as in the merge test, except that the new ferry item carries a
        // pubDate.
        String xml = new String(Files.readAllBytes(home.toPath()), StandardCharsets.UTF_8)
                .replace("Harbour festival opens this weekend", "Harbour festival moved to Sunday")
                .replaceFirst("(?s)<item>\\s*<title>Library.*?</item>",
                        "<item><title>New ferry line</title><guid>home-ferry</guid><description>Boats every hour.</description><pubDate>Tue, 03 Jun 2025 09:00:00 GMT</pubDate></item>");
        Files.write(home.toPath(), xml.getBytes(StandardCharsets.UTF_8));

        shadowOf(main).clickMenuItem(R.id.mnu_refresh);
        waitForList(main, "Headlines", "New ferry line");
        String titles = titles(main);
        assertTrue(titles, titles.contains("Harbour festival moved to Sunday"));
        assertFalse(titles, titles.contains("Library"));
        // The dropped item stays stored with status 1, just as after a direct merge.
        assertEquals(1, FeedManager.getInstance().loadEntryByUrl("home-library-hours").getStatus());

        // A touch on the slider's refresh icon refreshes too.
        Files.write(home.toPath(), xml.replace("River bridge", "Old bridge").getBytes(StandardCharsets.UTF_8));
        // The icon's on-screen rectangle gives the point for a synthetic ACTION_DOWN; the down
        // event alone, with no up, is enough to start the refresh.
        Rect icon = new Rect();
        main.findViewById(R.id.slider_refresh).getGlobalVisibleRect(icon);
        long now = SystemClock.uptimeMillis();
        assertTrue(main.findViewById(R.id.slider).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, icon.centerX(), icon.centerY(), 0)));
        waitForList(main, "Headlines", "Old bridge reopens after repairs");

        // With no active network, the menu refresh shows its dialog at once, with no wait needed.
        networkOff();
        shadowOf(main).clickMenuItem(R.id.mnu_refresh);
        assertEquals("No Internet Connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void backGoesToThePreviousSectionThenLeaves() throws Exception {
        TestSupport.backend();
        MainActivity main = startWithList();
        tapSection(main, 1);
        waitForList(main, "World", "Ocean survey maps a new reef");
        // Back returns to the section shown before, and the activity stays open; the second Back,
        // with no history left, finishes it.
        main.onBackPressed();
        waitForList(main, "Headlines", "Harbour festival opens this weekend");
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backAndGoBackFromAFailedLoadShowTheSectionBeforeIt() throws Exception {
        TestSupport.backend();
        MainActivity main = startWithList();
        tapSection(main, 1);
        waitForList(main, "World", "Ocean survey maps a new reef");
        networkOff();
        tapSection(main, 2);
        // A load with no network shows the error view, with the same text in the message and in
        // the slider title.
        waitForError(main, "No Internet Connection", "No Internet Connection");
        // Back from the error view shows World again, loaded once more.
        main.onBackPressed();
        waitForList(main, "World", "Ocean survey maps a new reef");
        tapSection(main, 2);
        waitForError(main, "No Internet Connection", "No Internet Connection");
        // The error view's button also returns to World, the section before the failed one.
        main.findViewById(R.id.error_button).performClick();
        waitForList(main, "World", "Ocean survey maps a new reef");
        // The failed Tech is not in the history: Back goes on to the headlines, then leaves.
        main.onBackPressed();
        waitForList(main, "Headlines", "Harbour festival opens this weekend");
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void failedLoadsShowTheErrorViewsAndItsButtonGoesBack() throws Exception {
        content = TestSupport.serveCopy();
        File home = new File(content, "feeds/home.xml");
        // Keeps home's bytes so the file can be restored later; with both files gone, home and
        // world fail to load.
        byte[] homeXml = Files.readAllBytes(home.toPath());
        home.delete();
        new File(content, "feeds/world.xml").delete();

        // The home feed answers 404: with no earlier page the button shows the view the error names.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForError(main, Result.getResultDescription(main, Result.RESULT_FAIL_NOT_FOUND), "Aw Snap!");
        main.findViewById(R.id.error_button).performClick();
        // Checked without waiting: the click switches the flipper to the list view at once, with
        // Headlines in the slider.
        assertEquals(R.id.feedview, shownView());
        assertEquals("Headlines", text(main.findViewById(R.id.slider_text)));

        Files.write(home.toPath(), homeXml);
        // With the file back, the menu refresh loads the headlines into that view.
        shadowOf(main).clickMenuItem(R.id.mnu_refresh);
        waitForList(main, "Headlines", "Harbour festival opens this weekend");

        // World answers 404: the button goes back to the headlines.
        tapSection(main, 1);
        waitForError(main, Result.getResultDescription(main, Result.RESULT_FAIL_NOT_FOUND), "Aw Snap!");
        main.findViewById(R.id.error_button).performClick();
        waitForList(main, "Headlines", "Harbour festival opens this weekend");

        // The stand-in is stopped: the load fails, and so does a refresh, in a dialog.
        TestSupport.stopBackend();
        String ioError = Result.getResultDescription(main, Result.RESULT_FAIL_IO_ERROR);
        tapSection(main, 2);
        waitForError(main, ioError, "Aw Snap!");
        // With the server stopped, the refresh error comes as a dialog instead of the error view;
        // it appears asynchronously, so the test polls for it.
        shadowOf(main).clickMenuItem(R.id.mnu_refresh);
        TestSupport.waitFor("the refresh error dialog", WAIT, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(ioError, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // With no network, the Photos section shows the no-connection error instead of the IO
        // error.
        networkOff();
        tapSection(main, 3);
        waitForError(main, "No Internet Connection", "No Internet Connection");
    }

    /**
     * Runs the activity through setup and waits for the first home item, so each caller begins on
     * the loaded headlines.
     */
    private static MainActivity startWithList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForList(main, "Headlines", "Harbour festival opens this weekend");
        return main;
    }

    private static void waitForList(MainActivity main, String section, String title) throws Exception {
        try {
            // The '|' on both sides makes the title match a whole entry: '|River bridge reopens
            // after repairs|' holds, while the shorter '|bridge reopens after repairs|' would not.
            TestSupport.waitFor(section + "'s list", WAIT, () -> shownView() == R.id.feedview
                    && ("|" + titles(main)).contains("|" + title + "|") && section.equals(text(main.findViewById(R.id.slider_text))));
        } catch (AssertionError e) {
            // On timeout the rethrown error adds the current view id, the titles and the slider
            // text, to show what the screen held.
            throw new AssertionError(e.getMessage() + ": view " + shownView() + ", titles " + titles(main) + ", slider "
                    + text(main.findViewById(R.id.slider_text)));
        }
    }

    private static void waitForError(MainActivity main, String error, String slider) throws Exception {
        // Polls until the flipper shows the error view and both the message and the slider title
        // equal the given strings exactly.
        TestSupport.waitFor("the error view", WAIT, () -> shownView() == R.id.errorview
                && error.equals(text(main.findViewById(R.id.error_text))) && slider.equals(text(main.findViewById(R.id.slider_text))));
    }

    private static void tapSection(MainActivity main, int position) {
        ListView sections = (ListView) main.findViewById(R.id.section_list);
        // Builds a fresh row for the position and clicks it, with the position also passed as the
        // row id.
        sections.performItemClick(sections.getAdapter().getView(position, null, sections), position, position);
    }

    private static void networkOff() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the no-connection checks in these tests rely on.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    private static int shownView() {
        // Reads the flipper from the shared view system, so no activity reference is needed.
        return SystemManager.getInstance().getViewSystem().getFlipper().getCurrentView().getId();
    }

    private static String titles(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.feedview);
        StringBuilder out = new StringBuilder();
        // The adapter null check lets the helper run before the list has an adapter, and in that
        // case it returns an empty string.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.append(((Entity) list.getAdapter().getItem(i)).getTitle()).append('|');
        }
        return out.toString();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static boolean thumbnailShown(View row) {
        ImageView image = (ImageView) row.findViewById(R.id.entryIcon);
        // A thumbnail counts as shown only when the image is visible and has a drawable; a visible
        // but empty image does not count.
        return image.getVisibility() == View.VISIBLE && image.getDrawable() != null;
    }

    /** Checks which of a row's audio, video and geo icons show. */
    private static void assertIcons(View row, boolean audio, boolean video, boolean geo) {
        assertEquals(audio, row.findViewById(R.id.entryAudioIcon).getVisibility() == View.VISIBLE);
        assertEquals(video, row.findViewById(R.id.entryMovieIcon).getVisibility() == View.VISIBLE);
        assertEquals(geo, row.findViewById(R.id.entryGeoIcon).getVisibility() == View.VISIBLE);
    }
}
