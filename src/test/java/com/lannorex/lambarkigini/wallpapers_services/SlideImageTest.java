/*
 * Checks how SlideImage opens and reacts, each test starting it through Screen on real sample
 * files. The tests cover the starting page, page count, title and up arrow. They also cover a
 * still image loading through Universal Image Loader and a GIF through Ion, with the spinner
 * hidden when done. The rest cover the toast for an image that cannot load, moving on after a
 * shake, and finishing from the up arrow.
 */
package com.lannorex.lambarkigini.wallpapers_services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;

import com.lannorex.lambarkig.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class SlideImageTest {

    @Test
    public void opensOnGivenPositionWithTitleAndUpArrow() {
        SlideImage activity = Screen.start(Screen.SAMPLES, Screen.NAMES, Screen.CATEGORIES, 1).get();
        // The position from the Intent is the page shown, and each of the three names becomes a
        // page.
        assertEquals(1, activity.imageSlider.getCurrentItem());
        assertEquals(3, activity.imageSlider.getAdapter().getCount());
        assertEquals(AppConfig.title, activity.getTitle().toString());
        // The home-as-up flag must be among the bar's display options for the arrow to show.
        assertNotEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Test
    public void stillImageLoadsThroughUniversalImageLoader() {
        SlideImage activity = Screen.start(Screen.SAMPLES, new String[]{"green.png"}, new String[]{"nature"}, 0).get();
        View spinner = activity.findViewById(R.id.loading);
        ImageView image = activity.findViewById(R.id.image);
        // The spinner going away marks a finished load. The top-left pixel must then be the
        // sample's green.
        assertTrue(Screen.settle(() -> spinner.getVisibility() == View.GONE));
        assertEquals(Color.rgb(0, 160, 0), ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void gifLoadsThroughIon() {
        SlideImage activity = Screen.start(Screen.SAMPLES, new String[]{"blue.gif"}, new String[]{"nature"}, 0).get();
        View spinner = activity.findViewById(R.id.loading);
        ImageView image = activity.findViewById(R.id.image);
        // Ion starts loading into a view only on its first draw, so the image is drawn before the
        // wait.
        Screen.draw(image);
        assertTrue(Screen.settle(() -> spinner.getVisibility() == View.GONE));
        assertEquals(Color.BLUE, Screen.pixel(image.getDrawable()));
    }

    @Test
    public void missingImageShowsFailureToastAndHidesSpinner() {
        SlideImage activity = Screen.start(Screen.SAMPLES, new String[]{"missing.png"}, new String[]{"nature"}, 0).get();
        View spinner = activity.findViewById(R.id.loading);
        // A missing file shows Image not cached and still hides the spinner.
        assertTrue(Screen.settle(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("Image not cached", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, spinner.getVisibility());
    }

    @Test
    @Config(instrumentedPackages = "com.lannorex") // so that SlideImage reads Robolectric's clock
    public void strongShakeMovesOnlyAfterThreeSecondsAndWeakNever() {
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        long created = SystemClock.uptimeMillis(); // SlideImage starts its shake clock in onCreate
        SlideImage activity = Screen.start(Screen.SAMPLES, Screen.NAMES, Screen.CATEGORIES, 0).get();
        // The strong reading is 20 along x, over twice gravity. The weak one is exactly gravity
        // along z, as for a device lying still.
        float[] strong = {20f, 0f, 0f};
        float[] weak = {0f, 0f, SensorManager.GRAVITY_EARTH};

        // Idles to 2900 ms after creation, so the strong shake here comes before three seconds and
        // must not move the page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 2900 - SystemClock.uptimeMillis()));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, strong).build());
        assertEquals(0, activity.imageSlider.getCurrentItem());
        // 100 ms more reaches the three-second mark. A weak reading then still does nothing, while
        // the next strong one moves to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, weak).build());
        assertEquals(0, activity.imageSlider.getCurrentItem());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, strong).build());
        assertEquals(1, activity.imageSlider.getCurrentItem());
    }

    @Test
    public void upArrowFinishesTheScreen() {
        SlideImage activity = Screen.start(Screen.SAMPLES, Screen.NAMES, Screen.CATEGORIES, 0).get();
        // Clicking android.R.id.home is how the up arrow reaches the screen's menu handling, and
        // it must finish the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
