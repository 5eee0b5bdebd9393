/*
 * Hosts the album grid and, once an album is picked, an ImageGridFragment for it on the back
 * stack. The mode field records which one is showing and decides what the back key and one
 * clickable view do: on the grid they open ATop and finish; on a detail view they pop it and clear
 * its saved flag. onCreate can reopen a saved detail view from preferences, and a banner ad is
 * loaded with request options chosen by PrefsHelper.resolveSavedCount.
 */
package com.mibenex.magic.photo.for_.editor.qich.cc;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ImageGridActivity extends FragmentActivity implements View.OnClickListener, GridFragment.OnImageSelectedListener {
    /**
     * Set to this activity at the end of onCreate and cleared in onDestroy.
     */
    public static Activity instance = null;
    int selectedPosition;
    String selectedTitle;
    private AdView adView;
    private String savedTitle;
    private int savedPosition;
    private final int MODE_HOME = 1;
    private final int MODE_DETAIL = 2;
    /**
     * onImageSelected and a restored detail switch this to detail mode, and closeDetail switches
     * it back.
     */
    private int mode = MODE_HOME;
    private final boolean showAds = true;
    private final boolean hideBanner = false;
    private int savedIndex = 0;

    private void initAdView(int adViewId) {

        adView = (AdView) findViewById(adViewId);
        int type = PrefsHelper.resolveSavedCount(getApplicationContext());
        // A value of -10 loads no ad, 10 loads a standard request, and any other value asks for
        // non-personalized ads by setting the npa extra to 1.
        if (type == -10) {
        } else if (type == 10) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            adView.loadAd(adRequest);
        }
    }

    private void bindClickListeners() {
        findViewById(R.drawable.abc_item_background_holo_light).setOnClickListener(this);
    }

    /**
     * Returns the saved flag that says whether a detail view should be reopened, and loads its
     * position, title and index into fields. Any exception is swallowed, and restored keeps
     * whatever was read before it.
     */
    private boolean restoreSettings() {
        boolean restored = false;
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            restored = preferences.getBoolean(getString(R.style.TextAppearance_AppCompat_Display2), false);
            // Falls back to the field's current value, which is 0 unless something has set it.
            savedPosition = preferences.getInt(getString(R.style.TextAppearance_AppCompat_Caption), savedPosition);
            savedTitle = preferences.getString(getString(R.style.TextAppearance_AppCompat_Display1), "");
            savedIndex = preferences.getInt(getString(R.style.TextAppearance_AppCompat_Display3), 0);
        } catch (Exception e) {
            e.getMessage();
        }
        return restored;
    }

    /**
     * Reached only when fragment setup in onCreate throws: stores a string preference, then moves
     * to ACrop and finishes this activity.
     */
    private void openCrop() {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(getResources().getString(R.style.TextAppearance_AppCompat_Button), getResources().getString(R.style.TextAppearance_AppCompat_Medium_Inverse));
            editor.apply();
        } catch (Exception e) {
            e.getMessage();
        }
        startActivity(new Intent(this, ACrop.class));
        finish();
    }

    public void openHome() {
        startActivity(new Intent(this, ATop.class));
        finish();
    }

    @Override
    public void onImageSelected(int position, String categoryName) {
        // Also called by GridFragment through OnImageSelectedListener; the back-stack entry added
        // below is what closeDetail later pops to get back to the grid.
        selectedPosition = position;
        selectedTitle = categoryName;
        mode = MODE_DETAIL;
        ((TextView) findViewById(R.drawable.abc_item_background_holo_dark)).setText(categoryName);

        // Create fragment and give it an argument for the selected category
        ImageGridFragment detailFragment = ImageGridFragment.newInstance(position, categoryName, false, 0, 1);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Replace whatever is in the fragment_container view with this fragment,
        // and add the transaction to the back stack so the user can navigate back
        transaction.replace(R.drawable.abc_ic_star_half_black_36dp, detailFragment);
        transaction.addToBackStack(null);

        // Commit the transaction
        transaction.commit();
    }

    /**
     * Undoes onImageSelected: it returns to home mode and the default title, pops the detail
     * fragment, and stores false under the restore key so the next onCreate does not reopen it.
     */
    public void closeDetail() {
        mode = MODE_HOME;
        ((TextView) findViewById(R.drawable.abc_item_background_holo_dark)).setText(getString(R.style.Platform_Widget_AppCompat_Spinner));
        getSupportFragmentManager().popBackStack();
        // Forget the saved detail view
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(getString(R.style.TextAppearance_AppCompat_Display2), false);
        editor.apply();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The same view acts as a home button on the grid and as a close button on a detail view.
        if (mode == MODE_HOME) {
            switch (id) {
                case R.drawable.abc_item_background_holo_light:
                    openHome();
                    break;
            }
        } else if (mode == MODE_DETAIL) {
            switch (id) {
                case R.drawable.abc_item_background_holo_light:
                    closeDetail();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_grid);
        try {
            // When the system recreates the activity, its fragment manager already holds the
            // tagged GridFragment, so nothing is added again and the saved detail view is not
            // restored a second time.
            if (getSupportFragmentManager().findFragmentByTag(ImageGridActivity.class.getSimpleName()) == null) {
                // Add the fragment on initial activity setup
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.drawable.abc_ic_star_half_black_36dp, new GridFragment(), ImageGridActivity.class.getSimpleName());
                transaction.commit();

                // The grid is added first so that the detail view replacing it can be popped back
                // to it; this path passes the saved index, where a fresh selection passes 0.
                if (restoreSettings()) {
                    mode = MODE_DETAIL;
                    ((TextView) findViewById(R.drawable.abc_item_background_holo_dark)).setText(savedTitle);

                    // Create fragment and give it an argument for the selected category
                    ImageGridFragment detailFragment = ImageGridFragment.newInstance(savedPosition, savedTitle, false, savedIndex, 1);

                    FragmentTransaction detailTransaction = getSupportFragmentManager().beginTransaction();

                    // Replace whatever is in the fragment_container view with this fragment,
                    // and add the transaction to the back stack so the user can navigate back
                    detailTransaction.replace(R.drawable.abc_ic_star_half_black_36dp, detailFragment);
                    detailTransaction.addToBackStack(null);

                    // Commit the transaction
                    detailTransaction.commit();
                }
            }
        } catch (Exception e) {
            // Any exception during fragment setup leaves this screen for ACrop and skips the click
            // listener and the ad setup below.
            openCrop();
            return;
        }

        bindClickListeners();

        // With showAds true and hideBanner false, the banner is set up every time this line is
        // reached.
        if (!showAds || hideBanner) {
            findViewById(R.drawable.messenger_bubble_large_white).setVisibility(View.GONE);
        } else {
            initAdView(R.drawable.messenger_bubble_large_white);
        }

        instance = this;
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // Finishes whichever activity the static field holds, then clears it.
        if (instance != null) {
            instance.finish();
        }
        instance = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bPres = false;
        // Back is consumed in both modes and mapped to the same actions as onClick; any other key
        // returns false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            bPres = true;
            switch (mode) {
                case MODE_HOME:
                    openHome();
                    break;
                case MODE_DETAIL:
                    closeDetail();
                    break;
            }
        }
        return bPres;
    }

    @Override
    protected void onPause() {
        // adView is still null when onCreate left early for ACrop.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
