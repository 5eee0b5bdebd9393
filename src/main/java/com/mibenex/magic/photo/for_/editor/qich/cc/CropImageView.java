package com.mibenex.magic.photo.for_.editor.qich.cc;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.R;

/**
 * Shows the picked photo fitted into the screen box that ATop stores, with a crop frame that is
 * moved by dragging inside it and resized by dragging its corners. The frame is kept inside the
 * image and, unless the aspect is free, at its aspect ratio. saveCroppedImage stores the frame in
 * the raw file's pixels for BitmapUtils.loadCroppedBitmap.
 *
 * The constructor also runs on ACrop's loading thread: it touches no Handler or view tree there and
 * reports a failed load through ACrop.onCropReady instead of throwing.
 */
public class CropImageView extends View {

	private static final int NONE = 0;
	private static final int MOVE = 1;
	private static final int RESIZE = 2;

	private Bitmap bitmap;
	private int fitW;
	private int fitH;
	private final Rect imageRect = new Rect();
	private final RectF crop = new RectF();
	// width / height the frame keeps while resizing; 0 = free
	private float ratio = 0;

	private final float touchRadius;
	private final float minSide;
	private final Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint shadePaint = new Paint();
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int touchMode = NONE;
	private float lastX;
	private float lastY;
	// the corner that stays put while resizing, and the side the dragged corner lies on (+1/-1)
	private float fixedX;
	private float fixedY;
	private int dirX;
	private int dirY;

	public CropImageView(Context context, Uri uri) {
		super(context);
		Resources res = context.getResources();
		float density = res.getDisplayMetrics().density;
		touchRadius = 24 * density;
		minSide = 40 * density;
		shadePaint.setColor(0x99000000);
		framePaint.setColor(Color.WHITE);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(2 * density);
		handlePaint.setColor(Color.WHITE);

		int boxW = 0;
		int boxH = 0;
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			DisplayMetrics metrics = res.getDisplayMetrics();
			boxW = prefs.getInt(res.getString(R.style.TextAppearance_AppCompat_Medium), metrics.widthPixels);
			boxH = prefs.getInt(res.getString(R.style.TextAppearance_AppCompat_Light_Widget_PopupMenu_Small), metrics.widthPixels);
			bitmap = BitmapUtils.loadScaledBitmap(context, uri, Math.max(boxW, boxH));
		} catch (Exception e) {
			bitmap = null;
		}
		if (bitmap == null || boxW < 1 || boxH < 1) {
			bitmap = null;
			((ACrop) context).onCropReady();
			return;
		}
		float scale = Math.min((float) boxW / bitmap.getWidth(), (float) boxH / bitmap.getHeight());
		fitW = Math.max(1, Math.round(bitmap.getWidth() * scale));
		fitH = Math.max(1, Math.round(bitmap.getHeight() * scale));
		imageRect.set(0, 0, fitW, fitH);
		resetFrame(0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(fitW, fitH);
	}

