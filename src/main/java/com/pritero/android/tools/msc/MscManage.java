/*
 * Wraps a speech recognition dialog. The constructor builds it once with an app id parameter, a
 * search engine setting and a 16 kHz sample rate, then attaches a results listener. Each results
 * callback joins the text of every returned RecognizerResult into one string and passes it through
 * an MscSpeakListener, which stores it in ManageData.mMscObject.speak. start and dismiss show and
 * hide the dialog, and destroy releases it. mInitState records whether a dialog has been built.
 */
package com.pritero.android.tools.msc;

import android.content.Context;
import android.widget.EditText;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.iflytek.ui.UploadDialog;
import com.pritero.android.data.ManageData;

import java.util.ArrayList;

public class MscManage {
	
	private static final String KEY_GRAMMAR_ID = "isr_grammar_id";
	private static final String mTag = "MscManage";
	private String mAppid = "YOUR_APP_ID";
	private Context mContext;
	private String mGrammarId;
	private boolean mKeyRight = true;
	private EditText mResultText;

	// 语音识别对话框
	private RecognizerDialog isrDialog = null;
	private UploadDialog uploadDialog = null;
	public Boolean mInitState = false;

	public MscManage(Context context) {
		// A null context leaves the dialog unbuilt and mInitState false.
		if (null == context) {
			return;
		}
		mscInit(context);
	}

	/** 显示语音识别对话框 */
	public void start() {
		isrDialog.show();
	}

	/** 关闭语音识别对话框 */
	public void dismiss() {
		mInitState = false;
		isrDialog.dismiss();
	}

	/** 释放语音识别资源 */
	public void destroy() {
		if (isrDialog != null) {
			mInitState = false;
			isrDialog.Destory();
			isrDialog = null;
		}
	}

	/** 返回识别对话框 */
	public RecognizerDialog getRecognizerDialog() {
		return isrDialog == null ? null : isrDialog;
	}

	/** 语音识别初始化 */
	private void mscInit(Context context) {

		// Builds only when no dialog exists yet, so a second call on the same instance does
		// nothing.
		if (!mInitState && isrDialog == null) {

			mContext = context;

			setInit(mContext);

			isrDialog.setEngine("vsearch", null, null);

			isrDialog.setSampleRate(SpeechConfig.RATE.rate16k);
			
			MscSpeakListener sppeak = new MscSpeakListener() {
				
				@Override
				public void onGetSpeakString(MscSpeakModel data) {
					ManageData.mMscObject.speak = data.speakString;
				}
			};

			isrDialog.setListener(getSearchListener(sppeak));

		}
	}

	/**
	 * 设置语音识别初始化
	 */
	private Boolean setInit(Context context) {

		isrDialog = new RecognizerDialog(context, "appid=" + mAppid);

		if (isrDialog != null) {
			mInitState = true;
		}

		return mInitState;
	}

	/**
	 * 语音识别 搜索框识别
	 */
	private RecognizerDialogListener getSearchListener(final MscRecognizerDialogListener mSearch) {

		return new RecognizerDialogListener() {

			// One model object is reused for every callback, so each new result overwrites
			// speakString.
			MscSpeakModel data = new MscSpeakModel();

			@Override
			public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {

				String tX = "";

				// A null result list skips the callback. isLast is not checked, so each batch is
				// passed on as it arrives.
				if (results != null) {

					StringBuilder sb = new StringBuilder();

					for (RecognizerResult result : results) {
						sb.append(result.text);
					}

					tX = String.valueOf(sb);
					data.speakString = tX;
					((MscSpeakListener) mSearch).onGetSpeakString(data);
				}
			}

			@Override
			public void onEnd(SpeechError error) {
			}
		};
	}
}
