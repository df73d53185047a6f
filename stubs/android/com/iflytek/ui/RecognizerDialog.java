/*
 * Stand-in for the iFlytek speech SDK (RecognizerDialog), written for this project from its
 * callers; not the real library. No microphone and no recogniser: the text "heard" is the one
 * given beforehand to the static setNextResult(String). show() shows the (empty) dialog and, later
 * on the main looper, hands that text to the listener set by then (callers set it after show()):
 * onResults with one result and isLast true, then onEnd(null). With no text given, the listener
 * gets only onEnd with a SpeechError. Each given text is heard once.
 */
package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

public class RecognizerDialog extends Dialog {

	private static String sNextResult;

	private RecognizerDialogListener mListener;

	/**
	 * The params string is ignored here; the SDK's dialog reads its settings from it.
	 */
	public RecognizerDialog(Context context, String params) {
		super(context);
	}

	/** For tests: the text the next show() recognises. */
	public static synchronized void setNextResult(String text) {
		sNextResult = text;
	}

	private static synchronized String takeNextResult() {
		String text = sNextResult;
		sNextResult = null;
		return text;
	}

	/** Nothing is recorded, so engine and rate change nothing. */
	public void setEngine(String engine, String params, String grammar) {
	}

	public void setSampleRate(SpeechConfig.RATE rate) {
	}

	public void setListener(RecognizerDialogListener listener) {
		mListener = listener;
	}

	@Override
	public void show() {
		super.show();
		final String text = takeNextResult();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (mListener == null)
					return;
				if (text == null) {
					mListener.onEnd(new SpeechError("nothing recognised"));
					return;
				}
				ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
				results.add(new RecognizerResult(text));
				mListener.onResults(results, true);
				mListener.onEnd(null);
			}
		});
	}

	/** Ends the session; the spelling is the library's. */
	public void Destory() {
		mListener = null;
		dismiss();
	}
}
