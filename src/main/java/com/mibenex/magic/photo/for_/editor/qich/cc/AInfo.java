/*
 * Shows an info screen with settings switches, a version label, share and store links, an in-page
 * web panel, a banner ad and an ad-consent form. setupViews wires the buttons to onClick, which
 * dispatches by view id. It also restores three switches from default shared preferences, and each
 * switch writes its value back when toggled. panelState is shared by openWebPage and handleBack:
 * opening the page pushes a WebView onto the container and marks the web panel, and Back either
 * pops that WebView or finishes with RESULT_OK. When the consent form closes, its outcome either
 * stores an ad mode code or resets settings and finishes cancelled.
 */
package com.mibenex.magic.photo.for_.editor.qich.cc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.facebook.R;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.net.MalformedURLException;
import java.net.URL;

public class AInfo extends Activity implements View.OnClickListener {

    private final boolean enabledFlag = true;
    private final boolean disabledFlag = false;

    /**
     * panelState starts on the home panel.
     */
    private final int webViewState = 222, homeState = 221;
    /**
     * Only ever holds homeState or webViewState, and handleBack chooses its action by switching on
     * it.
     */
    private int panelState = homeState;
    /**
     * The home layout: openWebPage appends WebViews to it, and handleBack removes its last child.
     */
    private FrameLayout container;
    private AdView adView;
    /**
     * Kept in a field because the load listener calls consentForm.show() once loading ends, so
     * requestConsent assigns it before calling load().
     */
    private ConsentForm consentForm;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_info);

        // Runs after setContentView, since setupViews and loadBannerAd look up ids in that layout.
        setupViews();

        loadBannerAd(R.id.adView2);

    }   // end of onCreate




    private void setupViews() {

        findViewById(R.id.bt_info_mta).setOnClickListener(this);

        findViewById(R.id.bt_info_ad).setOnClickListener(this);
        findViewById(R.id.bt_info_blog).setOnClickListener(this);
        findViewById(R.id.header_back).setOnClickListener(this);

        findViewById(R.id.bt_info_back).setOnClickListener(this);

        // the consent button is only offered in mode 0
        if(PrefsHelper.getSavedMode(this.getApplicationContext())==0){

            findViewById(R.id.bt_info_rebuild).setVisibility(View.VISIBLE);
            findViewById(R.id.bt_info_rebuild).setOnClickListener(this);

        }
        container = findViewById(R.id.homepage);
        showVersion();

        // initialize switches
        boolean flagPersonalized = false;
        // If reading preferences fails, the catch leaves all three flags false, so each switch
        // starts unchecked.
        boolean flagOption = false;
        boolean flagSound = false;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String prefPersonalizedKey = getString(R.string.pref_ad_personalized);
            flagPersonalized = prefs.getBoolean(prefPersonalizedKey, false);
            String prefOptionKey = getString(R.string.pref_unlock_loading);
            flagOption = prefs.getBoolean(prefOptionKey, false);
            String prefSoundKey = getString(R.string.pref_mute_audio);
            flagSound = prefs.getBoolean(prefSoundKey, false);
        } catch (Exception ex) {
        }

        Switch switchAdPersonalized = (Switch) findViewById(R.id.switch_ad_personalized);
        // setChecked runs before the listener is attached, so restoring the stored value does not
        // trigger a save.
        switchAdPersonalized.setChecked(flagPersonalized);
        switchAdPersonalized.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                savePersonalizedSetting(isChecked);
            }
        });
        Switch switchUnlockOption = (Switch) findViewById(R.id.switch_unlock_option);
        switchUnlockOption.setChecked(flagOption);
        switchUnlockOption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveOptionSetting(isChecked);
            }
        });

        // Checked means muted: toggling on calls setAdVolume(true), which sets the app ad volume
        // to 0.
        Switch switchAdSound = (Switch) findViewById(R.id.switch_ad_sound);
        switchAdSound.setChecked(flagSound);
        switchAdSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setAdVolume(isChecked);
            }
        });
    }

    private void loadBannerAd(int viewId) {
        adView = findViewById(viewId);
        // A code of 10 builds a plain request, and any other value except -10, for example 11,
        // sends the npa=1 network extra instead.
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
     * Writes under pref_ad_personalized with apply(); any exception is swallowed, and the switch
     * keeps its new position either way.
     */
    private void savePersonalizedSetting(boolean isChecked) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(getString(R.string.pref_ad_personalized), isChecked);
            editor.apply();
        } catch (Exception ex) {
        }
    }

    private void saveOptionSetting(boolean isChecked) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(getString(R.string.pref_unlock_loading), isChecked);
            editor.apply();
        } catch (Exception ex) {
        }
    }

    /**
     * Returns false when starting the store intent throws, for instance when no activity handles
     * market URIs, and true otherwise.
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

    private void showVersion() {
        PackageManager pm = getPackageManager();
        String pkgName = getPackageName();
        // Stays empty when the package lookup fails, so the label is set to an empty string.
        String version = "";
        try {
            PackageInfo pinfo = pm.getPackageInfo(pkgName, 0);
            version = pinfo.versionName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        TextView aboutVersion = (TextView) findViewById(R.id.info_version);
        aboutVersion.setText(version);
    }

    /**
     * Unmuting sets the app volume to 0.01, one hundredth of full, not 1.0. The choice is then
     * stored under pref_mute_audio for the next setupViews.
     */
    private void setAdVolume(boolean isSilent) {

        if (isSilent) {
            MobileAds.setAppVolume(0.0f); // 0: Mute, 1.0: Full
        } else {
            MobileAds.setAppVolume(0.01f);
        }

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(getString(R.string.pref_mute_audio), isSilent);
            editor.apply();
        } catch (Exception ex) {
        }
    }


    private void shareApp() {
        Uri pkgUri;
        // The shared text is the share message, then "(Android App)" and a newline, then the store
        // page URL built from this package name.
        pkgUri = Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName());

        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.sns_share_message))
                .append("(Android App)\n")
                .append(pkgUri);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no app accepts the ACTION_SEND, the exception is caught and a centered toast is shown
        // instead.
        try {
            startActivity(shareIntent);
        } catch (Exception e) {
            AppUtils.showCenteredToast(this.getApplicationContext(), getString(R.string.toast_message_edit_with));
        }
    }

    private void openWebPage(){

        // Each call creates a new WebView stacked on top of the container's current children. Mode
        // 0 loads info_mta_url, and any other mode loads info_page_url.
        WebView webView01 = new WebView(this);
        ViewGroup.LayoutParams params01 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        container.addView(webView01, params01);
        if(PrefsHelper.getSavedMode(this.getApplicationContext())==0) {
            String url = Uri.parse(getString(R.string.info_mta_url)).toString();
            webView01.loadUrl(url);
        }
        else{
            String url = Uri.parse(getString(R.string.info_page_url)).toString();
            webView01.loadUrl(url);
        }
        // Marks the web panel, so the next Back pops this WebView instead of finishing the
        // activity.
        panelState = webViewState;


    }

    /**
     * Called by both the header back button and the hardware Back key.
     */
    private void handleBack(){

        switch (panelState) {
            case homeState:
                finishWithResult();
                break;
            case webViewState:
                panelState = homeState;
                // Removes the last-added child, which is the WebView pushed by openWebPage, and
                // the state is already reset to home.
                container.removeViewAt(container.getChildCount()-1);
                break;

            default:
                break;
        }

    }



    private void finishWithResult(){
        // Reports RESULT_OK to the caller with an intent addressed to ATop, then closes.
        setResult(RESULT_OK, new Intent(AInfo.this, ATop.class));

        finish();

    }


    private void requestConsent() {
        // If the saved flag is false, the form is built and loaded. If it is true, only the
        // already-done dialog appears.
        boolean consented = PrefsHelper.getSavedFlag(this.getApplicationContext());
        if (!consented) {
            consentForm = buildConsentForm();
            consentForm.load();
        } else {
            showErrorDialog();
        }
    }

    private void showErrorDialog(){

        // Used by requestConsent and by the form's error callback, so both show the
        // privacy_already_done message; the OK button only dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog));
        builder.setMessage(getString(R.string.privacy_already_done));
        builder.setPositiveButton(getString(R.string.privacy_dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.create();
        builder.show();


    }

    private ConsentForm buildConsentForm() {

        // If info_mta_url is not a valid URL, the stack trace is printed and null is passed to the
        // builder.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(getString(R.string.info_mta_url));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // PERSONALIZED stores 10, which matches the plain-request branch of
                        // loadBannerAd. NON_PERSONALIZED stores 11, a value that branch treats as
                        // npa=1. Any other status, such as UNKNOWN, resets settings and ends with
                        // RESULT_CANCELED.
                        switch (consentStatus) {
                            case PERSONALIZED:
                                PrefsHelper.setSavedCount(getApplicationContext(), 10);
                                showChangedToast();
                                break;
                            case NON_PERSONALIZED:
                                // ad requests now should include “npa=1”.
                                PrefsHelper.setSavedCount(getApplicationContext(), 11);
                                showChangedToast();
                                break;
                            default:
                                PrefsHelper.resetSettings(getApplicationContext());
                                finishCancelled();
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.
                        showErrorDialog();
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build();
    }


    /**
     * Mirrors finishWithResult but reports RESULT_CANCELED.
     */
    private void finishCancelled(){
        setResult(RESULT_CANCELED, new Intent(AInfo.this, ATop.class));
        finish();

    }

    private void showChangedToast(){
        AppUtils.showCenteredToast(this.getApplicationContext(), "Changed");
    }




    @Override
    public void onClick(View v) {

        // bt_info_back opens the store page rather than going back, while header_back runs
        // handleBack.
        switch (v.getId()) {

            case R.id.bt_info_ad:
                shareApp();
                break;
            case R.id.bt_info_mta:
                openWebPage();
                break;
            case R.id.bt_info_blog:
                Uri blogUri = Uri.parse(getString(R.string.info_blog_url));
                Intent blogIntent = new Intent(Intent.ACTION_VIEW, blogUri);
                startActivity(blogIntent);
                break;
            case R.id.header_back:
                handleBack();
                break;
            case R.id.bt_info_rebuild:
                requestConsent();
                break;

            case R.id.bt_info_back:
                openMarketPage();
                break;

            default:
                break;
        }

    }   // end of onClick


    @Override
    protected void onPause() {
        // The banner is paused before super.onPause. onResume resumes it after super, and
        // onDestroy destroys it before super.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only Back is consumed: it runs handleBack, which pops the web panel first and finishes
        // only from home. Other keys return false without calling super.
        boolean keyConsumed = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handleBack();
                keyConsumed = true;
                break;

            default:
                break;
        }
        return keyConsumed;

    }   // end of onKeyDown


    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

}   // end of AInfo
