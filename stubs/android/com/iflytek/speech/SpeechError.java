/*
 * Stand-in for the iFlytek speech SDK (SpeechError), written for this project from its callers;
 * not the real library. Handed to onEnd when a session recognised nothing.
 */
package com.iflytek.speech;

public class SpeechError extends Exception {

	public SpeechError(String message) {
		super(message);
	}
}
