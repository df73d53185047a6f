/*
 * Base type for speech callbacks that holds one recognized-speech string with a setter and getter.
 */
package com.pritero.android.tools.msc;

public abstract class MscRecognizerDialogListener {

	public void setSpeakStr(String speakStr) {
		this.mSpeakStr = speakStr;
	}

	public String _speakStr() {
		return this.mSpeakStr;

	}

	private String mSpeakStr;
}
