/*
 * Shows the post-save screen for an image whose URI arrives in the SEND_IMAGE_URI extra, with a
 * banner ad, share buttons and buttons that close the screen. onCreate counts each launch in
 * default shared preferences and opens a rating dialog when SEND_AKE_RATING is true. It then loads
 * the ad and wires the buttons to onClick. Sharing either targets the first installed activity
 * whose class name contains a keyword, through buildShareIntent and shareToApp, or sends a plain
 * ACTION_SEND through shareImage. The resume buttons and Back finish without a result, while the
 * top and more buttons finish with RESULT_OK.
 */
package com.mibenex.magic.photo.for_.editor.qich.cc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.facebook.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class ASave extends Activity implements View.OnClickListener {

    /**
     * Set from the SEND_AKE_RATING extra, and false when that extra is absent.
     */
    private boolean showRating = false;
    private final boolean enabledFlag = true;
    private final boolean disabledFlag = false;
    /**
     * The image URI in string form; both share paths parse it into EXTRA_STREAM.
     */
    private String imageUri;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The fullscreen flag is added before super.onCreate and setContentView, so the window is
        // laid out without the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_save);

        // getExtras() must be non-null here, so the caller has to supply extras carrying
        // SEND_IMAGE_URI.
        Bundle extras = getIntent().getExtras();
        imageUri = extras.getString("SEND_IMAGE_URI");
        showRating = getIntent().getBooleanExtra("SEND_AKE_RATING", false);
        incrementLaunchCount();
        if (showRating) {
            showRatingDialog();
        }
        loadBannerAd(R.id.save_adView);
        setupButtons();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean keyConsumed=false;
        switch(keyCode){

            case KeyEvent.KEYCODE_BACK:
                keyConsumed=true;
                // Finishes without setResult, so the caller receives the default RESULT_CANCELED.
                finish();
                break;

            default:
                break;
        }	// end of switch
        return (keyConsumed);

    }	// end of onKeyDown

    private void setupButtons() {
        findViewById(R.id.bt_save_top).setOnClickListener(this);
        findViewById(R.id.bt_save_resume).setOnClickListener(this);
        findViewById(R.id.bt_share_twitter).setOnClickListener(this);
        findViewById(R.id.bt_share_facebook).setOnClickListener(this);
        findViewById(R.id.bt_share_instagram).setOnClickListener(this);
        findViewById(R.id.bt_share_etc).setOnClickListener(this);
        findViewById(R.id.bt_share_more).setOnClickListener(this);
        findViewById(R.id.bt_share_line).setOnClickListener(this);
        findViewById(R.id.bt_share_resume).setOnClickListener(this);
    }

    private void loadBannerAd(int viewId) {
        adView = findViewById(viewId);
        // Uses the same codes as AInfo.loadBannerAd: -10 loads nothing, 10 sends a plain request,
        // and any other value, for example 11, sends npa=1.
        int modeCode = PrefsHelper.resolveSavedCount(this.getApplicationContext());
        // -10: no ad is loaded
        if (modeCode == -10){

        }
        else{
            AdRequest adRequest;
            if (modeCode == 10) {
                adRequest = new AdRequest.Builder().build();
            } else {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            }
            adView.loadAd(adRequest);
        }
    }

    /**
     * Stores the flag under pref_rating_shown; both dialog buttons that call this pass false.
     */
    private void saveRatingShown(Boolean ratingStatus) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(getString(R.string.pref_rating_shown), ratingStatus);
            editor.apply();
        } catch (Exception ex) {
        }
    }

    /**
     * queryIntentActivities lists the handlers for the image share intent. The first handler whose
     * activity class name contains keyword, for example a name containing ".line." for ".line.",
     * becomes the explicit component. A failed start is swallowed and the loop tries the next
     * match; if none starts, a not-installed toast is shown.
     */
    private void shareToApp(String keyword) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent = buildShareIntent(shareIntent);
        PackageManager manager = getPackageManager();
        List<ResolveInfo> infoList = manager.queryIntentActivities(shareIntent, 0);
        boolean appLaunched = false;
        for (int i = 0, n = infoList.size(); i < n; i++) {
            ResolveInfo info = infoList.get(i);
            if (info.activityInfo.name.contains(keyword)) {
                ActivityInfo activityInfo = info.activityInfo;
                ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                // The same intent is reused, so a later match overwrites the component set by an
                // earlier failed one.
                shareIntent.setComponent(name);
                try {
                    startActivity(shareIntent);
                    appLaunched = true;
                    break;
                } catch (Exception ex) {
                }
            }
        }
        if (!appLaunched) {
            AppUtils.showCenteredToast(this.getApplicationContext(), getString(R.string.sns_not_installed));
        }
    }


    private void shareImage() {

        StringBuilder sb = new StringBuilder();
        // The text becomes "by " + share_subject + " (Android App)" and is sent together with the
        // image stream.
        sb.append("by ").append(this.getString(R.string.share_subject));
        sb.append(" (Android App)");

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri));
        shareIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            startActivity(shareIntent);
        } catch (Exception ex) {
            AppUtils.showCenteredToast(this.getApplicationContext(),getString(R.string.toast_message_edit_with));
        }
    }


    private void showRatingDialog() {
        final AlertDialog.Builder builder;

        // From API 14 on, the dialog uses the device default dialog theme; older versions get the
        // activity's own theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog));
        } else {
            builder = new AlertDialog.Builder(this);
        }

        builder.setTitle(getString(R.string.dialog_rating_title));
        builder.setMessage(getString(R.string.dialog_rating_instruction_review));

        builder.setPositiveButton(getString(R.string.dialog_rating_confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        saveRatingShown(false);
                        openMarketPage();
                    }
                }
        );

        // The Later button has no listener, so the dialog just closes, nothing is stored, and a
        // later launch can show it again.
        builder.setNeutralButton(getString(R.string.dialog_rating_later), null);

        builder.setNegativeButton(getString(R.string.dialog_rating_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        saveRatingShown(false);
                    }
                }
        );

        builder.create();
        builder.show();

    }


    /**
     * Reads the stored count (0 if absent), adds one and writes it back, so the first launch
     * stores 1. Exceptions are swallowed.
     */
    private void incrementLaunchCount() {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            int launchCount = prefs.getInt(this.getString(R.string.pref_launch_count), 0);
            launchCount++;
            editor.putInt(this.getString(R.string.pref_launch_count), launchCount);
            editor.apply();
        } catch (Exception ex) {
        }
    }

    /**
     * Returns false if launching the store URI throws, and true otherwise.
     */
    private boolean openMarketPage() {
        boolean flag = true;
        Uri marketUri;
        try {
            marketUri = Uri.parse("market://details?id=" + this.getPackageName());
            Intent playIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            startActivity(playIntent);
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    private Intent buildShareIntent(Intent shareIntent) {
        StringBuilder sb = new StringBuilder();
        sb.append(this.getString(R.string.share_subject));
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM,Uri.parse(imageUri));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return shareIntent;
    }

    @Override
    public void onClick(View view) {

        switch(view.getId()){

            // Both resume buttons finish without setting a result, just like Back.
            case R.id.bt_share_resume:
            case R.id.bt_save_resume:
                finish();
                break;

            // Top and more both return RESULT_OK with an empty intent before closing.
            case R.id.bt_save_top:
            case R.id.bt_share_more:
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
                break;

            case R.id.bt_share_etc:
                shareImage();
                break;

            case R.id.bt_share_facebook:
                shareToApp(".facebook.");
                break;

            case R.id.bt_share_instagram:
                shareToApp(".instagram.");
                break;

            case R.id.bt_share_line:
                shareToApp(".line.");
                break;

            case R.id.bt_share_twitter:
                shareToApp(".twitter.");
                break;

            default:
                break;

        }	// end of switch

    }	// end of onClick

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
        // Requests a garbage collection after the ad view and the activity are torn down.
        System.gc();
    }

    @Override
    protected void onPause() {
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
