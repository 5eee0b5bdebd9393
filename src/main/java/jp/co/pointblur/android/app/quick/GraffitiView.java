package jp.co.pointblur.android.app.quick;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.R;
import com.mibenex.magic.photo.for_.editor.qich.cc.AEdit;
import com.mibenex.magic.photo.for_.editor.qich.cc.BitmapUtils;

import java.util.ArrayList;

/**
 * The blur editor's canvas. It keeps the loaded picture (original), the edited copy (image), a
 * history of steps (the pixels of the changed rectangle before and after), the effect-menu
 * preview and the live colour adjustments, which are applied when drawing and saving.
 *
 * Brush types, scaled by the blur size 1..5 (u = the picture's longer side / 400, at least 1):
 * 32 box blur of radius 2u*size; 33 strong blur, three box passes of that radius (near Gaussian);
 * 34 mosaic, square cells of 4u*size; 36 smudge, a horizontal motion blur of radius 4u*size;
 * 37 sharpen, an unsharp mask of radius 2u and amount 0.4*size; 39 restore, paints the original.
 * Effect styles, at level 0..5 (level 0 leaves the picture as it is): 42 blur as 32; 43 mosaic
 * as 34; 44 grayscale, 46 sepia, both mixed in by level/5; 47 vignette, edges darkened by up to
 * level/5.
 */
public class GraffitiView extends View {
    private static final int MAX_STEPS = 10;

    private static final class Step {
        final Rect rect;
        final int[] before, after;

        Step(Rect rect, int[] before, int[] after) {
            this.rect = rect;
            this.before = before;
            this.after = after;
        }
    }

    private final AEdit edit;
    private final ArrayList<Step> steps = new ArrayList<Step>();
    private int back;
    private Bitmap original, image, preview, layer;
    private int[] menuBase, previewPixels;
    private int boxW, boxH;
    private float scale, viewW, viewH, zoom = 1, panX, panY;
    private int brush = 32, blurSize = 3, pathSize = 50, offsetType, offset;
    private boolean straight, touchMove, guide = true, offsetMenuTime, adjustMenu, seeOriginal, saveTime, saveSmall;
    private int bright, hue, contrast = 50, saturation = 50, warmth = 50;
    private ColorMatrixColorFilter filter;
    private Path stroke;
    private Paint strokePaint;
    private float startX, startY, fingerX, fingerY, lastX, lastY, lastDist;
    private boolean touching, swallow, resync;

    /** Runs on AEdit's background loader too: it only decodes, and reports a failure to AEdit. */
    public GraffitiView(Context context, Uri uri) {
        super(context);
        edit = (AEdit) context;
        try {
            Bitmap bitmap = load(uri, edit.cameFromCrop);
            if (bitmap == null) {
                edit.handleNoImage();
            } else {
                setImage(bitmap);
            }
        } catch (Exception | OutOfMemoryError e) {
            edit.handleNoImage();
        }
    }

    /** The cropped region after ACrop, else the picked picture, sized for the box ATop stored. */
    private Bitmap load(Uri uri, boolean cropped) {
        Context context = getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boxW = prefs.getInt(context.getString(R.style.TextAppearance_AppCompat_Medium), 500);
        boxH = prefs.getInt(context.getString(R.style.TextAppearance_AppCompat_Light_Widget_PopupMenu_Small), 600);
        float maxSize = Math.max(boxW, boxH);
        return cropped ? BitmapUtils.loadCroppedBitmap(context, maxSize) : BitmapUtils.loadScaledBitmap(context, uri, maxSize);
    }

    private void setImage(Bitmap bitmap) {
        release();
        original = bitmap;
        image = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        scale = Math.min(boxW / (float) bitmap.getWidth(), boxH / (float) bitmap.getHeight());
        viewW = bitmap.getWidth() * scale;
        viewH = bitmap.getHeight() * scale;
        zoom = 1;
        panX = panY = 0;
    }

    /** Loads a newly picked picture in place of the current one; throws when it cannot. */
    public void loadImage(Uri uri) {
        Bitmap bitmap = load(uri, false);
        if (bitmap == null) {
            throw new IllegalStateException("no image: " + uri);
        }
        setImage(bitmap);
        edit.setCanvasSize((int) viewW, (int) viewH);
        requestLayout();
        invalidate();
    }

    public float getViewW() {
        return viewW;
    }

    public float getViewH() {
        return viewH;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension((int) viewW, (int) viewH);
    }

