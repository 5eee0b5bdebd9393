/*
 * Start screen that runs the ad-consent check, measures the display and stores the sizes in
 * default shared preferences, and reads an image URI from a share or view intent. The consent
 * callback saves consent values through PrefsHelper, then calls proceedToApp, which asks for
 * write-external-storage permission and loads the banner; if the consent update fails, only the
 * permission step runs. Permission results and button clicks meet in the hasPermission and
 * hasImageUri flags: once both hold, the image URI is saved to preferences and the crop screen
 * opens. The start buttons open the grid when no image arrived. A denied permission shows a retry
 * or settings panel, and the settings screen reports back through onActivityResult.
 */
package com.mibenex.magic.photo.for_.editor.qich.cc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.ActivityCompat;
import android.view.Display;
import android.view.View;

import com.facebook.R;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.magic.MagicBatAdUtils;
import com.magic.MagicSplashActivity;
import com.umeng.analytics.MobclickAgent;

import java.net.MalformedURLException;
import java.net.URL;

public class ATop extends Activity implements View.OnClickListener {

    private final boolean enabled = true;

    private final boolean debugMode = false;

    // VARIABLES
    private float screenWidth;
    private float screenHeight;
    /**
     * Set by measureScreen to the screen height minus three resource dimensions; it stays 0 if a
     * dimension lookup throws.
     */
    private float contentHeight;
    /**
     * When true, savePreferences stores the full screen width and content height as the target
     * size; when false it stores a square whose side is the smaller of the two. The start buttons
     * set it to true.
     */
    private boolean fitToScreen = true;
    /**
     * Set once in onCreate from readImageUriFromIntent; it decides between the crop and grid
     * screens.
     */
    private boolean hasImageUri = false;
    /**
     * Cached permission state. The start buttons and the settings return read it again before use,
     * and on devices before Android 6.0 it is set true directly.
     */
    private boolean hasPermission = false;
    private Uri imageUri;

    // SETTINGS REQUEST CODE
    private final int settingsRequestCode = 2222;
    /**
     * Stays null until loadBannerAd runs, which happens only after consent is settled, so every
     * lifecycle method checks it for null.
     */
    private AdView adView;

    private ConsentForm consentForm;
    /**
     * Overwritten in the consent callback with the SDK's EEA-or-unknown answer.
     */
    boolean inEeaRegion = true;
    /**
     * When true, initConsent registers test devices and forces the EEA debug geography.
     */
    boolean testMode = false;

    /**
     * Every listed view, including the three permission-panel buttons, is routed to the one
     * onClick handler.
     */
    private void bindClickListeners() {
        findViewById(R.id.top_info_2).setOnClickListener(this);
        findViewById(R.id.top_info_1).setOnClickListener(this);
        findViewById(R.id.top_start_1).setOnClickListener(this);
        findViewById(R.id.top_start_2).setOnClickListener(this);
        findViewById(R.id.perm_request_btn).setOnClickListener(this);
        findViewById(R.id.perm_settings_btn).setOnClickListener(this);
        findViewById(R.id.perm_quit_btn).setOnClickListener(this);
    }

    /**
     * Reads the consent value saved through PrefsHelper. A value of -10 skips loading. A value of
     * 10 sends a plain request. Any other value, such as 11 from non-personalised consent, adds
     * the "npa" = "1" AdMob extra so the request asks for non-personalised ads.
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

    // SAVE IMAGE URI TO INTERMEDIARY STORAGE
    private void saveImageUri(Uri imageUri) {
        // Stores the URI as a string under a key read from a string resource. Any exception,
        // including the one thrown when imageUri is null, is swallowed so navigation continues.
        try {
            // GET RESOURCES
            Resources resources = getResources();
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putString(resources.getString(R.style.TextAppearance_AppCompat_Button), imageUri.toString());
            editor.apply();
        } catch (Exception e) {
        }
    }

    // OPEN CROP SCREEN FOR A SHARED IMAGE, ELSE THE GRID
    private void openNextScreen(boolean someUri) {
        // Both targets start their activity and then finish this one, so the start screen is not
        // kept on the back stack.
        if (someUri) {
            openCropScreen();
        } else {
            openGridScreen();
        }
    }

    /**
     * Display.getSize is tried first; if it throws, the older getWidth and getHeight calls supply
     * the size.
     */
    private void measureScreen() {
        try {
            Display display = getWindowManager().getDefaultDisplay();
            Point screenSize = new Point();
            display.getSize(screenSize);
            screenWidth = screenSize.x;
            screenHeight = screenSize.y;
        } catch (Exception e) {
            Display display = getWindowManager().getDefaultDisplay();
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }

        try {
            // Example: a 1920-pixel-high screen with dimensions of 56, 48 and 50 pixels gives a
            // content height of 1920 - 154 = 1766.
            contentHeight = screenHeight - (
                    getResources().getDimension(R.dimen.top_reserved_a)
                            + getResources().getDimension(R.color.foreground_material_light)
                            + getResources().getDimension(com.facebook.ads.R.color.common_google_signin_btn_text_light_pressed)
            );
        } catch (Resources.NotFoundException e) {
            e.getMessage();
        }
    }

