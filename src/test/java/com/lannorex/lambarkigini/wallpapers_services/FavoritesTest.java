/*
 * Drives the slide screen's favourite menu item and the store behind it. start opens the screen on
 * the first of three samples. toggle clicks the item and checks both the toast and a colour
 * sampled from the icon, so each test reads state as a user would see it. The tests cover adding
 * then removing, a favourite lasting after the screen is destroyed, the icon following the visible
 * page, the connection closing on pause and reopening on resume, and deletion by name across
 * categories.
 */
package com.lannorex.lambarkigini.wallpapers_services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.lannorex.lambarkig.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import favorites.Favorite;
import favorites.FavoritesStore;
import favorites.FavoritesStore.AdManager;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    /**
     * The icon colours when the visible image is not a favourite and when it is.
     */
    private static final int FAV = Color.rgb(189, 189, 189);
    private static final int FAV_HOVER = Color.rgb(229, 57, 53);

    private static ActivityController<SlideImage> start() {
        return Screen.start(Screen.SAMPLES, Screen.NAMES, Screen.CATEGORIES, 0);
    }

    /** The colour at the middle of the first menu item's icon. */
    private static int icon(SlideImage activity) {
        // The icon must be a BitmapDrawable at least 25 pixels square, since pixel 24, 24 is
        // sampled.
        return ((BitmapDrawable) shadowOf(activity).getOptionsMenu().getItem(0).getIcon()).getBitmap().getPixel(24, 24);
    }

    private static void toggle(SlideImage activity, String toast, int icon) {
        shadowOf(activity).clickMenuItem(R.id.menu_fav);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(icon, icon(activity));
    }

    @Test
    public void toggleAddsThenRemoves() {
        SlideImage activity = start().get();
        assertEquals(FAV, icon(activity));
        toggle(activity, "Added in Favorites", FAV_HOVER);
        toggle(activity, "Removed From Favorites", FAV);
    }

    @Test
    public void favoriteLastsAcrossRestart() {
        ActivityController<SlideImage> first = start();
        toggle(first.get(), "Added in Favorites", FAV_HOVER);
        first.pause().stop().destroy();
        // A new screen reads the favourite back from the database, so its icon starts in the
        // favourite colour.
        assertEquals(FAV_HOVER, icon(start().get()));
    }

    @Test
    public void swipeSwitchesTheIconToThatPage() {
        SlideImage activity = start().get();
        toggle(activity, "Added in Favorites", FAV_HOVER);
        activity.imageSlider.setCurrentItem(1);
        // Page 1 was never added, so its icon is plain. Going back to page 0 shows the added
        // colour again.
        assertEquals(FAV, icon(activity));
        activity.imageSlider.setCurrentItem(0);
        assertEquals(FAV_HOVER, icon(activity));
    }

    @Test
    public void storeClosesWhilePausedAndReopensOnResume() {
        ActivityController<SlideImage> controller = start();
        controller.pause();
        // Pausing closes the shared connection. The favourite click after resume shows it works
        // again.
        assertTrue(AdManager.INSTANCE.isClosed());
        controller.resume();
        assertFalse(AdManager.INSTANCE.isClosed());
        toggle(controller.get(), "Added in Favorites", FAV_HOVER);
        controller.pause().stop().destroy();
        assertTrue(AdManager.INSTANCE.isClosed());
    }

    @Test
    public void storeRemovesByNameWhateverTheCategory() {
        Context context = RuntimeEnvironment.getApplication();
        AdManager.INSTANCE.open(context);
        FavoritesStore store = new FavoritesStore(context);
        store.addFavorite(new Favorite("nature", "leaf.png"));
        store.addFavorite(new Favorite("city", "leaf.png"));
        // Both rows share one name, so a single lookup returns two, and the second one added is at
        // index 1.
        assertEquals("city", store.findFavorites("leaf.png").get(1).getCategory());
        assertTrue(store.findFavorites("never.png").isEmpty());
        // A favourite built from the name alone has a null category. That is enough here, since
        // deletion matches on name, and both rows go.
        store.deleteFavorite(new Favorite("leaf.png"));
        assertTrue(store.findFavorites("leaf.png").isEmpty());
        // The store runs on the enum's connection, so it is opened and closed directly here,
        // without a screen.
        AdManager.INSTANCE.close();
    }
}
