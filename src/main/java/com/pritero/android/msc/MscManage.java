/*
 * Wraps a speech recognizer dialog that is created and set up when the class is built with a
 * non-null context, using mAppid, the vsearch engine and a 16 kHz sample rate. Each non-null batch
 * of recognition results is joined into one string and stored in the shared ManageData speech
 * object. start shows the dialog, dismiss hides it and destroy releases it. start and dismiss need
 * a dialog that destroy has not cleared.
 */
package com.pritero.android.msc;

import android.content.Context;
import android.widget.EditText;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.iflytek.ui.UploadDialog;
import com.pritero.android.data.ManageData;

import java.util.ArrayList;

public class MscManage {

    private static final String mTag = "MscManage";
    private String mAppid = "YOUR_IFLYTEK_APPID";
    private boolean mKeyRight = true;
    private Context mContext;

    private static final String KEY_GRAMMAR_ID = "isr_grammar_id";// 语法主键值
    private String mGrammarId; // 录音录入的结果值

    private RecognizerDialog isrDialog = null;
    private UploadDialog uploadDialog = null;

    private EditText mResultText;// 返回语音识别结果
    public Boolean mInitState = false;
    private ManageData mManageData;

    public MscManage(Context context) {
        if (context != null) {
            mManageData = ManageData.getINTERNAL(context);
            mscInit(context);
        }
    }

    public void start() {
        isrDialog.show();
    }

    public void dismiss() {
        // Clearing mInitState does not release the dialog, so start can still show it again.
        mInitState = false;
        isrDialog.dismiss();
    }

    public void destroy() {
        if (isrDialog != null) {
            mInitState = false;
            isrDialog.Destory();
            isrDialog = null;
        }
    }

    public RecognizerDialog getRecognizerDialog() {
        return isrDialog == null ? null : isrDialog;
    }

    private void mscInit(Context context) {

        if (!mInitState && isrDialog == null) {
            mContext = context;
            setInit(mContext);
            // 设置识别引擎
            isrDialog.setEngine("vsearch", null, null);
            // 设置语音格式
            isrDialog.setSampleRate(SpeechConfig.RATE.rate16k);

            MscSpeakListener speakstr = new MscSpeakListener() {

                @Override
                public void onGetSpeakString(MscSpeakModel data) {
                    mManageData.mMscObject.speak = data.speakString;
                }
            };

            isrDialog.setListener(getSearchListener(speakstr));
        }
    }

    private Boolean setInit(Context context) {
        isrDialog = new RecognizerDialog(context, "appid=" + mAppid);
        // A constructor call never yields null, so mInitState becomes true whenever the
        // RecognizerDialog constructor returns.
        if (isrDialog != null) {
            mInitState = true;
        }
        return mInitState;
    }

    private RecognizerDialogListener getSearchListener(
            final MscRecognizerDialogListener mSearch) {
        return new RecognizerDialogListener() {
            // Every onResults call of this listener shares one model instance. Each call
            // overwrites speakString with only that batch's text, and isLast is not consulted.
            MscSpeakModel data = new MscSpeakModel();

            @Override
            public void onResults(ArrayList<RecognizerResult> results,
                                  boolean isLast) {
                if (results != null) {
                    StringBuilder builder = new StringBuilder();
                    for (RecognizerResult recognizerResult : results) {
                        builder.append(recognizerResult.text);
                    }
                    // mSearch must be an MscSpeakListener, because it is cast before the callback.
                    data.speakString = String.valueOf(builder);
                    ((MscSpeakListener) mSearch).onGetSpeakString(data);
                }
            }

            // The end of a session, including an error, triggers nothing here.
            @Override
            public void onEnd(SpeechError arg0) {

            }
        };
    }
}
