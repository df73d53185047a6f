/*
 * Shows one image from a URL in a zoomable view and closes the hosting activity when the photo is
 * tapped. newInstance stores the URL in the arguments. onCreate reads it back and builds the
 * shared display options once, and onCreateView wires the PhotoViewAttacher. onActivityCreated
 * then starts the load through the loader that ImagePagerActivity initialised, toggling the
 * spinner and showing one reused toast on failure. onDestroyView releases the attacher and
 * onDestroy cancels the pending load.
 */
package com.pritero.android.tools.showimage;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.pritero.android.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDetailFragment extends Fragment {
    private String mImageUrl;
    private ImageView mImageView;
    private ProgressBar progressBar;
    /**
     * Static, so failures across fragments update the text of one toast instead of stacking new
     * ones.
     */
    private static  Toast toast = null;

    private PhotoViewAttacher mAttacher;
	/**
	 * Shared by every instance and built by the first onCreate: a placeholder for an empty or
	 * failed URL, disk cache only, RGB_565 bitmaps.
	 */
	static DisplayImageOptions options;
	/**
	 * Holds the most recently created instance; each newInstance call overwrites it.
	 */
	static ImageDetailFragment fragment ;
    public static ImageDetailFragment newInstance(String imageUrl) {
        fragment = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putString("url", imageUrl);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Empty constructor as per the Fragment documentation
     */
    public ImageDetailFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments leave the URL null, which the options show as the placeholder.
        mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
        if(options == null)
    		options = new DisplayImageOptions.Builder()
    				.showImageForEmptyUri(R.drawable.mr_pic)
    				.showImageOnFail(R.drawable.mr_pic).cacheInMemory(false)
    				.cacheOnDisc(true)
    				.bitmapConfig(Bitmap.Config.RGB_565).build();
        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
        final View v = inflater.inflate(R.layout.common_image_detail_fragment, container, false);
        mImageView = (ImageView) v.findViewById(R.id.image);

        mAttacher = new PhotoViewAttacher(mImageView);

		// A tap on the photo closes the whole pager activity.
		mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				getActivity().finish();
			}
		});
        progressBar = (ProgressBar) v.findViewById(R.id.loading);

        return v;
    }

    @SuppressWarnings("deprecation")
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		// Uses the ImageLoader singleton that ImagePagerActivity.setHeader initialised, so the
		// fragment depends on running inside that activity.
		ImagePagerActivity.imageLoader.getInstance().displayImage(mImageUrl, mImageView,options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				String message = null;
				switch (failReason.getType()) {
					case IO_ERROR:
						message = "下载错误";
						break;
					case DECODING_ERROR:
						message = "图片无法显示";
						break;
					case NETWORK_DENIED:
						message = "网络有问题，无法下载";
						break;
					case OUT_OF_MEMORY:
						message = "图片无法显示了";
						break;
					default:
						message = "未知的错误";
						break;
				}
				// The fragment may already be detached when a load fails, so the toast is skipped
				// without an activity.
				if(getActivity()!=null){
					if(toast == null)
						toast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
					else{
						toast.setText(message);
					}
					toast.show();
				}
				
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				progressBar.setVisibility(View.GONE);
				// Lets the attacher recompute its zoom and pan for the newly loaded drawable.
				mAttacher.update();
			}
		});

    }

	@Override
	public void onDestroy() {
		// Stops a pending load from writing into the view after the fragment is gone.
		ImageLoader.getInstance().cancelDisplayTask(mImageView);
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// The attacher is released here and recreated in the next onCreateView.
		mAttacher.cleanup();
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
}
