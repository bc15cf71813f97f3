package com.bravafen.fyh;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravafen.fyh.db.DaoSharedPreferences;
import com.bravafen.library.widget.pulltorefresh.PullToRefreshScrollView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import fyhstub.ApiServer;

/** Shared set-up: one API stand-in for the run, fresh stored settings for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static ApiServer server;
    private static final AtomicInteger MOBILES = new AtomicInteger();

    @Before
    public void setUpHost() throws Exception {
        if (server == null) {
            server = ApiServer.start(0);
        }
        System.setProperty("fyh.api", server.api());
        Field instance = DaoSharedPreferences.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Until the next test, every request fails with HTTP 404 and a JSON error body (a path outside /api/). */
    protected static void failTheApi() {
        System.setProperty("fyh.api", "http://127.0.0.1:" + server.port() + "/gone");
    }

    /** Waits until the latest dialog, the screen's progress dialog, has been closed. */
    protected static void waitForNoDialog() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, null);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds (loopj answers from its own thread). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 8000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static Class<?> nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : shadowOf(next).getIntentClass();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A pull on a pull-to-refresh view: down, one move, up. */
    protected static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, toY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /** A pull up at the bottom appends the next page; a pull down at the top reloads the first. */
    protected static void pullUpThenDown(PullToRefreshScrollView sv, ListView list, int firstPage, int all)
            throws Exception {
        sv.getRefreshableView().scrollTo(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
        drag(sv, 400, 100);
        waitFor(() -> list.getAdapter().getCount() == all && !sv.isRefreshing());
        sv.getRefreshableView().scrollTo(0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        drag(sv, 100, 400);
        waitFor(() -> list.getAdapter().getCount() == firstPage && !sv.isRefreshing());
    }

    /** A mobile number that no earlier test of the run has used. */
    protected static String newMobile() {
        return "139" + String.format("%08d", MOBILES.incrementAndGet());
    }

    /** A user made at the stand-in (SMS code, then register): its data, with remember_token. */
    protected static JSONObject register(String mobile, String password) throws Exception {
        call("/captcha/sms", null, "mobile", mobile);
        return call("/user/register", null, "username", "u" + mobile, "mobile", mobile, "auth_code",
                server.smsCode(mobile), "password", password, "password_confirmation", password).getJSONObject("data");
    }

    /** A new user with password 123456, stored as LoginActivity stores it; returns its token. */
    protected static String signIn(String mobile) throws Exception {
        JSONObject user = register(mobile, "123456");
        DaoSharedPreferences.getInstance().setUser(user.toString());
        DaoSharedPreferences.getInstance().setToken(user.getString("remember_token"));
        return user.getString("remember_token");
    }

    protected static String signIn() throws Exception {
        return signIn(newMobile());
    }

    /** A request straight to the stand-in; form holds name, value pairs. */
    protected static JSONObject call(String path, String token, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.api() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (token != null) {
            c.setRequestProperty("token", token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
