package com.pritero.android.msc;

/**
 * Carries the text joined from one batch of recognizer results.
 */
public class MscSpeakModel {
    public String speakString;
}
