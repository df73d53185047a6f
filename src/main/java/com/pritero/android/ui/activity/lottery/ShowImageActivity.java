/*
 * Full-screen browser for a list of images passed in the intent, showing the title, description
 * and position of the selected image. The list is copied into ShowImageAdapter's static
 * mShowImageObjects, which both the gallery adapter and the selection listener read by position.
 * The static width is widened on screens wider than 480 pixels before the adapter is built with
 * it. On destroy, the cached bitmaps for the listed images are released and the shared list and
 * weak map are emptied.
 */
package com.pritero.android.ui.activity.lottery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.adapter.ShowImageAdapter;
import com.pritero.android.data.object.ShowImageObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomGallery;
import com.pritero.android.ui.util.ImgGetUtil;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * 图片浏览页面
 */
public class ShowImageActivity extends BaseActivity {
	
	/**
	 * 默认图片宽高，宽度在获取屏幕尺寸后重新设置
	 */
	public static int mImgWidth = 450;
	public static int mImgHeight = 480;
	
	private Button mProductBack;
	private ShowImageAdapter mShowImageAdapter;
	private TextView mProductTitle ;
	private TextView mProductDescript;
	private TextView mProductCurAndAll;
	private int mProductCount;
	private List<ShowImageObject> mList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_content);
		Display mDisplay = getWindowManager().getDefaultDisplay();
		if(mDisplay.getWidth() > 480){
			// A 720-pixel-wide screen gives 690. Because the field is static, the new width stays
			// for later openings.
			mImgWidth = mDisplay.getWidth() - 30;
		}
		mDisplay.getHeight();
		setBaseInfo();
	}
	
	private void setBaseInfo(){
		Intent intent = getIntent(); 
		mList = (List<ShowImageObject>) intent.getSerializableExtra("data");
		// If the list is absent or empty, no adapter, listeners or labels are set up.
		if(mList != null && !mList.isEmpty()){
			mProductCount = mList.size(); 
			
			mShowImageAdapter = new ShowImageAdapter(this , mImgWidth);
			// addAll copies the references into the shared list, so clearing mList later does not
			// empty it.
			ShowImageAdapter.mShowImageObjects.addAll(mList);
			
			mProductBack = (Button) findViewById(R.id.product_back);
			mProductBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			mProductTitle = (TextView) findViewById(R.id.product_title);
			mProductDescript = (TextView) findViewById(R.id.product_descript);
			mProductCurAndAll = (TextView) findViewById(R.id.product_curror);
			
			CustomGallery mGallery = (CustomGallery) findViewById(R.id.product_image);
			mGallery.setVerticalFadingEdgeEnabled(false);
			mGallery.setHorizontalFadingEdgeEnabled(false);
			mGallery.setAdapter(mShowImageAdapter);
			mGallery.setOnItemSelectedListener(new GalleryChangeListener());
			
			// The "curror" extra is parsed as the index of the image to select first.
			int sCurror = Integer.valueOf(intent.getSerializableExtra("curror").toString());
			
			mGallery.setSelection(sCurror);
			mProductCurAndAll.setText(new StringBuilder(String.valueOf(sCurror)).append("/").append(mProductCount).toString());
		}
	}
	
	/**
	 * Labels are 1-based, so position 0 of 5 shows "1/5".
	 */
	private class GalleryChangeListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			String curror ="";
			ShowImageObject item = ShowImageAdapter.mShowImageObjects.get(position);
			mProductTitle.setText(item.sTitle);
			mProductDescript.setText(item.sDescript);
			curror = new StringBuilder(String.valueOf(position+1)).append("/").append(mProductCount).toString();
			mProductCurAndAll.setText(curror);
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}
	
	/**
	 * 清除图片所占用的内存
	 */
	private void clearBitMapMemery() {
		if (!ShowImageAdapter.mShowImageObjects.isEmpty()) {
			for (int i = 0; i < ShowImageAdapter.mShowImageObjects.size(); i++) {
				ShowImageObject imgobj = ShowImageAdapter.mShowImageObjects
						.get(i);
				// Skips items flagged isSelfHlep and those without an image address. For the rest,
				// the soft reference cached under the image's local path is looked up, its bitmap
				// is released and the reference is cleared.
				if (imgobj != null && !imgobj.isSelfHlep
						&& imgobj.sImg != null) {
					// 获取图片的本地缓存地址
					String localpath = ImgGetUtil.regexReplace(imgobj.sImg);
					// 获取内存中的图片引用
					SoftReference<Bitmap> rf = ManageData.mAsynImageLoader
							.getMemroyItem(localpath);
					if (rf != null) {
						ImgGetUtil.delBitMap(rf.get());
						rf.clear();
					}
				}
			}
			ShowImageAdapter.mShowImageObjects.clear();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Clears only this activity's own list; the shared list is emptied by clearBitMapMemery
		// after its bitmaps are released.
		if (mList != null)
			mList.clear();
		clearBitMapMemery();
		ShowImageAdapter.mWeakHashMap.clear();
		super.onDestroy();
	}
	
	
}
