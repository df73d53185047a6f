/*
 * Base for recognizer callbacks, holding one spoken string set through setSpeakStr.
 */
package com.pritero.android.msc;

public abstract class MscRecognizerDialogListener {
    private String mSpeakStr;

    public void setSpeakStr(String str) {
        mSpeakStr = str;
    }

    public String _speakStr() {
        return mSpeakStr;
    }
}
