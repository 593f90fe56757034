package com.lannorex.lambarkigini.wallpapers_services;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.function.BooleanSupplier;

import config.AppConfig;

/**
 * Starts SlideImage as Android does, with an Intent and its extras, on images in a folder laid out
 * as {@code <category>/<name>}, and lets background work settle.
 */
public class Screen {
    public static final String SAMPLES = new File("src/test/resources/images").getAbsolutePath();
    public static final String[] NAMES = {"green.png", "blue.gif", "red.png"};
    public static final String[] CATEGORIES = {"nature", "nature", "city"};

    public static ActivityController<SlideImage> start(String folder, String[] names, String[] categories, int position) {
        AppConfig.imageAddress = "file://" + folder + "/";
        // Universal Image Loader's singleton outlives a test: start each screen on a fresh one.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlideImage.class)
                .putExtra("IMAGE_ARRAY", names)
                .putExtra("IMAGE_CATNAME", categories)
                .putExtra("POSITION_ID", position);
        return Robolectric.buildActivity(SlideImage.class, intent).setup();
    }

    /** Runs the main looper until done holds, for ten seconds at most; returns done. */
    public static boolean settle(BooleanSupplier done) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!done.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return done.getAsBoolean();
    }

    /** The colour at the middle of a drawable drawn at 8 x 8. */
    public static int pixel(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 8, 8);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(4, 4);
    }

    /** Draws a view once at 100 x 100; Ion starts loading into a view on its first draw. */
    public static void draw(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
    }
}
