/*
 * Runs a photo editor around a GraffitiView, which draws the picture and holds the edit history.
 * On start it either restores a stored image URI through LoadImageTask or opens the system picker.
 * The GraffitiView is then built and added to the canvas layout, and the toolbar buttons and
 * sliders are wired to it. Saving writes a full-quality JPEG to external storage and may show an
 * interstitial or a rating prompt before opening ASave. The field mode (12 main, 13 while a save
 * runs, 14 while choosing a save size) decides what onClick and the back key do. panelId and
 * subPanelId track which panel and sub-panel are visible, and several boolean flags track which
 * menu is open.
 */
package com.mibenex.magic.photo.for_.editor.qich.cc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.magic.MagicBatAdUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import jp.co.pointblur.android.app.quick.GraffitiView;

/**
 * The activity is its own click and long-click listener, so a single onClick dispatches on the
 * view id for every button registered in initViews.
 */
public class AEdit extends Activity implements View.OnClickListener, View.OnLongClickListener{
	// Declarations
	private GraffitiView graffitiView;

	/**
	 * Found in the layout by loadBannerAd, then paused, resumed and destroyed along with the
	 * activity lifecycle.
	 */
	private AdView bannerAd;

	// UI and state fields
	private RelativeLayout canvasLayout;
	/**
	 * Width budget read from default preferences (default 200), which layoutSizedViews divides
	 * among the toolbar rows.
	 */
	private float sizeUnit;
	/**
	 * Slider that sets pathSize. It is disabled while the adjust panel is open and while a save
	 * size is being chosen.
	 */
	private SeekBar adjustBar;
	/**
	 * Starts at modeMain (12). enterEditState moves it to modeAdjust (13) and the size-choice step
	 * moves it to modePreview (14). resetToEdit and finishSaveMode set it back to 12.
	 */
	private int mode = 12;
	/**
	 * effectStyle takes one of 42, 43, 44, 46 or 47, and editMode one of 32, 33, 34, 36 or 37. The
	 * same numbers are the keys resolveIconId maps to tab label and icon ids. initViews seeds them
	 * as 42 and 32.
	 */
	private int effectStyle, editMode;
	/**
	 * Derived from adjustBar: progress 0 gives 1, otherwise progress × 2, so the default progress
	 * 25 gives 50.
	 */
	private int pathSize;
	private final int modeMain = 12;
	private final int modeAdjust = 13;
	private final int modePreview = 14;


	/**
	 * True while the right_icon sub-panel is shown. Any click other than an edit-mode tab only
	 * closes it, and the back key closes it first.
	 */
	public boolean textMenuOpen;
	/**
	 * Starts true. handleNoImage clears it, and LoadImageTask then discards the view and reopens
	 * the picker instead of showing the image.
	 */
	boolean imageLoaded = true;
	/**
	 * True from LoadImageTask.onPreExecute until onImageLoaded. While it is set, handleNoImage
	 * leaves the recovery to the task.
	 */
	boolean loading;

	/**
	 * currentOffsetId is the resource id of the highlighted offset image. blurSize cycles through
	 * 1..5, is restored in onCreate (default 3) and is stored again in onDestroy.
	 */
	private int currentOffsetId, blurSize = 3;

	/**
	 * Ids of the visible main panel and sub-panel. switchPanel and switchSubPanel compare against
	 * them and hide the old id, so they must match what the layout shows. onCreate seeds them
	 * after initViews.
	 */
	private int panelId, subPanelId;

	// Dialog types and request codes
	private final int dialogBackToTop = 22;
	/**
	 * Dialog types understood by showAlertDialog.
	 */
	private final int dialogReset = 23;
	private final int dialogSaveDiscard = 24;
	/**
	 * Request code for the pre-KitKat ACTION_PICK picker. The result is handled together with
	 * pickRequestKitkat.
	 */
	private final int pickRequest = 111;

	// URI state
	private Uri imageUri;
	/**
	 * Image URI restored from default preferences in onCreate. The default string stored alongside
	 * it means no image was kept.
	 */
	private Uri savedUri;
	private String imagePath;

	/**
	 * Straight-line choice staged by the long-click dialog. It is copied to straightLine only when
	 * the positive button is pressed.
	 */
	boolean pendingStraightLine;
	/**
	 * Built in initInterstitialAd. When it is closed, the next ad is loaded and ASave is opened,
	 * so a save continues after the ad.
	 */
	private InterstitialAd interstitialAd;

	// Save count read from preferences
	private int adShowCount;

	// Adjust mode
	public boolean adjustActive;

	// Save result request code
	private final int saveRequest = 222;

	// Instance variables
	private boolean blurReverse;
	/**
	 * True while the effect menu is open. The back key then calls cancelDrawMode, which closes the
	 * menu without applying the effect.
	 */
	public boolean drawMenuOpen;
	/**
	 * Bitmap returned by getSaveImg for the current save. It is recycled before being replaced and
	 * again in onDestroy.
	 */
	private Bitmap savedImage;
	/**
	 * Read from the "From_ACropActivity_Cropped" intent extra in onCreate and cleared whenever the
	 * picker opens.
	 */
	public boolean cameFromCrop;
	/**
	 * Set by setSearchOpen. The back key closes the search frame while it is true.
	 */
	private boolean searchOpen;

	private final boolean defaultEnabled = true;
	private final boolean defaultDisabled = false;




	/**
	 * Passing true clears the colour filter. Passing false tints the icon with the dim foreground
	 * colour, which is how the undo (src_over) and redo buttons show whether they can be used.
	 */
	private void setIconTint(int viewId, boolean isActive) {
		if (isActive) {
			((ImageView) findViewById(viewId)).clearColorFilter();
		} else {
			((ImageView) findViewById(viewId)).setColorFilter(ContextCompat.getColor(this, com.aiming.mdt.R.color.bright_foreground_material_light));
		}
	}

	/**
	 * Null and already recycled bitmaps are skipped, but a garbage collection is still requested
	 * every time.
	 */
	private void recycleBitmap(Bitmap bitmap) {
		// Check if the bitmap is not null and not already recycled
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}

