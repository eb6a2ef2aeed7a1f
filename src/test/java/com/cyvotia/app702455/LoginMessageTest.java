package com.cyvotia.app702455;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvotia.app702455.activity.MainActivity;
import com.cyvotia.app702455.login.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginMessageTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    private static String dialogText() {
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
    }

    private LoginActivity login(String url) throws Exception {
        SystemManager.getInstance().onCreate(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        intent.putExtra("com.cyvotia.app702455.UiExtra.URL", url);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.login_activity_username_field)).setText("demo");
        ((EditText) login.findViewById(R.id.login_activity_password_field)).setText("demo123");
        login.findViewById(R.id.login_activity_submission_button).performClick();
        TestSupport.waitFor("dialog", 10000, () -> dialogText() != null && !dialogText().startsWith("Logging"));
        System.out.println("EXPLORE " + url + " -> " + dialogText());
        return login;
    }

    @Test
    public void explore2() throws Exception {
        TestSupport.backend();
        login("http://localhost:18765/nowhere");
        TestSupport.reset();
        login("http://localhost:18765/feeds/home.xml");
        TestSupport.reset();
        login("http://localhost:18799/login");
        TestSupport.reset();
        login("https://localhost:18765/login");
    }

    @Test
    public void exploreMessage() throws Exception {
        TestSupport.backend();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView sections = main.findViewById(R.id.section_list);
        TestSupport.waitFor("sections", 10000, () -> sections.getAdapter() != null && sections.getAdapter().getCount() == 6);
        sections.performItemClick(null, 5, 5);
        Intent[] next = new Intent[1];
        TestSupport.waitFor("next", 10000, () -> (next[0] = TestSupport.nextStarted()) != null);
        System.out.println("EXPLORE next " + next[0] + " " + next[0].getExtras());
        Activity m = TestSupport.launch(next[0]);
        System.out.println("EXPLORE screen " + TestSupport.visibleText(m.getWindow().getDecorView()));
        Button send = m.findViewById(R.id.message_postage_send_button);
        EditText field = m.findViewById(R.id.message_postage_field);
        send.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("EXPLORE empty toast " + ShadowToast.getTextOfLatestToast() + " msgs " + TestSupport.backend().getMessages());
        field.setText("Hello there, caf\u00e9");
        send.performClick();
        TestSupport.waitFor("toast", 10000, () -> "Your message was sent.".equals(ShadowToast.getTextOfLatestToast()));
        System.out.println("EXPLORE sent msgs " + TestSupport.backend().getMessages() + " field [" + field.getText() + "]");
        TestSupport.stopBackend();
        field.setText("second");
        send.performClick();
        TestSupport.waitFor("dialog", 10000, () -> dialogText() != null && !dialogText().startsWith("Sending"));
        System.out.println("EXPLORE fail dialog " + dialogText() + " field [" + field.getText() + "]");
    }

    @Test
    public void explore() throws Exception {
        TestSupport.backend();
        SystemManager.getInstance().onCreate(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        intent.putExtra("com.cyvotia.app702455.UiExtra.URL", "http://localhost:18765/login");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        EditText user = login.findViewById(R.id.login_activity_username_field);
        EditText pass = login.findViewById(R.id.login_activity_password_field);
        Button submit = login.findViewById(R.id.login_activity_submission_button);
        System.out.println("EXPLORE enabled at start " + submit.isEnabled());
        user.setText("demo");
        System.out.println("EXPLORE enabled user only " + submit.isEnabled());
        pass.setText("wrong");
        System.out.println("EXPLORE enabled both " + submit.isEnabled());
        submit.performClick();
        TestSupport.waitFor("dialog", 10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        System.out.println("EXPLORE dialog " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() + " pass=[" + pass.getText() + "] enabled " + submit.isEnabled());
        pass.setText("demo123");
        submit.performClick();
        Intent[] next = new Intent[1];
        TestSupport.waitFor("main", 10000, () -> (next[0] = TestSupport.nextStarted()) != null);
        System.out.println("EXPLORE next " + next[0] + " finishing " + login.isFinishing());
    }
}
