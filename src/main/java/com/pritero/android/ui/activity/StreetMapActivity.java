/*
 * Shows a street view near coordinates passed as the string extras "tradeareaCoordX" and
 * "tradeareaCoordY", using the Tencent street view SDK. The activity is the SDK's listener:
 * onViewReturn puts the returned view into the container, onLoaded shows it, and the error
 * callbacks swap in a failure image. Callbacks switch to the UI thread before touching views, and
 * the SDK instance is torn down in onDestroy.
 */
package com.pritero.android.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.ui.util.CommonUtil;
import com.tencent.tencentmap.streetviewsdk.StreetViewListener;
import com.tencent.tencentmap.streetviewsdk.StreetViewShow;
import com.tencent.tencentmap.streetviewsdk.map.basemap.GeoPoint;
import com.tencent.tencentmap.streetviewsdk.overlay.ItemizedOverlay;

public class StreetMapActivity extends BaseActivity implements StreetViewListener{
	private Button mBackBtn;
	private View mStreetView ;
	private ViewGroup mContainer ;
	private ImageView mDefaultImg;
	private GeoPoint center;
	private double mTradeCoordX = 0;
	private double mTradeCoordY = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_street_map);
		mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);
		TextView mTitle = (TextView) findViewById(R.id.common_top_title);
		mTitle.setText("街景地图");
		mContainer = (LinearLayout)findViewById(R.id.street_map_layout);
		mDefaultImg = (ImageView)findViewById(R.id.load_default_pic);
		
		// An extra that CommonUtil.strIsNull flags gives 0; any other text is parsed, and text
		// that isn't a number makes parseDouble throw.
		mTradeCoordX = CommonUtil.strIsNull(getIntent().getStringExtra("tradeareaCoordX"))?0:Double.parseDouble(getIntent().getStringExtra("tradeareaCoordX"));
		mTradeCoordY = CommonUtil.strIsNull(getIntent().getStringExtra("tradeareaCoordY"))?0:Double.parseDouble(getIntent().getStringExtra("tradeareaCoordY"));
		
		// The point is built from Y then X in millionths of a degree, after the offsets are
		// subtracted and the absolute value is taken. Example: Y = 40 and X = 116.5 give about
		// 39994000 and 116493530; with both 0 the point is (6000, 6470), not zero.
		center = new GeoPoint((int) (Math.abs(mTradeCoordY-0.006) * 1E6), (int) (Math.abs(mTradeCoordX-0.00647) * 1E6));
		StreetViewShow.getInstance().showStreetView(this, center, 300, this,-170,0);
	}
	
	
	
	@Override
	protected void onDestroy() {
		StreetViewShow.getInstance().destory();
		super.onDestroy();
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


	/** Shows the failure image in place of the street; SDK callbacks may run off the UI thread. */
	private void showFailure() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mDefaultImg.setImageResource(R.drawable.streetview_failure);
				mContainer.setVisibility(View.GONE);
				mDefaultImg.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onAuthFail() {
		showFailure();
	}



	@Override
	public void onDataError() {
		showFailure();
	}



	@Override
	public void onLoaded() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mDefaultImg.setVisibility(View.GONE);
				mContainer.setVisibility(View.VISIBLE);
			}
		});
		
	}



	@Override
	public void onNetError() {
		showFailure();
	}



	@Override
	public void onViewReturn(final View v) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The view returned by the SDK is kept and put into the container before it is
				// shown.
				mStreetView = v;
		        mContainer.addView(mStreetView);
		        mStreetView.setVisibility(View.VISIBLE);
		        mContainer.setVisibility(View.VISIBLE);
		        mDefaultImg.setVisibility(View.GONE);
		        Log.d("street", StreetViewShow.getInstance().getStreetStatus().toString());
			}
		});
	}

	@Override
	public ItemizedOverlay getOverlay() {
		return null;
	}

}
