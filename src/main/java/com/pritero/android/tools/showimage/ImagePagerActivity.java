/*
 * Full-screen pager over a list of ShowImageObject passed in the intent, with one
 * ImageDetailFragment page per image and a header that shows the position and the current item's
 * title and description. onCreate calls three setup steps in a required order. setHeader binds the
 * header views and initialises the ImageLoader singleton. setBaseData reads the start index and
 * the list and builds the URL array. setBaseView builds the adapter and keeps the texts in step
 * with page changes, using the values the first two steps set. The current page survives
 * recreation through the saved state bundle.
 */
package com.pritero.android.tools.showimage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.pritero.android.R;
import com.pritero.android.data.object.ShowImageObject;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.util.Common;

import java.util.List;

public class ImagePagerActivity extends FragmentActivity {

	/**
	 * urls[i] pairs with mList.get(i) only while each sImg is one non-empty URL without commas,
	 * because the array comes from joining on commas and splitting again.
	 */
	private String[] urls;
	private List<ShowImageObject> mList;
    private HackyViewPager mPager;
    
    private TextView mHeadTitle;
    private TextView mProductTitle;
    private TextView mProductDescript;
    
    private ImagePagerAdapter mAdapter;
    private int pagerPosition;
    private static final String STATE_POSITION = "STATE_POSITION";
    
    /**
     * Accumulates the comma-joined URL list; it starts empty so the first image gets no leading
     * comma.
     */
    String str = "";
    /**
     * Static so ImageDetailFragment can reach the loader this activity initialises.
     */
    static ImageLoader imageLoader;
	private ImageLoaderConfiguration.Builder builder;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_image_detail_pager);
        
        setHeader();
        setBaseData();
		setBaseView(savedInstanceState);
    }
    
    private void setBaseView(Bundle savedInstanceState) {

        mPager = (HackyViewPager) findViewById(R.id.pager);
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
        mPager.setAdapter(mAdapter);
        
        mProductTitle = (TextView)findViewById(R.id.common_image_title);
        mProductDescript = (TextView)findViewById(R.id.common_image_descript);
        
        // The position is 1-based: the first of 5 images formats the indicator with 1 and 5.
        final CharSequence text = getString(R.string.View_Pager_Indicator, 1, mPager.getAdapter().getCount());
        mHeadTitle.setText(text);
        // Reads mList.get(0), so the intent list must be present and non-empty.
        mProductTitle.setText(Common.objectToString(mList.get(0).sTitle));
        mProductDescript.setText(Common.objectToString(mList.get(0).sDescript));
        
        // Update current position text when swiping on ViewPager
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                final CharSequence text = getString(R.string.View_Pager_Indicator, position + 1, mPager.getAdapter().getCount());
                mHeadTitle.setText(text);
                mProductTitle.setText(Common.objectToString(mList.get(position).sTitle));
                mProductDescript.setText(Common.objectToString(mList.get(position).sDescript));
            }

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
        });

        // Set current item
        if (savedInstanceState != null) {
            // A restored position overrides the start index from the intent.
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }

        mPager.setCurrentItem(pagerPosition);
        
        // The texts are set directly because when pagerPosition is 0 the page does not change and
        // onPageSelected does not run.
        mProductTitle.setText(Common.objectToString(mList.get(pagerPosition).sTitle));
        mProductDescript.setText(Common.objectToString(mList.get(pagerPosition).sDescript));
	}
    
    /**
     * 头部分控件
     */
    private void setHeader() {
    	Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
    	mBackBtn.setOnClickListener(onClick);
        mHeadTitle = (TextView) this.findViewById(R.id.common_top_title);
        mHeadTitle.setText(R.string.Market_Order_Business_List_Top_Title);
        
        // Must run before any page's onActivityCreated uses imageLoader; LIFO order loads the most
        // recently requested image first.
        imageLoader = ImageLoader.getInstance();
    	builder = new ImageLoaderConfiguration.Builder(this)
        .threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
      	.discCacheFileNameGenerator(new Md5FileNameGenerator())
      	.tasksProcessingOrder(QueueProcessingType.LIFO);
    	imageLoader.init(builder.build());
	}
    
    private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_top_back_btn:
				finish();
				break;

			default:
				break;
			}
		}
	};
	
    /**
	 *    初始化变量
	 */
	private void setBaseData() {
		// The "curror" extra is the starting page index, defaulting to 0.
		pagerPosition = getIntent().getIntExtra("curror", 0);
		mList = (List<ShowImageObject>)getIntent().getSerializableExtra("data");
		
		if(mList != null && !mList.isEmpty()) {
			for(int i = 0; i < mList.size(); i ++) {
				if(CommonUtil.strIsNull(str))
					str = mList.get(i).sImg;
				else
					str += ","+mList.get(i).sImg;
			}
			// Left null when the list is missing or empty, which the adapter treats as zero pages.
			urls = str.split(",");
		}
	}
    
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public String[] fileList;

        public ImagePagerAdapter(FragmentManager fm, String[] fileList) {
            super(fm);
            this.fileList = fileList;
        }

        @Override
        public int getCount() {
            // A null array gives zero pages.
            return fileList == null ? 0 : fileList.length;
        }

        @Override
        public Fragment getItem(int position) {
            String url = fileList[position];
            // Each page gets a new fragment for its URL; FragmentStatePagerAdapter destroys
            // off-screen pages and calls this again when they return.
            return ImageDetailFragment.newInstance(url);
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        	super.destroyItem(container, position, object);
        }
        @Override
        public void finishUpdate(ViewGroup container) {
        	super.finishUpdate(container);
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
        	return super.instantiateItem(container, position);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current page, which setBaseView reads back on recreation.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }
    
    @Override
    protected void onDestroy() {
    	// Clears the list and both loader caches, including the disk cache, so the images are
    	// downloaded again the next time the pager opens.
    	mList.clear();
    	urls = null;
    	builder = null;
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiscCache();
    	super.onDestroy();
    	System.gc();
    }
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
}
