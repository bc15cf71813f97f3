/*
 * Runs the launch path under Robolectric: the splash screen, after three seconds of main-looper
 * time, goes to the guide on a first launch and to home afterwards. The guide's enter button
 * clears the first-launch flag in DaoSharedPreferences, and each test checks where the splash
 * lands through the next started activity.
 */
package com.bravafen.fyh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.bravafen.fyh.activity.GuideActivity;
import com.bravafen.fyh.activity.MainActivity;
import com.bravafen.fyh.activity.SplashActivity;
import com.bravafen.fyh.db.DaoSharedPreferences;

import org.junit.Test;

import java.time.Duration;

/** Job 1, and the README's start: the launcher runs its splash out and shows where it lands. */
public class LaunchTest extends AppTestBase {

    @Test
    public void splashLandsOnTheGuideOnlyOnTheFirstLaunch() throws Exception {
        SplashActivity splash = start(SplashActivity.class);
        // Advances the main looper by three seconds so that the splash's delayed navigation runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Class<?> landed = nextScreen(splash);
        // Prints the landing screen so that it appears in the test output.
        System.out.println("SplashActivity -> " + landed.getSimpleName());
        assertEquals(GuideActivity.class, landed);
    }

    @Test
    public void guideEnterButtonRecordsTheFlagSoLaterLaunchesGoHome() throws Exception {
        // The test expects to start with the first-launch flag still set.
        assertTrue(DaoSharedPreferences.getInstance().isFirstLogin());
        GuideActivity guide = start(GuideActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // Jumps to the last of the three pages without animation, then idles the looper so the
        // page change settles before the enter button is tapped.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.enter_btn).performClick();
        assertFalse(DaoSharedPreferences.getInstance().isFirstLogin());
        assertEquals(MainActivity.class, nextScreen(guide));
        assertTrue(guide.isFinishing());

        // A second splash in the same test sees the cleared flag and goes home, finishing itself.
        SplashActivity splash = start(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class, nextScreen(splash));
        assertTrue(splash.isFinishing());
    }
}
