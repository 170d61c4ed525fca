/*
 * Checks that StateImageView wraps an image given through the src attribute in a StateDrawable
 * that carries the shared pressed and disabled states.
 */
package com.drarerio.android.widget;

import static org.junit.Assert.assertSame;

import com.drarerio.android.graphics.drawable.StateDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StateImageViewTest {

    @Test
    public void anImageFromTheLayoutGetsThePressedAndDisabledTints() {
        // Builds the view the way layout inflation would, with android:src pointing at a mipmap.
        StateImageView view = new StateImageView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.src, "@mipmap/ic_audio").build());

        StateDrawable image = (StateDrawable) view.getDrawable();
        // assertSame requires the drawable to hold the StateDrawable constants themselves, not
        // equal copies.
        assertSame(StateDrawable.STATE_PRESSED, image.getPressedState());
        assertSame(StateDrawable.STATE_DISABLED, image.getDisabledState());
    }
}