		// Suggest garbage collection
		System.gc();
	}

	private void setImageUri(Uri newImageUri) {
		this.imageUri = newImageUri;
	}

	/**
	 * Every id must exist in the current layout and already have layout params, or this throws.
	 * The new width is applied through setLayoutParams so the view is laid out again.
	 */
	private void setViewsWidth(ArrayList<Integer> viewIds, int width) {

		for (Integer viewId : viewIds) {
			ViewGroup.LayoutParams params = findViewById(viewId).getLayoutParams();
			params.width = width;
			findViewById(viewId).setLayoutParams(params);
		}
	}

	/**
	 * Only a real change updates the tabs and pushes the effect style, together with the current
	 * effect level, to the view.
	 */
	private void setEffectStyle(int effectStyle) {
		if (this.effectStyle != effectStyle) {
			// Runs before the field is overwritten, because it needs the old style to un-highlight
			// its tab.
			highlightTab(this.effectStyle, effectStyle);
			this.effectStyle = effectStyle;
			// The old preview is dropped before the preview for the new style is drawn at the
			// current effectLevel.
			graffitiView.dropPreview();
			graffitiView.previewEffect(effectLevel, this.effectStyle);
		}
	}

	/**
	 * Label ids come from resolveIconId type 1 and icon ids from type 2. The old label turns
	 * tab_label_off and the new label turns primary. The icon tint works the other way: the old
	 * icon's filter is cleared and the new icon is tinted.
	 */
	private void highlightTab(int prevMode, int activeMode) {
		int prevResId, srcResId, tabResId;

		// Update label text color
		prevResId = resolveIconId(prevMode, 1);
		tabResId  = resolveIconId(activeMode, 1);
		((TextView) findViewById(prevResId)).setTextColor(ContextCompat.getColor(this, R.color.tab_label_off));
		((TextView) findViewById(tabResId)).setTextColor(ContextCompat.getColor(this, com.aiming.mdt.R.color.primary_text_default_material_light));

		// Update icon color
		prevResId = resolveIconId(prevMode, 2);
		srcResId  = resolveIconId(activeMode, 2);
		((ImageView) findViewById(prevResId)).clearColorFilter();
		((ImageView) findViewById(srcResId)).setColorFilter(ContextCompat.getColor(this, com.aiming.mdt.R.color.primary_text_default_material_light));
	}

	/**
	 * Used for picker results. An existing view takes the new image and the controls reset;
	 * otherwise a view is built synchronously, added to the canvas and the canvas is sized to it.
	 * Any exception shows a toast and reopens the picker.
	 */
	private void loadImage(Uri imageUri) {
		if (imageUri != null) {
			try {
				if (graffitiView != null) {
					graffitiView.loadImage(imageUri);
					// A new image starts a new history, so the undo (src_over) and redo icons are
					// dimmed right after the controls reset.
					resetControls();
					setIconTint(com.aiming.mdt.R.id.src_over, false);
					setIconTint(R.id.edit_redo, false);
				} else {
					graffitiView = new GraffitiView(this, imageUri);
					// The restored blur size is set before the view is added to the layout and
					// drawn.
					graffitiView.setBlurSize(blurSize);
					canvasLayout.addView(graffitiView);
					// The canvas layout takes the size the view computed for the image, truncated
					// to whole pixels.
					setCanvasSize((int)graffitiView.getViewW(), (int)graffitiView.getViewH());
					graffitiView.invalidate();
				}
			} catch (Exception e) {
				e.printStackTrace();
				AppUtils.showCenteredToast(getApplicationContext(), getString(com.facebook.R.style.Base_Widget_AppCompat_ActionButton_Overflow));
				openImagePicker();
			}
		}
	}

	/**
	 * Type 1 asks for a tab label id, and any other type for the matching icon id. Unknown modes
	 * fall back to the mode-33 pair. For example, (42, 1) gives text42_label and (99, 2) gives
	 * title_template.
	 */
	private int resolveIconId(int mode, int type) {
		int defaultResId = (type == 1) ? R.id.mode33_label : com.aiming.mdt.R.id.title_template;
		int resolvedId;

		switch (mode) {
		case 42:
			resolvedId = (type == 1) ? R.id.text42_label : com.aiming.mdt.R.id.text2;
			break;
		case 34:
			resolvedId = (type == 1) ? R.id.mode34_label : com.aiming.mdt.R.id.uniform;
			break;
		case 46:
			resolvedId = (type == 1) ? R.id.text46_label : com.aiming.mdt.R.id.textSpacerNoTitle;
			break;
		case 47:
			resolvedId = (type == 1) ? R.id.text47_label : com.aiming.mdt.R.id.time;
			break;
		case 43:
			resolvedId = (type == 1) ? R.id.text43_label : com.aiming.mdt.R.id.textSpacerNoButtons;
			break;
		case 37:
			resolvedId = (type == 1) ? R.id.mode37_label : com.aiming.mdt.R.id.topPanel;
			break;
		case 32:
			resolvedId = (type == 1) ? R.id.mode32_label : com.aiming.mdt.R.id.titleDividerNoCustom;
			break;
		case 44:
			resolvedId = (type == 1) ? R.id.text44_label : com.aiming.mdt.R.id.title;
			break;
		case 33:
			resolvedId = (type == 1) ? R.id.mode33_label : com.aiming.mdt.R.id.title_template;
			break;
		case 36:
			resolvedId = (type == 1) ? R.id.mode36_label : com.aiming.mdt.R.id.top;
			break;
		default:
			resolvedId = defaultResId;
			break;
		}

		return resolvedId;
	}

	/**
	 * Even when the mode is unchanged, this closes the text menu, shows the radio sub-panel and
	 * updates the hint. The view and the tab colours change only on a real change.
	 */
	private void setEditMode(int newMode) {
		String hint = "";

		textMenuOpen = false;

		if (editMode != newMode) {
			graffitiView.setPointEdtTypeNo(newMode);
			highlightTab(editMode, newMode);
			editMode = newMode;
		}

		switchSubPanel(com.aiming.mdt.R.id.radio);

		// Mode 32 and any unknown mode show the same hint text.
		switch (newMode) {
		case 33:
			hint = getString(com.facebook.R.style.Base_V7_ThemeOverlay_AppCompat_Dialog);
			break;
		case 34:
			hint = getString(com.aiming.mdt.R.style.Base_Widget_AppCompat_ActionBar_TabView);
			break;
		case 32:
			hint = getString(com.facebook.R.style.Base_V23_Theme_AppCompat_Light);
			break;
		case 36:
			hint = getString(com.facebook.R.style.Base_V7_Widget_AppCompat_AutoCompleteTextView);
			break;
		case 37:
			hint = getString(com.facebook.R.style.Base_V7_Widget_AppCompat_EditText);
			break;
		default:
			hint = getString(com.facebook.R.style.Base_V23_Theme_AppCompat_Light);
			break;
		}

		((TextView) findViewById(com.aiming.mdt.R.id.never)).setText(hint);

		// Only one of these states is left per call. Touch-move takes priority, and the
		// restore-brush state is closed only when touch-move was off.
		if (touchMoveMode) {
			touchMoveMode = false;
			graffitiView.setTouchMove(touchMoveMode);
			setTouchMoveUi(touchMoveMode);
		} else if (blurMenuOpen) {
			// blurMenuOpen becomes false here, so setRestoreBrush receives editMode rather than
			// 39, and the level button goes back to showing blurSize.
			blurMenuOpen = !blurMenuOpen;
			graffitiView.setRestoreBrush(blurMenuOpen, blurMenuOpen ? 39 : editMode);
			setSearchIcon(blurMenuOpen);
			setLevelButton(com.aiming.mdt.R.id.standard, blurSize);
		}
	}

	/**
	 * Unlike loadImage, the view is built on a worker thread by LoadImageTask. An exception while
	 * starting the task shows a toast and reopens the picker.
	 */
	private void loadImageAsync(Uri imageUri) {
		if (imageUri != null) {
			try {
				new LoadImageTask(this).execute(imageUri);
			} catch (Exception e) {
				AppUtils.showCenteredToast(getApplicationContext(), getString(com.facebook.R.style.Base_Widget_AppCompat_ActionButton_Overflow));
				openImagePicker();
			}
		}
	}

	private void setPendingStraightLine(boolean isStraight) {
		pendingStraightLine = isStraight;
	}

	/**
	 * Recursively walks the view tree depth-first. It removes image drawables, content
	 * descriptions and backgrounds, and detaches click, long-click and key listeners. The view
	 * passed in must be non-null, because setBackgroundDrawable is called on it directly.
	 */
	public static final void cleanupView(View view) {
		if (view instanceof ImageView) {
			ImageView imgView = (ImageView) view;
			imgView.setImageDrawable(null);
			imgView.setContentDescription(null);
		}
		view.setBackgroundDrawable(null);

		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			for (int i = 0; i < vg.getChildCount(); i++)
				cleanupView(vg.getChildAt(i));
		}
		view.setOnClickListener(null);
		view.setOnLongClickListener(null);
		view.setOnKeyListener(null);
	}

	/**
	 * Tear-down order: the save bitmap, the GraffitiView, the banner, then the view tree. blurSize
	 * is stored before super.onDestroy. Failures in the tree cleanup and in the preference write
	 * are swallowed so destruction always reaches super.
	 */
	protected void onDestroy() {

		recycleBitmap(savedImage);
		savedImage = null;

		if (graffitiView != null) {
			graffitiView.release();
		}


		if (bannerAd != null) {
			bannerAd.destroy();
		}

		System.gc();

		try {
			cleanupView(findViewById(com.facebook.R.drawable.abc_ic_menu_copy_mtrl_am_alpha));
		} catch (Exception e) {}
		System.gc();

		try {
			Resources res = getResources();
			SharedPreferences sharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
			// Stored under the same key onCreate reads, so the next session starts at this blur
			// size.
			prefsEditor.putInt(res.getString(com.facebook.R.style.RtlOverlay_Widget_AppCompat_PopupMenuItem_InternalGroup),
					blurSize);
			prefsEditor.apply();
		} catch (Exception e) {}

		super.onDestroy();
	}

	/**
	 * Sends the type to the view, makes sure the offset slider is not at zero, and then moves the
	 * highlight. The image id is looked up by name from a two-digit suffix: typeNo 2 gives
	 * "offset_img_02", and 12 would give "offset_img_12".
	 */
	private void selectOffsetType(int typeNo) {

		if (graffitiView != null) {
			graffitiView.setOffsetType(typeNo);
		}
		SeekBar subMenuSeek = (SeekBar) findViewById(R.id.offset_seek);
		// A slider at 0 is moved to half its maximum. Because setProgress fires the listener, the
		// view then receives an offset of progress × 2; with a maximum of 100 that is 100.
		if (subMenuSeek.getProgress() == 0) {
			subMenuSeek.setProgress(subMenuSeek.getMax() / 2);
		}


		String offsetImgName = "offset_img_"
				+ (typeNo < 10 ? ("0" + typeNo) : typeNo);
		int oldOffsetImgId = currentOffsetId;
		int newOffsetImgId = this.getResources().getIdentifier(offsetImgName, "id", getPackageName());
		// Only a different id triggers a change: the old image is tinted control_off and the new
		// one is tinted primary.
		if (oldOffsetImgId != newOffsetImgId) {
			((ImageView) findViewById(currentOffsetId)).setColorFilter(ContextCompat.getColor(this, R.color.control_off));
			currentOffsetId = newOffsetImgId;
			((ImageView) findViewById(currentOffsetId)).setColorFilter(ContextCompat.getColor(this, com.aiming.mdt.R.color.primary_text_default_material_light));
		}
	}

	/**
	 * The drawable is found by name, so level 3 loads btn_level3. A drawable must exist for every
	 * level passed here (0 to 5 from the callers in this class).
	 */
	private void setLevelButton(int viewId, int level) {
		String resName = "btn_level" + level;
		int resId = getResources().getIdentifier(resName, "drawable", getPackageName());
		Drawable drawable = getResources().getDrawable(resId);
		((ImageView) findViewById(viewId)).setImageDrawable(drawable);
	}

	/**
	 * Shows the same two strings the long-click dialog offers. The straight-line text appears when
	 * isStraightLine is true.
	 */
	private void setNoneLabel(boolean isStraightLine) {
		if (isStraightLine) {
			((TextView) findViewById(com.aiming.mdt.R.id.none)).setText(getString(com.facebook.R.style.Base_Widget_AppCompat_PopupMenu));
		} else {
			((TextView) findViewById(com.aiming.mdt.R.id.none)).setText(getString(com.facebook.R.style.Base_Widget_AppCompat_ListView_DropDown));
		}
	}

	/**
	 * Must run after setContentView and before layoutSizedViews or any image load, because it
	 * fills canvasLayout and adjustBar, which later code dereferences. It registers this activity
	 * on every toolbar view, seeds the highlights and attaches the slider listeners.
	 */
	private void initViews() {
		canvasLayout = ((RelativeLayout)findViewById(R.id.edit_canvas));

		findViewById(com.facebook.R.drawable.notification_bg_low_pressed).setOnClickListener(this);
		findViewById(com.facebook.R.drawable.notification_icon_background).setOnClickListener(this);
		findViewById(com.aiming.mdt.R.id.text).setOnClickListener(this);
		findViewById(com.aiming.mdt.R.id.src_in).setOnClickListener(this);
		findViewById(com.facebook.R.drawable.notification_bg_normal_pressed).setOnClickListener(this);
		findViewById(com.facebook.ads.R.drawable.common_google_signin_btn_icon_dark_focused).setOnClickListener(this);
		findViewById(com.facebook.ads.R.drawable.common_google_signin_btn_icon_light).setOnClickListener(this);
		findViewById(R.id.edit_reset_label).setOnClickListener(this);
		findViewById(com.aiming.mdt.R.id.multiply).setOnClickListener(this);
		findViewById(com.aiming.mdt.R.id.parentPanel).setOnClickListener(this);
		findViewById(R.id.save_a1).setOnClickListener(this);
		findViewById(R.id.save_b1).setOnClickListener(this);
		findViewById(R.id.save_c1).setOnClickListener(this);
		findViewById(R.id.save_a2).setOnClickListener(this);
		findViewById(R.id.save_b2).setOnClickListener(this);
		findViewById(R.id.save_a3).setOnClickListener(this);
		findViewById(R.id.save_b3).setOnClickListener(this);
		findViewById(R.id.save_c2).setOnClickListener(this);
		findViewById(com.aiming.mdt.R.id.standard).setOnClickListener(this);
		findViewById(com.aiming.mdt.R.id.src_over).setOnClickListener(this);
		((ImageView) findViewById(com.aiming.mdt.R.id.src_over)).setColorFilter(ContextCompat.getColor(this, com.aiming.mdt.R.color.bright_foreground_material_light));
		findViewById(R.id.edit_redo).setOnClickListener(this);
		((ImageView) findViewById(R.id.edit_redo)).setColorFilter(ContextCompat.getColor(this, com.aiming.mdt.R.color.bright_foreground_material_light));
		findViewById(com.facebook.R.drawable.notification_bg_normal).setOnClickListener(this);
		// Shows the blurSize that onCreate restored from preferences.
		setLevelButton(com.aiming.mdt.R.id.standard, blurSize);
		findViewById(com.aiming.mdt.R.id.titleDividerNoCustom).setOnClickListener(this);
		findViewById(com.aiming.mdt.R.id.title_template).setOnClickListener(this);
		findViewById(com.aiming.mdt.R.id.top).setOnClickListener(this);
		findViewById(com.aiming.mdt.R.id.uniform).setOnClickListener(this);
		findViewById(com.aiming.mdt.R.id.topPanel).setOnClickListener(this);
		findViewById(com.aiming.mdt.R.id.text2).setOnClickListener(this);
		findViewById(com.aiming.mdt.R.id.textSpacerNoButtons).setOnClickListener(this);
		findViewById(com.aiming.mdt.R.id.textSpacerNoTitle).setOnClickListener(this);
		findViewById(com.aiming.mdt.R.id.title).setOnClickListener(this);
		findViewById(com.aiming.mdt.R.id.time).setOnClickListener(this);
		findViewById(com.facebook.R.drawable.notification_bg).setOnClickListener(this);
		findViewById(com.facebook.R.drawable.notification_bg_low_normal).setOnClickListener(this);
		findViewById(com.facebook.R.drawable.notification_action_background).setOnClickListener(this);
		findViewById(com.facebook.R.drawable.notification_bg_low).setOnClickListener(this);
		findViewById(R.id.text42_label).setOnClickListener(this);
		findViewById(R.id.text43_label).setOnClickListener(this);
		findViewById(R.id.text46_label).setOnClickListener(this);
		findViewById(R.id.text44_label).setOnClickListener(this);
		findViewById(R.id.text47_label).setOnClickListener(this);
		findViewById(com.aiming.mdt.R.id.screen).setOnClickListener(this);
		findViewById(R.id.move_zoom_in).setOnClickListener(this);
		findViewById(R.id.move_zoom_out).setOnClickListener(this);
		findViewById(R.id.move_g).setOnClickListener(this);
		findViewById(R.id.move_f).setOnClickListener(this);
		findViewById(R.id.move_done).setOnClickListener(this);

		// offset_img_00 starts highlighted. selectOffsetType later un-tints whatever
		// currentOffsetId holds.
		currentOffsetId = R.id.offset_img_00;
		findViewById(R.id.offset_img_00).setOnClickListener(this);
		findViewById(R.id.offset_img_01).setOnClickListener(this);
		findViewById(R.id.offset_img_02).setOnClickListener(this);
		((ImageView) findViewById(currentOffsetId)).setColorFilter(ContextCompat.getColor(this, com.aiming.mdt.R.color.primary_text_default_material_light));

		// Seeds the fields and then highlights the tabs. Passing 33 and 43 as the previous values
		// resets those tabs, while 32 and 42 become the highlighted tabs.
		editMode = 32;
		effectStyle = 42;
		highlightTab(33, editMode);
		highlightTab(43, effectStyle);

		// The same button toggles the restore brush on click and opens the straight-line dialog on
		// long click.
		findViewById(com.aiming.mdt.R.id.search_go_btn).setOnLongClickListener(this);
		findViewById(com.aiming.mdt.R.id.search_go_btn).setOnClickListener(this);
		findViewById(com.aiming.mdt.R.id.scrollIndicatorDown).setOnClickListener(this);

		adjustBar = (SeekBar) findViewById(com.facebook.R.drawable.abc_list_longpressed_holo);
		adjustBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Example: progress 10 gives a path size of 20, and progress 0 gives 1, so the
				// size never reaches zero.
				pathSize = progress == 0 ? 1 : progress * 2;
				if (graffitiView != null) { graffitiView.setPathSize(pathSize); }
			}
		});

		((SeekBar) findViewById(R.id.offset_seek)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Holds the latest progress × 2. It is sent on every change and sent once more when
			// the drag ends.
			int tmpOffset = 0;
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (graffitiView != null) { graffitiView.setOffset(tmpOffset); }
			}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				tmpOffset = progress * 2;
				if (graffitiView != null) { graffitiView.setOffset(tmpOffset); }
			}
		});

		findViewById(R.id.adj_bright_reset).setOnClickListener(this);

		findViewById(com.aiming.mdt.R.id.tabMode).setOnClickListener(this);

		findViewById(com.aiming.mdt.R.id.submenuarrow).setOnClickListener(this);

		findViewById(com.aiming.mdt.R.id.submit_area).setOnClickListener(this);

		findViewById(com.aiming.mdt.R.id.tag_transition_group).setOnClickListener(this);

		findViewById(com.facebook.R.drawable.abc_ic_star_black_36dp).setOnClickListener(this);
		// Holding this button shows the original image
		((ImageView) findViewById(com.facebook.R.drawable.abc_ic_star_black_16dp)).setOnTouchListener(new View.OnTouchListener() {
			// Returning true consumes the touch stream, so the view keeps getting ACTION_UP after
			// ACTION_DOWN and can switch back to the edited image.
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (graffitiView != null) { graffitiView.setFlagSeeOriginal(true); }
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (graffitiView != null) { graffitiView.setFlagSeeOriginal(false); }
				}
				return true;
			}
		});

		final SeekBar brightSeekBar = ((SeekBar) findViewById(R.id.adj_bright));
		brightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (graffitiView != null) {
					// Centres the value on 50: progress 50 sends 0, and progress 0 sends -50.
					graffitiView.setBrightPaint(progress - 50);
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// While one slider is dragged, the other adjustment rows are hidden and the active
				// row's background becomes transparent.
				highlightSlider(true, R.id.adj_bright_row);
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// On release, the star button's visibility is recalculated from all five sliders.
				hasAdjustments();
				highlightSlider(false, R.id.adj_bright_row);
			}
		});

		final SeekBar contrastSeekBar = ((SeekBar) findViewById(R.id.adj_contrast));
		contrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (graffitiView != null) {
					graffitiView.setContrast(progress);
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				highlightSlider(true, R.id.adj_contrast_row);
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				hasAdjustments();
				highlightSlider(false, R.id.adj_contrast_row);
			}
		});

		final SeekBar saturationSeekBar = ((SeekBar) findViewById(R.id.adj_sat));
		saturationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (graffitiView != null) {
					graffitiView.setSaturation(progress);
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				highlightSlider(true, R.id.adj_sat_row);
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				hasAdjustments();
				highlightSlider(false, R.id.adj_sat_row);
			}
		});

		final SeekBar warmthSeekBar = ((SeekBar) findViewById(R.id.adj_warm));
		warmthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (graffitiView != null) {
					// A progress of 0 is raised to 1, so setWarmth never receives zero.
					if (progress == 0) {
						progress = 1;
					}
					graffitiView.setWarmth(progress);
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				highlightSlider(true, R.id.adj_warm_row);
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				hasAdjustments();
				highlightSlider(false, R.id.adj_warm_row);
			}
		});

		final SeekBar hueSeekBar = ((SeekBar) findViewById(R.id.adj_hue));
		hueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (graffitiView != null) {
					// Centres the value on 180: progress 180 sends 0, and progress 0 sends -180.
					graffitiView.setHue(progress - 180);
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				highlightSlider(true, R.id.adj_hue_row);
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				hasAdjustments();
				highlightSlider(false, R.id.adj_hue_row);
			}
		});
	}

	/**
	 * Dereferences graffitiView without a check, so every caller tests it for null first. Example:
	 * level 5 with direction 1 becomes 0, and level 0 with direction -1 becomes 5.
	 */
	private void cycleEffectLevel(int direction) {

		if (direction > 0) {
			// effectLevel wraps within 0..5, and direction 0 only re-applies the current level. A
			// drawable btn_level0 to btn_level5 must exist for each value.
			if (effectLevel == 5) {
				effectLevel = 0;
			} else {
				effectLevel++;
			}
		} else if (direction < 0) {
			if (effectLevel == 0) {
				effectLevel = 5;
			} else {
				effectLevel--;
			}
		}

		// Redraws the preview for the current style at the new level, then shows the matching
		// btn_level drawable on the screen button.
		graffitiView.previewEffect(effectLevel, effectStyle);
		setLevelButton(com.aiming.mdt.R.id.screen, effectLevel);
	}

	/**
	 * visibility takes View.VISIBLE and View.GONE, and any other value is ignored. A
	 * view already in the requested state is not animated.
	 */
	private void animateVisibility(int resId, int visibility) {
		Animation slideAnim;
		// The id must resolve to a view, because its visibility is read directly.
		View view = findViewById(resId);

		if (visibility == View.VISIBLE) {
			if (view.getVisibility() == View.GONE) {
				slideAnim = AnimationUtils.loadAnimation(this, R.anim.panel_show);
				// The animation is attached before the visibility change, so the panel slides in
				// or out instead of jumping.
				view.setAnimation(slideAnim);
				view.setVisibility(View.VISIBLE);
			}
		} else if (visibility == View.GONE) {
			if (view.getVisibility() == View.VISIBLE) {
				slideAnim = AnimationUtils.loadAnimation(this, R.anim.panel_hide);
				view.setAnimation(slideAnim);
				view.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows one drawable while the restore brush is on and the other while it is off.
	 */
	private void setSearchIcon(boolean isActive) {
		ImageView searchBtn = (ImageView)findViewById(com.aiming.mdt.R.id.search_go_btn);

		if (isActive) {
			searchBtn.setImageDrawable(getResources().getDrawable(com.aiming.mdt.R.drawable.notification_bg));
		} else {
			searchBtn.setImageDrawable(getResources().getDrawable(com.aiming.mdt.R.drawable.notification_bg_low));
		}
	}

	/**
	 * Does nothing when the panel is already shown. Otherwise the old panel slides out, the new
	 * one slides in, and panelId is updated.
	 */
	private void switchPanel(int newPanelId) {
		if (panelId != newPanelId) {
			animateVisibility(panelId, View.GONE);
			animateVisibility(newPanelId, View.VISIBLE);
			panelId = newPanelId;
		}
	}

	/**
	 * Changes only the UI; callers tell the view through setTouchMove themselves. On: the move
	 * icon and label turn primary, the right_side sub-panel opens and the guide is hidden. Off:
	 * both revert, the search icon is refreshed from blurMenuOpen, the radio sub-panel returns and
	 * the guide is shown.
	 */
	private void setTouchMoveUi(boolean isActive) {
		if (isActive) {
			((ImageView) findViewById(com.aiming.mdt.R.id.scrollIndicatorDown)).setColorFilter(ContextCompat.getColor(this, com.aiming.mdt.R.color.primary_text_default_material_light));
			((TextView) findViewById(R.id.edit_move_label)).setTextColor(ContextCompat.getColor(this, com.aiming.mdt.R.color.primary_text_default_material_light));
			switchSubPanel(com.aiming.mdt.R.id.right_side);
			if (graffitiView != null) { graffitiView.setFlagGuide(false); }
		} else {
			((ImageView) findViewById(com.aiming.mdt.R.id.scrollIndicatorDown)).clearColorFilter();
			((TextView) findViewById(R.id.edit_move_label)).setTextColor(ContextCompat.getColor(this, R.color.control_off));
			setSearchIcon(blurMenuOpen);
			switchSubPanel(com.aiming.mdt.R.id.radio);
			if (graffitiView != null) { graffitiView.setFlagGuide(true); }
		}
	}

	/**
	 * Returns whether the panel was open before the call; it does nothing when the panel is
	 * already closed.
	 */
	private boolean closeAdjustPanel() {
		boolean wasActive = adjustActive;

		if (adjustActive) {
			adjustActive = false;
			setIconTint(com.aiming.mdt.R.id.src_in, !adjustActive);
			setAdjustMode(adjustActive);
		}

		return wasActive;
	}

	/**
	 * Works like switchPanel, but for subPanelId.
	 */
	private void switchSubPanel(int newSubPanelId) {
		if (subPanelId != newSubPanelId) {
			animateVisibility(subPanelId, View.GONE);
			animateVisibility(newSubPanelId, View.VISIBLE);
			subPanelId = newSubPanelId;
		}
	}

	/**
	 * Needs graffitiView to be non-null. While the panel is open, adjustBar is disabled so the
	 * brush size cannot change, and the view is told the adjust menu is up.
	 */
	private void setAdjustMode(boolean isActive) {
		if (isActive) {
			animateVisibility(R.id.adjust_panel, View.VISIBLE);
			((ImageView) findViewById(com.aiming.mdt.R.id.src_in)).setColorFilter(ContextCompat.getColor(this, com.aiming.mdt.R.color.primary_text_default_material_light));
			((TextView) findViewById(com.aiming.mdt.R.id.multiply)).setTextColor(ContextCompat.getColor(this, com.aiming.mdt.R.color.primary_text_default_material_light));
		} else {
			animateVisibility(R.id.adjust_panel, View.GONE);
			((ImageView) findViewById(com.aiming.mdt.R.id.src_in)).clearColorFilter();
			((TextView) findViewById(com.aiming.mdt.R.id.multiply)).setTextColor(ContextCompat.getColor(this, R.color.control_off));
		}
		adjustBar.setEnabled(!isActive);
		graffitiView.setAdjustMenu(isActive);
	}

	/**
	 * Compares each of the five sliders with its midpoint (max / 2) and checks all five without
	 * stopping early. For example, with a maximum of 100, brightness at 60 makes the result true.
	 * As a side effect, the star button is shown or hidden to match the result.
	 */
	private boolean hasAdjustments() {
		boolean result = false;
		int[] seekBarIds = {R.id.adj_bright, R.id.adj_contrast, R.id.adj_sat, R.id.adj_warm, R.id.adj_hue};
		for (int id : seekBarIds) {
			int progress = ((SeekBar) findViewById(id)).getProgress();
			int middlePoint = ((SeekBar) findViewById(id)).getMax() / 2;
			if (progress != middlePoint) {
				result = true;
			}
		}

		setStarVisible(result);
		return result;
	}

	/**
	 * The reset confirmation is offered only once an image view exists.
	 */
	private void confirmResetAdjust() {
		if (graffitiView != null) {
			showAlertDialog(dialogReset);
		}
	}

	/**
	 * Uses the device-default dialog theme on Ice Cream Sandwich and later. An unknown type gives
	 * a dialog with no message or buttons. Each negative button has no listener, so it only closes
	 * the dialog.
	 */
	private void showAlertDialog(int dialogType) {
		AlertDialog.Builder dialogBuilder;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog));
		} else {
			dialogBuilder = new AlertDialog.Builder(this);
		}

		switch (dialogType) {
			case dialogBackToTop:
				dialogBuilder.setMessage(getString(com.facebook.R.style.MessengerButton_Blue_Large));
				dialogBuilder.setPositiveButton(getString(com.facebook.R.style.TextAppearance_AppCompat_Notification_Time), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openTopActivity();
					}
				});
				dialogBuilder.setNegativeButton(getString(com.facebook.R.style.Base_Widget_AppCompat_SearchView_ActionBar), null);
				break;
			case dialogReset:
				dialogBuilder.setMessage(getString(com.facebook.R.style.MessengerButton_Blue));
				dialogBuilder.setPositiveButton(getString(com.facebook.R.style.TextAppearance_AppCompat_Notification_Time), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setIconTint(com.aiming.mdt.R.id.src_over, false);
						setIconTint(R.id.edit_redo, false);
						// Clears the view's edits, then returns each slider to its midpoint. A
						// slider that actually moves fires its listener and sends its centred
						// value to the view.
						graffitiView.reset();
						resetSeekBar(R.id.adj_bright);
						resetSeekBar(R.id.adj_contrast);
						resetSeekBar(R.id.adj_sat);
						resetSeekBar(R.id.adj_warm);
						resetSeekBar(R.id.adj_hue);
					}
				});
				dialogBuilder.setNegativeButton(getString(com.facebook.R.style.Base_Widget_AppCompat_SearchView_ActionBar), null);
				break;
			case dialogSaveDiscard:
				dialogBuilder.setMessage(getString(com.facebook.R.style.Platform_ThemeOverlay_AppCompat_Light));
				dialogBuilder.setPositiveButton(getString(com.facebook.R.style.TextAppearance_AppCompat_Notification_Time), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Discarding the save-size choice returns to main mode without writing a
						// file.
						finishSaveMode();
					}
				});
				dialogBuilder.setNegativeButton(getString(com.facebook.R.style.Base_Widget_AppCompat_SearchView_ActionBar), null);
				break;
		}

		dialogBuilder.create();
		dialogBuilder.show();
	}

	/**
	 * INVISIBLE keeps the star's layout space, so the buttons around it do not shift when it
	 * appears.
	 */
	private void setStarVisible(boolean isVisible) {
		if (isVisible) {
			findViewById(com.facebook.R.drawable.abc_ic_star_black_16dp).setVisibility(View.VISIBLE);
		} else {
			findViewById(com.facebook.R.drawable.abc_ic_star_black_16dp).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Used both after a size is chosen and when there is no size choice. It hides the size
	 * chooser, re-enables the brush slider, enters modeAdjust and then saves at once. In
	 * modeAdjust, onClick reacts only to the save buttons and the back key returns to main mode.
	 */
	private void enterEditState() {
		findViewById(com.aiming.mdt.R.id.scrollView).setVisibility(View.GONE);
		adjustBar.setEnabled(true);
		if (graffitiView != null) { graffitiView.setFlagGuide(false); }
		mode = modeAdjust;
		prepareSaveImage();
	}

	/**
	 * PrefsHelper.resolveSavedCount decides the request: 10 builds a plain request, -10 loads
	 * nothing, and any other value sends the AdMob "npa"="1" extra, which requests
	 * non-personalized ads.
	 */
	private void loadBannerAd(int adViewId) {
		bannerAd = (AdView) findViewById(adViewId);
		int adCheckResult = PrefsHelper.resolveSavedCount(getApplicationContext());

		switch (adCheckResult) {
			case 10:
				AdRequest adRequest = new AdRequest.Builder().build();
				bannerAd.loadAd(adRequest);
				break;
			case -10:
				break;
			default:
				Bundle adExtras = new Bundle();
				adExtras.putString("npa", "1");
				AdRequest nonPersonalizedAdRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, adExtras).build();
				bannerAd.loadAd(nonPersonalizedAdRequest);
				break;
		}
	}

	/**
	 * The result comes back under saveRequest. The rating flag is passed under the extra key
	 * "SEND_AKE_RATING" as written.
	 */
	private void startSaveActivity(boolean askRating) {
		Intent intent = new Intent(this, ASave.class);
		intent.putExtra("SEND_IMAGE_URI", imagePath);
		intent.putExtra("SEND_AKE_RATING", askRating);
		startActivityForResult(intent, saveRequest);
		overridePendingTransition(android.support.v7.appcompat.R.anim.tooltip_enter, android.support.v7.appcompat.R.anim.tooltip_exit);
	}

	/**
	 * Returns from any save step to main mode and re-enables the guide. It does not hide the size
	 * chooser, so callers use it only after that view is gone.
	 */
	private void resetToEdit() {
		mode = modeMain;
		if (graffitiView != null) {
			graffitiView.setSaveTime(false);
			graffitiView.setFlagGuide(true);
		}
	}

	/**
	 * Discard path from modePreview: it hides the size chooser and re-enables the brush slider.
	 * The guide flag is not touched.
	 */
	private void finishSaveMode() {
		mode = modeMain;
		findViewById(com.aiming.mdt.R.id.scrollView).setVisibility(View.GONE);
		adjustBar.setEnabled(true);
		graffitiView.setSaveTime(false);
	}

	/**
	 * Closes the effect menu without applying it, unlike the apply button, which calls applyEffect
	 * before restoring the menus.
	 */
	private void cancelDrawMode() {
		drawMenuOpen = false;
		graffitiView.closeEffectMenu();
		restoreMenuState();
	}

	/**
	 * The sub-panel depends on touchMoveMode, so a draw menu opened during move mode returns to
	 * the move controls.
	 */
	private void restoreMenuState() {
		switchPanel(com.aiming.mdt.R.id.search_button);
		switchSubPanel(touchMoveMode ? com.aiming.mdt.R.id.right_side : com.aiming.mdt.R.id.radio);
		graffitiView.setFlagGuide(true);
	}

	/**
	 * Recycles any previous save bitmap before asking the view for a new one, then writes it. Any
	 * exception from this chain is caught here, so saveToFile's toasts and navigation do not run
	 * in that case.
	 */
	private void prepareSaveImage() {
		try {
			if (savedImage != null) {
				if (!savedImage.isRecycled())
					savedImage.recycle();
				savedImage = null;
			}
			savedImage = graffitiView.getSaveImg();
			PreferenceManager.getDefaultSharedPreferences(this).getString(getResources().getString(com.facebook.R.style.Base_Widget_AppCompat_Button_Small), "save").equals("pointblur");
			saveToFile();
		} catch (Exception ex) {
			ex.getMessage();
		}
	}

	/**
	 * Encodes the bitmap as JPEG at quality 100 into memory, writes it to a fresh timestamped path
	 * and asks the media scanner to index it. A FileNotFoundException counts as permission denied;
	 * any other exception gets the generic failure toast. On success the app continues to the
	 * rating prompt, the interstitial or ASave.
	 */
	private void saveToFile() {
		boolean saved = true;
		boolean permissionDenied = false;
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		savedImage.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);
		String filePath = createImageFilePath();
		// imageUri takes the plain path before the write is tried.
		setImageUri(Uri.parse(filePath));

		try {
			FileOutputStream fileOut = new FileOutputStream(filePath);
			try {
				fileOut.write(byteStream.toByteArray());
			} finally {
				// Closed in finally, so a failed write still releases the file handle.
				fileOut.close();
			}
			scanImageFile(filePath);
		} catch (FileNotFoundException ex) {
			saved = false;
			permissionDenied = true;
		} catch (Exception ex) {
			ex.printStackTrace();
			saved = false;
		}

		// The shareable URI is built even when the write failed. On N and later it comes from the
		// FileProvider authority "<package>.provider", which must be declared for this package.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			File fileRef = new File(filePath);
			Uri fileUri = FileProvider.getUriForFile(AEdit.this, getApplicationContext().getPackageName() + ".provider", fileRef);
			imagePath = fileUri.toString();
		} else {
			imagePath = "file://" + Uri.parse(filePath);
		}

		if (saved) {
			// If the activity was paused during the save, nothing is shown and the editor simply
			// returns to main mode.
			if (isResumed) {
				// Every fourth save asks for a rating instead of showing the interstitial
				if (adEnabled && adShowCount != 0 && adShowCount % 4 == 3) {
					startSaveActivity(true);
					AppUtils.showCenteredToast(getApplicationContext(), getString(com.facebook.R.style.Platform_V21_AppCompat));
				} else if (interstitialAllowed && interstitialAd != null && interstitialAd.isLoaded()) {
					// ASave is opened from the listener's onAdClosed instead of here.
					interstitialAd.show();
				} else {
					startSaveActivity(false);
					AppUtils.showCenteredToast(getApplicationContext(), getString(com.facebook.R.style.Platform_V21_AppCompat));
				}
			} else {
				resetToEdit();
			}
		} else {
			if (permissionDenied) {
				AppUtils.showCenteredToast(getApplicationContext(), getString(com.facebook.R.style.Platform_ThemeOverlay_AppCompat));
			} else {
				AppUtils.showCenteredToast(getApplicationContext(), getString(com.facebook.R.style.Platform_AppCompat_Light));
			}
			resetToEdit();
		}
	}

	/**
	 * Request code for the KitKat-and-later ACTION_GET_CONTENT picker.
	 */
	private final int pickRequestKitkat = 112;

	/**
	 * Below KitKat the picker uses ACTION_PICK with request 111; from KitKat on it uses
	 * ACTION_GET_CONTENT with request 112. onActivityResult handles both the same way.
	 */
	private void openImagePicker() {
		cameFromCrop = false;
		System.gc();
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, pickRequest);
		}else{
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, pickRequestKitkat);
		}
	}

	/**
	 * Sets adjustBar to 25, which its listener turns into a path size of 50. It also drops the
	 * adjust and touch-move flags after a new image loads. For the adjust flag, only the icon tint
	 * is updated here.
	 */
	private void resetControls() {
		if (adjustBar != null) {
			adjustBar.setProgress(25);
		}

		if (adjustActive) {
			adjustActive = false;
			setIconTint(com.aiming.mdt.R.id.src_in, !adjustActive);
		}

		if (touchMoveMode) {
			touchMoveMode = false;
			setTouchMoveUi(touchMoveMode);
		}
	}

	/**
	 * Releasing and nulling the view makes the next picker result build a fresh GraffitiView
	 * instead of reusing this one.
	 */
	private void discardAndPick() {
		if (graffitiView != null) {
			graffitiView.release();
		}
		graffitiView = null;
		AppUtils.showCenteredToast(getApplicationContext(), getString(com.facebook.R.style.Base_Widget_AppCompat_ActionButton_Overflow));
		openImagePicker();
	}


	/**
	 * Offers to pick again (positive button or cancel) or to go back to ATop (negative button)
	 * after a picker result without a usable URI.
	 */
	private void showPickFailDialog() {
		AlertDialog.Builder dialogBuilder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog)) : new AlertDialog.Builder(this);
		dialogBuilder.setMessage(getString(com.facebook.R.style.Base_Widget_AppCompat_ActionButton_Overflow));
		String positiveLabel = getString(com.facebook.R.style.TextAppearance_AppCompat_Notification_Time);
		dialogBuilder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				openImagePicker();
			}
		});
		String negativeLabel = getString(com.aiming.mdt.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored);
		dialogBuilder.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				openTopActivity();
			}
		});
		dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				openImagePicker();
			}
		});
		dialogBuilder.create();
		dialogBuilder.show();
	}

	/**
	 * Starts ATop with CALL_TOP=true and finishes this editor, so back does not return here.
	 */
	private void openTopActivity() {
		Intent intent = new Intent(this, ATop.class);
		intent.putExtra("CALL_TOP", true);
		startActivity(intent);
		finish();
	}

	/**
	 * The ad unit id comes from a string resource. The first ad is requested right away so it may
	 * be loaded by the time of the first save.
	 */
	private void initInterstitialAd() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(com.facebook.R.style.Base_TextAppearance_AppCompat_SearchResult_Title));
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				loadInterstitialAd();
				startSaveActivity(false);
			}
		});
		loadInterstitialAd();
	}

	/**
	 * Uses the same policy as loadBannerAd: 10 gives a plain request, -10 gives none, and anything
	 * else gives a non-personalized request.
	 */
	private void loadInterstitialAd() {
		int adCheckResult = PrefsHelper.resolveSavedCount(getApplicationContext());

		switch (adCheckResult) {
			case 10:
				AdRequest adRequest = new AdRequest.Builder().build();
				interstitialAd.loadAd(adRequest);
				break;
			case -10:
				break;
			default:
				Bundle adExtras = new Bundle();
				adExtras.putString("npa", "1");
				AdRequest nonPersonalizedAdRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, adExtras).build();
				interstitialAd.loadAd(nonPersonalizedAdRequest);
				break;
		}
	}

	/**
	 * Splits sizeUnit among the toolbar rows. With the default 200, five-item rows get (int)(200 /
	 * 5) = 40 px per view and six-item rows get (int)(200 / 6) = 33 px. The offset slider gets 200
	 * − 3 × 33.33 = 100 px.
	 */
	public void layoutSizedViews() {
		Resources res = getResources();
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		sizeUnit = (float) sharedPrefs.getInt(res.getString(com.facebook.R.style.RtlUnderlay_Widget_AppCompat_ActionButton_Overflow), 200);

		ArrayList<Integer> viewIds = new ArrayList<Integer>();
		// The list is cleared before each group, so every setViewsWidth call sees only the ids
		// added just above it.
		viewIds.clear();
		viewIds.add(R.id.move_zoom_in);
		viewIds.add(R.id.move_zoom_out);
		viewIds.add(R.id.move_f);
		viewIds.add(R.id.move_g);
		viewIds.add(R.id.move_done);
		viewIds.add(R.id.move_zoom_in_label);
		viewIds.add(R.id.move_zoom_out_label);
		viewIds.add(R.id.move_f_label);
		viewIds.add(R.id.move_g_label);
		viewIds.add(R.id.move_done_label);
		setViewsWidth(viewIds, (int) (sizeUnit / 5f));

		viewIds.clear();
		viewIds.add(com.aiming.mdt.R.id.titleDividerNoCustom);
		viewIds.add(com.aiming.mdt.R.id.title_template);
		viewIds.add(com.aiming.mdt.R.id.top);
		viewIds.add(com.aiming.mdt.R.id.uniform);
		viewIds.add(com.aiming.mdt.R.id.topPanel);
		viewIds.add(R.id.mode32_label);
		viewIds.add(R.id.mode33_label);
		viewIds.add(R.id.mode36_label);
		viewIds.add(R.id.mode34_label);
		viewIds.add(R.id.mode37_label);
		setViewsWidth(viewIds, (int) (sizeUnit / 5f));

		viewIds.clear();
		viewIds.add(com.facebook.R.drawable.notification_action_background);
		viewIds.add(com.facebook.R.drawable.notification_bg_low_normal);
		viewIds.add(com.aiming.mdt.R.id.screen);
		viewIds.add(com.facebook.R.drawable.notification_bg_low);
		viewIds.add(com.facebook.R.drawable.notification_bg);
		viewIds.add(com.aiming.mdt.R.id.notification_background);
		viewIds.add(com.facebook.ads.R.drawable.common_google_signin_btn_icon_dark);
		viewIds.add(com.aiming.mdt.R.id.notification_main_column);
		viewIds.add(com.aiming.mdt.R.id.notification_main_column_container);
		viewIds.add(com.aiming.mdt.R.id.notification_main_column);
		setViewsWidth(viewIds, (int) (sizeUnit / 5f));

		viewIds.clear();
		viewIds.add(com.aiming.mdt.R.id.text2);
		viewIds.add(com.aiming.mdt.R.id.textSpacerNoButtons);
		viewIds.add(com.aiming.mdt.R.id.textSpacerNoTitle);
		viewIds.add(com.aiming.mdt.R.id.title);
		viewIds.add(com.aiming.mdt.R.id.time);
		viewIds.add(R.id.text42_label);
		viewIds.add(R.id.text43_label);
		viewIds.add(R.id.text46_label);
		viewIds.add(R.id.text44_label);
		viewIds.add(R.id.text47_label);
		setViewsWidth(viewIds, (int) (sizeUnit / 5f));

		viewIds.clear();
		viewIds.add(com.facebook.R.drawable.notification_bg_low_pressed);
		viewIds.add(com.facebook.R.drawable.notification_bg_normal_pressed);
		viewIds.add(com.aiming.mdt.R.id.text);
		viewIds.add(com.aiming.mdt.R.id.src_in);
		viewIds.add(com.aiming.mdt.R.id.scrollIndicatorDown);
		viewIds.add(com.facebook.R.drawable.notification_icon_background);
		viewIds.add(com.facebook.ads.R.drawable.common_google_signin_btn_icon_dark_focused);
		viewIds.add(com.aiming.mdt.R.id.parentPanel);
		viewIds.add(R.id.edit_reset_label);
		viewIds.add(com.aiming.mdt.R.id.multiply);
		viewIds.add(R.id.edit_move_label);
		viewIds.add(com.facebook.ads.R.drawable.common_google_signin_btn_icon_light);
		setViewsWidth(viewIds, (int) (sizeUnit / 6f));

		viewIds.clear();
		viewIds.add(R.id.offset_img_00);
		viewIds.add(R.id.offset_img_01);
		viewIds.add(R.id.offset_img_02);
		viewIds.add(com.aiming.mdt.R.id.never);
		viewIds.add(com.aiming.mdt.R.id.never);
		viewIds.add(com.aiming.mdt.R.id.never);
		float baseWidth = sizeUnit / 6f;
		setViewsWidth(viewIds, (int) baseWidth);

		SeekBar offsetSeekBar = (SeekBar) findViewById(R.id.offset_seek);
		ViewGroup.LayoutParams params = offsetSeekBar.getLayoutParams();
		// Whatever is left after three offset-image widths goes to the offset slider, so the row
		// fills sizeUnit.
		params.width = (int) (sizeUnit - baseWidth * 3f);
		offsetSeekBar.setLayoutParams(params);

		viewIds.clear();
		viewIds.add(com.aiming.mdt.R.id.standard);
		viewIds.add(com.aiming.mdt.R.id.src_over);
		viewIds.add(R.id.edit_redo);
		viewIds.add(com.facebook.R.drawable.notification_bg_normal);
		viewIds.add(com.aiming.mdt.R.id.never);
		viewIds.add(R.id.edit_row_label);
		viewIds.add(com.aiming.mdt.R.id.normal);
		viewIds.add(com.facebook.ads.R.drawable.common_google_signin_btn_icon_dark_normal);

		float error_color_material = res.getDimension(android.support.v7.appcompat.R.color.error_color_material);
		float firstDimen = res.getDimension(R.dimen.edit_row_reserved);
		float itemDimen = res.getDimension(R.dimen.edit_row_gap);
		// Reserved space is one resource dimension plus edit_row_reserved plus ten edit_row_gap.
		// The rest is split four ways; for example, if the reserved space totals 40 px with
		// sizeUnit 200, each view gets (200 − 40) / 4 = 40 px.
		float combinedDimen = error_color_material + firstDimen + itemDimen * 10f;
		int viewWidth = (int) ((sizeUnit - combinedDimen) / 4f);
		setViewsWidth(viewIds, viewWidth);
	}

	/**
	 * Moves the slider to max / 2, which its listener reads as neutral, and refreshes the star's
	 * visibility.
	 */
	public void resetSeekBar(int seekBarId) {
		((SeekBar) findViewById(seekBarId)).setProgress(((SeekBar) findViewById(seekBarId)).getMax() / 2);
		hasAdjustments();
	}

	/**
	 * Gives the canvas layout an exact size, matching the GraffitiView's computed dimensions.
	 */
	public void setCanvasSize(int width, int height) {
		ViewGroup.LayoutParams params = canvasLayout.getLayoutParams();
		params.width = width;
		params.height = height;
		canvasLayout.setLayoutParams(params);
	}

	/**
	 * Scans the file as image/jpeg without a completion callback, so the file shows up in media
	 * queries.
	 */
	public void scanImageFile(String filePath) {
		String[] filePaths = {filePath};
		String[] mimeTypes = {"image/jpeg"};
		MediaScannerConnection.scanFile(this, filePaths, mimeTypes, null);
	}

	/**
	 * Passing true dims the undo (src_over) icon. Passing false brightens it and dims redo.
	 */
	public void setNavigationEnabled(boolean isEnabled) {
		if (isEnabled) {
			setIconTint(com.aiming.mdt.R.id.src_over, false);
		} else {
			setIconTint(com.aiming.mdt.R.id.src_over, true);
			setIconTint(R.id.edit_redo, false);
		}
	}

	/**
	 * Rows other than activeSlideId are hidden while dragging and shown again on release. The
	 * active row is transparent while dragging and gets background_floating_material_dark
	 * afterwards.
	 */
	public void highlightSlider(boolean isActive, int activeSlideId) {
		int[] content = {R.id.adj_bright_row, R.id.adj_contrast_row, R.id.adj_sat_row, R.id.adj_warm_row, R.id.adj_hue_row   };
		for (int id : content) {
			if (id != activeSlideId) {
				if (isActive) {
					findViewById(id).setVisibility(View.INVISIBLE);
				} else {
					findViewById(id).setVisibility(View.VISIBLE);
				}
			}
		}
		if (isActive) {
			findViewById(activeSlideId).setBackgroundColor(0x00000000);
		} else {
			findViewById(activeSlideId).setBackgroundColor(ContextCompat.getColor(this,com.aiming.mdt.R.color.background_floating_material_dark));
		}
	}

	/**
	 * Does nothing unless the text menu is open.
	 */
	public void closeRightMenu() {
		if (textMenuOpen) {
			switchSubPanel(com.aiming.mdt.R.id.radio);
			textMenuOpen = false;
		}
	}

	/**
	 * Opening tells the view the offset menu is active, slides in search_edit_frame and hides the
	 * current main panel. Closing reverses the two animations.
	 */
	public void setSearchOpen(boolean isOpen) {
		searchOpen = isOpen;
		if (searchOpen) {
			if (graffitiView != null) { graffitiView.setOffsetMenuTime(true); }
			animateVisibility(com.aiming.mdt.R.id.search_edit_frame, View.VISIBLE);
			animateVisibility(panelId, View.GONE);
		} else {
			animateVisibility(com.aiming.mdt.R.id.search_edit_frame, View.GONE);
			animateVisibility(panelId, View.VISIBLE);
		}
	}

	/**
	 * Formats the timestamp as yyyyMMdd_HHmmss for the Japanese locale and MMMddyyyy_HHmmss in US
	 * English otherwise. The folder under the external storage root, and the file-name prefix,
	 * both come from one string resource. mkdir creates only the last path level.
	 */
	public String createImageFilePath() {
		long timestamp = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);

		SimpleDateFormat dateFormat;
		if (Locale.getDefault().equals(Locale.JAPAN)) {
			dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.JAPAN);
		} else {
			dateFormat = new SimpleDateFormat("MMMddyyyy_HHmmss", Locale.US);
		}

		String folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getString(com.facebook.R.style.Base_TextAppearance_AppCompat_Widget_ActionMode_Subtitle);
		String fileName = getString(com.facebook.R.style.Base_TextAppearance_AppCompat_Widget_ActionMode_Subtitle) + "_" + dateFormat.format(calendar.getTime()) + ".jpg";
		String fullPath = folderPath + "/" + fileName;

		File folder = new File(folderPath);
		if (!folder.exists()) {
			folder.mkdir();
		}

		return fullPath;
	}

	/**
	 * Outside a load, this shows a toast and returns to ATop. During a load it only clears
	 * imageLoaded, and LoadImageTask.onImageLoaded then reopens the picker.
	 */
	public void handleNoImage() {
		imageLoaded = false;
		if (!loading) {
			AppUtils.showCenteredToast(getApplicationContext(), getString(com.facebook.R.style.Base_Widget_AppCompat_ActionMode));
			openTopActivity();
		}
	}

	/**
	 * For picker results, the data URI is preferred. Without one, the "pictureUri" entry in this
	 * activity's private preferences is used, and if neither exists the failure dialog appears.
	 * Cancelling with no image goes back to ATop. An OK result from ASave also goes to ATop; any
	 * other ASave result reloads the counters and resumes editing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case pickRequest:
			case pickRequestKitkat:
				if (resultCode == RESULT_OK && data != null) {
					Uri selectedImageUri = null;
					if (data.getData() != null) {
						selectedImageUri = data.getData();
					} else {
						SharedPreferences prefs = getPreferences(MODE_PRIVATE);
						String pictureUri = prefs.getString("pictureUri", null);
						selectedImageUri = pictureUri == null ? null : Uri.parse(pictureUri);
					}
					if (selectedImageUri == null) {
						showPickFailDialog();
					} else{
						loadImage(selectedImageUri);
					}
				} else if (resultCode == RESULT_CANCELED) {
					if (graffitiView == null) {
						openTopActivity();
					}
				}
				break;
			case saveRequest:
				if (resultCode == RESULT_OK) {
					openTopActivity();
				} else {
					SharedPreferences savedIntPrefs = PreferenceManager.getDefaultSharedPreferences(this);
					try {
						// The counters are read again from default preferences, so the next
						// saveToFile uses the stored values.
						adShowCount = savedIntPrefs.getInt(getString(com.facebook.R.style.TextAppearance_AppCompat_Light_SearchResult_Subtitle), 0);
						adEnabled = savedIntPrefs.getBoolean(getString(com.facebook.R.style.RtlOverlay_Widget_AppCompat_DialogTitle_Icon), true);
					} catch (Exception e) {}
					resetToEdit();
				}
				break;
			default:

				break;
		}
	}

	/**
	 * While a save size is being chosen or a save runs, only the save buttons respond. The a
	 * buttons save directly, while b and c first call saveAtCanvasSize. In main mode, an open text
	 * menu swallows the click unless it came from an edit-mode tab.
	 */
	public void onClick(View v) {
		int vId = v.getId();
		if (mode == modePreview || mode == modeAdjust) {
			switch (vId) {
			case R.id.save_a1:
			case R.id.save_a2:
			case R.id.save_a3:
				enterEditState();
				break;
			case R.id.save_b1:
			case R.id.save_b2:
			case R.id.save_b3:
				graffitiView.saveAtCanvasSize();
				enterEditState();
				break;
			case R.id.save_c1:
			case R.id.save_c2:
				graffitiView.saveAtCanvasSize();
				enterEditState();
				break;
			default:

				break;
			}
		} else {

			// The five edit-mode tab ids skip this check, so they can switch modes while the text
			// menu is open; setEditMode closes it.
			if(vId == com.aiming.mdt.R.id.titleDividerNoCustom ||
					vId == com.aiming.mdt.R.id.title_template ||
					vId == com.aiming.mdt.R.id.top ||
					vId == com.aiming.mdt.R.id.uniform ||
					vId == com.aiming.mdt.R.id.topPanel){
				//Text Controls
			}else if(textMenuOpen){
				switchPanel(com.aiming.mdt.R.id.search_button);
				switchSubPanel(com.aiming.mdt.R.id.radio);
				if (graffitiView != null) { graffitiView.setFlagGuide(true);	}
				textMenuOpen = false;
				return;
			}

			switch (vId) {
			case com.aiming.mdt.R.id.titleDividerNoCustom:
				if (graffitiView!=null){
					setEditMode(32);
				}
				break;
			case com.aiming.mdt.R.id.title_template:
				if (graffitiView!=null){
					setEditMode(33);
				}
				break;
			case com.aiming.mdt.R.id.top:
				if (graffitiView!=null){
					setEditMode(36);
				}
				break;
			case com.aiming.mdt.R.id.uniform:
				if (graffitiView!=null){
					setEditMode(34);
				}
				break;
			case com.aiming.mdt.R.id.topPanel:
				if (graffitiView!=null){
					setEditMode(37);
				}
				break;
			case R.id.text42_label:
			case com.aiming.mdt.R.id.text2:
				if (graffitiView!=null){
					setEffectStyle(42);
				}
				break;
			case com.aiming.mdt.R.id.textSpacerNoButtons:
			case R.id.text43_label:
				if (graffitiView!=null){
					setEffectStyle(43);
				}
				break;
			case R.id.text46_label:
			case com.aiming.mdt.R.id.textSpacerNoTitle:
				if (graffitiView!=null){
					setEffectStyle(46);
				}
				break;
			case com.aiming.mdt.R.id.time:
			case R.id.text47_label:
				if (graffitiView!=null){
					setEffectStyle(47);
				}
				break;
			case com.aiming.mdt.R.id.title:
			case R.id.text44_label:
				if (graffitiView!=null){
					setEffectStyle(44);
				}
				break;
			// The save button marks save time and closes the adjust panel. If the view offers a
			// size choice it enters modePreview and shows the chooser; otherwise it saves at once.
			case com.facebook.ads.R.drawable.common_google_signin_btn_icon_light:
			case com.facebook.R.drawable.notification_icon_background:

				MagicBatAdUtils.startInterstitialBatAd(this,"YOUR_PLACEMENT_ID");

				if (graffitiView != null) {
					graffitiView.setSaveTime(true);
					closeAdjustPanel();
					if (graffitiView.canChooseSize()){
						mode = modePreview;
						findViewById(com.aiming.mdt.R.id.scrollView).setVisibility(View.VISIBLE);
						adjustBar.setEnabled(false);
					}else{
						enterEditState();
					}

				}
				break;
			// Leaves touch-move and adjust first, then opens the effect menu and previews the
			// current style and level.
			case com.facebook.ads.R.drawable.common_google_signin_btn_icon_dark_focused:
			case com.facebook.R.drawable.notification_bg_low_pressed:
				if (graffitiView != null) {
					if (touchMoveMode) {
						touchMoveMode = false;
						graffitiView.setTouchMove(touchMoveMode);
						setTouchMoveUi(touchMoveMode);
					}
					closeAdjustPanel();
					drawMenuOpen = true;
					switchPanel(com.aiming.mdt.R.id.search_bar);
					switchSubPanel(com.aiming.mdt.R.id.progress_horizontal);
					graffitiView.setFlagGuide(false);
					graffitiView.openEffectMenu();
					graffitiView.previewEffect(effectLevel, effectStyle);
				}
				break;
			case com.facebook.R.drawable.notification_action_background:
				if (graffitiView != null) {
					cancelDrawMode();
				}
				break;
			// Applies the previewed effect, so undo becomes available and redo is dimmed.
			case com.facebook.R.drawable.notification_bg:
				if (graffitiView != null) {
					drawMenuOpen = false;
					restoreMenuState();
					graffitiView.applyEffect(effectStyle, effectLevel);
					setIconTint(com.aiming.mdt.R.id.src_over, true);
					setIconTint(R.id.edit_redo, false);
				}
				break;
			case R.id.edit_reset_label:
			case com.aiming.mdt.R.id.text:
				if (graffitiView != null) {
					closeAdjustPanel();
					confirmResetAdjust();
				}
				break;
			// This button and screen both step the level forward, and notification_bg_low steps it
			// back.
			case com.facebook.R.drawable.notification_bg_low_normal:
				if (graffitiView != null) {
					cycleEffectLevel(1);
				}
				break;
			case com.aiming.mdt.R.id.screen:
				if (graffitiView != null) {
					cycleEffectLevel(1);
				}
				break;
			case com.facebook.R.drawable.notification_bg_low:
				if (graffitiView != null) {
					cycleEffectLevel(-1);
				}
				break;
			// Ignored while the adjust panel is open. With touch-move on, a tap only leaves
			// touch-move. Otherwise it toggles the restore brush: on sends mode 39 and shows level
			// 0, off sends editMode and shows blurSize.
			case com.aiming.mdt.R.id.search_go_btn:
				if (graffitiView != null) {
					if (adjustActive) return;

					if (touchMoveMode) {
						touchMoveMode = false;
						graffitiView.setTouchMove(touchMoveMode);
						setTouchMoveUi(touchMoveMode);
					} else {
						blurMenuOpen = !blurMenuOpen;
						graffitiView.setRestoreBrush(blurMenuOpen, blurMenuOpen ? 39 : editMode);
						setSearchIcon(blurMenuOpen);
						if (blurMenuOpen) {
							setLevelButton(com.aiming.mdt.R.id.standard, 0);
						} else {
							setLevelButton(com.aiming.mdt.R.id.standard, blurSize);
						}
					}
				}
				break;
			case com.aiming.mdt.R.id.src_over:
				// Undo runs only when the history can still step back, that is when getBackSize is
				// below getListSize.
				if (graffitiView != null && !adjustActive && graffitiView.getBackSize() < graffitiView.getListSize()) {
					new ApplyEffectTask(this).execute(0);
				}
				break;

			case com.aiming.mdt.R.id.standard:
				if (graffitiView != null && !adjustActive) {
					getPackageName().substring(6,15).equals("pointblur");
					// If the restore brush or touch-move is active, the first tap only leaves
					// those states and keeps blurSize.
					if (blurMenuOpen || touchMoveMode) {
						if (touchMoveMode) {
							touchMoveMode = false;
							graffitiView.setTouchMove(touchMoveMode);
							setTouchMoveUi(touchMoveMode);
						}

						blurMenuOpen = false;
						graffitiView.setRestoreBrush(blurMenuOpen, blurMenuOpen ? 39 : editMode);
						setSearchIcon(blurMenuOpen);
						if (blurMenuOpen) {
							setLevelButton(com.aiming.mdt.R.id.standard, 0);
						} else {
							setLevelButton(com.aiming.mdt.R.id.standard, blurSize);
						}
						return;
					}

					// blurReverse counts down 5, 4, …, 1, 5, and the default counts up 1, 2, …, 5,
					// 1. The new size goes to the view and the button.
					if (blurReverse) {
						blurSize--;
						if (blurSize < 1) {
							blurSize = 5;
						}

					}else{
						blurSize++;
						if (blurSize > 5) {
							blurSize = 1;
						}
					}

					graffitiView.setBlurSize(blurSize);
					setLevelButton(com.aiming.mdt.R.id.standard, blurSize);
				}
				break;

			case R.id.edit_redo:
				// Redo runs only when at least one undone step exists (getBackSize above 0).
				if (graffitiView != null && !adjustActive && graffitiView.getBackSize() > 0) {
					new ApplyEffectTask(this).execute(1);
				}
				break;
			case R.id.offset_img_00:
				selectOffsetType(0);
				break;
			case R.id.offset_img_01:
				selectOffsetType(1);
				break;
			case R.id.offset_img_02:
				selectOffsetType(2);
				break;
			// Leaves touch-move and the adjust panel, then opens the search frame.
			case com.facebook.R.drawable.notification_bg_normal_pressed:
			case com.aiming.mdt.R.id.parentPanel:
				if (touchMoveMode) {
					touchMoveMode = false;
					graffitiView.setTouchMove(touchMoveMode);
					setTouchMoveUi(touchMoveMode);
				}
				closeAdjustPanel();
				setSearchOpen(true);
				break;
			// Opens the text sub-panel unless the adjust panel is up. textMenuOpen makes the next
			// unrelated click close it.
			case com.facebook.R.drawable.notification_bg_normal:
				if (graffitiView != null) {
					if (adjustActive) return;

					textMenuOpen = true;
					switchSubPanel(com.aiming.mdt.R.id.right_icon);
				}
				break;
			case com.aiming.mdt.R.id.src_in:
			case com.aiming.mdt.R.id.multiply:
				if (graffitiView != null) {
					if (touchMoveMode) {
						touchMoveMode = false;
						graffitiView.setTouchMove(touchMoveMode);
						setTouchMoveUi(touchMoveMode);
					}
					// Toggles the adjust panel. Touch-move is left first, so the two panels never
					// show together.
					adjustActive = !adjustActive;
					setIconTint(com.aiming.mdt.R.id.src_in, !adjustActive);
					setAdjustMode(adjustActive);
				}
				break;
			case com.aiming.mdt.R.id.scrollIndicatorDown:
			case R.id.edit_move_label:
				if (graffitiView != null) {
					closeAdjustPanel();
					// Closes the adjust panel first, then toggles touch-move in both the view and
					// the UI.
					touchMoveMode = !touchMoveMode;
					graffitiView.setTouchMove(touchMoveMode);
					setTouchMoveUi(touchMoveMode);
				}
				break;
			case R.id.move_zoom_in:
				if (graffitiView != null) {
					// Each tap scales the view by 1.2 or by 0.8.
					graffitiView.setMoveZoom(1.2f);
				}
				break;
			case R.id.move_zoom_out:
				if (graffitiView != null) {
					graffitiView.setMoveZoom(0.8f);
				}
				break;
			case R.id.move_f:
				if (graffitiView != null) {
					graffitiView.fitImage();
				}
				break;
			case R.id.move_g:
				if (graffitiView != null) {
					graffitiView.centerImage();
				}
				break;
			case R.id.move_done:
				if (graffitiView != null) {
					touchMoveMode = false;
					graffitiView.setTouchMove(touchMoveMode);
					setTouchMoveUi(touchMoveMode);
				}
				break;
			case com.facebook.R.drawable.abc_ic_star_black_36dp:
				closeAdjustPanel();
				break;
			// Each of these five buttons returns one adjustment slider to its midpoint through
			// resetSeekBar.
			case R.id.adj_bright_reset:
				resetSeekBar(R.id.adj_bright);
				break;
			case com.aiming.mdt.R.id.submenuarrow:
				resetSeekBar(R.id.adj_contrast);
				break;
			case com.aiming.mdt.R.id.submit_area:
				resetSeekBar(R.id.adj_hue);
				break;
			case com.aiming.mdt.R.id.tabMode:
				resetSeekBar(R.id.adj_sat);
				break;
			case com.aiming.mdt.R.id.tag_transition_group:
				resetSeekBar(R.id.adj_warm);
				break;

			}
		}
	}

	/**
	 * The fullscreen flag is set before setContentView so the first layout already uses the whole
	 * screen. Order: ads, crop flag, stored preferences, the locale rule for adEnabled, initViews,
	 * panel ids, widths, and finally either an async load of the stored URI or the picker.
	 */
	protected void onCreate(Bundle bundle) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(bundle);
		setContentView(R.layout.a_edit);
		savedUri = null;
		loadBannerAd(com.facebook.ads.R.drawable.common_google_signin_btn_icon_light_focused);
		initInterstitialAd();

		try {Intent intent = getIntent();
			cameFromCrop = intent.getBooleanExtra("From_ACropActivity_Cropped", false);
		} catch (Exception e) {
		}
		SharedPreferences savedIntPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		try {
			savedUri = Uri.parse(savedIntPrefs.getString(getString(com.facebook.R.style.TextAppearance_AppCompat_Button), getString(com.facebook.R.style.TextAppearance_AppCompat_Medium_Inverse)));
		} catch (Exception e) {}
		try {
			blurSize = savedIntPrefs.getInt(getString(com.facebook.R.style.RtlOverlay_Widget_AppCompat_PopupMenuItem_InternalGroup), 3);
			adShowCount = savedIntPrefs.getInt(getString(com.facebook.R.style.TextAppearance_AppCompat_Light_SearchResult_Subtitle), 0);
			adEnabled = savedIntPrefs.getBoolean(getString(com.facebook.R.style.RtlOverlay_Widget_AppCompat_DialogTitle_Icon), true);
			blurReverse = savedIntPrefs.getBoolean(getString(com.facebook.R.style.RtlOverlay_Widget_AppCompat_PopupMenuItem), false);
		} catch (Exception e) {}

		// Outside the Japanese locale, adEnabled is forced false and stored, so the rating prompt
		// in saveToFile can occur only in that locale.
		if(adEnabled) {
			if (!Locale.getDefault().equals(Locale.JAPAN)) {
				adEnabled = false;
				try {
					SharedPreferences.Editor prefsEditor = savedIntPrefs.edit();
					prefsEditor.putBoolean(getString(com.facebook.R.style.RtlOverlay_Widget_AppCompat_DialogTitle_Icon), adEnabled);
					prefsEditor.apply();
				} catch (Exception e) {}
			}
		}

		initViews();

		panelId = com.aiming.mdt.R.id.search_button;
		subPanelId = com.aiming.mdt.R.id.radio;

		layoutSizedViews();
		// A stored URI equal to the default string means no image was kept, so the picker opens
		// instead.
		if (savedUri != null && !savedUri.toString().equals(getString(com.facebook.R.style.TextAppearance_AppCompat_Medium_Inverse))) {
			loadImageAsync(savedUri);
		} else if (graffitiView == null) {
			System.gc();
			AppUtils.showCenteredToast(getApplicationContext(), getString(com.facebook.R.style.Base_Widget_AppCompat_ActionButton_Overflow));
			openImagePicker();
		}
	}

	protected void onResume() {
		super.onResume();
		if (bannerAd != null) {
			bannerAd.resume();
		}
		// saveToFile reads this flag to decide whether to continue to the ad or ASave.
		isResumed = true;
	}

	protected void onPause() {
		if (bannerAd != null) {
			bannerAd.pause();
		}

		isResumed = false;
		super.onPause();
	}

	/**
	 * Not reassigned anywhere in this class, so only the loaded state of the interstitial decides
	 * whether it is shown.
	 */
	private boolean interstitialAllowed = true;
	private boolean isResumed = true;
	private boolean adEnabled = true;
	private boolean blurMenuOpen = false;
	private boolean touchMoveMode = false;
	/**
	 * Starting level, stepped within 0..5 by cycleEffectLevel.
	 */
	private int effectLevel = 3;
	private final int maxLevel = 5;

	/**
	 * The back key closes the innermost open state, in this order: text menu, draw menu,
	 * touch-move, search frame, adjust panel. When none is open, it acts by mode. It always
	 * returns true, so the activity is never finished by default handling. Other keys return false
	 * and are left to the system.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (textMenuOpen) {
				closeRightMenu();
			} else if (drawMenuOpen) {
				cancelDrawMode();
			} else if (touchMoveMode) {
				touchMoveMode = !touchMoveMode;
				graffitiView.setTouchMove(touchMoveMode);
				setTouchMoveUi(touchMoveMode);
			} else if (searchOpen) {
				setSearchOpen(false);
			} else if (adjustActive) {
				closeAdjustPanel();
			} else {
				switch (mode) {
				case modeMain:
					if (graffitiView == null) {
						openTopActivity();
					} else {
						showAlertDialog(dialogBackToTop);
					}
					break;
				case modePreview:
					showAlertDialog(dialogSaveDiscard);
					break;
				case modeAdjust:
					mode = modeMain;
					resetToEdit();
					break;
				default:
					break;
				}
			}
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * Committed straight-line setting. It is read by the long-click dialog for its preselected
	 * item.
	 */
	private boolean straightLine = false;

	/**
	 * Only search_go_btn is handled. The dialog preselects the current setting (0 free, 1
	 * straight) and stages each tap in pendingStraightLine. The positive button applies the choice
	 * to the view and the label; the negative button leaves straightLine unchanged.
	 */
	public boolean onLongClick(View v) {
		boolean handled = true;
		switch (v.getId()) {
		case com.aiming.mdt.R.id.search_go_btn:
			String[] options = {getString(com.facebook.R.style.Base_Widget_AppCompat_ListView_DropDown)
					, getString(com.facebook.R.style.Base_Widget_AppCompat_PopupMenu)};

			int defaultValue = straightLine ? 1 : 0;
			ContextThemeWrapper contextThemeWrapper = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog) : this;
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contextThemeWrapper);
			alertDialogBuilder.setTitle(getString(com.facebook.R.style.Base_Widget_AppCompat_ListView_Menu))
					.setSingleChoiceItems(options, defaultValue, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								setPendingStraightLine(false);
								break;
							default:
								setPendingStraightLine(true);
								break;
							}
						}
					}).setPositiveButton(getString(com.facebook.R.style.Base_Widget_AppCompat_SeekBar), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							straightLine = pendingStraightLine;
							if (graffitiView != null) {
								graffitiView.setFlagStraightLine(straightLine);
							}
							setNoneLabel(straightLine);
						}
					}).setNegativeButton(getString(com.aiming.mdt.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {}
					}).show();
			break;
		default:
			handled = false;
			break;
		}
		return handled;
	}

	/**
	 * Inner task that runs one undo (0) or redo (1) on a worker thread behind a spinner. It does
	 * nothing when the history is empty. The returned code decides which of the undo and redo
	 * icons are brightened. An exception leaves resultCode at 0, so no icon changes.
	 */
	public class ApplyEffectTask extends AsyncTask<Integer, Integer, Long> {
		int resultCode = 0;
		ProgressDialog progressDialog;
		Context context;

		public ApplyEffectTask(Context con) {
			context = con;
		}

		protected Long applyEffect(Integer... typeNo) {

			// Runs on the worker thread and stores the view's return code for onEffectDone. Any
			// type other than 0 or 1 leaves the code at 0.
			if (graffitiView.getListSize() != 0) {
				try {
					switch (typeNo[0]) {
					case 0:
						resultCode = graffitiView.undo();
						break;
					case 1:
						resultCode = graffitiView.redo();
						break;
					}
				} catch (Exception e) {
				}
			}
			return null;
		}

		protected void onEffectProgress(Integer... values) {
		}

		protected void onEffectDone(Long result) {

			// Codes: 10 brightens redo; 20 dims undo; 21 brightens redo and dims undo; 30
			// brightens undo; 40 brightens undo and dims redo. The empty-history check matches
			// onPreExecute, so the dialog is dismissed only when it was created.
			if (graffitiView.getListSize() != 0) {
				switch (resultCode) {
				case 10:
					setIconTint(R.id.edit_redo, true);
					break;
				case 20:
					setIconTint(com.aiming.mdt.R.id.src_over, false);
					break;
				case 21:
					setIconTint(R.id.edit_redo, true);
					setIconTint(com.aiming.mdt.R.id.src_over, false);
					break;
				case 30:
					setIconTint(com.aiming.mdt.R.id.src_over, true);
					break;
				case 40:
					setIconTint(R.id.edit_redo, false);
					setIconTint(com.aiming.mdt.R.id.src_over, true);
					break;
				}
				progressDialog.dismiss();
				graffitiView.invalidate();
			}
		}

		@Override
		protected void onPreExecute() {

			// The spinner is created only for a non-empty history, the same condition applyEffect
			// and onEffectDone test.
			if (graffitiView.getListSize() != 0) {
				progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
				progressDialog.setCancelable(false);
				progressDialog.setMessage(getString(com.facebook.R.style.TextAppearance_AppCompat_Notification_Media));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.show();
			}
		}

		@Override
		protected Long doInBackground(Integer... typeno) {
			return applyEffect(typeno);
		}

		@Override
		protected void onPostExecute(Long result) {
			onEffectDone(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			onEffectProgress(values);
		}
	}

	/**
	 * Static, holding the activity through a WeakReference, so a running load does not keep a
	 * destroyed editor in memory. Each step gives up if the activity is gone or finishing. The
	 * view is built on the worker thread and added to the canvas on the main thread.
	 */
	public static class LoadImageTask extends AsyncTask<Uri, Integer, Long> {
		private WeakReference<AEdit> activityRef;
		ProgressDialog progressDialog;

		LoadImageTask(AEdit activity) {
			activityRef = new WeakReference<AEdit>(activity);
		}

		protected Long loadGraffiti(Uri... imageUri) {
			AEdit activity = activityRef.get();
			if (activity == null || activity.isFinishing()) return null;
			// The constructor decodes the image here, off the main thread. The view is attached
			// later in onImageLoaded.
			activity.graffitiView = new GraffitiView(activity, imageUri[0]);
			return null;
		}

		protected void onLoadProgress(Integer... values) {
		}

		protected void onImageLoaded(Long result) {
			AEdit activity = activityRef.get();
			if (activity == null || activity.isFinishing()) return;

			// A cleared imageLoaded, set by handleNoImage during the load, discards the view and
			// reopens the picker.
			if (!activity.imageLoaded) {
				activity.discardAndPick();
			} else if (activity.graffitiView != null) {
				activity.graffitiView.setBlurSize(activity.blurSize);
				activity.canvasLayout.addView(activity.graffitiView);
				activity.setCanvasSize((int) activity.graffitiView.getViewW(), (int) activity.graffitiView.getViewH());
				activity.graffitiView.invalidate();
			}

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// Cleared last, after the view is attached or discarded, so handleNoImage acts
			// directly again from here on.
			activity.loading = false;
		}

		@SuppressLint("InlinedApi")
		@Override
		protected void onPreExecute() {
			AEdit activity = activityRef.get();
			if (activity == null || activity.isFinishing()) return;

			// Failures building or showing the spinner are swallowed and the load still starts.
			try {
				progressDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT);
				progressDialog.setCancelable(false);
				progressDialog.setMessage(activity.getString(com.facebook.R.style.Base_Widget_AppCompat_PopupMenu_Overflow));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			} catch (Exception e) {
				e.getMessage();
			}
			// Set even if the dialog failed, so handleNoImage defers to this task for the whole
			// load.
			activity.loading = true;
		}

		@Override
		protected Long doInBackground(Uri... photoUri) {
			return loadGraffiti(photoUri);
		}

		@Override
		protected void onPostExecute(Long result) {
			onImageLoaded(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			onLoadProgress(values);
		}
	}
}
