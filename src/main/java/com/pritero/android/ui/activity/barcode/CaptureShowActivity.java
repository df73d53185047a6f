/*
 * Displays scanned text passed in the "str" extra under a fixed title, with a back button that
 * closes the screen. A missing extra leaves the content empty.
 */
package com.pritero.android.ui.activity.barcode;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.ui.activity.BaseActivity;

/**
 * 扫描结果（非网址的文本）：显示
 * 来源：CaptureActivity（extra "str"）
 */
public class CaptureShowActivity extends BaseActivity {

	/**
	 * Starts as an empty string, so setText never receives null when the extra is absent.
	 */
	private String mStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_more_barcode_show);
		fillData();
	}

	private void fillData() {
		String str = getIntent().getStringExtra("str");
		if (str != null) {
			mStr = str;
		}
		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);
		TextView mTopTitle = (TextView) findViewById(R.id.common_top_title);
		mTopTitle.setText(R.string.Capture_Show_Top_Title);
		TextView mContent = (TextView) findViewById(R.id.capture_show_content);
		mContent.setText(mStr);
	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the back button is wired to this listener.
			switch (v.getId()) {
			case R.id.common_top_back_btn:
				finish();
				break;
			}
		}
	};
}
