/*
 * Stand-in for the iFlytek speech SDK (RecognizerResult), written for this project from its
 * callers; not the real library. One piece of recognised text.
 */
package com.iflytek.speech;

public class RecognizerResult {

	public String text;

	public RecognizerResult(String text) {
		this.text = text;
	}
}