    public void setBlurSize(int size) {
        blurSize = size;
    }

    public void setPointEdtTypeNo(int type) {
        brush = type;
    }

    /** The blur menu's restore brush (39) while on, else the given brush type. */
    public void setRestoreBrush(boolean on, int mode) {
        brush = on ? 39 : mode;
    }

    public void setFlagStraightLine(boolean straight) {
        this.straight = straight;
    }

    public void setPathSize(int size) {
        pathSize = size;
    }

    public void setTouchMove(boolean move) {
        touchMove = move;
        stroke = null;
        invalidate();
    }

    public void setMoveZoom(float factor) {
        zoom = Math.max(1, Math.min(8, zoom * factor));
        invalidate();
    }

    /** Fit: the whole picture in the canvas again. */
    public void fitImage() {
        zoom = 1;
        panX = panY = 0;
        invalidate();
    }

    /** Centre: the picture back in the middle, at the current zoom. */
    public void centerImage() {
        panX = panY = 0;
        invalidate();
    }

    public void setFlagGuide(boolean guide) {
        this.guide = guide;
        invalidate();
    }

    /** 0: the paint point above the finger; 1: up and to the left; 2: up and to the right. */
    public void setOffsetType(int type) {
        offsetType = type;
        invalidate();
    }

    public void setOffset(int offset) {
        this.offset = offset;
        invalidate();
    }

    /** The offset menu is open: the guide shows the offset until the canvas is touched. */
    public void setOffsetMenuTime(boolean on) {
        offsetMenuTime = on;
        invalidate();
    }

    public void setAdjustMenu(boolean on) {
        adjustMenu = on;
        invalidate();
    }

    /** -50..50, 0 neutral. */
    public void setBrightPaint(int value) {
        bright = value;
        updateFilter();
    }

    /** 0..100, 50 neutral. */
    public void setContrast(int value) {
        contrast = value;
        updateFilter();
    }

    /** 0..100, 50 neutral (0 is gray). */
    public void setSaturation(int value) {
        saturation = value;
        updateFilter();
    }

    /** 1..100, 50 neutral: above it more red and less blue. */
    public void setWarmth(int value) {
        warmth = value;
        updateFilter();
    }

    /** -180..180 degrees, 0 neutral. */
    public void setHue(int value) {
        hue = value;
        updateFilter();
    }

    private void updateFilter() {
        if (bright == 0 && hue == 0 && contrast == 50 && saturation == 50 && warmth == 50) {
            filter = null;
        } else {
            ColorMatrix m = new ColorMatrix();
            m.setSaturation(saturation / 50f);
            double rad = Math.toRadians(hue);
            float cos = (float) Math.cos(rad), sin = (float) Math.sin(rad);
            float[] lum = {.213f, .715f, .072f};
            float[] c = {.787f, -.715f, -.072f, -.213f, .285f, -.072f, -.213f, -.715f, .928f};
            float[] s = {-.213f, -.715f, .928f, .143f, .140f, -.283f, -.787f, .715f, .072f};
            float[] rotate = new float[20];
            rotate[18] = 1;
            for (int i = 0; i < 9; i++) {
                rotate[i / 3 * 5 + i % 3] = lum[i % 3] + cos * c[i] + sin * s[i];
            }
            m.postConcat(new ColorMatrix(rotate));
            float k = contrast / 50f, t = 128 * (1 - k) + bright * 2.55f, w = (warmth - 50) * 0.8f;
            m.postConcat(new ColorMatrix(new float[] {k, 0, 0, 0, t + w, 0, k, 0, 0, t, 0, 0, k, 0, t - w, 0, 0, 0, 1, 0}));
            filter = new ColorMatrixColorFilter(m);
        }
        invalidate();
    }

    public void setFlagSeeOriginal(boolean on) {
        seeOriginal = on;
        invalidate();
    }

    /** Reset: the original picture, no history, neutral adjustments. */
    public void reset() {
        image.recycle();
        image = original.copy(Bitmap.Config.ARGB_8888, true);
        steps.clear();
        back = 0;
        bright = hue = 0;
        contrast = saturation = warmth = 50;
        dropPreview();
        updateFilter();
    }

    public int getListSize() {
        return steps.size();
    }

    public int getBackSize() {
        return back;
    }

