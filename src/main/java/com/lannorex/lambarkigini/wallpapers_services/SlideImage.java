/*
 * Shows a swipeable full-screen gallery of remote images built from two parallel arrays passed in
 * the launching intent, and lets the user favourite, share, save, zoom or set the current image as
 * wallpaper. The pager adapter turns the category and name at each index into a URL under
 * AppConfig.imageAddress, then loads it with Ion for GIFs or with Universal Image Loader
 * otherwise. Menu actions read the pager's current item. The share, save and wallpaper actions
 * start AsyncTasks that download the file through the shared blocking download helper and act on
 * the result in onPostExecute. Interstitial ads show on page changes and after menu actions, menu
 * item 0 tracks the favourites store, and while the activity is resumed an accelerometer listener
 * turns shakes into page moves.
 */
package com.lannorex.lambarkigini.wallpapers_services;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lannorex.lambarkig.R;
import com.lannorex.lambarkigini.roses.Pinch;

import config.AppConfig;
import favorites.Favorite;
import favorites.FavoritesStore;
import favorites.FavoritesStore.AdManager;
import com.koushikdutta.ion.Ion;
import preferences.AppPreferences;
import com.koushikdutta.async.future.FutureCallback;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

/**
 * Activity and accelerometer listener in one; onCreate must run before any other method here,
 * because it fills imageNames, categoryNames, imageSlider and sensorManager, which the rest read
 * without null checks.
 */
public class SlideImage extends AppCompatActivity implements SensorEventListener {
    boolean initialized = false;
    ViewPager imageSlider;
    /**
     * Index of the last image, imageNames.length - 1, set once in onCreate.
     */
    int lastPosition;
    /**
     * Set by onCreate from the POSITION_ID extra and later by shakes and menu actions from the
     * pager's current item, so it is only a snapshot of the page at that moment.
     */
    int currentPosition;
    /**
     * imageNames and categoryNames are parallel: entry i of each forms the URL of image i as
     * category + "/" + name, and imageNames sets the page count, so categoryNames must be at least
     * as long.
     */
    String[] imageNames;
    String[] categoryNames;
    Context appContext = this;
    /**
     * Flips on each counted shake: false means the next shake moves one page on, true means it
     * re-selects the current page.
     */
    private boolean reversed = false;
    public FavoritesStore favoritesStore;
    String currentImageName;
    String currentCategory;
    DisplayImageOptions displayOptions;
    private InterstitialAd interstitialAd;
    private InterstitialAd nextInterstitialAd;
    private InterstitialAdLoadCallback interstitialCallback;
    private InterstitialAdLoadCallback nextInterstitialCallback;
    /**
     * Starts at 0 and is only incremented in a branch that needs it to be non-zero, while
     * onPageSelected sets it back to 0, so it stays 0 and every page change takes the ad branch.
     */
    private int interstitialShowCount;
    /**
     * Overwritten by instantiateItem for every page the pager builds, so it holds the URL of the
     * most recently built page, which may be a neighbour of the visible one.
     */
    private String currentImageUrl;
    private AdManager adManager;
    /**
     * Null until onCreateOptionsMenu runs; every icon update treats item 0 of this menu as the
     * favourite button.
     */
    private Menu optionsMenu;
    private SensorManager sensorManager;
    /**
     * Time in milliseconds of the last counted shake, or of onCreate before any shake.
     */
    private long lastShakeTime;
    Handler handler;
    Runnable pendingRunnable;

