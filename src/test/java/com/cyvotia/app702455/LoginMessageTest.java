/*
 * Drives LoginActivity and MessagePostageActivity under Robolectric against the local backend.
 * Some tests also start an extra HttpServer or HttpsServer that returns one fixed body for every
 * path. Login tests fill the fields, click submit, and then wait either for the next started
 * intent or for an alert dialog whose message is a given string resource. Message tests reach the
 * Contact screen through the main drawer, then post or fail to post, and read toasts, dialogs and
 * the backend's list of posted messages. The server field is set only by tests that start an extra
 * server.
 */
package com.cyvotia.app702455;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvotia.app702455.activity.MainActivity;
import com.cyvotia.app702455.config.AppConfig;
import com.cyvotia.app702455.login.LoginActivity;
import com.cyvotia.app702455.messagepostage.MessagePostageActivity;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Login (LoginActivity and LoginAsyncTask) and the message section (MessagePostageActivity) against
 * the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginMessageTest {
    /**
     * Login address on the backend, which answers as the login endpoint.
     */
    private static final String LOGIN_URL = "http://localhost:18765/login";
    /**
     * Upper limit in milliseconds for every wait in this class.
     */
    private static final long WAIT = 30000;
    /**
     * Extra server started by some tests on port 18766; it stays null otherwise.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // The backend runs before each test; tests that need it down call stopBackend themselves.
        TestSupport.backend();
    }

    @After
    public void tearDown() throws Exception {
        // The server stops only once the app's requests to it have ended.
        try {
            TestSupport.reset();
        } finally {
            // The null check covers tests that start no extra server. Because this runs in
            // finally, the server stops even if reset throws, so port 18766 is free for the next
            // test.
            if (server != null) {
                server.stop(0);
            }
        }
    }

    @Test
    public void rightPasswordOpensMain() throws Exception {
        LoginActivity login = login(LOGIN_URL);
        EditText password = login.findViewById(R.id.login_activity_password_field);
        type(login, R.id.login_activity_username_field, "demo");
        // With only a username, submit stays disabled. A password of two spaces also keeps it
        // disabled, so a blank password does not count. "demo123" enables it.
        assertFalse(login.findViewById(R.id.login_activity_submission_button).isEnabled());
        password.setText("  ");
        assertFalse(login.findViewById(R.id.login_activity_submission_button).isEnabled());
        password.setText("demo123");
        assertTrue(login.findViewById(R.id.login_activity_submission_button).isEnabled());

        // The fields are already filled, so this only clicks submit and waits for the next
        // activity.
        Intent main = submitUntilStarted(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Login must finish itself once main is started.
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsInvalidCredentialsAndClearsIt() throws Exception {
        // Wrong password for a known username.
        LoginActivity login = submit(login(LOGIN_URL), "demo", "wrong");
        awaitDialog(login.getString(R.string.login_activity_invalid_credentials_error_notification));
        // After invalid credentials, the password is cleared and the username kept, so submit is
        // disabled again.
        assertEquals("", text(login, R.id.login_activity_password_field));
        assertEquals("demo", text(login, R.id.login_activity_username_field));
        assertFalse(login.findViewById(R.id.login_activity_submission_button).isEnabled());
        // No activity may start after a rejected login.
        assertTrue(TestSupport.nextStarted() == null);
    }

    @Test
    public void serverAndNetworkErrors() throws Exception {
        String serverError = RuntimeEnvironment.getApplication().getString(R.string.login_activity_server_error_notification);
        // a status other than 200
        LoginActivity login = submit(login("http://localhost:18765/nowhere"), "demo", "demo123");
        // Server error is a different message from invalid credentials.
        awaitDialog(serverError);
        // Unlike invalid credentials, a server error keeps the typed password for a retry.
        assertEquals("demo123", text(login, R.id.login_activity_password_field));
        // 200 with a body that is not the JSON answer
        server = serve(HttpServer.create(new InetSocketAddress("localhost", 18766), 0), "<html>Welcome</html>");
        submit(login("http://localhost:18766/login"), "demo", "demo123");
        awaitDialog(serverError);
        // no server
        TestSupport.stopBackend();
        submit(login(LOGIN_URL), "demo", "demo123");
        // With nothing listening, the network error message is expected instead of the server
        // error.
        awaitDialog(RuntimeEnvironment.getApplication().getString(R.string.login_activity_network_error_notification));
    }

    @Test
    public void untrustedCertificateIsAcceptedWhenTheConfigAllowsIt() throws Exception {
        // The keystore file goes in the app's cache directory.
        File keys = new File(RuntimeEnvironment.getApplication().getCacheDir(), "keys.p12");
        // The keytool from the running JDK generates a self-signed RSA key pair for CN=localhost,
        // valid two days, in a PKCS12 store. Its exit code must be 0 before the file is read.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "test",
                "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", keys.getPath(), "-storepass", "secret").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, "secret".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(store, "secret".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Only key managers are given, and null trust managers and randomness fall back to
        // defaults. The server therefore presents a self-signed certificate that default trust on
        // the client would reject.
        ssl.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("localhost", 18766), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // Every path returns the body that login accepts as success.
        server = serve(https, "{\"authenticated\": true}");

        // The systems must exist before their config object can be changed.
        SystemManager.getInstance().onCreate(RuntimeEnvironment.getApplication());
        Field allow = AppConfig.class.getDeclaredField("allowUntrustedSslCertificates");
        allow.setAccessible(true);
        // Setting allowUntrustedSslCertificates on the loaded config lets the login request accept
        // the self-signed certificate. Main starts only if the HTTPS call succeeds.
        allow.set(SystemManager.getInstance().getConfigSystem().getAppConfig(), true);
        Intent main = submitUntilStarted(submit(login("https://localhost:18766/login"), "demo", "demo123"));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void contactSectionPostsTheTypedMessage() throws Exception {
        MessagePostageActivity screen = openContact();
        // Sending with an empty field must only show the empty-message toast, not post.
        screen.findViewById(R.id.message_postage_send_button).performClick();
        TestSupport.waitFor("the empty-message notice", WAIT,
                () -> screen.getString(R.string.message_postage_empty_notification).equals(ShadowToast.getTextOfLatestToast()));

        type(screen, R.id.message_postage_field, "Hello from the app");
        screen.findViewById(R.id.message_postage_send_button).performClick();
        // After a real post, the latest toast must be the success notice.
        TestSupport.waitFor("the sent notice", WAIT,
                () -> screen.getString(R.string.message_postage_success_notification).equals(ShadowToast.getTextOfLatestToast()));
        // The backend recorded exactly the one typed message, and the field was cleared after
        // success.
        assertEquals("[Hello from the app]", TestSupport.backend().getMessages().toString());
        assertEquals("", text(screen, R.id.message_postage_field));
    }

    @Test
    public void failedPostIsTold() throws Exception {
        MessagePostageActivity screen = openContact();
        // The backend stops after the screen is open, so the post fails on the network. The typed
        // text is kept for a retry.
        TestSupport.stopBackend();
        type(screen, R.id.message_postage_field, "Anyone there?");
        screen.findViewById(R.id.message_postage_send_button).performClick();
        awaitDialog(screen.getString(R.string.message_postage_network_error_notification));
        assertEquals("Anyone there?", text(screen, R.id.message_postage_field));

        // A second screen points at /nowhere, which the backend answers with a status other than
        // 200, as the login test above also relies on.
        Intent refused = new Intent(screen, MessagePostageActivity.class).putExtra("com.cyvotia.app702455.UiExtra.URL", "http://localhost:18765/nowhere");
        // The backend is started again so the request reaches it and gets the error status rather
        // than a network failure.
        TestSupport.backend();
        MessagePostageActivity other = TestSupport.launch(refused);
        type(other, R.id.message_postage_field, "Anyone there?");
        other.findViewById(R.id.message_postage_send_button).performClick();
        awaitDialog(screen.getString(R.string.message_postage_server_error_notification));
        // The refused post must leave the backend's message list empty.
        assertTrue(TestSupport.backend().getMessages().isEmpty());
    }

    /** Opens the Contact section from the main screen's drawer, as a user would. */
    private static MessagePostageActivity openContact() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView sections = main.findViewById(R.id.section_list);
        // Position 5 in the drawer is Contact, which the URL extra checked below confirms.
        sections.performItemClick(null, 5, 5);
        Intent[] next = new Intent[1];
        TestSupport.waitFor("the message screen", WAIT, () -> (next[0] = TestSupport.nextStarted()) != null);
        assertEquals("http://localhost:18765/messages", next[0].getStringExtra("com.cyvotia.app702455.UiExtra.URL"));
        return TestSupport.launch(next[0]);
    }

    /** Starts LoginActivity with the login URL, as SplashActivity does once the systems are up. */
    private static LoginActivity login(String url) throws Exception {
        // LoginActivity is started directly, so the systems are created here first.
        SystemManager.getInstance().onCreate(RuntimeEnvironment.getApplication());
        return TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("com.cyvotia.app702455.UiExtra.URL", url));
    }

    private static LoginActivity submit(LoginActivity login, String username, String password) {
        type(login, R.id.login_activity_username_field, username);
        type(login, R.id.login_activity_password_field, password);
        // The same activity is returned so calls can be chained.
        login.findViewById(R.id.login_activity_submission_button).performClick();
        return login;
    }

    private static Intent submitUntilStarted(LoginActivity login) throws Exception {
        // Clicks again without typing, so the caller must already have filled both fields.
        login.findViewById(R.id.login_activity_submission_button).performClick();
        Intent[] next = new Intent[1];
        TestSupport.waitFor("the main screen", WAIT, () -> (next[0] = TestSupport.nextStarted()) != null);
        return next[0];
    }

    private static HttpServer serve(HttpServer server, String body) {
        // Every path answers 200 with the fixed body. sendResponseHeaders takes the byte length,
        // not the character count, before the body is written, and close ends the exchange.
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    private static void awaitDialog(String message) throws InterruptedException {
        TestSupport.waitFor("the dialog \"" + message + "\"", WAIT, () -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // No dialog may exist yet, hence the null check. The dialog must also be showing, and
            // its message, a CharSequence, is compared as a String.
            return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
        });
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(android.app.Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    private static String text(android.app.Activity activity, int field) {
        return ((EditText) activity.findViewById(field)).getText().toString();
    }
}
