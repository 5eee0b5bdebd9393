/*
 * Shows device images in a grid, either all of them or one bucket loaded through ImageSource, with
 * thumbnails loaded by an ImageFetcher backed by a "thumbs" cache. Settings travel in the
 * arguments and are mirrored into static fields that the adapter and click handler read. Column
 * count and cell height are only known after the first layout; until then the adapter reports no
 * items. The first grid row holds spacers, so every position is offset by the column count.
 * Tapping a photo opens ImageDetailActivity with the image index, bucket and scroll position.
 */
package com.mibenex.magic.photo.for_.editor.qich.cc;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Toast;

import com.mibenex.magic.photo.for_.editor.qich.cc.data.ImageSource;
import com.mibenex.magic.photo.for_.editor.qich.cc.util.DeviceUtils;
import com.mibenex.magic.photo.for_.editor.qich.cc.util.ImageCache.ImageCacheParams;
import com.mibenex.magic.photo.for_.editor.qich.cc.util.ImageFetcher;
import com.facebook.R;

public class ImageGridFragment extends Fragment implements AdapterView.OnItemClickListener {
	
	/**
	 * Static, so all instances share these values; newInstance and onCreate overwrite them.
	 */
	public static int bucketId = 0;
	public static String bucketName;
	public static boolean singleSource = false;
	public static int initialPosition;
	/**
	 * Updated on every scroll and passed to the detail screen on click.
	 */
	public static int firstVisiblePosition;
	public static int fromActivity = 0;
	
	/**
	 * Pixel sizes read from resources in onCreate, then used to work out the column count.
	 */
	private int spacing;
	private int columnWidth;

    private ImageAdapter adapter;
    private ImageFetcher imageFetcher;
    
    public ImageGridFragment(){}
    