    private void onShake(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        long currentTime = System.currentTimeMillis();
        // A shake is an acceleration of at least twice the squared earth gravity
        double g = (x*x + y*y + z*z) / (SensorManager.GRAVITY_EARTH * SensorManager.GRAVITY_EARTH);
        // Example: a phone at rest reads about (0, 0, 9.81), giving g near 1 and no shake; a
        // reading of (10, 0, 10) gives 200 / 96.17, about 2.08, which counts.
        if (g >= 2) {
            //dont react to shakes too closely in time:
            if (currentTime - lastShakeTime < 3000L) {
                // The gap is in milliseconds: 3000 ms is 3 seconds. lastShakeTime is also set in
                // onCreate, so the first shake can only count 3 seconds after that.
                return;
            }
            lastShakeTime = currentTime;
            // The first counted shake moves to the next page and sets reversed; the next one
            // re-selects the current page and clears it, so shakes advance one page every other
            // time.
            currentPosition = reversed ? imageSlider.getCurrentItem() : imageSlider.getCurrentItem() + 1;
            imageSlider.setCurrentItem(currentPosition);
            reversed = !reversed;
        }
    }
    /**
     * Saves the category and name at position as a favourite, then shows the filled icon, so
     * optionsMenu must already exist; the menu handler calls it only when the store has no match
     * for the name.
     */
    public void addFavorite(int position){
        currentCategory = categoryNames[position];
        currentImageName = imageNames[position];
        favoritesStore.addFavorite(new Favorite(currentCategory, currentImageName));
        Toast.makeText(getApplicationContext(), "Added in Favorites", Toast.LENGTH_SHORT).show();
        optionsMenu.getItem(0).setIcon(getResources().getDrawable(R.mipmap.fav_hover));
    }

    /**
     * Sets menu item 0 from the store's matches for the visible page's name: no match gives the
     * empty icon, a first match with the same name gives the filled one, and any other first match
     * leaves the icon as it was.
     */
    public void updateFavoriteIcon(){
        int position = imageSlider.getCurrentItem();
        String currentImageName = imageNames[position];
        List<Favorite> matches = favoritesStore.findFavorites(currentImageName);
        if (matches.size() == 0) {
            optionsMenu.getItem(0).setIcon(getResources().getDrawable(R.mipmap.fav));
        } else {
            if (matches.get(0).getName().equals(currentImageName)) {
                optionsMenu.getItem(0).setIcon(getResources().getDrawable(R.mipmap.fav_hover));
            }
        }
    }

    /**
     * Builds the Favorite to delete from the name alone, without the category, then shows the
     * empty icon.
     */
    public void removeFavorite(int position){
        currentImageName = imageNames[position];
        favoritesStore.deleteFavorite(new Favorite(currentImageName));
        Toast.makeText(getApplicationContext(), "Removed From Favorites", Toast.LENGTH_SHORT).show();
        optionsMenu.getItem(0).setIcon(getResources().getDrawable(R.mipmap.fav));
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only accelerometer events reach onShake; it is also the only sensor onResume registers.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            onShake(event);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        //nothing to do here
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullimageslider);

        // Created before the menu or any page change can query favourites.
        favoritesStore = new FavoritesStore(getApplicationContext());

        // AdManager.INSTANCE is shared: opened here and again in onResume when closed, closed in
        // onPause and onDestroy.
        adManager = AdManager.INSTANCE;
        adManager.open(getApplicationContext());


