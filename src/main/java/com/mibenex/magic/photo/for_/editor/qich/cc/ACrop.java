/*
 * Lets the user pick a photo, shows it in a CropImageView inside a container layout, and lets them
 * choose a crop aspect before saving the crop and opening AEdit. onCreate either reloads the image
 * URI saved in default shared preferences through the background LoadImageTask, or opens the
 * system picker, whose result onActivityResult loads on the UI thread. The task and the activity
 * share the cropView field and the loading and isActive flags, which decide whether a finished
 * load is shown or dropped. Aspect buttons come in pairs of view ids that map to one aspect code.
 * A banner ad is loaded and driven through the activity's lifecycle callbacks.
 */
package com.mibenex.magic.photo.for_.editor.qich.cc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.lang.ref.WeakReference;

/**
 * Handles every click itself: setupButtons registers this activity as the listener on the two
 * toolbar ids and on all 26 aspect ids.
 */
public class ACrop extends Activity implements View.OnClickListener {

	private final boolean adsEnabled = true;
	private final boolean debugAds = false;

	/**
	 * Id of the aspect button now tinted. It starts at 0, so on the first highlightButton call
	 * there is no earlier button to clear.
	 */
	private int selectedButtonId;
	/**
	 * Read from the "from_activity" extra, or -1 when it is missing. Only the value 1 makes
	 * closeImageScreens finish the detail and grid screens.
	 */
	private int fromActivity = 0;

	private CropImageView cropView;
	private Uri imageUri;
	/**
	 * Both request codes are handled the same way in onActivityResult; they only record which
	 * picker intent was used.
	 */
	private final int requestPick = 111;
	private final int requestGetContent = 112;
	/**
	 * Set once a picker result has been loaded. onRestart reads it and then clears it.
	 */
	private boolean hasPicked = false;
	/**
	 * Cleared by onCropReady. If a background load is still running, onPostExecute sees this false
	 * and discards the loaded view instead of showing it.
	 */
	boolean isActive = true;
	/**
	 * True from LoadImageTask.onPreExecute until onPostExecute, so onCropReady leaves cleanup to
	 * the task while a load is in flight.
	 */
	boolean loading = false;

	private RelativeLayout cropContainer;

	private AdView adView;

	/**
	 * Needs setContentView to have run, because it looks the AdView up in the inflated layout.
	 */
	private void loadAd(int layoutId) {
		adView = (AdView) findViewById(layoutId);
		int count = PrefsHelper.resolveSavedCount(getApplicationContext());
		// -10 skips the ad; 10 requests a normal ad, anything else a non-personalized one
		if (count != -10) {
			AdRequest request;
			if (count == 10) {
				request = new AdRequest.Builder().build();
				adView.loadAd(request);
			} else {
				Bundle extras = new Bundle();
				extras.putString("npa", "1");
				request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
				adView.loadAd(request);
			}
		}
	}

	/**
	 * Synchronous load used for picker results. A null URI does nothing. Any exception shows a
	 * toast and reopens the picker, so the user stays in the picker loop until an image loads or
	 * they cancel.
	 */
	private void loadImage(Uri uri) {
		if (uri == null) {
			return;
		}
		try {
			// The view has not been laid out yet at this point, so the width and height passed on
			// may be 0. The crop view sizes the container again once it is laid out.
			cropView = new CropImageView(this, uri);
			cropContainer.addView(cropView);
			if (cropView != null) {
				fitCropView(cropView.getWidth(),cropView.getHeight());
			}
			// The URI is stored only after the view was built and added, so a URI that fails to
			// load is never saved for the next launch.
			imageUri = uri;
			saveImageUri(uri);
		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.showCenteredToast(getApplicationContext(), getString(R.style.Base_Widget_AppCompat_ActionButton_Overflow));
			pickImage();
		}
	}

