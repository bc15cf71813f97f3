/*
 * Drives the home screen under Robolectric. Each test starts MainActivity with the base class's
 * start helper, acts on its views, then reads what Robolectric's shadows recorded. The banner test
 * steps the main looper in 10 ms slices and timestamps each page change with SystemClock. The
 * entry and login tests inspect the next started intent, and the login test hands results back
 * with receiveResult. The exit test sleeps in real time, because the screen measures presses with
 * the wall clock. Token and user live in the DaoSharedPreferences singleton, so whatever a test
 * stores there changes the screens it starts afterwards.
 */
package com.bravafen.fyh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravafen.fyh.activity.AppointmentTypesActivity;
import com.bravafen.fyh.activity.InformationCenterActivity;
import com.bravafen.fyh.activity.LoginActivity;
import com.bravafen.fyh.activity.MainActivity;
import com.bravafen.fyh.activity.MapActivity;
import com.bravafen.fyh.activity.MyCustomActivity;
import com.bravafen.fyh.activity.PersonalActivity;
import com.bravafen.fyh.activity.QueryActivity;
import com.bravafen.fyh.activity.ServiceActivity;
import com.bravafen.fyh.activity.TransactionActivity;
import com.bravafen.fyh.db.DaoSharedPreferences;
import com.bravafen.fyh.widget.BannerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 2: the home screen's banner, entries, login label and double-back exit. */
public class HomeTest extends AppTestBase {

    @Test
    public void bannerSwitchesEveryThreeSecondsAndMovesItsDot() throws Exception {
        MainActivity main = start(MainActivity.class);
        BannerView banner = (BannerView) main.findViewById(R.id.adgallery);
        LinearLayout dots = (LinearLayout) main.findViewById(R.id.ovalLayout1);
        // The adapter and the dot row both hold three items, and the modulo 3 below depends on
        // that count.
        assertEquals(3, banner.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        // The failing lock check's retries sleep 7.5 s on the shared fake clock: let them pass,
        // then take the clock at each switch. The frames that a switch draws move the clock on a
        // few milliseconds, so a period may run a little over three seconds.
        waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.throwable != null
                && String.valueOf(l.throwable.getMessage()).contains("api.example")));
        // Each switch is stamped with SystemClock uptime, the clock that idleFor advances.
        List<Long> switches = new ArrayList<>();
        banner.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switches.add(SystemClock.uptimeMillis());
            }
        });
        // Expectations start from whatever page is showing once the log wait ends, not from page
        // 0.
        int shown = banner.getCurrentItem();
        for (int step = 0; step < 5; step++) {
            // Polls in 10 ms steps until the listener records this step's switch, giving up after
            // 310 steps (3.1 s of looper time), so a missing switch fails the assertion below
            // instead of looping forever.
            for (int i = 0; i < 310 && switches.size() == step; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
            // Pages wrap around: when page 2 is showing, the next switch must land on page 0.
            shown = (shown + 1) % 3;
            assertEquals(shown, banner.getCurrentItem());
            for (int i = 0; i < 3; i++) {
                ImageView dot = (ImageView) dots.getChildAt(i);
                // Exactly one dot, the one at the shown index, is built from point_focused; every
                // other dot must come from point_unfocused.
                assertEquals(i == shown ? R.drawable.point_focused : R.drawable.point_unfocused,
                        shadowOf(dot.getDrawable()).getCreatedFromResId());
            }
            // The first switch has nothing before it, so periods are measured only from the second
            // switch on. For example, 3004 ms passes and 3100 ms fails.
            if (step > 0) {
                long period = switches.get(step) - switches.get(step - 1);
                assertTrue("period " + period, period >= 3000 && period < 3100);
            }
        }
    }

    @Test
    public void entriesNeedATokenExceptServiceAndInformation() {
        MainActivity main = start(MainActivity.class);
        int[] guarded = {R.id.chaxun_hb, R.id.banli_hb, R.id.dingzhi_hb, R.id.yuyue_hb, R.id.geren_hb};
        Class<?>[] screens = {QueryActivity.class, TransactionActivity.class, MyCustomActivity.class,
                AppointmentTypesActivity.class, PersonalActivity.class};
        for (int i = 0; i < guarded.length; i++) {
            // With no token stored, each guarded entry opens LoginActivity instead of its own
            // screen.
            assertEquals(LoginActivity.class, tap(main, guarded[i]));
        }
        assertEquals(ServiceActivity.class, tap(main, R.id.fuwu_hb));
        assertEquals(InformationCenterActivity.class, tap(main, R.id.xinxi_hb));
        // Null means tapping the mall entry started no activity.
        assertNull(tap(main, R.id.shangcheng_hb));

        // The same MainActivity instance is reused, so the entries must check the token when
        // tapped rather than when the screen starts.
        DaoSharedPreferences.getInstance().setToken("some-token");
        for (int i = 0; i < guarded.length; i++) {
            assertEquals(screens[i], tap(main, guarded[i]));
        }
        assertEquals(ServiceActivity.class, tap(main, R.id.fuwu_hb));
        assertEquals(InformationCenterActivity.class, tap(main, R.id.xinxi_hb));
    }

    @Test
    public void loginLabelFollowsTheStoredUser() {
        MainActivity main = start(MainActivity.class);
        TextView label = (TextView) main.findViewById(R.id.denglv_tv);
        assertEquals("登录注册", label.getText().toString());
        main.findViewById(R.id.denglv_hb).performClick();
        // Login is started for a result, and the label changes only once that result comes back.
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        DaoSharedPreferences.getInstance().setUser("{\"id\":\"1\",\"username\":\"demo\"}");
        // A stored user is not enough on its own: a cancelled result leaves the label unchanged.
        shadowOf(main).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertEquals("登录注册", label.getText().toString());
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals("注销", label.getText().toString());

        // A freshly started home screen reads the stored user and shows the logout label straight
        // away.
        MainActivity again = start(MainActivity.class);
        assertEquals("注销", ((TextView) again.findViewById(R.id.denglv_tv)).getText().toString());
    }

    @Test
    public void backTwiceWithinTwoSecondsFinishesEveryOpenScreen() throws Exception {
        MainActivity main = start(MainActivity.class);
        Activity service = start(ServiceActivity.class);
        Activity map = start(MapActivity.class);

        // The first press only shows the prompt toast.
        main.onBackPressed();
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100); // the screen times the presses with System.currentTimeMillis
        // Clearing the toasts means the next assertion proves that a new toast was shown.
        ShadowToast.reset();
        main.onBackPressed();
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        // A press more than two seconds after the previous one counts as a first press again, so
        // nothing finishes.
        assertFalse(main.isFinishing() || service.isFinishing() || map.isFinishing());

        // A third press within two seconds of the second finishes the home screen and also the two
        // screens started after it.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertTrue(service.isFinishing());
        assertTrue(map.isFinishing());
    }

    /**
     * Clicks the view and returns the class of the activity it started, or null if nothing was
     * started.
     */
    private static Class<?> tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return nextScreen(activity);
    }
}
