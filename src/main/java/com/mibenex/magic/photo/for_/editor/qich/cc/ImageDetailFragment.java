/*
 * Shows one full-size image with a progress bar until it loads. newInstance stores the image path
 * in the arguments and onCreate reads it back. onCreateView finds the views, and
 * onActivityCreated, which runs after both, loads the image with the host ImageDetailActivity's
 * ImageFetcher, passing this fragment as the listener.
 */
package com.mibenex.magic.photo.for_.editor.qich.cc;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.aiming.mdt.R;
import com.mibenex.magic.photo.for_.editor.qich.cc.util.DeviceUtils;
import com.mibenex.magic.photo.for_.editor.qich.cc.util.ImageFetcher;
import com.mibenex.magic.photo.for_.editor.qich.cc.util.ImageWorker;

public class ImageDetailFragment extends Fragment implements ImageWorker.ImageWorkerListener {
    private String imageData;
    private ImageView imageView;
    private ProgressBar progressBar;
    private ImageFetcher imageFetcher;

    /**
     * Hides the progress bar whether or not the load succeeded.
     */
    @Override
    public void onLoadFinished(boolean succeeded) {
        progressBar.setVisibility(View.GONE);
    }

    public static ImageDetailFragment newInstance(String imagePath) {
        final ImageDetailFragment f = new ImageDetailFragment();
        final Bundle args = new Bundle();
        // The same key that onCreate reads; a fragment recreated by the system gets its arguments
        // back this way.
        args.putString("extra_image_data", imagePath);
        f.setArguments(args);
        return f;
    }

    public ImageDetailFragment() {
    }

    // Load image here
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only an ImageDetailActivity host supplies the fetcher; under any other host nothing
        // loads and the progress bar stays visible.
        if (ImageDetailActivity.class.isInstance(getActivity())) {
            imageFetcher = ((ImageDetailActivity) getActivity()).getImageFetcher();
            imageFetcher.loadImage(imageData, imageView, this);
        }

        // Clicks on the image go to the host, and only on Honeycomb and later.
        if (View.OnClickListener.class.isInstance(getActivity()) && DeviceUtils.hasHoneycomb()) {
            imageView.setOnClickListener((View.OnClickListener) getActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments leave imageData null.
        imageData = getArguments() != null ? getArguments().getString("extra_image_data") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.f_image_detail, container, false);
        imageView = (ImageView) v.findViewById(R.id.src_atop);
        progressBar = (ProgressBar) v.findViewById(R.id.detail_progress);
        return v;
    }

    @Override
    public void onDestroy() {
        // imageView is null when onCreateView never ran.
        if (imageView != null) {
            // Cancel any pending image work
            ImageWorker.cancelWork(imageView);
            imageView.setImageDrawable(null);
        }
        super.onDestroy();
    }

}
