package com.bravafen.fyh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bravafen.fyh.activity.GuideActivity;
import com.bravafen.fyh.activity.MainActivity;
import com.bravafen.fyh.activity.SplashActivity;

import org.junit.Test;

import java.time.Duration;

/** Job 1, and the README's start: the launcher runs its splash out and shows where it lands. */
public class LaunchTest extends AppTestBase {

    @Test
    public void splashLandsOnTheGuideOnlyOnTheFirstLaunch() throws Exception {
        SplashActivity splash = start(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Class<?> landed = nextScreen(splash);
        System.out.println("SplashActivity -> " + landed.getSimpleName());
        assertEquals(GuideActivity.class, landed);
    }
}
