package com.cyvotia.app702455;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.cyvotia.app702455.activity.MainActivity;
import com.cyvotia.app702455.config.Section;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumTest {
    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void explore() throws Exception {
        TestSupport.backend();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Section photos = null;
        for (Object o : SystemManager.getInstance().getConfigSystem().getAppConfig().getSections().values()) {
            if ("Photos".equals(((Section) o).getSectionName())) photos = (Section) o;
        }
        SystemManager.getInstance().getHistorySystem().go(main, photos.getUrl(), photos.getSectionName(), R.id.albumview);
        final GridView grid = (GridView) main.findViewById(R.id.albumview);
        TestSupport.waitFor("grid", 15000, () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0 && grid.isShown());
        System.out.println("count " + grid.getAdapter().getCount());
        try {
            TestSupport.waitFor("thumbs", 15000, () -> {
                int shown = 0;
                for (int i = 0; i < grid.getChildCount(); i++) {
                    ImageView v = (ImageView) grid.getChildAt(i);
                    if (v.getVisibility() == View.VISIBLE && v.getDrawable() != null) shown++;
                }
                return shown == 4;
            });
        } finally {
            for (int i = 0; i < grid.getChildCount(); i++) {
                ImageView v = (ImageView) grid.getChildAt(i);
                System.out.println("child " + i + " vis=" + v.getVisibility() + " d=" + v.getDrawable() + " lp=" + v.getLayoutParams().width);
            }
            TestSupport.screenshot(main, new java.io.File("/tmp/p5/album.png"));
        }
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent next = TestSupport.nextStarted();
        System.out.println("next " + next + " " + next.getExtras());
        android.app.Activity img = TestSupport.launch(next);
        final android.widget.ViewFlipper fl = (android.widget.ViewFlipper) img.findViewById(R.id.album_content_flipper);
        TestSupport.waitFor("image", 15000, () -> fl.getDisplayedChild() != 0);
        System.out.println("flipper " + fl.getDisplayedChild() + " text " + TestSupport.visibleText(img.getWindow().getDecorView()));
        ImageView iv = (ImageView) img.findViewById(R.id.album_image);
        System.out.println("img " + ((android.graphics.drawable.BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
        TestSupport.screenshot(img, new java.io.File("/tmp/p5/full.png"));
    }
}
