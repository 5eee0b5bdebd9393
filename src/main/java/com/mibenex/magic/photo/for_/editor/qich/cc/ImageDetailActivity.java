/*
 * Full-screen pager over the images in ImageSource.images; each page is an ImageDetailFragment
 * given a MediaStore content URI built from the image id. onCreate sizes an ImageFetcher from the
 * display and gives it an image cache. It then reads the bucket, position and origin extras and
 * writes them to default shared preferences. The buttons store the current image's URI under the
 * same key the start screen uses, then open the edit or crop screen or close the pager. The static
 * sourceActivity is set before ACrop starts and is finished in this activity's onDestroy.
 */
package com.mibenex.magic.photo.for_.editor.qich.cc;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.mibenex.magic.photo.for_.editor.qich.cc.data.ImageSource;
import com.mibenex.magic.photo.for_.editor.qich.cc.util.ImageCache;
import com.mibenex.magic.photo.for_.editor.qich.cc.util.ImageFetcher;
import com.facebook.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ImageDetailActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Set to this activity when the crop screen opens; onDestroy finishes whatever it holds and
     * then clears it.
     */
    public static Activity sourceActivity;
    private final boolean loaded = true;
    private final boolean debugFlag = false;
    private ImagePagerAdapter pagerAdapter;
    private ImageFetcher imageFetcher;
    private ViewPager viewPager;
    /**
     * Read from intent extras in onCreate, each -1 when missing. A fromActivity of 1 also makes
     * openEditScreen finish the grid's static instance.
     */
    private int bucketId, imagePosition, fromActivity;
    private String bucketName;
    private AdView adView;

    /**
     * Same consent rule as the start screen: -10 skips loading, 10 sends a plain request, and any
     * other value adds the "npa" = "1" extra.
     */
    private void loadBannerAd(int id) {
        adView = (AdView) findViewById(id);
        int mode = PrefsHelper.resolveSavedCount(getApplicationContext());
        if (mode != -10) {
            AdRequest adRequest;
            if (mode == 10) {
                adRequest = new AdRequest.Builder().build();
            } else {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            }
            adView.loadAd(adRequest);
        }
    }

    private void bindButtons() {
        findViewById(R.drawable.com_facebook_button_send_icon_white).setOnClickListener(this);
        findViewById(R.drawable.com_facebook_button_send_background).setOnClickListener(this);
        findViewById(R.drawable.com_facebook_button_send_icon_blue).setOnClickListener(this);
    }

    /**
     * When the origin is 1, the grid activity's static instance is finished too, with errors
     * ignored; this activity then finishes after starting the editor.
     */
    private void openEditScreen() {
        Intent intent = new Intent(this, AEdit.class);
        if (fromActivity == 1) {
            try {
                ImageGridActivity.instance.finish();
            } catch (Exception x) {
            }
        }
        startActivity(intent);
        finish();
    }

    /**
     * Passes the origin on to ACrop and records this activity in sourceActivity. Unlike the edit
     * path, it does not finish here.
     */
    private void openCropScreen() {
        Intent intent = new Intent(this, ACrop.class);
        intent.putExtra("from_activity", fromActivity);
        // SAVE SOURCE ACTIVITY
        sourceActivity = this;
        startActivity(intent);
    }

    private void saveCurrentImage() {
        int index = viewPager.getCurrentItem();
        // The pager index maps directly to the list index, the same mapping getItem uses, so the
        // saved image is the one on screen.
        long mImageId = ImageSource.images.get(index).getId();
        // Example: id 42 gives the external images content URI with /42 appended.
        String imageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mImageId).toString();
        // Save image uri in preferences
        try {
            Resources resources = getResources();
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putString(resources.getString(R.style.TextAppearance_AppCompat_Button), imageUri);
            editor.apply();
        } catch (Exception e) {
        }
    }

    private void savePreferences() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // Origin 0 stores only a false flag. Any other origin, including -1 when the extra is
        // missing, stores true plus the bucket id, bucket name and image position.
        if (fromActivity == 0) {
            editor.putBoolean(getString(R.style.TextAppearance_AppCompat_Display2), false);
        } else {
            editor.putBoolean(getString(R.style.TextAppearance_AppCompat_Display2), true);
            editor.putInt(getString(R.style.TextAppearance_AppCompat_Caption), bucketId);
            editor.putString(getString(R.style.TextAppearance_AppCompat_Display1), bucketName);
            editor.putInt(getString(R.style.TextAppearance_AppCompat_Display3), imagePosition);
        }
        editor.apply();
    }

    public ImageFetcher getImageFetcher() {
        return imageFetcher;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onClick(View v) {
        // Every click, on any button, switches the system UI between low-profile and visible
        // before the button itself is handled.
        final int vis = viewPager.getSystemUiVisibility();
        if ((vis & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0) {
            viewPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else {
            viewPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
        switch (v.getId()) {
            case R.drawable.com_facebook_button_send_icon_white:
                saveCurrentImage();
                openEditScreen();
                break;
            case R.drawable.com_facebook_button_send_background:
                finish();
                break;
            case R.drawable.com_facebook_button_send_icon_blue:
                saveCurrentImage();
                openCropScreen();
                break;
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_detail);
        loadBannerAd(R.id.detail_ad);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // FIND SMALLER SIZE
        int maxLength = (metrics.heightPixels > metrics.widthPixels) ? metrics.heightPixels : metrics.widthPixels;
        int minLength = (metrics.heightPixels < metrics.widthPixels) ? metrics.heightPixels : metrics.widthPixels;

        // The thumb size is half the longer side, or two thirds of it when the shorter side is 481
        // to 720. For example, 1280 x 720 gives (1280 / 3) * 2 = 426 * 2 = 852 with integer
        // division, while 1920 x 1080 gives 960.
        int imageThumbSize = maxLength / 2;
        if (minLength > 480 && minLength <= 720) {
            imageThumbSize = (maxLength / 3) * 2;
        }

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "images");
        cacheParams.setMemCacheSizePercent(0.25f);

        imageFetcher = new ImageFetcher(this, imageThumbSize);
        imageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
        imageFetcher.setImageFadeIn(false);

        // SETUP PAGER
        pagerAdapter = new ImagePagerAdapter(
                getSupportFragmentManager(),
                ImageSource.images.size()
        );
        viewPager = (ViewPager) findViewById(R.id.detail_pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageMargin(0);
        // Keeps two pages on each side of the current one alive, so nearby images are ready when
        // swiping.
        viewPager.setOffscreenPageLimit(2);

        // Hide status bar
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Extras default to -1, and the pager moves to extra_image only when that extra is
        // present.
        final int extraCurrentItem = getIntent().getIntExtra("extra_image", -1);

        bucketId = getIntent().getIntExtra("bucket_id", -1);
        bucketName = getIntent().getStringExtra("bucket_name");
        imagePosition = getIntent().getIntExtra("position_image", -1);
        fromActivity = getIntent().getIntExtra("from_activity", -1);

        if (extraCurrentItem != -1) {
            viewPager.setCurrentItem(extraCurrentItem);
        }

        // BIND BUTTONS
        bindButtons();
        // Runs after the extras are read, so it stores this intent's values.
        savePreferences();
    }

    @Override
    protected void onDestroy() {
        // The image cache is cleared and closed before the banner is destroyed and any recorded
        // source activity is finished.
        imageFetcher.clearCache();
        imageFetcher.closeCache();
        if (adView != null) {
            adView.destroy();
        }
        try {
            if (sourceActivity != null) {
                sourceActivity.finish();
            }
        } catch (Exception e) {
        }
        sourceActivity = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Lets pending image tasks stop early and flushes the cache while paused; onResume clears
        // the flag again.
        imageFetcher.setExitTasksEarly(true);
        imageFetcher.flushCache();
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        imageFetcher.setExitTasksEarly(false);
        if (adView != null) {
            adView.resume();
        }
    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        private final int size;

        public ImagePagerAdapter(FragmentManager fragmentManager, int size) {
            super(fragmentManager);
            this.size = size;
        }

        @Override
        public int getCount() {
            return size;
        }

        @Override
        public Fragment getItem(int position) {
            // Each fragment receives a content URI string rather than the image object, built the
            // same way as in saveCurrentImage.
            return ImageDetailFragment.newInstance(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    ImageSource.images.get(position).getId()).toString());
        }
    }
}
