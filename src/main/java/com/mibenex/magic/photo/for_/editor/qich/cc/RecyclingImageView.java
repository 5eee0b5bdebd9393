package com.mibenex.magic.photo.for_.editor.qich.cc;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mibenex.magic.photo.for_.editor.qich.cc.util.CacheableDrawable;

/**
 * ImageView that tells CacheableDrawable contents when they start and stop being shown.
 */
public class RecyclingImageView extends ImageView {
    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Walks LayerDrawable layers recursively so that a CacheableDrawable nested in a layer also
     * gets the flag. Other drawables are ignored.
     */
    private static void setRecycling(Drawable drawable, boolean recycling) {
        if (drawable instanceof CacheableDrawable) {
            ((CacheableDrawable) drawable).setRecycling(recycling);
        } else if (drawable instanceof LayerDrawable) {
            final LayerDrawable layerDrawable = (LayerDrawable) drawable;
            final int N = layerDrawable.getNumberOfLayers();
            for (int i = 0; i < N; i++) {
                setRecycling(layerDrawable.getDrawable(i), recycling);
            }
        }
        // noop if it's not a CacheableDrawable or a LayerDrawable
    }

    /**
     * Clearing here marks the last drawable as no longer displayed once the view leaves the
     * window.
     */
    @Override
    protected void onDetachedFromWindow() {
        // This has been detached from Window, so clear the drawable
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }

    /**
     * The previous drawable has to be read before super replaces it.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        // Keep hold of previous Drawable
        final Drawable previousDrawable = getDrawable();
        // Call super to set new Drawable
        super.setImageDrawable(drawable);
        // Notify new Drawable that it is being displayed
        setRecycling(drawable, true);
        // Notify old Drawable so it is no longer being displayed
        setRecycling(previousDrawable, false);
    }

}
