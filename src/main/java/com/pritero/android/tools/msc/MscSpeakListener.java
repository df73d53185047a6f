/*
 * Callback through which recognized speech text arrives in an MscSpeakModel.
 */
package com.pritero.android.tools.msc;

public abstract class MscSpeakListener extends MscRecognizerDialogListener {
	/**
	 * 返回语音识别的文字
	 */
	public abstract void onGetSpeakString(MscSpeakModel data);

}
