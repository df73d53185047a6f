/*
 * Mutable holder that carries recognized speech text to an MscSpeakListener.
 */
package com.pritero.android.tools.msc;

public class MscSpeakModel {

	/** 语音识别字符串 */
	public String speakString;
}
