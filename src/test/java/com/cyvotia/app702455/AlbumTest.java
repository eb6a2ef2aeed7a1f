/*
 * Drives the Photos section through MainActivity with native graphics, so thumbnails and full
 * images are real decoded bitmaps. openPhotos taps the section by its name and waits until the
 * grid's adapter holds the exact entry count. waitForThumbnails then waits until the first four
 * cells show drawables. openImage taps a cell, launches the AlbumImageActivity that the tap
 * started, and waits until its flipper leaves the loader. Every wait runs the main looper through
 * TestSupport.waitFor, and tearDown resets all systems between tests.
 */
package com.cyvotia.app702455;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cyvotia.app702455.activity.AlbumImageActivity;
import com.cyvotia.app702455.activity.MainActivity;
import com.cyvotia.app702455.cache.Result;
import com.cyvotia.app702455.config.Section;
import com.cyvotia.app702455.image.cache.ImageCacheRef;
import com.cyvotia.app702455.net.HttpClientDownloader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * The Photos section as a user meets it: the thumbnail grid, the full image on a tap, an image that
 * answers 404, and the thumbnails from disk after a restart with the backend down.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumTest {
    /**
     * A URL that the backend answers with 404, as the downloader test asserts.
     */
    private static final String MISSING = "http://localhost:18765/images/missing.png";
    @After
    public void tearDown() throws Exception {
        // Finishes the activities and the background image loads and destroys the systems,
        // including the image cache.
        TestSupport.reset();
    }

    /** Taps Photos in the sections drawer and waits for the grid to hold the album's entries. */
    private static GridView openPhotos(MainActivity main, int entries) throws Exception {
        ListView sections = (ListView) main.findViewById(R.id.section_list);
        // The Photos row is found by its section name, so its position in the drawer doesn't
        // matter.
        for (int i = 0; i < sections.getAdapter().getCount(); i++) {
            if ("Photos".equals(((Section) sections.getAdapter().getItem(i)).getSectionName())) {
                sections.performItemClick(null, i, i);
            }
        }
        final GridView grid = (GridView) main.findViewById(R.id.albumview);
        // The count must match exactly: 4 for the shipped album, 5 once the missing image is
        // appended.
        TestSupport.waitFor("the album grid", 30000, () -> grid.isShown() && grid.getAdapter() != null && grid.getAdapter().getCount() == entries);
        return grid;
    }

    private static boolean shows(GridView grid, int cell) {
        ImageView view = (ImageView) grid.getChildAt(cell);
        // A cell counts only once it is visible and holds a drawable. A failed load leaves the
        // cell GONE.
        return view != null && view.getVisibility() == View.VISIBLE && view.getDrawable() != null;
    }

    private static void waitForThumbnails(final GridView grid) throws Exception {
        // Only cells 0 to 3 are checked, the four shipped images; a fifth cell with a 404 never
        // passes shows.
        TestSupport.waitFor("four thumbnails", 30000, () -> shows(grid, 0) && shows(grid, 1) && shows(grid, 2) && shows(grid, 3));
    }

    /** Taps the cell and shows the full image screen that the tap starts. */
    private static ViewFlipper openImage(GridView grid, int cell) throws Exception {
        grid.performItemClick(grid.getChildAt(cell), cell, cell);
        // Robolectric records the started activity but doesn't create it, so launch builds it from
        // the intent.
        Intent intent = TestSupport.nextStarted();
        assertEquals(AlbumImageActivity.class.getName(), intent.getComponent().getClassName());
        Activity image = TestSupport.launch(intent);
        final ViewFlipper flipper = (ViewFlipper) image.findViewById(R.id.album_content_flipper);
        // Child 0 is the loader. The tests expect 1 for the image with its caption and 2 for the
        // error.
        TestSupport.waitFor("the image screen to leave its loader", 30000, () -> flipper.getDisplayedChild() != 0);
        return flipper;
    }

    @Test
    public void gridShowsThumbnailsSizedInDp() throws Exception {
        TestSupport.backend();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = openPhotos(main, 4);
        waitForThumbnails(grid);
        // 64 dp at the display's density, truncated to an int; at density 1.0 each cell is 64 px
        // wide and high.
        int size = (int) (64 * main.getResources().getDisplayMetrics().density);
        assertEquals(size, grid.getChildAt(0).getLayoutParams().width);
        assertEquals(size, grid.getChildAt(0).getLayoutParams().height);
    }

    @Test
    public void tapShowsFullImageWithCaption() throws Exception {
        TestSupport.backend();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = openPhotos(main, 4);
        waitForThumbnails(grid);
        ViewFlipper flipper = openImage(grid, 2);
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals("Blue harbour water", ((TextView) flipper.findViewById(R.id.album_caption)).getText().toString());
        // the full 320x240 JPEG read back from disk, not the 64 px thumbnail
        BitmapDrawable image = (BitmapDrawable) ((ImageView) flipper.findViewById(R.id.album_image)).getDrawable();
        assertEquals(320, image.getBitmap().getWidth());
        assertEquals(240, image.getBitmap().getHeight());
    }

    @Test
    public void closingOneImageScreenLeavesTheImageOfAnother() throws Exception {
        TestSupport.backend();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = openPhotos(main, 4);
        waitForThumbnails(grid);
        // The first screen's context is its activity, which the test finishes and destroys by hand
        // while the second screen stays open.
        Activity first = (Activity) openImage(grid, 2).getContext();
        ViewFlipper second = openImage(grid, 3);
        first.finish();
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(first);
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) second.findViewById(R.id.album_image)).getDrawable();
        // The second screen's bitmap must still be usable after the first screen is destroyed.
        assertFalse(shown.getBitmap().isRecycled());
    }

    @Test
    public void imageAnswering404LeavesCellEmptyAndShowsError() throws Exception {
        // The album feed is edited in a fresh copy, so the shipped content stays unchanged for the
        // other tests.
        File root = TestSupport.serveCopy();
        File album = new File(root, "feeds/album.xml");
        String xml = new String(Files.readAllBytes(album.toPath()), StandardCharsets.UTF_8);
        // Appends an item before </channel> whose link and enclosure both point at the missing
        // URL, giving the album five entries.
        Files.write(album.toPath(), xml.replace("</channel>", "<item><title>Missing picture</title><link>" + MISSING
                + "</link><guid isPermaLink=\"false\">album-missing</guid><enclosure url=\"" + MISSING
                + "\" length=\"1\" type=\"image/png\"/></item></channel>").getBytes(StandardCharsets.UTF_8));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final GridView grid = openPhotos(main, 5);
        // The cache entry for the missing URL. Masking its last result with Result.MASK gives the
        // kind of outcome.
        final ImageCacheRef missing = SystemManager.getInstance().getCacheSystem().getImageCache().get(MISSING);
        TestSupport.waitFor("the failed load", 30000, () -> (missing.getLastResult() & Result.MASK) == Result.RESULT_FAIL);
        waitForThumbnails(grid);
        // The fifth cell, index 4, stays hidden after the failed load.
        assertEquals(View.GONE, grid.getChildAt(4).getVisibility());

        ViewFlipper flipper = openImage(grid, 4);
        // Child 2 is the error view that this screen shows for an image that failed.
        assertEquals(2, flipper.getDisplayedChild());
    }

    @Test
    public void twoAnswersOf404LeaveTheHttpDownloaderFreeForTheNextFile() throws Exception {
        TestSupport.backend();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A downloader made and initialized apart from the app's systems and called directly.
        HttpClientDownloader downloader = new HttpClientDownloader(main);
        downloader.init(main);
        // Both 404 answers must return RESULT_FAIL_NOT_FOUND. The success that follows shows that
        // each failed request leaves the downloader able to fetch again.
        assertEquals(Result.RESULT_FAIL_NOT_FOUND, downloader.get(MISSING, new ByteArrayOutputStream(), null));
        assertEquals(Result.RESULT_FAIL_NOT_FOUND, downloader.get(MISSING, new ByteArrayOutputStream(), null));
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        assertEquals(Result.RESULT_SUCCESS, downloader.get("http://localhost:18765/images/red.png", image, null));
        // The whole body reaches the stream: the 624 bytes of the served red.png.
        assertEquals(624, image.size());
    }

    @Test
    public void thumbnailsShowFromDiskAfterRestartWithBackendDown() throws Exception {
        TestSupport.backend();
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        waitForThumbnails(openPhotos(first.get(), 4));
        // The first activity runs through its whole lifecycle, which destroys its systems before
        // the server stops.
        first.pause().stop().destroy();
        // From here no request can succeed, so anything shown next comes from disk.
        TestSupport.stopBackend();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // image.cache, saved when the cache system was destroyed, was restored when it was created
        ImageCacheRef thumb = SystemManager.getInstance().getCacheSystem().getImageCache().get("http://localhost:18765/images/red-thumb.png");
        // The entry keeps the successful result and the load time from the first run.
        assertEquals(Result.SUCCESS, thumb.getLastResult() & Result.MASK);
        assertTrue(thumb.getLastTimeLoadedFromProvider() > 0);
        // The grid fills with all four thumbnails while the server is down.
        waitForThumbnails(openPhotos(main, 4));
    }
}
