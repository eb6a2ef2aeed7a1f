/*
 * Checks the html section flow end to end under Robolectric. A drawer click on the main screen
 * starts the tab activity for a result. The tab's page is then built by hand, and its loaded URL
 * is checked against the packaged assets. A second drawer click finishes the tab, and its result
 * is passed back so the main screen shows the picked section. A separate test forces the ad type
 * through reflection and takes the tab activity through back and the full teardown of its
 * lifecycle.
 */
package com.cyvotia.app702455;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvotia.app702455.activity.MainActivity;
import com.cyvotia.app702455.config.AppConfig;
import com.cyvotia.app702455.phonegap.PhoneGapActivity;
import com.cyvotia.app702455.phonegap.PhoneGapActivityGroup;
import com.cyvotia.app702455.phonegap.PhoneGapTabActivity;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * An html section: MainActivity's drawer opens PhoneGapTabActivity for a result, its page shows in
 * PhoneGapActivity, and a section picked in its drawer comes back to MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class HtmlSectionTest {

    /**
     * Runs after each test, whether it passed or failed.
     */
    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void aboutShowsItsPageAndItsDrawerLeadsBackToMain() throws Exception {
        TestSupport.backend();
        // setup() takes the activity through create, start and resume so its drawer list exists.
        // The click that follows picks position 4, which the About title asserted on the tab
        // confirms.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.section_list)).performItemClick(null, 4, 4);
        // A one-element array lets the lambda store the intent it fetches, because a lambda can
        // only capture effectively final locals.
        Intent[] next = new Intent[1];
        // Each poll both takes the next started intent and tests it, so the array ends up holding
        // the intent that ended the wait.
        TestSupport.waitFor("the html screen", 30000, () -> (next[0] = TestSupport.nextStarted()) != null);
        assertEquals(PhoneGapTabActivity.class.getName(), next[0].getComponent().getClassName());
        // Matching the shadow's next start-for-result proves the tab was started with
        // startActivityForResult. The receiveResult call further down depends on that.
        assertEquals(next[0], shadowOf(main).getNextStartedActivityForResult().intent);

        PhoneGapTabActivity tab = TestSupport.launch(next[0]);
        // The slider title shows which section the tab was opened for.
        assertEquals("About", ((TextView) tab.findViewById(R.id.slider_text)).getText().toString());
        // Robolectric runs no LocalActivityManager: the tab's intent is followed by hand, through the
        // group, which hands its extras on to PhoneGapActivity.
        Intent group = shadowOf(shadowOf(tab.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
        // The tab's content targets the group rather than the page, so the page must be built
        // separately.
        assertEquals(PhoneGapActivityGroup.class.getName(), group.getComponent().getClassName());
        PhoneGapActivity page = Robolectric.buildActivity(PhoneGapActivity.class,
                new Intent(tab, PhoneGapActivity.class).putExtras(group.getExtras())).setup().get();
        // The cast expects the page's WebView to be the first child of the android.R.id.content
        // frame.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("file:///android_asset/www/8f7f4c1ce7a4f933663d10543562b096/index.html", url);
        page.getAssets().open(url.substring("file:///android_asset/".length())).close();

        ((ListView) tab.findViewById(R.id.section_list)).performItemClick(null, 1, 1);
        // Picking position 1 in the tab's own drawer must finish the tab.
        assertTrue(tab.isFinishing());
        // Robolectric does not route activity results by itself. The tab's result code and intent
        // are therefore handed to main against the original request intent.
        shadowOf(main).receiveResult(next[0], shadowOf(tab).getResultCode(), shadowOf(tab).getResultIntent());
        // The feed loads asynchronously, so the test waits until one of its known headlines
        // becomes visible.
        TestSupport.waitFor("the World feed", 30000,
                () -> TestSupport.visibleText(main.getWindow().getDecorView()).contains("Ocean survey maps a new reef"));
        assertEquals("World", ((TextView) main.findViewById(R.id.slider_text)).getText().toString());
    }

    /**
     * Passes if neither back nor the teardown throws while the ad view has never loaded.
     */
    @Test
    public void closesWithAnAdThatNeverLoaded() throws Exception {
        TestSupport.backend();
        // The systems are created directly because no splash or main activity runs first, and the
        // config must exist before its field can be changed.
        SystemManager.getInstance().onCreate(RuntimeEnvironment.getApplication());
        // millennial is unsupported on this SDK: its empty ad view never joins the marker
        Field adType = AppConfig.class.getDeclaredField("adType");
        adType.setAccessible(true);
        // The value is set on the config object that the tab reads when it is created.
        adType.set(SystemManager.getInstance().getConfigSystem().getAppConfig(), "millennial");
        ActivityController<PhoneGapTabActivity> controller = Robolectric.buildActivity(PhoneGapTabActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhoneGapTabActivity.class).putExtra("section", "About")).setup();
        controller.get().onBackPressed();
        // The teardown runs after back, so destroy also runs on an activity that is already
        // finishing.
        controller.pause().stop().destroy();
        assertTrue(controller.get().isDestroyed());
    }
}
