/*
 * Starts SlideImage on every image in a folder and prints what it shows, so the screen can be
 * tried on any set of files. Subfolders are read as categories and their files as names, both
 * sorted. The two lists are filled in step, so a name and its category share an index. The visible
 * page is found and drawn so that loading begins, and the test waits for it. Then the title, page
 * list, visible address and load result are printed.
 */
package com.lannorex.lambarkigini.wallpapers_services;

import android.view.View;
import android.widget.ImageView;

import com.lannorex.lambarkig.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import config.AppConfig;

/**
 * Starts SlideImage under Robolectric, as Android does, on the images of a folder laid out as
 * {@code <category>/<name>} (-Dimages=FOLDER, by default the samples that ship with the tests),
 * and prints what the screen holds. Run: {@code mvn -B -q test -Dtest=StartSlideImage [-Dimages=FOLDER]}
 */
@RunWith(RobolectricTestRunner.class)
public class StartSlideImage {

    @Test
    public void start() {
        File folder = new File(System.getProperty("images", Screen.SAMPLES)).getAbsoluteFile();
        List<String> names = new ArrayList<>();
        List<String> categories = new ArrayList<>();
        // Only subfolders count as categories; files at the top of the folder are skipped.
        File[] categoryFolders = folder.listFiles(File::isDirectory);
        Arrays.sort(categoryFolders);
        for (File category : categoryFolders) {
            String[] images = category.list();
            Arrays.sort(images);
            for (String image : images) {
                names.add(image);
                categories.add(category.getName());
            }
        }
        SlideImage activity = Screen.start(folder.getPath(), names.toArray(new String[0]), categories.toArray(new String[0]), 0).get();
        int visible = activity.imageSlider.getCurrentItem();
        View page = null;
        for (int i = 0; i < activity.imageSlider.getChildCount(); i++) {
            // The pager's children are not kept in page order, so the visible page is the child
            // whose left edge matches the pager's scroll.
            if (activity.imageSlider.getChildAt(i).getLeft() == activity.imageSlider.getScrollX()) {
                page = activity.imageSlider.getChildAt(i);
            }
        }
        ImageView image = page.findViewById(R.id.image);
        View spinner = page.findViewById(R.id.loading);
        Screen.draw(image);
        boolean settled = Screen.settle(() -> spinner.getVisibility() == View.GONE);

        System.out.println("title: " + activity.getTitle());
        System.out.println("pages: " + activity.imageSlider.getAdapter().getCount());
        for (int i = 0; i < names.size(); i++) {
            System.out.println((i == visible ? " > " : "   ") + i + ": " + categories.get(i) + "/" + names.get(i));
        }
        System.out.println("visible page: " + AppConfig.imageAddress + categories.get(visible) + "/" + names.get(visible));
        // Counts as loaded only if the spinner hid in time, the image has a drawable and no toast
        // was shown.
        System.out.println("loaded: " + (settled && image.getDrawable() != null && ShadowToast.getTextOfLatestToast() == null));
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }
}
