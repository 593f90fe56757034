/*
 * Tests what the slide screen's share, save and set-as items do with an image, and the GIF
 * wallpaper that set-as can lead to. click opens the screen on one sample from the nature folder
 * and clicks an item. The work runs in the background, so started and Screen.settle run the main
 * looper until the expected Intent or toast appears. Shared and set-as images are checked through
 * their FileProvider content URIs, saved ones in the Download folder. A missing image must end
 * with a Download failed toast and no Intent. showWallpaper builds the engine as the system would
 * and records the frames it draws.
 */
package com.lannorex.lambarkigini.wallpapers_services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import androidx.core.content.FileProvider;

import com.lannorex.lambarkig.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import preferences.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class ImageTasksTest {

    @Before
    public void forgetFileProviderPaths() throws Exception {
        // FileProvider keeps the paths of the first data folder it saw; each test has its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static map in FileProvider, so reflection is needed to reach it and
        // empty it.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Starts the screen on one sample image and clicks a menu item on it. */
    private static SlideImage click(String name, int menuItem) {
        SlideImage activity = Screen.start(Screen.SAMPLES, new String[]{name}, new String[]{"nature"}, 0).get();
        shadowOf(activity).clickMenuItem(menuItem);
        return activity;
    }

    /** The activity that the screen starts once its background task is done. */
    private static Intent started(SlideImage activity) {
        // Waits up to settle's ten seconds for an Intent to be queued, then takes it off the
        // queue.
        assertTrue(Screen.settle(() -> shadowOf(activity).peekNextStartedActivity() != null));
        return shadowOf(activity).getNextStartedActivity();
    }

    private static byte[] sample(String name) throws Exception {
        return Files.readAllBytes(new File(Screen.SAMPLES, "nature/" + name).toPath());
    }

    private static byte[] read(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        } catch (Exception e) {
            // An unreadable URI gives null, so the comparison with the sample fails instead of
            // throwing.
            return null;
        }
    }

    @Test
    public void shareSendsTheImageThroughFileProvider() throws Exception {
        SlideImage activity = click("green.png", R.id.menu_share);
        Intent chooser = started(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The provider authority and the temp path show the image was copied and shared through
        // the app's FileProvider. Reading it back must give the sample's exact bytes.
        assertEquals("content://com.lannorex.lambarkig.provider/temp/green.png", uri.toString());
        assertArrayEquals(sample("green.png"), read(activity, uri));
    }

    @Test
    public void saveWritesTheImageIntoDownload() throws Exception {
        click("green.png", R.id.menu_save);
        File saved = new File(Environment.getExternalStorageDirectory(), "Download/green.png");
        byte[] image = sample("green.png");
        // The file is compared only once a toast shows, because the toast marks the end of the
        // background save.
        assertTrue(Screen.settle(() -> ShadowToast.getTextOfLatestToast() != null));
        assertArrayEquals(image, Files.readAllBytes(saved.toPath()));
        assertEquals("The image has been saved in Gallery and in Download folder", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedDownloadIsSavedSharedAndSetNowhere() {
        // Each action runs on the missing image in turn. The toast record is reset first, so a
        // toast from an earlier pass cannot satisfy the wait.
        for (int menuItem : new int[]{R.id.menu_save, R.id.menu_share, R.id.menu_setaswallaper}) {
            ShadowToast.reset();
            SlideImage activity = click("missing.png", menuItem);
            assertTrue(Screen.settle(() -> ShadowToast.showedToast("Download failed")));
            // No Intent may follow a failed download.
            assertNull(shadowOf(activity).peekNextStartedActivity());
        }
    }

    @Test
    public void setAsHandsAStillImageToTheSetAsChooser() {
        SlideImage activity = click("green.png", R.id.menu_setaswallaper);
        ShadowActivity screen = shadowOf(activity);
        // A still image is sent to another activity for a result, so the wait is on the for-result
        // queue, and the request code must be 502.
        assertTrue(Screen.settle(() -> screen.peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult started = screen.getNextStartedActivityForResult();
        assertEquals(502, started.requestCode);
        Intent attach = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The ATTACH_DATA Intent sits inside the chooser and points at the same temp content URI
        // that share uses.
        assertEquals("content://com.lannorex.lambarkig.provider/temp/green.png", attach.getData().toString());
    }

    /**
     * Makes the wallpaper's engine as the system does and shows it on a 16 x 16 surface; the
     * returned array holds the last frame drawn, which must fill the surface.
     */
    private static Bitmap[] showWallpaper() {
        Bitmap[] drawn = new Bitmap[1];
        // This canvas records frames instead of drawing them. Its check makes every frame cover
        // the full 16 x 16 surface.
        Canvas surface = new Canvas(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap frame, Rect src, Rect dst, Paint paint) {
                assertEquals(new Rect(0, 0, 16, 16), dst);
                drawn[0] = frame;
            }
        };
        // setupService runs the service's onCreate first, so onCreateEngine reads the preference
        // as a service started by the system would.
        WallpaperService.Engine engine = Robolectric.setupService(GIFLiveWallpaper.class).onCreateEngine();
        // The fake holder returns the recording canvas, so drawFrame can lock and post without a
        // real surface.
        engine.onSurfaceCreated(new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return surface;
            }
        });
        // Becoming visible draws the first frame at once. Later frames need the main looper to
        // advance.
        engine.onVisibilityChanged(true);
        return drawn;
    }

    @Test
    public void setAsMakesAGifTheLiveWallpaperThatPlaysItsFrames() throws Exception {
        SlideImage activity = click("blue.gif", R.id.menu_setaswallaper);
        Intent preview = started(activity);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
        assertEquals(new ComponentName(activity, GIFLiveWallpaper.class),
                preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // Set-as stores the local GIF's path for the wallpaper to read. The file must be
        // temp/blue.gif under the app's files folder and have all 99 bytes of the sample.
        File gif = new File(new AppPreferences(activity).getString("LOCAL_GIF_PATH"));
        assertEquals(new File(activity.getDir("files", Context.MODE_PRIVATE), "temp/blue.gif"), gif);
        assertEquals(99, gif.length());

        Bitmap[] drawn = showWallpaper();
        // The first frame is blue. Each 100 ms of looper time must move one frame on, to yellow
        // and then back to blue as the GIF loops.
        assertEquals(Color.BLUE, drawn[0].getPixel(4, 4));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Color.YELLOW, drawn[0].getPixel(4, 4));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Color.BLUE, drawn[0].getPixel(4, 4));
    }

    @Test
    public void wallpaperDrawsNothingForAPathWithNoFile() {
        // The path is stored before showWallpaper builds its engine, because the engine reads it
        // only when made. With no file there is no decoder, so even 200 ms of looper time draws
        // nothing.
        new AppPreferences(Robolectric.setupService(GIFLiveWallpaper.class)).putString("LOCAL_GIF_PATH", "/no/such.gif");
        Bitmap[] drawn = showWallpaper();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(drawn[0]);
    }
}
