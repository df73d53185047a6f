/*
 * Runs a camera-preview barcode scanner and routes each decoded result. Once the preview surface
 * exists, initCamera opens the camera through CameraManager and creates a CaptureActivityHandler
 * bound to this activity, and handleDecode receives decoded results. Plain text is re-decoded and
 * shown in CaptureShowActivity. A link carrying an encoded shop id opens the shop or committee
 * screen. A towcode link is returned to the caller, and other links bring up a prompt to open a
 * browser. onResume and onPause pair camera opening and closing, and hasSurface records whether
 * the surface survived a pause.
 */
package com.pritero.android.ui.activity.barcode;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.tools.zxing.camera.CameraManager;
import com.pritero.android.tools.zxing.decoding.CaptureActivityHandler;
import com.pritero.android.tools.zxing.decoding.InactivityTimer;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.activity.HomeNearbyContentActivity;
import com.pritero.android.ui.activity.tradearea.TradeareaCommitteeActivity;
import com.pritero.android.ui.component.CustomViewFinderView;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.DialogUtil;
import com.pritero.util.Common;
import com.pritero.util.Regexer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 二维码扫描
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

	/**
	 * Null means no decode loop is running; initCamera creates it only when null, and onPause and
	 * the dialog's cancel button clear it.
	 */
	private CaptureActivityHandler handler;
	private SurfaceHolder surfaceHolder;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed; onResume reads it to choose between
	 * opening the camera now and waiting for the callback.
	 */
	private boolean hasSurface;
	private boolean playBeep;
	private boolean vibrate;
	private CustomViewFinderView viewfinderView;
	private static final long VIBRATE_DURATION = 200L;
	private static final float BEEP_VOLUME = 0.10f;
	/**
	 * Static flag written by getShopID as a side effect and read by checkResultString right after,
	 * so getShopID must run before the routing branch.
	 */
	private static boolean mToCommittee;

	private TextView mTitle;
	private Activity activity = this;
	private Context mContext = CaptureActivity.this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_more_barcode);

		fillData();
	}

	private void fillData() {
		initHeader();
		initContent();

	}

	// 标题
	private void initHeader() {
		mTitle = (TextView) findViewById(R.id.home_more_barcode_title);
		String title = getString(R.string.Preferences_More_BarCode);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("title")) {
			title = bundle.getString("title");
		}
		mTitle.setText(title);
		Button mBackBtn = (Button) findViewById(R.id.home_more_barcode_back);
		mBackBtn.setOnClickListener(onClick);
	}

	private void initContent() {
		getWindowWH();
		// 初始化 CameraManager
		CameraManager.init(mContext, mUseDP);
		viewfinderView = (CustomViewFinderView) findViewById(R.id.viewfinder_view);
		// CaptureActivity类实现了SurfaceHolder.Callback，以在SurfaceView中实现预览功能
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);

	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// activity在paused时但不会stopped, 因此surface仍旧存在；
			// surfaceCreated()不会调用，因此在这里初始化camera
			initCamera(surfaceHolder);
		} else {
			// 重置callback, 等待surfaceCreated()来初始化camera
			surfaceHolder.addCallback(this);
			// Older Android versions require the push-buffer surface type for a camera preview;
			// newer ones ignore it.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		// Null formats and the ISO-8859-1 charset are the values handed to CaptureActivityHandler
		// when initCamera creates it.
		decodeFormats = null;
		characterSet = "ISO-8859-1";

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The beep is played only in normal ringer mode; silent and vibrate modes turn it off,
		// while vibration stays enabled.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		// The camera is released on every pause; onResume reopens it directly or through
		// surfaceCreated.
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	/**
	 * Entry point for a decoded result: it restarts the inactivity timer, gives sound and
	 * vibration feedback, then routes non-empty text.
	 */
	public void handleDecode(Result obj, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();

		String resultString = obj.getText();
		if (resultString.equals("")) {
			mApplicationUtil.ToastShow(mContext, "扫描失败");
		} else {
			checkResultString(resultString);
		}
	}

	/**
	 * 在此处理结果，开启界面
	 * 
	 * @param resultString
	 */
	@SuppressWarnings({ "static-access" })
	private void checkResultString(String resultString) {
		if (!CommonUtil.isNull(resultString)) {
			if (!Common.isHttpUrl(resultString)) {// 不是正确HttpUrl
				showContentString(resultString);
			} else {
				// getShopID runs before getTowCodeNum and also sets mToCommittee; an empty towcode
				// string leaves towcode at 0.
				int mShopIdInt = Common.objectToInteger(getShopID(resultString));
				String towCodeNumStr = getTowCodeNum(resultString);
				long towcode = 0;
				if(!CommonUtil.strIsNull(towCodeNumStr)){
					towcode = Long.valueOf(towCodeNumStr);
				}
				// The branches are checked in order. If neither id is positive, the user is asked
				// about the link. A shop id of 1 or more wins over any towcode. A towcode above 1
				// counts only for a logged-in user of login type 2. Anything else also brings up
				// the prompt.
				if (mShopIdInt < 1 && towcode < 1) {// 正常url，不是我们的二维码
					showDig("是否访问该网址", resultString);
				} else if (mShopIdInt >= 1) {// 绑定的商户二维码
					Intent mIntent = new Intent(mContext,HomeNearbyContentActivity.class);
					// mToCommittee is true when the link carried type=1, the marker
					// BusinessBuildeCostActivity adds to committee codes.
					if (mToCommittee) {
						mIntent = new Intent(mContext,TradeareaCommitteeActivity.class);
					}
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("item", null);
					mIntent.putExtras(mBundle);
					mIntent.putExtra("id", String.valueOf(mShopIdInt));
					mIntent.putExtra("fromActvity", "CaptrueActivity");
					startActivity(mIntent);
					finish();
				} else if (towcode > 1 && ManageData.mConfigObject.iLoginType == 2 && ManageData.mConfigObject.bIsLogin) {//扫描一码通二维码
					Intent data = new Intent();
					data.putExtra("towcode", Common.objectToString(towcode));
					// Result code 87 with the towcode extra hands the number back to the activity
					// that started this one for a result.
					setResult(87, data);
					finish();
				}else {
					showDig("是否访问该网址", resultString);//扫描的网址不是我们的，所以提示访问
				}
			}
		} else {
			mApplicationUtil.ToastShow(mContext, "没有结果");
		}
	}

	/**
	 * 从链接中获取商户id
	 * 
	 * @param resultString
	 * @return
	 */
	public static String getShopID(String resultString) {
		// Resets mToCommittee for every non-null input so a previous scan's flag does not carry
		// over; null input leaves it unchanged.
		if (resultString == null) {
			return null;
		}else {
			mToCommittee = false;
		}

		// Group 2 of the first pattern is the type value and matches only when both rand and type
		// are present. Type 1 selects the committee screen. Group 1 of the second pattern is the
		// encoded id, which is passed through CommonUtil.NumberDecode.
		String mShopEidStr = Regexer.numberOfSingleGroups(resultString, "http://www.app-host.example/download/app\\?rand=(\\w+)&type=(\\w+)", 2);
		String mEidStr = Regexer.numberOfSingleGroups(resultString, "http://www.app-host.example/download/app\\?rand=(\\w+)", 1);

		if (Common.objectToInteger(mShopEidStr) == 1) {
			mToCommittee = true;
		}

		String mId = Common.objectToString(CommonUtil.NumberDecode(mEidStr));
		return mId;

	}

	/**
	 * 从链接中获取 看是否有一码通
	 * 
	 * @param resultString
	 * @return
	 */
	public static String getTowCodeNum(String resultString) {
		if (resultString == null) {
			return null;
		}
		// Captures the value after towcode= when the text has the download-link form.
		String towcodeNum = Regexer.numberOfSingleGroups(resultString, "http://www.app-host.example/download/app\\?towcode=(\\w+)", 1);

		
		return Common.objectToString(towcodeNum);

	}
	
	/**
	 * Returns group number groupCount of the first case-insensitive match. It returns null for
	 * null arguments, groupCount below 1, no match, or too few groups. For example, regex
	 * a(\d)(\d) on xa12 with groupCount 2 gives 2.
	 */
	public static String getRegexValue(String str, String regex, int groupCount) {
		if (str == null || regex == null || groupCount < 1) {
			return null;
		}
		String value = null;

		Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(str);
		if (matcher.find() && matcher.groupCount() >= groupCount) {
			value = new String(matcher.group(groupCount));
		}
		return value;
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			// Open failures return quietly with handler still null, so no decoding starts.
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		// Creates the handler only once per resume cycle; onPause nulls it, so the next resume
		// builds a new one.
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	// SurfaceHolder.Callback
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Keeps a repeated callback from opening the camera again while the surface is already
		// known.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public CustomViewFinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	private void initBeepSound() {
		// The player is created once and reused; a failed prepare leaves mediaPlayer null, which
		// playBeepSoundAndVibrate checks.
		if (playBeep && mediaPlayer == null) {
			// The volume keys then control the music stream the beep plays on.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	@SuppressWarnings("static-access")
	private void showDig(String title, final String url) {
		DialogUtil.getINTERNAL().showTowButton(mContext, title, url, "打开", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				CommonUtil.openBrowserList(activity, Uri.parse(url));
				dialog.dismiss();
			}
		}, "取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel discards the old handler and calls initCamera, which creates a new one to
				// resume scanning.
				handler = null;
				initCamera(surfaceHolder);
				dialog.dismiss();
			}
		});
	}

	private void showContentString(String contentStr) {
		Intent mIntent = new Intent(mContext,CaptureShowActivity.class);
		// check re-decodes the scanned text before it is displayed.
		mIntent.putExtra("str", check(contentStr));
		startActivity(mIntent);
	}

	public static class IsChineseOrNot {
		public static final boolean isChineseCharacter(String chineseStr) {
			char[] charArray = chineseStr.toCharArray();
			for (int i = 0; i < charArray.length; i++) {
				// Returns false at the first char that falls outside both accepted ranges; an
				// empty string returns true.
				if ((charArray[i] < '\0' || charArray[i] >= '\ufffd')
						&& (charArray[i] <= '\ufffd' || charArray[i] >= '\uffff')) {
					return false;
				}
			}
			return true;
		}
		
		/**
		 * 判断是否包含特殊字符串
		 * 
		 * @param chineseStr
		 * @return
		 */
		public static final boolean isSpecialCharacter(String chineseStr) {
			// Looks for a fixed marker sequence in the raw text; when found, check uses the UTF-8
			// reading.
			if (chineseStr.contains("ï¿½")) {
				return true;
			}

			return false;
		}
	}

	private String check(String resultStr) {
		String str = "";
		String str1 = "";
		String str2 = "";
		boolean is_cN = false;
		try {
			// Encoding the text as ISO-8859-1 gives one byte per char, and those bytes are read as
			// UTF-8. If that reading fails isChineseCharacter and the marker is absent, the same
			// bytes are read as GB2312 instead.
			str1 = new String(resultStr.getBytes("ISO-8859-1"), "UTF-8");
			is_cN = IsChineseOrNot.isChineseCharacter(str1);
			boolean isTeshu = IsChineseOrNot.isSpecialCharacter(resultStr);
			if(isTeshu){
				is_cN = true;
			}
			if (!is_cN) {
				str2 = new String(resultStr.getBytes("ISO-8859-1"), "GB2312");
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if (is_cN) {
			str = str1;
		} else {
			str = str2;
		}
		return str;
	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.home_more_barcode_back:
				finish();
				break;

			default:
				break;
			}
		}
	};
}
