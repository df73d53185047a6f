/*
 * Shows a swipeable gallery of the products passed in the launching intent, keeps a title,
 * description and "n/total" counter in step with the selected item, and lets two fingers resize
 * the selected image. onCreate sizes the screen fields first, then setBaseInfo fills the adapter
 * and wires up the gallery. The selection listener and onTouch share the zoom state fields, and
 * each new selection resets that state so zooming starts over at scale 1.
 */
package com.pritero.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.FloatMath;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.adapter.ProductContentAdapter;
import com.pritero.android.data.object.ProductObject;
import com.pritero.android.ui.component.CustomGallery;
import com.pritero.android.ui.util.ApplicationUtil;

import java.util.List;

public class ProductContentActivity extends Activity implements View.OnTouchListener{
	//应用与资源处理对象
	private ManageData mManageData = null;
	private ApplicationUtil mApplicationUtil = null;
	//返回、标题、描述、图片、当前显示位置、商品总数
	private Button mProductBack;
	private TextView mProductTitle,mProductDescript;
	private TextView mProductCurror;
	//图片展示
	private CustomGallery mGallery;
	//图库
	private List<ProductObject> data;
	private ProductContentAdapter mProductContentAdapter;
	private Context mContext;
	//显示屏宽度、图片宽度、商品总数、屏幕尺寸
	private int mWidthPixels = 480,mHeightPixels = 854,mImgWidth = 450,mProductCount;
	public static int screenWidth,screenHeight;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initVar runs before super.onCreate because the next line needs the mApplicationUtil it
		// sets.
		initVar(this);
		//添加Activity到堆栈
		mApplicationUtil.addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_content);
		//获得显示屏
        Display mDisplay = getWindowManager().getDefaultDisplay();
        //设置显示
        if(mDisplay.getWidth() > 480){
        	mWidthPixels = mDisplay.getWidth();
        	mImgWidth = mDisplay.getWidth() - 30;
        }
        // Heights of 800 or less keep the 854 default.
        if(mDisplay.getHeight() > 800)
        	mHeightPixels = mDisplay.getHeight();
        //开始加载
        setBaseInfo();
	}
	
	/**
     * 全局变量初始化
     */
    private void initVar(Context context){
    	//应用上下文
    	mContext = context;
    	//应用资源管理变量
    	mApplicationUtil = (ApplicationUtil)getApplication();
		mManageData = ApplicationUtil.getManageData();
    }

	/**
	 * 加载基本信息
	 */
	private void setBaseInfo(){
        // The intent must carry the product list under "data" and the start index under "curror";
        // a missing list fails at data.size().
        data = (List<ProductObject>) getIntent().getSerializableExtra("data");
        mProductCount = data.size();
        // The adapter gets mImgWidth, so onCreate must finish sizing before setBaseInfo runs.
        mProductContentAdapter = new ProductContentAdapter(mContext, mImgWidth);
        mProductContentAdapter.mProductObjects.addAll(data);
		//返回
		mProductBack = (Button)findViewById(R.id.product_back);
		mProductBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//标题
		mProductTitle = (TextView)findViewById(R.id.product_title);
		//描述
		mProductDescript = (TextView)findViewById(R.id.product_descript);
		//当前位置
		mProductCurror = (TextView)findViewById(R.id.product_curror);
		//图片
		mGallery = (CustomGallery)findViewById(R.id.product_image);
		mGallery.setVerticalFadingEdgeEnabled(false);
		mGallery.setHorizontalFadingEdgeEnabled(false);
		mGallery.setAdapter(mProductContentAdapter);
		mGallery.setOnTouchListener(this);
		mGallery.setOnItemSelectedListener(new GalleryChangeListener());
		//读取传递的位置
		int sCurror = Integer.valueOf(getIntent().getSerializableExtra("curror").toString());
		mGallery.setSelection(sCurror);
		//获得显示屏尺寸
		screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
	}
	
	/**
	 * 图库当前显示位置改变时触发
	 */
	private class GalleryChangeListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// Zoom state is cleared for each newly selected item so the next pinch starts from
			// scale 1.
			currentScale = 1;
			isScale = false;
			beforeLenght = 0;
			afterLenght = 0;
			ProductObject mProductObject = mProductContentAdapter.mProductObjects.get(position);
			mProductTitle.setText(mProductObject.sTitle);
			mProductDescript.setText(mProductObject.sDescript);
			// The counter is 1-based: position 0 of 5 shows "1/5".
			mProductCurror.setText(new StringBuilder().append(position + 1).append("/").append(mProductCount).toString());
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	}

	// 两个手指的开始距离
	float beforeLenght = 0.0f;
	// 两个手指的结束距离
	float afterLenght = 0.0f;
	// 是否是缩放动作
	boolean isScale = false;
	// 当前缩放比例
	float currentScale = 1;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// 双指缩放开始
		case MotionEvent.ACTION_POINTER_DOWN:
			beforeLenght = spacing(event);
			// Spacings of 5 pixels or less are ignored, so near-touching fingers do not start a
			// zoom.
			if (beforeLenght > 5f) {
				isScale = true;
			}
			break;
		// 双指缩放结束
		case MotionEvent.ACTION_POINTER_UP:
			isScale = false;
			break;
		// 双指滑动
		case MotionEvent.ACTION_MOVE:
			// 只有双指缩放才处理
			if(!isScale)
				break;
			afterLenght = spacing(event);
			if(afterLenght < 5f)
				break;
			// 缩放比例
			float gapLenght = afterLenght - beforeLenght;
			if (gapLenght == 0)
				break;
			if (Math.abs(gapLenght) > 5f) {
				// The rate is the change in finger spacing relative to screen height: with
				// mHeightPixels 854, spreading the fingers by 85.4 pixels adds 0.1, taking
				// currentScale from 1 to 1.1.
				float scaleRate = gapLenght / mHeightPixels;
				Animation myAnimation_Scale = new ScaleAnimation(
						currentScale, currentScale + scaleRate, currentScale,
						currentScale + scaleRate,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				myAnimation_Scale.setDuration(100);
				myAnimation_Scale.setFillAfter(true);
				myAnimation_Scale.setFillEnabled(true);
				currentScale = currentScale + scaleRate;

				// 如果缩小后宽度比默认宽度还小，则不允许继续缩小
				if (mWidthPixels * currentScale > mImgWidth) {
					mGallery.getSelectedView().setLayoutParams(
							new Gallery.LayoutParams(
									(int) (mWidthPixels * currentScale),
									(int) (mHeightPixels * currentScale)));
					// 保存这次距离，用以比较下次的缩放大小
					beforeLenght = afterLenght;
				} else {
					currentScale = currentScale - scaleRate;
					mGallery.getSelectedView().setLayoutParams(new Gallery.LayoutParams(mImgWidth - 10, Gallery.LayoutParams.MATCH_PARENT));
				}
			}
			// 已处理缩放，消费该事件
			return true;
		}
		// Returning false for other actions leaves single-finger swipes to the gallery.
		return false;
	}

	/**
	 * 该函数用于判断两根手指边的距离
	 */
	private float spacing(MotionEvent event) {
		// Reads pointers 0 and 1, so it is only called once a second finger is down; fingers at
		// (0,0) and (30,40) give 50.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

}