    /** Undo (off the UI thread): 10 redo now possible, 20 nothing left to undo, 21 both, 0 no change. */
    public int undo() {
        Step step = steps.get(steps.size() - 1 - back);
        put(step.rect, step.before);
        back++;
        int redo = back == 1 ? 1 : 0;
        return back == steps.size() ? 20 + redo : 10 * redo;
    }

    /** Redo (off the UI thread): 30 undo possible, 40 that and nothing left to redo. */
    public int redo() {
        Step step = steps.get(steps.size() - back);
        put(step.rect, step.after);
        back--;
        return back == 0 ? 40 : 30;
    }

    /** The effect menu opens on the current picture. */
    public void openEffectMenu() {
        menuBase = pixels(image, full());
    }

    /** Shows the effect style at the level (0..5) on the picture the menu opened on. */
    public void previewEffect(int level, int style) {
        dropPreview();
        previewPixels = apply(style, level, menuBase, image.getWidth(), image.getHeight());
        preview = Bitmap.createBitmap(previewPixels, image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        invalidate();
    }

    /** Drops the preview. */
    public void dropPreview() {
        if (preview != null) {
            preview.recycle();
        }
        preview = null;
        previewPixels = null;
        invalidate();
    }

    /** Applies the effect style at the level to the picture, as one step. */
    public void applyEffect(int style, int level) {
        previewEffect(level, style);
        Rect rect = full();
        int[] before = pixels(image, rect);
        put(rect, previewPixels);
        record(rect, before);
        closeEffectMenu();
    }

    /** Closes the effect menu; the picture stays as it was before the menu. */
    public void closeEffectMenu() {
        dropPreview();
        menuBase = null;
    }

    public void setSaveTime(boolean on) {
        saveTime = on;
        saveSmall = false;
        invalidate();
    }

    /** Whether there is a choice of size: the picture is larger than the canvas shows it. */
    public boolean canChooseSize() {
        return viewW < image.getWidth();
    }

    /** The next saved picture has the canvas size. */
    public void saveAtCanvasSize() {
        saveSmall = true;
    }

    /** A new bitmap each call: the picture with the adjustments, at full or canvas size. */
    public Bitmap getSaveImg() {
        int w = saveSmall ? (int) viewW : image.getWidth(), h = saveSmall ? (int) viewH : image.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.scale(w / (float) image.getWidth(), h / (float) image.getHeight());
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(filter);
        canvas.drawBitmap(image, 0, 0, paint);
        return out;
    }

    /** Releases every bitmap. */
    public void release() {
        for (Bitmap bitmap : new Bitmap[] {original, image, preview, layer}) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        original = image = preview = layer = null;
        menuBase = previewPixels = null;
        steps.clear();
        back = 0;
        stroke = null;
    }

    private Rect full() {
        return new Rect(0, 0, image.getWidth(), image.getHeight());
    }

    private static int[] pixels(Bitmap bitmap, Rect r) {
        int[] px = new int[r.width() * r.height()];
        bitmap.getPixels(px, 0, r.width(), r.left, r.top, r.width(), r.height());
        return px;
    }

    private void put(Rect r, int[] px) {
        image.setPixels(px, 0, r.width(), r.left, r.top, r.width(), r.height());
    }

    /** A new step after the image changed in r; steps that were undone are dropped. */
    private void record(Rect r, int[] before) {
        while (back > 0) {
            steps.remove(steps.size() - 1);
            back--;
        }
        steps.add(new Step(r, before, pixels(image, r)));
        if (steps.size() > MAX_STEPS) {
            steps.remove(0);
        }
    }

    /** View to picture coordinates. */
    private Matrix matrix() {
        Matrix m = new Matrix();
        m.setScale(scale * zoom, scale * zoom);
        m.postTranslate(viewW * (1 - zoom) / 2 + panX, viewH * (1 - zoom) / 2 + panY);
        return m;
    }

    private float offX() {
        return offsetType == 0 ? 0 : (offsetType == 1 ? -offset : offset) * 0.7071f;
    }

    private float offY() {
        return -offset * (offsetType == 0 ? 1 : 0.7071f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (image == null) {
            return false;
        }
        int action = e.getActionMasked();
        float x = e.getX(), y = e.getY();
        if (action == MotionEvent.ACTION_DOWN) {
            // A touch that closes the offset or brush-type menu only closes it.
            swallow = offsetMenuTime || edit.textMenuOpen;
            if (offsetMenuTime) {
                offsetMenuTime = false;
                edit.setSearchOpen(false);
            } else if (edit.textMenuOpen) {
                edit.closeRightMenu();
            }
            lastDist = 0;
            resync = false;
        }
        if (swallow) {
            invalidate();
            return true;
        }
        if (touchMove) {
            if (action == MotionEvent.ACTION_MOVE && e.getPointerCount() > 1) {
                float dist = (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
                if (lastDist > 0) {
                    setMoveZoom(dist / lastDist);
                }
                lastDist = dist;
            } else if (action == MotionEvent.ACTION_MOVE && !resync) {
                panX += x - lastX;
                panY += y - lastY;
                invalidate();
            }
            resync = action == MotionEvent.ACTION_POINTER_UP;
            if (action == MotionEvent.ACTION_POINTER_DOWN || resync) {
                lastDist = 0;
            }
            lastX = x;
            lastY = y;
            return true;
        }
        if (edit.drawMenuOpen || edit.adjustActive || saveTime) {
            return true;
        }
        float[] p = {x + offX(), y + offY()};
        Matrix inverse = new Matrix();
        matrix().invert(inverse);
        inverse.mapPoints(p);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startStroke(p[0], p[1]);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (stroke == null) {
                    break;
                }
                if (straight) {
                    stroke.rewind();
                    stroke.moveTo(startX, startY);
                }
                // the tiny step makes a tap paint a dot
                stroke.lineTo(p[0] + (action == MotionEvent.ACTION_UP ? 0.01f : 0), p[1]);
                if (action == MotionEvent.ACTION_UP) {
                    commitStroke();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                stroke = null;
                break;
        }
        fingerX = x;
        fingerY = y;
        touching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        invalidate();
        return true;
    }

    /** The brush paints its layer (the whole picture, processed once per stroke) along the path. */
    private void startStroke(float x, float y) {
        if (layer != null && layer != original) {
            layer.recycle();
        }
        int w = image.getWidth(), h = image.getHeight();
        layer = brush == 39 ? original
                : Bitmap.createBitmap(apply(brush, blurSize, pixels(image, full()), w, h), w, h, Bitmap.Config.ARGB_8888);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeWidth(pathSize / (scale * zoom));
        strokePaint.setShader(new BitmapShader(layer, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        stroke = new Path();
        stroke.moveTo(x, y);
        startX = x;
        startY = y;
    }

    private void commitStroke() {
        RectF bounds = new RectF();
        stroke.computeBounds(bounds, true);
        float half = strokePaint.getStrokeWidth() / 2 + 2;
        Rect r = new Rect((int) (bounds.left - half), (int) (bounds.top - half), (int) (bounds.right + half) + 1, (int) (bounds.bottom + half) + 1);
        if (r.intersect(full())) {
            int[] before = pixels(image, r);
            strokePaint.setColorFilter(null);
            new Canvas(image).drawPath(stroke, strokePaint);
            record(r, before);
            edit.setNavigationEnabled(false);
        }
        stroke = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image == null) {
            return;
        }
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(seeOriginal ? null : filter);
        canvas.save();
        canvas.concat(matrix());
        canvas.drawBitmap(seeOriginal ? original : preview != null ? preview : image, 0, 0, paint);
        if (stroke != null && !seeOriginal) {
            strokePaint.setColorFilter(filter);
            canvas.drawPath(stroke, strokePaint);
        }
        canvas.restore();
        if (guide && !saveTime && !adjustMenu && !touchMove && (touching || offsetMenuTime)) {
            // the brush outline at the paint point, joined to the finger when there is an offset
            float fx = touching ? fingerX : viewW / 2, fy = touching ? fingerY : viewH / 2;
            float px = fx + offX(), py = fy + offY();
            Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
            line.setStyle(Paint.Style.STROKE);
            line.setStrokeWidth(2);
            line.setColor(0xFFFFFFFF);
            canvas.drawCircle(px, py, pathSize / 2f, line);
            canvas.drawLine(fx, fy, px, py, line);
        }
    }

    /** The brush type or effect style `code` at strength `amount`, on a copy of the pixels. */
    static int[] apply(int code, int amount, int[] src, int w, int h) {
        int u = Math.max(1, Math.max(w, h) / 400);
        int[] out = src.clone();
        switch (code) {
            case 32:
            case 42:
                blur(out, w, h, 2 * u * amount, true, 1);
                break;
            case 33:
                blur(out, w, h, 2 * u * amount, true, 3);
                break;
            case 36:
                blur(out, w, h, 4 * u * amount, false, 1);
                break;
            case 34:
            case 43:
                mosaic(out, w, h, 4 * u * amount);
                break;
            case 37:
                blur(out, w, h, 2 * u, true, 1);
                for (int i = 0; i < out.length; i++) {
                    out[i] = mix(src[i], out[i], -0.4f * amount);
                }
                break;
            case 44:
            case 46:
            case 47:
                float t = amount / 5f, cx = w / 2f, cy = h / 2f, far = cx * cx + cy * cy;
                for (int i = 0; i < out.length; i++) {
                    int c = src[i], r = c >> 16 & 255, g = c >> 8 & 255, b = c & 255, target = 0;
                    float part = t;
                    if (code == 44) {
                        int gray = (r * 77 + g * 150 + b * 29) >> 8;
                        target = gray << 16 | gray << 8 | gray;
                    } else if (code == 46) {
                        target = clamp(.393f * r + .769f * g + .189f * b) << 16
                                | clamp(.349f * r + .686f * g + .168f * b) << 8 | clamp(.272f * r + .534f * g + .131f * b);
                    } else {
                        float dx = i % w - cx, dy = i / w - cy;
                        part = t * (dx * dx + dy * dy) / far;
                    }
                    out[i] = mix(c, target, part);
                }
                break;
        }
        return out;
    }

    private static int clamp(float v) {
        return Math.max(0, Math.min(255, Math.round(v)));
    }

    /** a moved towards b by t per channel (t < 0 moves away), opaque. */
    private static int mix(int a, int b, float t) {
        int out = 0xFF000000;
        for (int shift = 0; shift <= 16; shift += 8) {
            int x = a >> shift & 255;
            out |= clamp(x + ((b >> shift & 255) - x) * t) << shift;
        }
        return out;
    }

    /** Box blur of radius r: across and down, or across only; repeated `passes` times. */
    private static void blur(int[] px, int w, int h, int r, boolean both, int passes) {
        if (r < 1) {
            return;
        }
        int[] tmp = new int[px.length];
        for (int p = 0; p < passes; p++) {
            line(px, tmp, h, w, 1, w, r);
            if (both) {
                line(tmp, px, w, h, w, 1, r);
            } else {
                System.arraycopy(tmp, 0, px, 0, px.length);
            }
        }
    }

    /** A running mean along `lines` lines of `len` pixels, `step` apart, lines `stride` apart. */
    private static void line(int[] in, int[] out, int lines, int len, int step, int stride, int r) {
        int n = 2 * r + 1;
        for (int l = 0; l < lines; l++) {
            int o = l * stride, sr = 0, sg = 0, sb = 0;
            for (int i = -r; i <= r; i++) {
                int c = in[o + Math.max(0, Math.min(len - 1, i)) * step];
                sr += c >> 16 & 255;
                sg += c >> 8 & 255;
                sb += c & 255;
            }
            for (int i = 0; i < len; i++) {
                out[o + i * step] = 0xFF000000 | sr / n << 16 | sg / n << 8 | sb / n;
                int add = in[o + Math.min(len - 1, i + r + 1) * step], drop = in[o + Math.max(0, i - r) * step];
                sr += (add >> 16 & 255) - (drop >> 16 & 255);
                sg += (add >> 8 & 255) - (drop >> 8 & 255);
                sb += (add & 255) - (drop & 255);
            }
        }
    }

    /** Each cell of c by c pixels takes its mean colour. */
    private static void mosaic(int[] px, int w, int h, int c) {
        for (int y0 = 0; c > 1 && y0 < h; y0 += c) {
            for (int x0 = 0; x0 < w; x0 += c) {
                int y1 = Math.min(h, y0 + c), x1 = Math.min(w, x0 + c), n = (y1 - y0) * (x1 - x0), r = 0, g = 0, b = 0;
                for (int y = y0; y < y1; y++) {
                    for (int x = x0; x < x1; x++) {
                        int v = px[y * w + x];
                        r += v >> 16 & 255;
                        g += v >> 8 & 255;
                        b += v & 255;
                    }
                }
                int mean = 0xFF000000 | r / n << 16 | g / n << 8 | b / n;
                for (int y = y0; y < y1; y++) {
                    for (int x = x0; x < x1; x++) {
                        px[y * w + x] = mean;
                    }
                }
            }
        }
    }
}
