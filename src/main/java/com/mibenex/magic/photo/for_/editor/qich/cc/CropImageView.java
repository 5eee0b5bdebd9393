package com.mibenex.magic.photo.for_.editor.qich.cc;

// SKELETON (to be replaced by the real crop view): the members ACrop calls, so the app compiles.

import android.content.Context;
import android.net.Uri;
import android.view.View;

public class CropImageView extends View {
    public CropImageView(Context context, Uri uri) { super(context); }
    public void setCropAspect(int aspect) { throw new UnsupportedOperationException(); }
    public int saveCroppedImage() { throw new UnsupportedOperationException(); }
    public void release() { throw new UnsupportedOperationException(); }
}
