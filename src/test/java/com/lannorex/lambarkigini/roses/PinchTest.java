/*
 * Checks the zoom screen end to end under Robolectric. The slide screen is opened on its third
 * sample and its zoom item is clicked. The Intent it starts is checked, then used to build Pinch,
 * whose address and loaded image must match the red city sample. Two-finger gestures built by
 * fingers and played by pinch then drive the ScaleGestureDetector. Spreading the fingers must zoom
 * in, and closing them must clamp the scale back to 1.
 */
package com.lannorex.lambarkigini.roses;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.lannorex.lambarkig.R;
import com.lannorex.lambarkigini.wallpapers_services.Screen;
import com.lannorex.lambarkigini.wallpapers_services.SlideImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class PinchTest {

    /**
     * Puts count fingers on the line y = 500, the first at 500 - span/2 and the second at 500 +
     * span/2, so they are span apart. For a span of 300 they sit at x 350 and 650.
     */
    private static MotionEvent fingers(int action, int count, float span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 500 + (i == 0 ? -span : span) / 2;
            coords[i].y = 500;
        }
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Two fingers land at one span apart, move to the other, and lift. */
    private static void pinch(ImageView image, float from, float to) {
        image.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 1, from));
        // The second finger's down carries pointer index 1 in its action bits. The detector needs
        // two pointers before it starts a scale gesture.
        image.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, from));
        for (int step = 1; step <= 10; step++) {
            // Ten moves change the span in even steps. From 300 to 900 it goes 360, 420 and so on
            // up to 900.
            image.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 2, from + (to - from) * step / 10));
        }
        image.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, to));
        image.dispatchTouchEvent(fingers(MotionEvent.ACTION_UP, 1, to));
    }

    @Test
    public void zoomShowsTheVisibleImageAndPinchingScalesIt() {
        SlideImage slides = Screen.start(Screen.SAMPLES, Screen.NAMES, Screen.CATEGORIES, 2).get();
        shadowOf(slides).clickMenuItem(R.id.menu_zoom);
        Intent intent = shadowOf(slides).getNextStartedActivity();
        assertEquals(Pinch.class.getName(), intent.getComponent().getClassName());
        assertArrayEquals(Screen.NAMES, intent.getStringArrayExtra("ZOOM_IMAGE_URL"));
        assertArrayEquals(Screen.CATEGORIES, intent.getStringArrayExtra("ZOOM_IMAGE_CATEGORY"));
        assertEquals(2, intent.getIntExtra("POSITION_ID", -1));

        Pinch pinch = Robolectric.buildActivity(Pinch.class, intent).setup().get();
        // Position 2 takes the category city and the name red.png from the same index of both
        // arrays.
        assertEquals(AppConfig.imageAddress + "city/red.png", pinch.imageUrl);
        ImageView image = pinch.findViewById(R.id.zoom_image);
        Screen.draw(image);
        assertTrue(Screen.settle(() -> image.getDrawable() != null && Screen.pixel(image.getDrawable()) == Color.rgb(200, 0, 0)));

        assertEquals(1f, image.getScaleX(), 0f);
        // Spreading from 300 to 900 scales by about 900 / 300 = 3. Checking only for more than 2
        // leaves room for the detector starting a little late, and the result stays under the cap
        // of 5.
        pinch(image, 300, 900);
        assertTrue(image.getScaleX() > 2f);
        // Closing from 900 to 100 would scale by about 1/9. Pinch clamps the scale at 1, so it
        // must be exactly 1 on both axes.
        pinch(image, 900, 100);
        assertEquals(1f, image.getScaleX(), 0f);
        assertEquals(image.getScaleX(), image.getScaleY(), 0f);
    }
}