        ActionBar actionBar = getSupportActionBar();
        // requireNonNull throws here if the theme provides no action bar, instead of failing later
        // on a null.
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);

        // Options for the non-GIF loader: the launcher icon for empty or failed URIs, disk
        // caching, RGB_565 bitmaps at two bytes a pixel, EXIF orientation respected and a 300 ms
        // fade-in.
        displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.ic_launcher)
                .showImageOnFail(R.mipmap.ic_launcher)
                .resetViewBeforeLoading(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        setTitle(AppConfig.title);
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        // Two interstitial units are loaded: interstitialAd, from admob_interstitial_id, is shown
        // on page changes, and nextInterstitialAd, from admob_interstitial_n, after menu actions;
        // each field stays null until its load succeeds, and every show checks for that.
        interstitialCallback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // Store the interstitial reference
                super.onAdLoaded(interstitialAd);
                SlideImage.this.interstitialAd = interstitialAd;
            }
        };

        InterstitialAd.load(
                this,
                getResources().getString(R.string.admob_interstitial_id),
                new AdRequest.Builder().build(),
                interstitialCallback);

        // Kept in a field so the menu handlers can reuse it to load a fresh ad into
        // nextInterstitialAd after showing one.
        nextInterstitialCallback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // Store the interstitial reference
                super.onAdLoaded(interstitialAd);
                SlideImage.this.nextInterstitialAd = interstitialAd;
            }
        };
        InterstitialAd.load(
                this,
                getResources().getString(R.string.admob_interstitial_n),
                new AdRequest.Builder().build(),
                nextInterstitialCallback
        );

        Intent i = getIntent();
        // POSITION_ID falls back to 0; IMAGE_ARRAY must be present, because its length is read two
        // lines down.
        currentPosition = i.getIntExtra("POSITION_ID", 0);
        imageNames = i.getStringArrayExtra("IMAGE_ARRAY");
        categoryNames = i.getStringArrayExtra("IMAGE_CATNAME");
        lastPosition = imageNames.length - 1;
        imageSlider = findViewById(R.id.image_slider);
        // Created on the main thread during onCreate, so it posts to the main looper.
        handler = new Handler();
        ImagePagerAdapter adapter = new ImagePagerAdapter();
        // The adapter must be set before setCurrentItem, since the pager has no pages to move to
        // without it.
        imageSlider.setAdapter(adapter);
        imageSlider.setCurrentItem(currentPosition);
        //Sensor
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        lastShakeTime = System.currentTimeMillis();
        // The listener is attached after the initial setCurrentItem, so that first jump does not
        // run onPageSelected; the starting icon comes from onCreateOptionsMenu instead.
        imageSlider.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // When swiping between pages
                if(getApplicationContext() == null){
                    return;
                }
                // Reads the pager's item rather than the position argument; both refer to the
                // newly selected page.
                int selectedPosition = imageSlider.getCurrentItem();
                SlideImage.this.currentImageName = imageNames[selectedPosition];
                // With the count always 0 here, each swipe shows interstitialAd when one is
                // loaded; the field is not reloaded in this file, so the same loaded ad object is
                // the one shown again.
                if (interstitialShowCount == 0) {
                    if (interstitialAd != null) {
                        interstitialAd.show(SlideImage.this);
                    }
                    interstitialShowCount = 0;
                } else {
                    interstitialShowCount++;
                }
                //Favorite Icon
                List<Favorite> matches = favoritesStore.findFavorites(currentImageName);
                // Same icon rule as updateFavoriteIcon; it relies on optionsMenu having been
                // created before the first swipe.
                if (matches.size() == 0) {
                    optionsMenu.getItem(0).setIcon(getResources().getDrawable(R.mipmap.fav));
                } else {
                    if (matches.get(0).getName().equals(currentImageName)) {
                        optionsMenu.getItem(0).setIcon(getResources().getDrawable(R.mipmap.fav_hover));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.photo_menu, menu);
        // The menu is stored before updateFavoriteIcon, which writes to item 0 of it.
        this.optionsMenu = menu;
        updateFavoriteIcon();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(pendingRunnable);
        sensorManager.unregisterListener(this);
        if(adManager != null){
            adManager.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each action below first reads the pager's current item, so it acts on the visible page
        // rather than on the position from the intent; the home case makes the up arrow behave
        // like back.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_fav:
                currentPosition = imageSlider.getCurrentItem();
                currentImageName = imageNames[currentPosition];
                // Adding a favourite shows no ad; only the else branch does, and a first match
                // whose name differs removes nothing but still reaches the ad.
                List<Favorite> matches = favoritesStore.findFavorites(currentImageName);
                if (matches.size() == 0) {
                    addFavorite(currentPosition);
                } else {
                    if (matches.get(0).getName().equals(currentImageName)) {
                        removeFavorite(currentPosition);
                    }
                    //Interstitial Ad
                    if (nextInterstitialAd != null) {
                        // After showing, a new ad is requested with the same callback; until it
                        // loads, nextInterstitialAd still refers to the ad just shown.
                        nextInterstitialAd.show(SlideImage.this);
                        //Reload Ad
                        InterstitialAd.load(SlideImage.this,
                                getResources().getString(R.string.admob_interstitial_n),
                                new AdRequest.Builder().build(),
                                nextInterstitialCallback);
                    }
                }

                return true;
            case R.id.menu_share:
                currentPosition = imageSlider.getCurrentItem();
                // URL example: category nature and name a.jpg give AppConfig.imageAddress +
                // "nature/a.jpg"; the task downloads it off the main thread while the ad below may
                // show.
                new ShareImageTask(this).execute(AppConfig.imageAddress + categoryNames[currentPosition] + "/" + imageNames[currentPosition]);
                //Interstitial Ad
                if (nextInterstitialAd != null) {
                    nextInterstitialAd.show(SlideImage.this);
                    //Reload Ad
                    InterstitialAd.load(SlideImage.this,
                            getResources().getString(R.string.admob_interstitial_n),
                            new AdRequest.Builder().build(),
                            nextInterstitialCallback);
                }
                return true;
            case R.id.menu_save:
                currentPosition = imageSlider.getCurrentItem();
                // Same URL form as sharing; this task writes the file to the Download folder of
                // external storage.
                new SaveImageTask(this).execute(AppConfig.imageAddress + categoryNames[currentPosition] + "/" + imageNames[currentPosition]);
                //Interstitial Ad
                if (nextInterstitialAd != null) {
                    nextInterstitialAd.show(SlideImage.this);
                    //Reload Ad
                    InterstitialAd.load(SlideImage.this,
                            getResources().getString(R.string.admob_interstitial_n),
                            new AdRequest.Builder().build(),
                            nextInterstitialCallback);
                }
                return true;
            case R.id.menu_setaswallaper:
                currentPosition = imageSlider.getCurrentItem();
                // Same URL form; the task picks between the GIF live wallpaper and the system
                // chooser from the file name's extension.
                new SetAsWallpaperTask(this).execute(AppConfig.imageAddress + categoryNames[currentPosition] + "/" + imageNames[currentPosition]);
                //Interstitial Ad
                if (nextInterstitialAd != null) {
                    nextInterstitialAd.show(SlideImage.this);
                    //Reload Ad
                    InterstitialAd.load(SlideImage.this,
                            getResources().getString(R.string.admob_interstitial_n),
                            new AdRequest.Builder().build(),
                            nextInterstitialCallback);
                }
                return true;
            case R.id.menu_zoom:
                currentPosition = imageSlider.getCurrentItem();
                // Pinch receives both whole arrays and the current position, with the names under
                // ZOOM_IMAGE_URL and the categories under ZOOM_IMAGE_CATEGORY.
                Intent intent = new Intent(getApplicationContext(), Pinch.class);
                intent.putExtra("ZOOM_IMAGE_URL", imageNames);
                intent.putExtra("ZOOM_IMAGE_CATEGORY", categoryNames);
                intent.putExtra("POSITION_ID", currentPosition);
                startActivity(intent);
                //Interstitial Ad
                if (nextInterstitialAd != null) {
                    nextInterstitialAd.show(SlideImage.this);
                    //Reload Ad
                    InterstitialAd.load(SlideImage.this,
                            getResources().getString(R.string.admob_interstitial_n),
                            new AdRequest.Builder().build(),
                            nextInterstitialCallback);
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the shared AdManager while the screen is hidden, and stops shake handling;
        // onResume reopens and re-registers both.
        if (!adManager.isClosed()) {
            adManager.close();
        }
        //unregister sensor listener when activity pause
        sensorManager.unregisterListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopen the store if it was closed while paused
        if (adManager == null) {
            adManager = AdManager.INSTANCE;
            adManager.open(getApplicationContext());
        } else if (adManager.isClosed()) {
            adManager.open(getApplicationContext());
        }
        //register sensor listener when activity resume
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * One page per entry of imageNames; each page's root view is also its key object, which is why
     * isViewFromObject compares the view with the object and destroyItem removes the object
     * directly.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private final LayoutInflater inflater;

        public ImagePagerAdapter() {
            inflater = getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public int getCount() {
            return imageNames.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated with attachToRoot false; the layout is added to the container by hand once
            // loading has started.
            View imageLayout = inflater.inflate(R.layout.viewpager_item, container, false);
            final ImageView imageView = imageLayout.findViewById(R.id.image);
            final ProgressBar loadingBar = imageLayout.findViewById(R.id.loading);
            // init runs for every page built, before displayImage, which needs an initialized
            // loader.
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
            currentImageUrl = AppConfig.imageAddress + categoryNames[position] + "/" + imageNames[position];
            loadingBar.setVisibility(View.VISIBLE);
            // Any URL containing .gif goes to Ion, which can play animated images; every other URL
            // goes to Universal Image Loader with displayOptions. Both paths hide the progress bar
            // on success and on failure.
            if (currentImageUrl.contains(".gif")) {
                Ion.with(imageView).load(currentImageUrl).setCallback(new FutureCallback<ImageView>() {
                    @Override
                    public void onCompleted(Exception e, ImageView imageView) {
                        loadingBar.setVisibility(View.GONE);
                    }
                });
            } else
                ImageLoader.getInstance().displayImage(currentImageUrl, imageView, displayOptions, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // Maps each failure type to a short toast text; a type outside these cases
                    // leaves message null.
                    String message = null;
                    switch (failReason.getType()) {
                        case IO_ERROR:
                            message = "Image not cached";
                            break;
                        case DECODING_ERROR:
                            message = "Image can't be decoded";
                            break;
                        case NETWORK_DENIED:
                            message = "Downloads are denied";
                            break;
                        case OUT_OF_MEMORY:
                            message = "Out Of Memory error";
                            break;
                        case UNKNOWN:
                            message = "Unknown error";
                            break;
                    }
                    Toast.makeText(SlideImage.this, message, Toast.LENGTH_SHORT).show();
                    loadingBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    loadingBar.setVisibility(View.GONE);
                }

            });
            // Added at index 0 and returned, so this same view is the key ViewPager later passes
            // to destroyItem.
            container.addView(imageLayout, 0);
            return imageLayout;
        }
    }

    /**
     * Writes the URL into the file and waits until it is written, so the tasks call it from
     * doInBackground. Returns false when the download fails.
     */
    private boolean download(String url, File file) {
        // get() blocks until the write ends and reports a failed download as ExecutionException,
        // which becomes false here.
        try {
            Ion.with(getApplicationContext())
                    .load(url)
                    .write(file).get();
            return true;
        } catch (InterruptedException | ExecutionException e) {
            return false;
        }
    }

    /**
     * Downloads one URL into the Download folder of external storage; the dialog from onPreExecute
     * stays up, and cannot be cancelled, until onPostExecute.
     */
    public class SaveImageTask extends AsyncTask<String, String, String> {

        private final Context context;
        private ProgressDialog progressDialog;
        String sourceUrl;

        public SaveImageTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            sourceUrl = params[0];
            // Takes the text after the last slash as the file name, so .../nature/a.jpg gives
            // a.jpg.
            String fileName = sourceUrl.substring(sourceUrl.lastIndexOf('/') + 1);
            File root = Environment.getExternalStorageDirectory();
            File directory = new File(root.getAbsolutePath() + "/Download/");
            // The result of mkdirs is not checked; it is also false when the folder already
            // exists.
            directory.mkdirs();
            File downloadedFile = new File(directory, fileName);
            if (!download(sourceUrl, downloadedFile)) {
                return "Download failed";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // doInBackground returns null once the file is written, else the failure's message.
            Toast.makeText(SlideImage.this, result == null ? "The image has been saved in Gallery and in Download folder" : result, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread before doInBackground, so this dialog always
            // exists when onPostExecute dismisses it.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Downloading ....");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Downloads into private app storage, then offers the file to other apps through a
     * FileProvider content URI with read permission granted.
     */
    public class ShareImageTask extends AsyncTask<String, String, String> {

        private final Context context;
        private ProgressDialog progressDialog;
        File downloadedFile;
        String sourceUrl;

        public ShareImageTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            sourceUrl = params[0];
            String fileName = sourceUrl.substring(sourceUrl.lastIndexOf('/') + 1);
            ContextWrapper cw = new ContextWrapper(getApplicationContext());
            // getDir creates, if needed, a private directory named after the files directory's own
            // name, with Android's app_ prefix; the temp folder under it holds files for sharing
            // and for wallpapers.
            File directory = cw.getDir(getFilesDir().getName(), Context.MODE_PRIVATE);
            // Create temp directory
            File mypath = new File(directory, "temp");
            if (!mypath.exists()) {
                mypath.mkdirs();
            }
            // The file is named after the URL's last segment, so sharing the same image again
            // writes to the same file in temp.
            downloadedFile = new File(mypath.getAbsolutePath(), fileName);
            if (!download(sourceUrl, downloadedFile)) {
                return "Download failed";
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A failed download shares nothing: its message is shown instead.
            if (result != null) {
                Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                return;
            }
            // The authority must match a FileProvider declared for the app, and the file must lie
            // under a path that provider exposes, or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(SlideImage.this, "com.lannorex.lambarkig.provider", downloadedFile);
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            // The type is image/gif for every share, whatever the file's extension.
            share.setType("image/gif");
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(Intent.createChooser(share, getResources().getString(R.string.share_via) + " " + getResources().getString(R.string.app_name)));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Downloading ...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Downloads to the same private temp folder as sharing and returns the file name on success or
     * null on failure; onPostExecute picks the wallpaper route from that name.
     */
    public class SetAsWallpaperTask extends AsyncTask<String, String, String> {

        private final Context context;
        private ProgressDialog progressDialog;
        File downloadedFile;
        String sourceUrl;

        public SetAsWallpaperTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            sourceUrl = params[0];
            String fileName = sourceUrl.substring(sourceUrl.lastIndexOf('/') + 1);
            ContextWrapper cw = new ContextWrapper(getApplicationContext());
            File directory = cw.getDir(getFilesDir().getName(), Context.MODE_PRIVATE);
            // Create temp directory
            File mypath = new File(directory, "temp");
            if (!mypath.exists()) {
                mypath.mkdirs();
            }
            Log.e("FileName", fileName);
            downloadedFile = new File(mypath.getAbsolutePath(), fileName);
            Log.e("FilePath", downloadedFile.getAbsolutePath());
            if (!download(sourceUrl, downloadedFile)) {
                // null tells onPostExecute that there is no image to set
                return null;
            }
            return fileName;
        }

        @Override
        protected void onPostExecute(String fileName) {
            // currentImageUrl is the last page the adapter built, not necessarily the URL this
            // task downloaded.
            Log.e("url", currentImageUrl);
            if (fileName == null) {
                Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                return;
            }
            // Only a name ending in .gif takes the live-wallpaper route, which is stricter than
            // the adapter's contains check; e.g. x.gif stores its absolute path under
            // LOCAL_GIF_PATH before setAsWallpaper, while x.jpg goes to the chooser.
            if (fileName.endsWith(".gif")) {
                Log.e("Set As", "Gif");
                AppPreferences sp = new AppPreferences(getApplicationContext());
                sp.putString("LOCAL_GIF_PATH", downloadedFile.getAbsolutePath());
                GIFLiveWallpaper.setAsWallpaper(SlideImage.this);
            } else {
                Log.e("Set As", "Image");
                Uri uri = FileProvider.getUriForFile(SlideImage.this, "com.lannorex.lambarkig.provider", downloadedFile);
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("mimeType", "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // ACTION_ATTACH_DATA lets an installed app use the image, for example as
                // wallpaper, reading it through the granted URI; any result comes back with
                // request code 502.
                startActivityForResult(Intent.createChooser(intent, "Set As"), 502);
            }
            // The dialog stays up 5000 ms (5 s) after either route starts, on a new main-thread
            // Handler separate from the handler field, so the removeCallbacks in onDestroy does
            // not cancel it.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    progressDialog.dismiss();
                }
            }, 5000);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Same non-cancelable dialog as the other tasks; onPostExecute dismisses it on the
            // failure path at once and on the success path after the delay.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Downloading ...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
