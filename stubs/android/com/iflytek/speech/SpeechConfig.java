/*
 * Stand-in for the iFlytek speech SDK (SpeechConfig), written for this project from its callers;
 * not the real library. The stand-in records no sound, so the rate changes nothing.
 */
package com.iflytek.speech;

public class SpeechConfig {

	public enum RATE {
		rate16k
	}
}
