package com.pritero.android.msc;

/**
 * Callback type that receives recognized text, wrapped in an MscSpeakModel, from MscManage's
 * dialog listener.
 */
public abstract class MscSpeakListener extends MscRecognizerDialogListener {
    /**
     * 返回结果
     *
     * @param model ：返回实体
     */
    abstract public void onGetSpeakString(MscSpeakModel model);
}
