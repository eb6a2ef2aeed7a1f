package com.cyvotia.app702455;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.cyvotia.app702455.activity.MainActivity;
import com.cyvotia.app702455.activity.SplashActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user would (not a test; run it with mvn -q test -Dtest=AppStart): brings up the
 * backend stand-in (unless -Dbackend=off), starts SplashActivity and follows each activity that the
 * app starts until MainActivity shows the home section's entries, printing each screen's text and
 * writing its picture under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        if (!"off".equals(System.getProperty("backend"))) {
            TestSupport.backend();
        }
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        int screen = 1;
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            show(activity, screen++);
            if (activity instanceof MainActivity) {
                break;
            }
            final Activity current = activity;
            final Intent[] next = new Intent[1];
            TestSupport.waitFor("the next screen after " + current.getClass().getSimpleName(), Math.max(end - System.currentTimeMillis(), 1),
                    () -> (next[0] = TestSupport.nextStarted()) != null);
            activity = TestSupport.launch(next[0]);
        }
        final ListView list = (ListView) activity.findViewById(R.id.feedview);
        try {
            TestSupport.waitFor("the home entries", 15000, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.isShown());
        } finally {
            show(activity, screen);
        }
    }

    private static void show(Activity activity, int screen) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("==== Screen " + screen + ": " + name + " ====");
        System.out.print(TestSupport.visibleText(activity.getWindow().getDecorView()));
        File png = TestSupport.screenshot(activity, new File("target/screens/" + screen + "-" + name + ".png"));
        System.out.println("(picture: " + png.getPath() + ")");
    }
}
