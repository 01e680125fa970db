/*
 * Base class for Robolectric tests that talk to the backend. A server process is started once per
 * JVM from a seed folder, and the JVM proxy properties send every HTTP request to it, including
 * the app's. Network answers are delivered on the main looper, so subclasses move time with
 * waitFor and advance. post and login act on the server directly, and login also stores the
 * session in the app's cookie cache so later screens see a logged-in user. sheet taps an
 * action-sheet item found by its text in the latest dialog.
 */
package com.mirevio.koudt;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.google.gson.Gson;
import com.mirevio.koudt.bean.LoginBean;
import com.mirevio.koudt.config.Constant;
import com.mirevio.koudt.utils.UserInfoCache;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/** Starts the stand-in backend once and points the JVM's proxy setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static, so it outlives each test class in the JVM; the null check below starts it only once.
     */
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = StubServer.start(new File("stubs/server/seed"));
            // Both HTTP and HTTPS proxies point at the local server's port, so a request to any
            // host name reaches it.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
            System.setProperty("https.proxyPort", String.valueOf(server.port()));
        }
    }

    /**
     * Constant.logPath is fixed by the first test of the JVM, FileProvider caches its roots at first use:
     * keep every test's external storage at that one folder so files there stay shareable.
     */
    @Before
    public void keepExternalStorage() {
        ShadowEnvironment.setExternalStorageDirectory(new File(Constant.logPath).getParentFile().toPath());
    }

    /** Runs the main looper until the condition holds (network answers arrive on it). */
    protected static void waitFor(BooleanSupplier condition) {
        // Wall-clock budget of 15 seconds. Each round idles the main looper and then sleeps 20 ms,
        // which gives background threads time to post their results.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets delayed main-looper work (postDelayed, timers) run. */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static String post(String api, String form) throws Exception {
        // Goes through the same proxy settings as the app. Setting doOutput turns the request into
        // a POST, the form is the body, and the whole answer is read back as UTF-8.
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.gifapp.example/api/V1.1/" + api).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(UTF_8));
        return new String(c.getInputStream().readAllBytes(), UTF_8);
    }

    /** The user of this mobile (a new one has an empty name and head) logged in on this device by SMS code. */
    protected static LoginBean login(String mobile) throws Exception {
        post("getCheckCode.php", "mobile=" + mobile);
        // The code is requested first and then read from the server's own record instead of from a
        // real SMS.
        String r = post("login.php", "mobile=" + mobile + "&code=" + server.smsCode(mobile));
        // Only the answer's data object is mapped to LoginBean.
        LoginBean u = new Gson().fromJson(new JSONObject(r).getJSONObject("data").toString(), LoginBean.class);
        UserInfoCache.addCookie(u, RuntimeEnvironment.getApplication());
        return u;
    }

    /** Taps the action sheet item with this text. */
    protected static void sheet(String item) {
        // Assumes the sheet items are the direct children of the first child in the dialog's
        // content frame, and that each one is a TextView.
        ViewGroup items = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i)).getText().toString().equals(item)) {
                items.getChildAt(i).performClick();
                // Idling here means whatever the click posts has already run when the caller
                // checks.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no sheet item " + item);
    }
}
