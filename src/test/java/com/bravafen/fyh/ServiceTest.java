/*
 * Checks the service screen's two entries. A tap on the shake entry must attach an animation
 * equivalent to R.anim.shake without leaving the screen. A tap on the map entry must open
 * MapActivity. The animation is compared by class, duration and interpolator class, because a
 * freshly loaded copy is a different object.
 */
package com.bravafen.fyh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import com.bravafen.fyh.activity.MapActivity;
import com.bravafen.fyh.activity.ServiceActivity;

import org.junit.Test;

/** Job 16: the service screen's two entries. */
public class ServiceTest extends AppTestBase {

    @Test
    public void shakeEntryPlaysTheShakeAnimationAndMapEntryOpensTheMap() throws Exception {
        ServiceActivity service = start(ServiceActivity.class);
        View shake = service.findViewById(R.id.shake_layout);
        shake.performClick();
        Animation played = shake.getAnimation();
        Animation expected = AnimationUtils.loadAnimation(service, R.anim.shake);
        assertTrue(played instanceof TranslateAnimation);
        assertEquals(expected.getDuration(), played.getDuration());
        assertEquals(expected.getInterpolator().getClass(), played.getInterpolator().getClass());
        // Running the main looper lets the view start the animation, which hasStarted then
        // confirms.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(played.hasStarted());
        // nextScreen returning null means the shake tap started no activity.
        assertEquals(null, nextScreen(service));

        service.findViewById(R.id.map_layout).performClick();
        assertEquals(MapActivity.class, nextScreen(service));
    }
}