    /**
     * The settings go into the arguments and are written to static fields, so every instance reads
     * the values from the most recent call. onCreate restores them from the arguments.
     */
    public static ImageGridFragment newInstance(int _bucketId, String _bucketName, boolean _singleSource, int _initialPosition, int _fromActivity) {
       
    	final ImageGridFragment f = new ImageGridFragment();

        final Bundle args = new Bundle();
        args.putString("text", _bucketName);
        args.putInt("bucket_id", _bucketId);
        args.putBoolean("single_source", _singleSource);
        args.putInt("initial_position", _initialPosition);
        args.putInt("from_activity", _fromActivity);
        f.setArguments(args);
        
        bucketId = _bucketId;
        bucketName = _bucketName;
        singleSource = _singleSource;
        initialPosition = _initialPosition;
        fromActivity = _fromActivity;

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Without this the fragment's menu items are not shown.
        setHasOptionsMenu(true);
        // A fragment restored in a new process finds the static fields reset.
        bucketId = getArguments().getInt("bucket_id");
        bucketName = getArguments().getString("text");
        singleSource = getArguments().getBoolean("single_source");
        initialPosition = getArguments().getInt("initial_position");
        fromActivity = getArguments().getInt("from_activity");
        
        // Both values are converted to whole pixels.
        columnWidth = getResources().getDimensionPixelSize(R.color.ripple_material_dark);
        spacing = getResources().getDimensionPixelSize(R.color.ripple_material_light);
        
        // load the device images, either all of them or those of one bucket
        if(singleSource){
        	ImageSource.loadAll(getActivity());
        } else {
        	ImageSource.loadBucket(getActivity(), bucketId);
        }
        
        adapter = new ImageAdapter(getActivity());
        
        // The memory share of the cache is set to 0.25 before the cache is attached through the
        // activity's fragment manager.
        ImageCacheParams cacheParams = new ImageCacheParams(getActivity(), "thumbs");
        cacheParams.setMemCacheSizePercent(0.25f);
        
        // The fetcher starts at the column width; setItemHeight updates its size once the layout
        // is known.
        imageFetcher = new ImageFetcher(getActivity(), columnWidth);
        // Only the bucket view shows a loading image.
        if (!singleSource){
        	imageFetcher.setLoadingImage(R.drawable.thumb_loading);	
        }
        imageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);

    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.layout.abc_action_bar_title_item, menu);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	View v = inflater.inflate(R.layout.f_image_grid, container, false);
        final GridView gridView = (GridView) v.findViewById(R.drawable.messenger_bubble_small_blue);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener(){
        	
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            	// Records the first visible item so a click can pass it on.
            	firstVisiblePosition = firstVisibleItem;
            }
            
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Work pauses during a fling only on devices that cannot load while flinging;
                // every other scroll state resumes it.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    if (!DeviceUtils.canLoadWhileFlinging()) {
                        imageFetcher.setPauseWork(true);
                    }
                } else {
                	imageFetcher.setPauseWork(false);
                }
            }

        });
        
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
        	
			@TargetApi(16)
			@Override
			public void onGlobalLayout() {

		        if(adapter.getColumnCount() == 0){
		        	
		        	// For example, a width of 1080, column width 200 and spacing 10 give 5
		        	// columns, so itemHeight is 1080/5-10 = 206.
		        	final int columnCount = (int)Math.floor(gridView.getWidth() / (columnWidth + spacing));
		        	if (columnCount > 0) {
		        		final int _itemHeight = gridView.getWidth() / columnCount - spacing;
			            adapter.setColumnCount(columnCount);
			            adapter.setItemHeight(_itemHeight);
			            if (DeviceUtils.hasJellyBean()) {
			            	// The listener removes itself only once columns are known; a zero
			            	// count leaves it active for the next layout.
			            	gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			            } else {
			            	gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			            }
		        	}
	            	// Runs on each layout pass where the count was still zero at its start.
	            	gridView.setSelection(initialPosition);
		        }

			}
        	 
        });

        return v;
    }

    @Override
    public void onDestroy() {
    	
    	// Closes the cache that onCreate opened.
    	imageFetcher.closeCache();
        super.onDestroy();
        
    }

    @TargetApi(16)
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    	
        // The spacer row opens nothing.
        if (position < adapter.getColumnCount()) {
            return;
        }
        final Intent i = new Intent(getActivity(), ImageDetailActivity.class);
        // The id is the image index with the spacer row subtracted.
        i.putExtra("extra_image", (int) id);
        i.putExtra("bucket_id", bucketId);
        i.putExtra("bucket_name", bucketName);
        i.putExtra("position_image", firstVisiblePosition);
        i.putExtra("from_activity", fromActivity);
        // From API 16 the detail screen scales up from the tapped cell.
        if (DeviceUtils.hasJellyBean()) {
            ActivityOptions options = ActivityOptions.makeScaleUpAnimation(v,0, 0, v.getWidth(), v.getHeight());
            getActivity().startActivity(i, options.toBundle());
        } else {
            startActivity(i);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
        switch (item.getItemId()) {
            case R.drawable.abc_popup_background_mtrl_mult:
                // Clears the thumbnail cache, then shows a short toast.
                imageFetcher.clearCache();
			    Toast.makeText(getActivity(), com.aiming.mdt.R.style.Base_TextAppearance_AppCompat_Widget_Button_Colored, Toast.LENGTH_SHORT).show();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
    	
        // Releases any pause, tells pending tasks to exit early and flushes the cache; onResume
        // clears the early-exit flag.
        imageFetcher.setPauseWork(false);
        imageFetcher.setExitTasksEarly(true);
        imageFetcher.flushCache();
        
        super.onPause();
        
    }

    @Override
    public void onResume() {
    	
        super.onResume();
        
        imageFetcher.setExitTasksEarly(false);
        // Refreshes the grid so cells rebind and reload their thumbnails.
        adapter.notifyDataSetChanged();
        
    }
    
    /**
     * Shows ImageSource.images after one row of columnCount spacer cells; every position-to-image
     * mapping subtracts columnCount.
     */
    private class ImageAdapter extends BaseAdapter {
    	
        private final Context context;
        private int itemHeight = 0;
        private int columnCount = 0;
        /**
         * Used as the spacer row's height in the bucket view.
         */
        private int placeholderHeight = 0;
        private AbsListView.LayoutParams itemLayoutParams;
        
        public ImageAdapter(Context context) {
        	
            this.context = context;
            this.itemLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
       
            final float scale = context.getResources().getDimension(R.color.dim_foreground_material_light);
            this.placeholderHeight = (int) scale;
        }

        public int getColumnCount(){
        	return this.columnCount;
        }
        
        public void setItemHeight(int height) {
        	
        	// A matching height returns early, with no new params and no refresh.
        	if (height == this.itemHeight) {
                return;
            }
            this.itemHeight = height;
            // A new params object lets getView spot recycled cells whose height is stale.
            this.itemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, this.itemHeight);
            ImageGridFragment.this.imageFetcher.setImageSize(height);
            notifyDataSetChanged();
            
        }
        
        public void setColumnCount(int _columnCount){
        	
        	this.columnCount = _columnCount;
        }
        
        @Override
        public int getCount() {
        	
            // With 20 images and 4 columns this gives 24; it stays 0 until a column count is set.
            return getColumnCount() == 0 ? 0 : ImageSource.images.size() + this.columnCount;
        }

        @Override
        public Object getItem(int position) {
            // Position 4 with 4 columns maps to image 0; spacers map to null.
            return position < this.columnCount ? null : ImageSource.images.get(position - this.columnCount).getSource();
        }

        @Override
        public long getItemId(int position) {
            return position < this.columnCount ? 0 : position - this.columnCount;
        }

        @Override
        public int getViewTypeCount() {
            // Separate types for spacers and images keep a recycled view in its own kind, which
            // the cast in getView relies on.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return (position < this.columnCount) ? 1 : 0;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {

            // the first row holds empty spacer views
            if (position < this.columnCount) {
                if (convertView == null) {
                    convertView = new View(this.context);
                }
                // In the single-source view spacers keep whatever params they had.
                if (!ImageGridFragment.singleSource) {
                    convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.placeholderHeight));
                }
                return convertView;
            }

            ImageView imageView;
            if (convertView == null) {
                imageView = new RecyclingImageView(this.context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                imageView.setLayoutParams(this.itemLayoutParams);
            } else {
                imageView = (ImageView) convertView;
            }
            // A recycled view may still carry an earlier item height.
            if (imageView.getLayoutParams().height != this.itemHeight) {
                imageView.setLayoutParams(this.itemLayoutParams);
            }
            
            // The fetcher is given the image's source and the target view.
            ImageGridFragment.this.imageFetcher.loadImage(ImageSource.images.get(position - this.columnCount).getSource(), imageView);

            return imageView;
        }


    }

}
