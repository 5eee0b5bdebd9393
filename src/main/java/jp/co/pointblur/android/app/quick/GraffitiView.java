package jp.co.pointblur.android.app.quick;

// SKELETON (to be replaced by the real canvas): every member AEdit calls, so the app compiles.

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

public class GraffitiView extends View {
    public GraffitiView(Context context, Uri uri) { super(context); }
    public void a(Uri uri) { throw new UnsupportedOperationException(); }
    public float getViewW() { throw new UnsupportedOperationException(); }
    public float getViewH() { throw new UnsupportedOperationException(); }
    public void setBlurSize(int size) { throw new UnsupportedOperationException(); }
    public void setPointEdtTypeNo(int type) { throw new UnsupportedOperationException(); }
    public void a(boolean on, int mode) { throw new UnsupportedOperationException(); }
    public void setFlagStraightLine(boolean straight) { throw new UnsupportedOperationException(); }
    public void setPathSize(int size) { throw new UnsupportedOperationException(); }
    public void setTouchMove(boolean move) { throw new UnsupportedOperationException(); }
    public void setMoveZoom(float zoom) { throw new UnsupportedOperationException(); }
    public void f() { throw new UnsupportedOperationException(); }
    public void g() { throw new UnsupportedOperationException(); }
    public void setFlagGuide(boolean guide) { throw new UnsupportedOperationException(); }
    public void setOffsetType(int type) { throw new UnsupportedOperationException(); }
    public void setOffset(int offset) { throw new UnsupportedOperationException(); }
    public void setOffsetMenuTime(boolean on) { throw new UnsupportedOperationException(); }
    public void setAdjustMenu(boolean on) { throw new UnsupportedOperationException(); }
    public void setBrightPaint(int value) { throw new UnsupportedOperationException(); }
    public void setContrast(int value) { throw new UnsupportedOperationException(); }
    public void setSaturation(int value) { throw new UnsupportedOperationException(); }
    public void setWarmth(int value) { throw new UnsupportedOperationException(); }
    public void setHue(int value) { throw new UnsupportedOperationException(); }
    public void setFlag_seeOriginal(boolean on) { throw new UnsupportedOperationException(); }
    public void h() { throw new UnsupportedOperationException(); }
    public int getListSize() { throw new UnsupportedOperationException(); }
    public int getbackSize() { throw new UnsupportedOperationException(); }
    public int j() { throw new UnsupportedOperationException(); }
    public int k() { throw new UnsupportedOperationException(); }
    public void a() { throw new UnsupportedOperationException(); }
    public void a(int screenMode, int textMode) { throw new UnsupportedOperationException(); }
    public void b() { throw new UnsupportedOperationException(); }
    public void b(int textMode, int screenMode) { throw new UnsupportedOperationException(); }
    public void c() { throw new UnsupportedOperationException(); }
    public void setSaveTime(boolean on) { throw new UnsupportedOperationException(); }
    public boolean d() { throw new UnsupportedOperationException(); }
    public void l() { throw new UnsupportedOperationException(); }
    public Bitmap getSaveImg() { throw new UnsupportedOperationException(); }
    public void i() { throw new UnsupportedOperationException(); }
}
