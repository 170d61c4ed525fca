/*
 * Checks that a one-finger drag picks up from where the finger is once a two-finger gesture ends.
 * The test lays out the view with a 400x400 bitmap in a 100x100 parent, drives it with synthetic
 * events from touch, and compares the horizontal translation of its image matrix, read by
 * translationX, before and after the gesture.
 */
package com.drarerio.android.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZoomableImageViewTest {

    private ZoomableImageView view;

    @Test
    public void aDragGoesOnFromWhereTheFingerIsAfterTheSecondFingerLifts() {
        Context context = RuntimeEnvironment.getApplication();
        view = new ZoomableImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER);
        view.setImageDrawable(new BitmapDrawable(context.getResources(), Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        FrameLayout parent = new FrameLayout(context);
        parent.addView(view, 100, 100);
        // Layout gives the view its size, which the image matrix depends on, so the starting
        // translation is read only after this.
        parent.layout(0, 0, 100, 100);

        float centred = translationX();
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        // The pointer index 1 in the action bits marks the second pointer as the one going down.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 50, 60, 60);
        // Both fingers move 20 pixels left together, so their spacing, and with it the scale,
        // stays the same.
        touch(MotionEvent.ACTION_MOVE, 30, 50, 40, 60);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 30, 50, 40, 60);
        // The remaining finger goes from 30 to 20, so 20 plus 10 gives the 30 pixels the assertion
        // expects, with no jump when the second finger lifts.
        touch(MotionEvent.ACTION_MOVE, 20, 50);

        // the image follows the fingers' 30 pixels to the left
        assertEquals(centred - 30, translationX(), 0.01f);
    }

    private float translationX() {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MTRANS_X];
    }

    /** A touch event with a pointer at each x, y pair. */
    private void touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
