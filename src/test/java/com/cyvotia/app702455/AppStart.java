package com.cyvotia.app702455;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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
 * app starts until MainActivity shows the home section's entries (or its error view), printing each
 * screen's text and writing its picture under target/screens/.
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
        while (!(activity instanceof MainActivity)) {
            show(activity, screen++);
            final Intent[] next = new Intent[1];
            TestSupport.waitFor("the next screen after " + activity.getClass().getSimpleName(), Math.max(end - System.currentTimeMillis(), 1),
                    () -> (next[0] = TestSupport.nextStarted()) != null);
            activity = TestSupport.launch(next[0]);
        }
        final ListView list = (ListView) activity.findViewById(R.id.feedview);
        final View error = activity.findViewById(R.id.errorview);
        TestSupport.waitFor("the home entries or the error view", 15000,
                () -> (list.isShown() && list.getAdapter() != null && list.getAdapter().getCount() > 0) || error.isShown());
        show(activity, screen);
    }

    private static void show(Activity activity, int screen) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("==== Screen " + screen + ": " + name + " ====");
        System.out.print(TestSupport.visibleText(activity.getWindow().getDecorView()));
        File png = TestSupport.screenshot(activity, new File("target/screens/" + screen + "-" + name + ".png"));
        System.out.println("(picture: " + png.getPath() + ")");
    }
}