    @SuppressLint("NewApi")
    private void savePreferences() {
        Resources resources = getResources();
        float w, h;
        // GET WIDTH AND HEIGHT
        try {
            // Example with fitToScreen false: a width of 1080 and a content height of 1766 give a
            // 1080 x 1080 target, because the width is the smaller side.
            if (fitToScreen) {
                w = screenWidth;
                h = contentHeight;
            } else {
                if (screenWidth <= contentHeight) {
                    w = screenWidth;
                    h = screenWidth;
                } else {
                    w = contentHeight;
                    h = contentHeight;
                }
            }
        } catch (Exception e) {
            w = 500;
            h = 600;
        }

        // Saves the raw screen width and height, the content height, the target width and height,
        // the fit flag and a package tag, each under a key from string resources; the float sizes
        // are truncated to int.
        try {
            // GET PREFERENCES
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

            // SAVE STATES
            editor.putInt(resources.getString(R.style.RtlUnderlay_Widget_AppCompat_ActionButton_Overflow), (int) screenWidth);
            editor.putInt(resources.getString(R.style.RtlUnderlay_Widget_AppCompat_ActionButton), (int) screenHeight);
            editor.putInt(resources.getString(R.style.TextAppearance_AppCompat_Headline), (int) contentHeight);
            editor.putInt(resources.getString(R.style.TextAppearance_AppCompat_Medium), (int) w);
            editor.putInt(resources.getString(R.style.TextAppearance_AppCompat_Light_Widget_PopupMenu_Small), (int) h);
            editor.putBoolean(resources.getString(R.style.Base_Widget_AppCompat_ActionButton), fitToScreen);
            editor.putString(resources.getString(R.style.Base_Widget_AppCompat_Button_Small), AppUtils.getPackageTag(this));
            editor.apply();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Tries EXTRA_STREAM first, as sent by share intents, then the intent data, as sent by view
     * intents. Missing extras make get or toString throw; that is caught and leaves imageUri null,
     * so the second source is tried.
     */
    private boolean readImageUriFromIntent() {
        imageUri = null;

        // ACTION_SEND
        try {
            Bundle extras = getIntent().getExtras();
            String stream = extras.get(Intent.EXTRA_STREAM).toString();
            imageUri = Uri.parse(stream);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // ACTION_VIEW
        if (imageUri == null) {
            try {
                imageUri = getIntent().getData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // True when either source yielded a URI; the result is stored in hasImageUri.
        return imageUri != null;
    }

    /**
     * Saves the URI to preferences before ACrop starts, then finishes this activity.
     */
    private void openCropScreen() {
        saveImageUri(imageUri);
        startActivity(new Intent(this, ACrop.class));
        finish();
    }

    private void openGridScreen() {
        startActivity(new Intent(this, ImageGridActivity.class));
        finish();
    }

    /**
     * Opens this app's system details page. The result returns to onActivityResult under
     * settingsRequestCode, where permission is checked again.
     */
    private void openAppSettings() {
        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        i.setData(uri);
        startActivityForResult(i, settingsRequestCode);
    }

    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Both branches request the permission with code 1003, which onRequestPermissionsResult
     * matches to show the panels or open the crop screen.
     */
    private void requestStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1003
            );
        } else {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1003
            );
        }
    }

    /**
     * Asks the consent SDK for this device's status. The listener fires later, so the permission
     * request and banner load come from the callback, not from onCreate.
     */
    private void initConsent() {
        if (testMode) {
            ConsentInformation.getInstance(getApplicationContext()).addTestDevice("BAA66F9CEB55B37E279028632827F880");
            ConsentInformation.getInstance(getApplicationContext()).addTestDevice("75A11F4ADF876FD3ADDF4C26B2AF9F72");
            ConsentInformation.getInstance(getApplicationContext()).addTestDevice("008A3AC39B7DC46A48CEAA1C3C441B33");
            ConsentInformation.getInstance(getApplicationContext()).addTestDevice("99C3CC4B955E0B31901FFE8EF960080D");
            ConsentInformation.getInstance(getApplicationContext()).addTestDevice("16A450239C9881749638B76E06E057B6");
            ConsentInformation.getInstance(getApplicationContext()).addTestDevice("B4B9E02D044D4E48AF9DA1D9E6CDF4B5");
            ConsentInformation.getInstance(getApplicationContext()).addTestDevice("B8B7CC443D3A98FF95713CD27731E9DF");
            ConsentInformation.getInstance(getApplicationContext()).addTestDevice("484498AFFF7A08A464A6A8ED4ACFE4CD");
            ConsentInformation.getInstance(getApplicationContext()).addTestDevice("AAAD8BCE2BEC6446B645688CCA4EE6BB");
            ConsentInformation.getInstance(getApplicationContext()).setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
        }
        String publisherId = "pub-YOUR_PUBLISHER_ID";
        String[] publisherIds = {publisherId};
        ConsentInformation.getInstance(getApplicationContext()).requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // Inside the EEA, or when the location is unknown, analytics collection is turned
                // off and the stored consent decides. Personalised saves 10, non-personalised
                // saves 11, and any other status loads the consent form, which continues the flow
                // when it closes.
                inEeaRegion = ConsentInformation.getInstance(getApplicationContext()).isRequestLocationInEeaOrUnknown();
                if (inEeaRegion) {
                    PrefsHelper.setSavedMode(getApplicationContext(), 0);
                    FirebaseAnalytics.getInstance(getApplicationContext()).setAnalyticsCollectionEnabled(false);
                    switch (consentStatus) {
                        case PERSONALIZED:
                            PrefsHelper.setSavedCount(getApplicationContext(), 10);
                            proceedToApp();
                            break;
                        case NON_PERSONALIZED:
                            PrefsHelper.setSavedCount(getApplicationContext(), 11);
                            proceedToApp();
                            break;
                        default:
                            consentForm = buildConsentForm();
                            consentForm.load();
                            break;
                    }
                } else {
                    // Outside the EEA, personalised ads (value 10) and analytics are enabled
                    // without showing the form.
                    PrefsHelper.setSavedMode(getApplicationContext(), 1);
                    PrefsHelper.setSavedCount(getApplicationContext(), 10);
                    FirebaseAnalytics.getInstance(getApplicationContext()).setAnalyticsCollectionEnabled(true);
                    proceedToApp();
                }
                // The flag is cleared after every successful update, even while the form is still
                // loading; a failed update sets it to true instead.
                PrefsHelper.setSavedFlag(getApplicationContext(), false);
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // On failure no banner is loaded; only the permission and crop step runs.
                PrefsHelper.setSavedFlag(getApplicationContext(), true);
                checkPermissionAndProceed();
            }
        });
    }

    private ConsentForm buildConsentForm() {
        URL privacyUrl = null;
        try {
            // The privacy URL comes from a string resource; if it is malformed, the builder
            // receives null.
            privacyUrl = new URL(getString(R.style.Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return new ConsentForm.Builder(ATop.this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // initConsent assigns consentForm before it calls load(), so the field is
                        // set by the time this callback shows the form.
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Closing the form with either ad choice saves the matching value (10 or
                        // 11) and continues; any other status closes the activity, as does a form
                        // error.
                        switch (consentStatus) {
                            case PERSONALIZED:
                                PrefsHelper.setSavedCount(getApplicationContext(), 10);
                                proceedToApp();
                                break;
                            case NON_PERSONALIZED:
                                PrefsHelper.setSavedCount(getApplicationContext(), 11);
                                proceedToApp();
                                break;
                            default:
                                exitApp();
                                break;
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        exitApp();
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build();
    }

    private void exitApp() {
        finish();
    }

    private void proceedToApp() {
        checkPermissionAndProceed();
        loadBannerAd(R.id.top_ad);
    }

    /**
     * Without permission it only asks, and the crop screen then opens from
     * onRequestPermissionsResult. With permission it opens crop only when an image URI arrived;
     * otherwise the user continues with the start buttons.
     */
    private void checkPermissionAndProceed() {
        if (!hasPermission) {
            requestStoragePermission();
        } else {
            if (hasPermission && hasImageUri) {
                openCropScreen();
            }
        }
    }

    /**
     * Reads a mute preference (default false), then sets the ad volume to 0 when muted and 0.01
     * otherwise; errors in either step are swallowed.
     */
    private void initAds() {
        boolean mutedSound = false;
        try {
            mutedSound = PreferenceManager.getDefaultSharedPreferences(this)
                    .getBoolean(getString(R.style.RtlOverlay_Widget_AppCompat_ActionBar_TitleItem), false);
        } catch (Exception e) {
        }
        try {
            MobileAds.initialize(getApplicationContext(),
                    getString(R.style.Base_TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse)
            );
            if (mutedSound) {
                MobileAds.setAppVolume(0.0f);
            } else {
                MobileAds.setAppVolume(0.01f);
            }
        } catch (Exception e) {
        }
    }

    // CONSTRUCTOR
    public ATop() {

    }

    /**
     * measureScreen must run before savePreferences because it fills the size fields that
     * savePreferences stores.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_top);

        com.obridor.ads.MobileAds.initialize(this, "YOUR_MEDIATION_APP_KEY");
        MagicSplashActivity.initIcon(this);
        //App 开屏弹窗任务
        MagicBatAdUtils.startInterstitialBatAd(this, "YOUR_PLACEMENT_ID");

        initConsent();
        measureScreen();
        savePreferences();
        initAds();

        // Runtime permissions exist only from Android 6.0; earlier versions grant them at install
        // time, so the flag is set directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasPermission = hasStoragePermission();
        } else {
            hasPermission = true;
        }

        hasImageUri = readImageUriFromIntent();
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Pauses the banner and reports the pause to the analytics agent; onResume undoes both.
     */
    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // LAYOUT ONCLICK
        switch (id) {
            // Hiding the retry panel first lets the main-button block below run again once the
            // request is sent.
            case R.id.perm_request_btn:
                // REQUEST PERMISSION
                findViewById(R.id.perm_retry_panel).setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    hasPermission = hasStoragePermission();
                    if (!hasPermission) {
                        requestStoragePermission();
                    }
                }
                break;
            case R.id.perm_quit_btn:
                finish();
                break;
            case R.id.perm_settings_btn:
                openAppSettings();
                break;
        }

        // BUTTONS ONCLICK
        if (findViewById(R.id.perm_retry_panel).getVisibility() == View.GONE) {
            switch (id) {
                case R.id.top_info_2:
                case R.id.top_info_1:
                    // The info screen's result is handled in onActivityResult under 10003, where
                    // any result other than RESULT_OK closes this activity.
                    startActivityForResult(new Intent(this, AInfo.class), 10003);
                    break;
                case R.id.top_start_1:
                case R.id.top_start_2:
                    fitToScreen = true;
                    // Permission is read again on every start click because it may have changed in
                    // system settings.
                    hasPermission = hasStoragePermission();
                    if (hasPermission) {
                        openNextScreen(hasImageUri);
                    } else {
                        requestStoragePermission();
                    }
                    break;
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // When the user returns from system settings, permission is read again and requested
            // if it is still missing; the settings panel is hidden either way.
            case settingsRequestCode:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    hasStoragePermission();
                    hasPermission = hasStoragePermission();
                    if (!hasPermission) {
                        requestStoragePermission();
                    }
                }
                findViewById(R.id.perm_settings_panel).setVisibility(View.GONE);
                break;

            case 10003:
                if (resultCode != RESULT_OK) {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        // An empty result array, as from an interrupted request, is ignored.
        if (grantResults.length <= 0) {
            return;
        }

        switch (requestCode) {
            case 1003:
                // When permission is granted and a shared image exists, the crop screen opens
                // straight away; without an image the user presses start.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    findViewById(R.id.perm_retry_panel).setVisibility(View.GONE);
                    hasPermission = true;

                    if (hasImageUri) {
                        openCropScreen();
                    }
                } else {
                    // When the request is denied, the retry panel shows if the system will still
                    // show the dialog; otherwise the settings panel shows, because further
                    // requests would be refused without a dialog.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // User declined, but can still ask again
                        findViewById(R.id.perm_retry_panel).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.perm_settings_panel).setVisibility(View.VISIBLE);
                    }
                }
                // Final check against the live permission state: if the flag says granted but the
                // system disagrees, the flag is reset and the retry panel is shown.
                if (hasPermission && ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    findViewById(R.id.perm_retry_panel).setVisibility(View.VISIBLE);
                    hasPermission = false;
                }
                break;
        }

    }
}
