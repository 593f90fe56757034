/*
 * Plays a GIF from local storage as a live wallpaper. setAsWallpaper asks the system to preview
 * this service, and when the system then calls onCreateEngine, the path stored under
 * LOCAL_GIF_PATH is read once and the whole file is decoded. An engine draws only while it has a
 * surface and is visible. Each drawFrame paints the next frame stretched over the surface, then
 * posts itself on the main looper after that frame's delay, looping back to the first frame at the
 * end. Hiding or destroying the engine removes the pending post, which ends the chain.
 */
package com.lannorex.lambarkigini.wallpapers_services;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.koushikdutta.ion.gif.GifDecoder;
import com.koushikdutta.ion.gif.GifFrame;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import preferences.AppPreferences;

/**
 * Live wallpaper that plays the GIF whose path is kept under LOCAL_GIF_PATH, frame after frame,
 * each for its own delay, stretched over the whole surface.
 */
public class GIFLiveWallpaper extends WallpaperService {

    /** Opens the system's live-wallpaper preview for this service. */
    public static void setAsWallpaper(Context context) {
        // The component extra names this service, so the system opens straight on its preview
        // rather than on the list of live wallpapers.
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(context, GIFLiveWallpaper.class));
        context.startActivity(intent);
    }

    @Override
    public Engine onCreateEngine() {
        // The path is read when each engine is made, so a GIF stored later plays only in engines
        // made after it. A key never set gives null, which the engine treats as no file.
        return new GIFEngine(new AppPreferences(this).getString("LOCAL_GIF_PATH"));
    }

    class GIFEngine extends Engine {
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * One fixed Runnable is posted each time, so removeCallbacks can find and cancel whichever
         * post is pending.
         */
        private final Runnable drawNext = this::drawFrame;
        private GifDecoder decoder;
        private SurfaceHolder holder;
        private boolean visible;

        GIFEngine(String path) {
            // No path, a missing file or a directory all leave decoder null, and then every
            // drawFrame returns at once.
            File file = path == null ? null : new File(path);
            if (file == null || !file.isFile()) {
                return;
            }
            // The whole file is read into one array. readFully throws an EOFException, caught
            // below, if fewer bytes arrive.
            byte[] data = new byte[(int) file.length()];
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                in.readFully(data);
                decoder = new GifDecoder(data);
            } catch (IOException e) {
                // An unreadable file leaves no decoder, and nothing is drawn.
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            this.holder = holder;
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            // Dropping the queued post first means becoming visible twice never runs two chains,
            // and the next frame is drawn at once rather than after the old delay.
            handler.removeCallbacks(drawNext);
            if (visible) {
                drawFrame();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // With visible false, a post that still runs returns without drawing.
            visible = false;
            handler.removeCallbacks(drawNext);
        }

        private void drawFrame() {
            if (decoder == null || holder == null || !visible) {
                return;
            }
            GifFrame frame = decoder.nextFrame();
            // A null frame marks the end of the GIF, and restart rewinds it so the animation
            // loops. A second null means there is no frame at all, and the chain stops without
            // posting.
            if (frame == null) {
                decoder.restart();
                frame = decoder.nextFrame();
            }
            if (frame == null) {
                return;
            }
            // lockCanvas can give null. The frame is then skipped, but the next one is still
            // scheduled.
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                // A null source rect takes the whole frame and the destination is the full canvas,
                // so the GIF fills the surface without keeping its aspect ratio.
                canvas.drawBitmap(frame.image, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
                holder.unlockCanvasAndPost(canvas);
            }
            // postDelayed reads the frame's delay as milliseconds.
            handler.postDelayed(drawNext, frame.delay);
        }
    }
}
