package com.cyvotia.app702455;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvotia.app702455.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedSectionTest {
    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void explore() throws Exception {
        TestSupport.backend();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.feedview);
        TestSupport.waitFor("list", 15000, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.isShown());
        Thread.sleep(3000);
        TestSupport.waitFor("x", 100, () -> true);
        System.out.println("EXPLORE count " + list.getAdapter().getCount() + " children " + list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("EXPLORE row " + i + " icon=" + row.findViewById(R.id.entryIcon).getVisibility()
              + " audio=" + row.findViewById(R.id.entryAudioIcon).getVisibility()
              + " movie=" + row.findViewById(R.id.entryMovieIcon).getVisibility()
              + " geo=" + row.findViewById(R.id.entryGeoIcon).getVisibility());
        }
        System.out.println("EXPLORE slider " + ((TextView) main.findViewById(R.id.slider_text)).getText());
        System.out.println("EXPLORE text\n" + TestSupport.visibleText(main.getWindow().getDecorView()));
        TestSupport.screenshot(main, new java.io.File("/tmp/p4/home.png"));
        ListView sections = (ListView) main.findViewById(R.id.section_list);
        System.out.println("EXPLORE sections " + sections.getAdapter().getCount());
        for (int pos = 1; pos < 6; pos++) {
            sections.performItemClick(null, pos, pos);
            final int p = pos;
            Thread.sleep(2000);
            TestSupport.waitFor("x", 100, () -> true);
            System.out.println("EXPLORE pos " + pos + " shown=" + SystemManager.getInstance().getViewSystem().getFlipper().getDisplayedChild() + " started=" + TestSupport.nextStarted()
                + "\n" + TestSupport.visibleText(main.getWindow().getDecorView()));
        }
    }
}