	/**
	 * Walks the tree depth-first. It drops drawables, backgrounds and listeners on every view so
	 * they no longer hold references to bitmaps or to this activity. A null view throws at
	 * setBackgroundDrawable, which is why the caller wraps it in try.
	 */
	private void clearViewTree(View view) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
			((ImageView) view).setContentDescription(null);
		}
		view.setBackgroundDrawable(null);
		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			int children = vg.getChildCount();
			for (int i = 0; i < children; i++) {
				clearViewTree(vg.getChildAt(i));
			}
		}
		view.setOnClickListener(null);
		view.setOnLongClickListener(null);
		view.setOnKeyListener(null);
	}

	private void setupButtons() {
		// The container must be looked up here, before any load, because loadImage, fitCropView
		// and LoadImageTask all add to or resize it.
		cropContainer = (RelativeLayout) findViewById(R.drawable.com_facebook_auth_dialog_background);
		findViewById(com.aiming.mdt.R.id.homeAsUp).setOnClickListener(this);
		findViewById(com.aiming.mdt.R.id.home).setOnClickListener(this);

		findViewById(R.drawable.abc_textfield_default_mtrl_alpha).setOnClickListener(this);
		findViewById(R.drawable.abc_textfield_search_default_mtrl_alpha).setOnClickListener(this);
		findViewById(R.drawable.abc_scrubber_control_to_pressed_mtrl_005).setOnClickListener(this);
		findViewById(R.drawable.abc_tab_indicator_material).setOnClickListener(this);
		findViewById(R.drawable.abc_text_cursor_material).setOnClickListener(this);
		findViewById(R.drawable.abc_text_select_handle_left_mtrl_light).setOnClickListener(this);
		findViewById(R.drawable.abc_text_select_handle_middle_mtrl_light).setOnClickListener(this);
		findViewById(R.drawable.abc_spinner_mtrl_am_alpha).setOnClickListener(this);
		findViewById(R.drawable.abc_switch_thumb_material).setOnClickListener(this);
		findViewById(R.drawable.abc_text_select_handle_right_mtrl_light).setOnClickListener(this);
		findViewById(R.drawable.abc_scrubber_control_off_mtrl_alpha).setOnClickListener(this);
		findViewById(R.drawable.abc_scrubber_track_mtrl_alpha).setOnClickListener(this);
		findViewById(R.drawable.abc_seekbar_tick_mark_material).setOnClickListener(this);
		findViewById(R.drawable.abc_textfield_search_activated_mtrl_alpha).setOnClickListener(this);
		findViewById(R.drawable.abc_textfield_search_material).setOnClickListener(this);
		findViewById(R.drawable.abc_scrubber_primary_mtrl_alpha).setOnClickListener(this);
		findViewById(R.drawable.abc_tab_indicator_mtrl_alpha).setOnClickListener(this);
		findViewById(R.drawable.abc_text_select_handle_left_mtrl_dark).setOnClickListener(this);
		findViewById(R.drawable.abc_text_select_handle_middle_mtrl_dark).setOnClickListener(this);
		findViewById(R.drawable.abc_text_select_handle_right_mtrl_dark).setOnClickListener(this);
		findViewById(R.drawable.abc_spinner_textfield_background_material).setOnClickListener(this);
		findViewById(R.drawable.abc_switch_track_mtrl_alpha).setOnClickListener(this);
		findViewById(R.drawable.abc_textfield_activated_mtrl_alpha).setOnClickListener(this);
		findViewById(R.drawable.abc_scrubber_control_to_pressed_mtrl_000).setOnClickListener(this);
		findViewById(R.drawable.abc_seekbar_thumb_material).setOnClickListener(this);
		findViewById(R.drawable.abc_seekbar_track_material).setOnClickListener(this);
		// Marks the aspect-0 pair as the starting choice. It only tints the button and does not
		// call setCropAspect.
		highlightButton(R.drawable.abc_textfield_default_mtrl_alpha, R.drawable.abc_textfield_search_activated_mtrl_alpha);
	}

	/**
	 * Clears the tint on the previous button and tints the button with id resId. The catch covers
	 * a first call where selectedButtonId matches no view and findViewById returns null.
	 */
	private void highlightButton(int resId, int oldResId) {
		try {
			((ImageView) findViewById(selectedButtonId)).clearColorFilter();
		} catch (NullPointerException e) {
		}
		selectedButtonId = resId;
		((ImageView) findViewById(selectedButtonId)).setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.crop_aspect_on));
	}

	private void saveImageUri(Uri uri) {
		try {
			Resources res = getResources();
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = pref.edit();
			// Uses the same key that onCreate reads, so the last loaded image is reopened on the
			// next launch. apply writes in the background, and any failure here is ignored.
			editor.putString(res.getString(R.style.TextAppearance_AppCompat_Button), uri.toString());
			editor.apply();
		} catch (Exception e) {
		}
	}

	/**
	 * A negative result from saveCroppedImage stops here and leaves the user on this screen.
	 * Otherwise the earlier image screens are closed, AEdit is started with the cropped flag, and
	 * this activity finishes.
	 */
	private void openEditor() {
		if (cropView.saveCroppedImage() < 0) {
			return;
		}
		closeImageScreens();
		Intent intent = new Intent(ACrop.this, AEdit.class);
		intent.putExtra("From_ACropActivity_Cropped", true);
		startActivity(intent);
		finish();
		return;
	}

	/**
	 * Each finish call has its own try block, so a failure closing the detail screen, for example
	 * a null static reference, does not stop the grid screen from closing.
	 */
	private void closeImageScreens() {
		if (fromActivity == 1) {
			try {
				ImageDetailActivity.sourceActivity.finish();
			} catch (Exception e) {
				e.getMessage();
			}
			try {
				ImageGridActivity.instance.finish();
			} catch (Exception e) {
				e.getMessage();
			}
		}
	}

	/**
	 * Releases any crop view and nulls the field before reopening the picker, so the later null
	 * checks in onClick and onActivityResult treat the screen as empty.
	 */
	private void onImageLoadFailed() {
		if (cropView != null) {
			cropView.release();
		}
		cropView = null;
		AppUtils.showCenteredToast(getApplicationContext(), getString(R.style.Base_Widget_AppCompat_ActionButton_Overflow));
		pickImage();
	}

	private void pickImage() {
		System.gc();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			Intent pickIntent = new Intent(Intent.ACTION_PICK);
			pickIntent.setType("image/*");
			startActivityForResult(pickIntent, requestPick);
			return;
		}
		Intent getContentIntent;
		getContentIntent = new Intent();
		getContentIntent.setAction(Intent.ACTION_GET_CONTENT);
		getContentIntent.setType("image/*");
		startActivityForResult(getContentIntent, requestGetContent);
		return;
	}

	/**
	 * The positive button and cancelling the dialog (back or tapping outside) both reopen the
	 * picker. Only the negative button leaves, through goToTop.
	 */
	private void showPickDialog() {
		AlertDialog.Builder alertDialog = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog));
		} else {
			alertDialog = new AlertDialog.Builder(this);
		}
		alertDialog.setMessage(getString(R.style.Base_Widget_AppCompat_ActionButton_Overflow));
		alertDialog.setPositiveButton(getString(R.style.TextAppearance_AppCompat_Notification_Time), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				pickImage();
			}
		});
		alertDialog.setNegativeButton(getString(com.aiming.mdt.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				goToTop();
			}
		});
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				pickImage();
			}
		});
		alertDialog.create();
		alertDialog.show();
		return;
	}

	/**
	 * Closes any earlier image screens first, then starts ATop with the CALL_TOP flag and finishes
	 * this activity.
	 */
	private void goToTop() {
		closeImageScreens();
		Intent i = new Intent(ACrop.this, ATop.class);
		i.putExtra("CALL_TOP", true);
		startActivity(i);
		finish();
	}

	/**
	 * If no background load is running, it leaves at once with a toast. During a load it only
	 * clears isActive, and onPostExecute then drops the new view and calls onImageLoadFailed.
	 */
	public void onCropReady() {
		isActive = false;
		if (!loading) {
			AppUtils.showCenteredToast(getApplicationContext(), getString(R.style.Base_Widget_AppCompat_ActionMode));
			goToTop();
		}
	}

	/**
	 * Sets the container to exactly the given pixel size and centers its children. For example, a
	 * 720x960 crop view makes the container 720x960. Passing 0x0 collapses the container.
	 */
	public void fitCropView(int rw, int rh) {
		int aw = rw;
		int ah = rh;
		ViewGroup.LayoutParams layoutParams = cropContainer.getLayoutParams();
		layoutParams.width = aw;
		layoutParams.height = ah;
		cropContainer.setLayoutParams(layoutParams);
		cropContainer.setGravity(Gravity.CENTER);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case requestPick:
		case requestGetContent:
			// The returned data URI is used when present. Otherwise the code falls back to
			// "pictureUri" in this activity's private preferences, which are separate from the
			// default shared preferences used for the saved image.
			if (resultCode == RESULT_OK && intent != null) {
				Uri uri;
				if (intent.getData() != null) {
					uri = intent.getData();
				} else {
					String u = getPreferences(Context.MODE_PRIVATE).getString("pictureUri", null);
					uri = u == null ? null : Uri.parse(u);
				}
				if (uri == null) {
					showPickDialog();
					break;
				}
				loadImage(uri);
				hasPicked = true;
			} else if (resultCode == RESULT_CANCELED && cropView == null) {
				goToTop();
			}
			break;
		}
		return;
	}

	@Override
	public void onClick(View view) {
		// Both ids of a pair act the same: they pass one aspect code to the crop view and always
		// tint the first id of the pair. Every aspect case checks cropView first, so taps before
		// an image loads do nothing.
		switch (view.getId()) {
		case com.aiming.mdt.R.id.home:
			finish();
			break;
		case com.aiming.mdt.R.id.homeAsUp:
			if (cropView != null) {
				openEditor();
			}
			break;

		case R.drawable.abc_textfield_default_mtrl_alpha:
		case R.drawable.abc_textfield_search_activated_mtrl_alpha:
			if (cropView != null) {
				cropView.setCropAspect(0);
				highlightButton(R.drawable.abc_textfield_default_mtrl_alpha,
						R.drawable.abc_textfield_search_activated_mtrl_alpha);
			}
			break;

		case R.drawable.abc_textfield_search_default_mtrl_alpha:
		case R.drawable.abc_textfield_search_material:
			if (cropView != null) {
				cropView.setCropAspect(1);
				highlightButton(R.drawable.abc_textfield_search_default_mtrl_alpha,
						R.drawable.abc_textfield_search_material);
			}
			break;
		case R.drawable.abc_scrubber_control_to_pressed_mtrl_005:
		case R.drawable.abc_scrubber_primary_mtrl_alpha:
			if (cropView != null) {
				cropView.setCropAspect(11);
				highlightButton(R.drawable.abc_scrubber_control_to_pressed_mtrl_005,
						R.drawable.abc_scrubber_primary_mtrl_alpha);
			}
			break;
		case R.drawable.abc_scrubber_track_mtrl_alpha:
		case R.drawable.abc_seekbar_thumb_material:
			if (cropView != null) {
				cropView.setCropAspect(12);
				highlightButton(R.drawable.abc_scrubber_track_mtrl_alpha, R.drawable.abc_seekbar_thumb_material);
			}
			break;
		case R.drawable.abc_seekbar_tick_mark_material:
		case R.drawable.abc_seekbar_track_material:
			if (cropView != null) {
				cropView.setCropAspect(21);
				highlightButton(R.drawable.abc_seekbar_tick_mark_material, R.drawable.abc_seekbar_track_material);
			}
			break;
		case R.drawable.abc_spinner_mtrl_am_alpha:
		case R.drawable.abc_spinner_textfield_background_material:
			if (cropView != null) {
				cropView.setCropAspect(23);
				highlightButton(R.drawable.abc_spinner_mtrl_am_alpha, R.drawable.abc_spinner_textfield_background_material);
			}
			break;
		case R.drawable.abc_switch_thumb_material:
		case R.drawable.abc_switch_track_mtrl_alpha:
			if (cropView != null) {
				cropView.setCropAspect(32);
				highlightButton(R.drawable.abc_switch_thumb_material, R.drawable.abc_switch_track_mtrl_alpha);
			}
			break;
		case R.drawable.abc_tab_indicator_material:
		case R.drawable.abc_tab_indicator_mtrl_alpha:
			if (cropView != null) {
				cropView.setCropAspect(34);
				highlightButton(R.drawable.abc_tab_indicator_material, R.drawable.abc_tab_indicator_mtrl_alpha);
			}
			break;
		case R.drawable.abc_text_cursor_material:
		case R.drawable.abc_text_select_handle_left_mtrl_dark:
			if (cropView != null) {
				cropView.setCropAspect(43);
				highlightButton(R.drawable.abc_text_cursor_material, R.drawable.abc_text_select_handle_left_mtrl_dark);
			}
			break;
		case R.drawable.abc_text_select_handle_left_mtrl_light:
		case R.drawable.abc_text_select_handle_middle_mtrl_dark:
			if (cropView != null) {
				cropView.setCropAspect(45);
				highlightButton(R.drawable.abc_text_select_handle_left_mtrl_light,
						R.drawable.abc_text_select_handle_middle_mtrl_dark);
			}
			break;
		case R.drawable.abc_text_select_handle_middle_mtrl_light:
		case R.drawable.abc_text_select_handle_right_mtrl_dark:
			if (cropView != null) {
				cropView.setCropAspect(54);
				highlightButton(R.drawable.abc_text_select_handle_middle_mtrl_light,
						R.drawable.abc_text_select_handle_right_mtrl_dark);
			}
			break;
		case R.drawable.abc_text_select_handle_right_mtrl_light:
		case R.drawable.abc_textfield_activated_mtrl_alpha:
			if (cropView != null) {
				cropView.setCropAspect(916);
				highlightButton(R.drawable.abc_text_select_handle_right_mtrl_light,
						R.drawable.abc_textfield_activated_mtrl_alpha);
			}
			break;
		case R.drawable.abc_scrubber_control_off_mtrl_alpha:
		case R.drawable.abc_scrubber_control_to_pressed_mtrl_000:
			if (cropView != null) {
				cropView.setCropAspect(169);
				highlightButton(R.drawable.abc_scrubber_control_off_mtrl_alpha,
						R.drawable.abc_scrubber_control_to_pressed_mtrl_000);
			}
			break;
		}
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fullscreen flag is added before the content view is set, so the layout is built for
		// the full-screen window.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_crop);

		imageUri = null;

		// Must run before loadAd and before any image load, since both rely on views from the
		// layout that was just set.
		setupButtons();
		loadAd(R.drawable.abc_ratingbar_small_material);

		try {
			fromActivity = getIntent().getIntExtra("from_activity", -1);
		} catch (Exception exit) {
			exit.printStackTrace();
		}

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		try {
			// The second string is the default when nothing is stored. If the stored value equals
			// it, or parsing fails and imageUri stays null, the picker opens instead.
			imageUri = Uri.parse(settings.getString(getString(R.style.TextAppearance_AppCompat_Button),
					getString(R.style.TextAppearance_AppCompat_Medium_Inverse)));
		} catch (Exception e) {
		}

		if (imageUri != null && !imageUri.toString().equals(getString(R.style.TextAppearance_AppCompat_Medium_Inverse))) {
			// Saved images load off the UI thread with a progress dialog. Picker results instead
			// go through the synchronous loadImage.
			LoadImageTask task = new LoadImageTask(this);
			task.execute(imageUri);
		} else {
			pickImage();
		}
	}

	@SuppressWarnings("ResultOfMethodCallIgnored")
	@Override
	protected void onDestroy() {

		// Releases the crop view before the container is emptied and set to null, while the
		// reference still exists.
		if (cropView != null) {
			cropView.release();
			cropView = null;
		}
		if (adView != null) adView.destroy();

		cropContainer.removeAllViews();
		cropContainer = null;

		try {
			// Clears the whole layout from its root id. The try catches the NullPointerException
			// clearViewTree throws if that view is not found.
			clearViewTree(findViewById(R.drawable.abc_ic_menu_share_mtrl_alpha));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Explicit hint to the collector after the view tree has let go of its drawables.
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Forwards pause and resume to the AdView, which the Mobile Ads SDK needs so it can stop
		// and restart ad refresh with the activity.
		if (adView != null) adView.pause();
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// When no image was picked since the last restart, the activity stays only if
		// BitmapUtils.isLastUri accepts the current URI. Otherwise it goes back to the top screen.
		if (!hasPicked) {
			if (BitmapUtils.isLastUri(imageUri)) {
				// restart:
				// 1. no image picked
				// 2. there is lastimage
			} else {
				// restart:
				// 1. no image picked
				// 2. there is no lastimage
				goToTop(); // hard reset activity
			}
		}
		// Reset on every restart, so each later restart is checked again.
		hasPicked = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) adView.resume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Each focus change resizes the container to the crop view's current measured size.
		// Nothing happens while there is no crop view.
		int cvw = cropView != null ? cropView.getWidth() : 0;
		int cvh = cropView != null ? cropView.getHeight() : 0;
		if (cropView != null) fitCropView(cvw, cvh);
	}

	/**
	 * A static class holding only a WeakReference, so a slow load does not keep a finished
	 * activity in memory. Each callback first checks that the activity still exists.
	 */
	public static class LoadImageTask extends AsyncTask<Uri, Void, Long> {

		private WeakReference<ACrop> activityRef;
		ProgressDialog progressDialog;
		// built on the loading thread, handed to the activity on the UI thread
		private CropImageView loadedView;

		LoadImageTask(ACrop activity) {
			activityRef = new WeakReference<>(activity);
		}

		protected void onPreExecute() {
			super.onPreExecute();
			ACrop activity = activityRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			try {
				// The dialog cannot be cancelled, so the user cannot dismiss it while the load
				// runs. Errors while building or showing it are ignored, and loading is still set
				// to true.
				progressDialog = new ProgressDialog(activity, 3);
				progressDialog.setCancelable(false);
				progressDialog.setMessage(activity.getString(R.style.Base_Widget_AppCompat_PopupMenu_Overflow));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				try {
					if (progressDialog != null && !progressDialog.isShowing()) {
						progressDialog.show();
					}
				} catch (Exception e) {
					e.getMessage();
				}
			} catch (Exception e) {
				e.getMessage();
			}
			activity.loading = true;
		}

		/**
		 * Builds the crop view from the first URI only. The Long result is always null and
		 * onPostExecute does not use it.
		 */
		protected Long doInBackground(Uri... uris) {
			ACrop activity = activityRef.get();
			if (activity != null) {
				loadedView = new CropImageView(activity, uris[0]);
			}
			return null;
		}

		protected void onPostExecute(Long result) {
			super.onPostExecute(result);
			ACrop activity = activityRef.get();
			// If the activity is gone or finishing, it only dismisses the dialog. The loaded view
			// is never attached, and loading stays as it was.
			if (activity == null || activity.isFinishing()) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				return;
			}
			activity.loading = false;
			activity.cropView = loadedView;
			// If onCropReady ran during the load, the new view goes to onImageLoadFailed, which
			// releases it and reopens the picker instead of showing it.
			if (!activity.isActive) {
				activity.onImageLoadFailed();
			} else {
				activity.cropContainer.addView(activity.cropView);
			}

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Drops the dialog and activity references so the finished task holds nothing from the
			// activity.
			progressDialog = null;
			activityRef = null;
		}
	}

}