	@Override
	protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0) {
			// ACrop sizes the container before layout (0x0); fit it once this view has its size.
			post(new Runnable() {
				@Override
				public void run() {
					if (bitmap != null) {
						((ACrop) getContext()).fitCropView(w, h);
					}
				}
			});
		}
	}

	/**
	 * Codes are width:height digits (11 = 1:1, 23 = 2:3, 916 = 9:16, 169 = 16:9); 0 is free and 1
	 * the photo's own ratio. The frame becomes the largest centred one of that ratio.
	 */
	public void setCropAspect(int aspect) {
		resetFrame(aspect);
		invalidate();
	}

	private void resetFrame(int aspect) {
		if (aspect == 0) {
			ratio = 0;
		} else if (aspect == 1) {
			ratio = (float) fitW / fitH;
		} else if (aspect == 916) {
			ratio = 9f / 16f;
		} else if (aspect == 169) {
			ratio = 16f / 9f;
		} else {
			ratio = (float) (aspect / 10) / (aspect % 10);
		}
		float w = fitW;
		float h = fitH;
		if (ratio > 0) {
			if (w / h > ratio) {
				w = h * ratio;
			} else {
				h = w / ratio;
			}
		}
		crop.set((fitW - w) / 2, (fitH - h) / 2, (fitW + w) / 2, (fitH + h) / 2);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touchMode = startTouch(x, y);
			lastX = x;
			lastY = y;
			return touchMode != NONE;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == MOVE) {
				moveBy(x - lastX, y - lastY);
			} else if (touchMode == RESIZE) {
				resizeTo(x, y);
			}
			lastX = x;
			lastY = y;
			invalidate();
			return touchMode != NONE;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean handled = touchMode != NONE;
			touchMode = NONE;
			return handled;
		}
		return false;
	}

	/** A corner within reach starts a resize (the nearest one), a touch inside the frame a move. */
	private int startTouch(float x, float y) {
		float best = touchRadius;
		int mode = NONE;
		for (int i = 0; i < 4; i++) {
			float cx = (i & 1) == 0 ? crop.left : crop.right;
			float cy = (i & 2) == 0 ? crop.top : crop.bottom;
			float d = (float) Math.hypot(x - cx, y - cy);
			if (d <= best) {
				best = d;
				mode = RESIZE;
				dirX = (i & 1) == 0 ? -1 : 1;
				dirY = (i & 2) == 0 ? -1 : 1;
				fixedX = dirX < 0 ? crop.right : crop.left;
				fixedY = dirY < 0 ? crop.bottom : crop.top;
			}
		}
		if (mode == NONE && crop.contains(x, y)) {
			mode = MOVE;
		}
		return mode;
	}

	private void moveBy(float dx, float dy) {
		float left = clamp(crop.left + dx, 0, fitW - crop.width());
		float top = clamp(crop.top + dy, 0, fitH - crop.height());
		crop.offsetTo(left, top);
	}

	private void resizeTo(float x, float y) {
		float roomW = dirX > 0 ? fitW - fixedX : fixedX;
		float roomH = dirY > 0 ? fitH - fixedY : fixedY;
		float w = clamp((x - fixedX) * dirX, Math.min(minSide, roomW), roomW);
		float h = clamp((y - fixedY) * dirY, Math.min(minSide, roomH), roomH);
		if (ratio > 0) {
			// follow the longer drag, then shrink until the frame fits the room on both sides
			w = Math.max(w, h * ratio);
			w = Math.min(w, Math.min(roomW, roomH * ratio));
			h = w / ratio;
		}
		float left = dirX > 0 ? fixedX : fixedX - w;
		float top = dirY > 0 ? fixedY : fixedY - h;
		crop.set(left, top, left + w, top + h);
	}

	private static float clamp(float v, float min, float max) {
		return Math.min(Math.max(v, min), max);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap == null) {
			return;
		}
		canvas.drawBitmap(bitmap, null, imageRect, imagePaint);
		canvas.drawRect(0, 0, fitW, crop.top, shadePaint);
		canvas.drawRect(0, crop.bottom, fitW, fitH, shadePaint);
		canvas.drawRect(0, crop.top, crop.left, crop.bottom, shadePaint);
		canvas.drawRect(crop.right, crop.top, fitW, crop.bottom, shadePaint);
		canvas.drawRect(crop, framePaint);
		float r = touchRadius / 3;
		canvas.drawCircle(crop.left, crop.top, r, handlePaint);
		canvas.drawCircle(crop.right, crop.top, r, handlePaint);
		canvas.drawCircle(crop.left, crop.bottom, r, handlePaint);
		canvas.drawCircle(crop.right, crop.bottom, r, handlePaint);
	}

	/**
	 * Stores the frame in the pixels of the raw file that loadScaledBitmap copied: the display
	 * scale is undone against the turned photo, then the EXIF turn. Returns -1 when there is
	 * nothing to store.
	 */
	public int saveCroppedImage() {
		if (bitmap == null || crop.width() < 1 || crop.height() < 1) {
			return -1;
		}
		Resources res = getResources();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		int rawW = prefs.getInt(res.getString(R.style.TextAppearance_AppCompat_Large_Inverse), 0);
		int rawH = prefs.getInt(res.getString(R.style.TextAppearance_AppCompat_Inverse), 0);
		int orientation = prefs.getInt(res.getString(R.style.TextAppearance_AppCompat_Large), 0);
		if (rawW < 1 || rawH < 1) {
			return -1;
		}
		boolean turned = orientation == 90 || orientation == 270;
		float sx = (turned ? rawH : rawW) / (float) fitW;
		float sy = (turned ? rawW : rawH) / (float) fitH;
		float l = crop.left * sx;
		float t = crop.top * sy;
		float r = crop.right * sx;
		float b = crop.bottom * sy;
		// BitmapUtils.rotateBitmap turns clockwise; map the turned frame back onto the raw file
		RectF raw;
		if (orientation == 90) {
			raw = new RectF(t, rawH - r, b, rawH - l);
		} else if (orientation == 180) {
			raw = new RectF(rawW - r, rawH - b, rawW - l, rawH - t);
		} else if (orientation == 270) {
			raw = new RectF(rawW - b, l, rawW - t, r);
		} else {
			raw = new RectF(l, t, r, b);
		}
		int left = (int) clamp(Math.round(raw.left), 0, rawW - 1);
		int top = (int) clamp(Math.round(raw.top), 0, rawH - 1);
		int width = (int) clamp(Math.round(raw.right) - left, 1, rawW - left);
		int height = (int) clamp(Math.round(raw.bottom) - top, 1, rawH - top);
		boolean saved = prefs.edit()
				.putInt(res.getString(R.style.RtlOverlay_Widget_AppCompat_Search_DropDown_Icon2), left)
				.putInt(res.getString(R.style.RtlOverlay_Widget_AppCompat_Search_DropDown_Text), top)
				.putInt(res.getString(R.style.RtlOverlay_Widget_AppCompat_SearchView_MagIcon), width)
				.putInt(res.getString(R.style.RtlOverlay_Widget_AppCompat_Search_DropDown_Icon1), height)
				.commit();
		return saved ? 0 : -1;
	}

	public void release() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
