/*
 * Shows the album list as a grid of square thumbnails with captions, whose first row is left
 * blank. onCreate loads ImageSource.images and builds the adapter and an ImageFetcher.
 * onCreateView wires up the GridView, and a one-shot layout listener works out the column count
 * and width; setting them gives the adapter its header count, and only then does it report any
 * items. Clicks on image cells are passed to the hosting activity through OnImageSelectedListener,
 * and the lifecycle methods pause, resume, flush and close the fetcher's cache in step with the
 * fragment.
 */
package com.mibenex.magic.photo.for_.editor.qich.cc;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibenex.magic.photo.for_.editor.qich.cc.data.ImageSource;
import com.mibenex.magic.photo.for_.editor.qich.cc.util.DeviceUtils;
import com.mibenex.magic.photo.for_.editor.qich.cc.util.ImageCache;
import com.mibenex.magic.photo.for_.editor.qich.cc.util.ImageFetcher;
import com.facebook.R;

public class GridFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Target thumbnail width and gap in pixels, read in onCreate; their sum is the least space one
     * column needs.
     */
    private int thumbSize;
    private int spacing;
    private ImageAdapter imageAdapter;
    private ImageFetcher imageLoader;

    public GridFragment() {
    }

    public interface OnImageSelectedListener {
        void onImageSelected(int position, String categoryName);
    }

    /**
     * Callback into the host activity; it stays null if the host does not implement the interface,
     * and clicks are then ignored.
     */
    public OnImageSelectedListener listener;

    private void attachListener(Context activity) {
        // The instanceof test guards the cast, so a host without the interface leaves listener as
        // it was instead of throwing.
        if (activity instanceof OnImageSelectedListener) {
            try {
                listener = (OnImageSelectedListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement OnArticleSelectedListener");
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only API 22 and below set the listener here; the Context overload below sets it on every
        // version.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            attachListener(activity);
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof OnImageSelectedListener) {
            try {
                listener = (OnImageSelectedListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement OnArticleSelectedListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);

        // Calculate the thumbnail size
        thumbSize = getResources().getDimensionPixelSize(R.color.ripple_material_dark);
        // thumbSize is also the fetcher's first target size below, and both values feed the column
        // count in onCreateView.
        spacing = getResources().getDimensionPixelSize(R.color.ripple_material_light);

        // Load the image list
        ImageSource.loadImages(getActivity());

        // The adapter keeps no copy of the list; it reads ImageSource.images on every getCount,
        // getItem and getView call.
        imageAdapter = new ImageAdapter(getActivity());

        final ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), "thumbs");
        // Set memory cache to 25% of app memory
        cacheParams.setMemCacheSizePercent(0.25f);

        // The ImageFetcher takes care of loading images into our ImageView
        // children asynchronously
        imageLoader = new ImageFetcher(getActivity(), thumbSize);
        imageLoader.setLoadingImage(R.drawable.thumb_loading);
        imageLoader.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.layout.abc_action_bar_title_item, menu);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.f_grid, container, false);
        // This fragment is the click listener; onItemClick turns the clicked cell's id back into
        // an index into ImageSource.images.
        final GridView mGridView = (GridView) v.findViewById(R.drawable.abc_ic_star_half_black_48dp);
        mGridView.setAdapter(imageAdapter);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Pause fetcher to ensure smoother scrolling when flinging
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    // Before Honeycomb pause image loading on scroll to help with performance
                    if (!DeviceUtils.hasHoneycomb()) {
                        imageLoader.setPauseWork(true);
                    }
                } else {
                    // Any state other than a fling, idle or touch scrolling, resumes loading, so a
                    // pause set during a fling before Honeycomb ends once the fling stops.
                    imageLoader.setPauseWork(false);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });

        // This listener is used to get the final width of the GridView and then calculate the
        // number of columns and the width of each column. The width of each column is variable
        // as the GridView has stretchMode=columnWidth. The column width is used to set the height
        // of each view so we get nice square thumbnails.
        mGridView.getViewTreeObserver().
                addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                              @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                                              @Override
                                              public void onGlobalLayout() {
                                                  // Runs on each layout until the column width is set,
                                                  // and a header count marks it done. Until then
                                                  // getCount is 0 and the grid shows nothing.
                                                  if (imageAdapter.getHeaderCount() == 0) {
                                                      // Integer division already floors the result. For
                                                      // example, a 1080 px wide grid with thumbSize 200
                                                      // and spacing 10 gives 1080 / 210 = 5 columns. A
                                                      // width of 0 before the first real layout gives 0
                                                      // columns, so the listener stays and tries again on
                                                      // the next layout.
                                                      final int numColumns = (int) Math.floor(
                                                              mGridView.getWidth() / (thumbSize + spacing));
                                                      if (numColumns > 0) {
                                                          // With the numbers above, 1080 / 5 - 10 = 206 px per
                                                          // column.
                                                          final int columnWidth =
                                                                  (mGridView.getWidth() / numColumns) - spacing;
                                                          // the header fills the first row
                                                          imageAdapter.setHeaderCount(numColumns);

                                                          // The thumbnail is 80 percent of the column,
                                                          // computed in integers: 206 / 10 * 8 = 160 px, so
                                                          // the last digit is dropped before scaling. A column
                                                          // under 10 px yields 0, which setColumnWidth treats
                                                          // as no change.
                                                          imageAdapter.setColumnWidth(columnWidth / 10 * 8);
                                                          // Remove onGlobalLayoutListener
                                                          if (DeviceUtils.hasJellyBean()) {
                                                              mGridView.getViewTreeObserver()
                                                                      .removeOnGlobalLayoutListener(this);
                                                          } else {
                                                              mGridView.getViewTreeObserver()
                                                                      .removeGlobalOnLayoutListener(this);
                                                          }
                                                      }
                                                  }
                                              }
                                          }
                );
        return v;
    }

    /**
     * The first headerCount positions are blank spacer cells, and every later position maps to
     * ImageSource.images at index position - headerCount. Column width and header count start at 0
     * and are set by the layout listener.
     */
    private class ImageAdapter extends BaseAdapter {

        private final Context mContext;
        private int columnWidth = 0;
        private int headerCount = 0;
        /**
         * One LayoutParams instance shared by every thumbnail ImageView. It is replaced, not
         * edited, when the width changes, so getView can spot views left at an old size by their
         * height.
         */
        private LinearLayout.LayoutParams mImageViewLayoutParams;
        private int headerHeight = 0;

        public ImageAdapter(Context context) {
            super();
            mContext = context;
            mImageViewLayoutParams =
                    new LinearLayout.LayoutParams(columnWidth, columnWidth);
            // Height of the empty header row
            headerHeight = (int) context.getResources().
                    getDimension(R.color.dim_foreground_material_light);
        }

        public int getHeaderCount() {
            return headerCount;
        }

        /**
         * Equal widths are skipped so repeated layouts cause no refresh. Otherwise it rebuilds the
         * square params, sets the fetcher to the new size and redraws the grid.
         */
        public void setColumnWidth(int width) {
            if (width != columnWidth) {
                columnWidth = width;
                mImageViewLayoutParams =
                        new LinearLayout.LayoutParams(columnWidth, columnWidth);
                imageLoader.setImageSize(width);
                notifyDataSetChanged();
            }
        }

        public void setHeaderCount(int headerCount) {
            this.headerCount = headerCount;
        }

        @Override
        public int getCount() {
            final int rc;
            final int rowCount;
            // Example: 40 images under a 5-column header give 45 positions; before the header
            // count is set the grid has none.
            if (getHeaderCount() == 0) {
                rc = 0;
            } else {
                rowCount = ImageSource.images.size();
                rc = rowCount + headerCount;
            }
            return rc;
        }

        @Override
        public Object getItem(int position) {
            return position < headerCount ? null : ImageSource.images.get(position - headerCount).getImageData();
        }

        @Override
        public long getItemId(int position) {
            // The id is the index into ImageSource.images, and onItemClick relies on that. Header
            // cells all get id 0, the same id as the first image.
            return position < headerCount ? 0 : position - headerCount;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public int getViewTypeCount() {
            // Type 1 is a header cell and type 0 a thumbnail, so the grid's recycler only hands
            // back a plain header View for a header position and an inflated category view for an
            // image position.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position < headerCount ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            // Header cells are plain Views at full width and headerHeight, and no image is loaded
            // for them.
            if (position < headerCount) {
                if (convertView == null) {
                    convertView = new View(mContext);
                }
                // Set empty view with height of ActionBar
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
                return convertView;
            }

            if (convertView == null) {//if it's not recycled, initialize some attributes
                convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                        inflate(R.layout.i_category, container, false);
            }

            ImageView mImageView = (ImageView) convertView.findViewById(R.id.cat_thumb);
            TextView mTextView = (TextView) convertView.findViewById(R.id.cat_name);

            // Views recycled from before a width change still have the old height, so they get the
            // current shared params; views already at the right height keep theirs.
            if (mImageView.getLayoutParams().height != columnWidth) {
                mImageView.setLayoutParams(mImageViewLayoutParams);
            }

            // Finally load the image asynchronously into the ImageView, this also takes care of
            // setting a placeholder image while the background thread runs
            imageLoader.loadImage(ImageSource.images.get(position - headerCount).getImageData(), mImageView);
            // Header positions returned earlier, so position - headerCount here is at least 0.
            mTextView.setText(ImageSource.images.get(position - headerCount).getCategoryName());
            return convertView;
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (DeviceUtils.hasJellyBean()) {
        }
        // The blank header cell opens nothing.
        if (position < imageAdapter.getHeaderCount()) {
            return;
        }
        // The listener receives the image's own getPosition value and category name, not the grid
        // position.
        if (listener != null) {
            listener.onImageSelected(ImageSource.images.get((int) id).getPosition(),
                    ImageSource.images.get((int) id).getCategoryName());
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // This item clears the fetcher's cache and shows a short toast; any other item goes to the
        // superclass.
        switch (itemId) {
            case R.drawable.abc_popup_background_mtrl_mult:
                imageLoader.clearCache();
                Toast.makeText(getActivity(),
                        com.aiming.mdt.R.style.Base_TextAppearance_AppCompat_Widget_Button_Colored,
                        Toast.LENGTH_SHORT).show();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Undoes setExitTasksEarly(true) from onPause, so loading works again.
        imageLoader.setExitTasksEarly(false);
        // An opened album has replaced the list with its images: list the albums again.
        ImageSource.loadImages(getActivity());
        // Redraws the grid against the reloaded list; getCount reads its size directly.
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // onPause always runs before this and has already flushed the cache.
        imageLoader.closeCache();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Clears any pause left by a fling, tells the fetcher to end its tasks early, and flushes
        // the cache before the fragment stops being visible.
        imageLoader.setPauseWork(false);
        imageLoader.setExitTasksEarly(true);
        imageLoader.flushCache();
        super.onPause();
    }
}
