/*
 * Walks through WelcomeActivity's six-slide pager. The Go button stays hidden until the last page,
 * where the matching dot turns white. Go writes the same isFirstTimeLaunchII flag that startup
 * routing reads, then opens signup and finishes.
 */
package com.quamelor.onetouchUAT.slider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;

import com.quamelor.onetouchUAT.SignupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.util.SecurePrefs;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void sixSlidesThenGoStoresTheFlagAndOpensSignup() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(6, welcome.viewPager.getAdapter().getCount());
        assertEquals(6, welcome.dotsLayout.getChildCount());
        assertEquals(View.GONE, welcome.goButton.getVisibility());

        // Index 5 is the last of the six pages. Moving there reveals Go and recolours dot 5, while
        // dot 0 loses the highlight.
        welcome.viewPager.setCurrentItem(5);
        assertEquals(View.VISIBLE, welcome.goButton.getVisibility());
        assertEquals(Color.WHITE, welcome.dots[5].getCurrentTextColor());
        assertTrue(welcome.dots[0].getCurrentTextColor() != Color.WHITE);

        welcome.goButton.performClick();
        assertEquals("true", SecurePrefs.getSecureString("isFirstTimeLaunchII", welcome));
        assertEquals(SignupActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }
}
