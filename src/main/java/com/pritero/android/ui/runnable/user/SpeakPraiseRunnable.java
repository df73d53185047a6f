/*
 * Sends a praise request for one talk post and posts the server's updated id and pv count to
 * `myHandler` as a `SpeakObject`.
 */
package com.pritero.android.ui.runnable.user;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.object.user.SpeakObject;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.BaseRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.CommonUtil.LogType;
import com.pritero.net.HttpUrl;
import com.pritero.util.Common;

import org.json.JSONObject;

/* 说客-点赞
 */
public class SpeakPraiseRunnable extends BaseRunnable implements Runnable
{

    private static final String mTag = "SpeakPraiseRunnable";

    /**
     * The talk id, appended to the request as "tid".
     */
    public int mId;

    public int mOperation;

    public String mLoginkey = null;

    public SpeakPraiseRunnable(IRefreshUIContainer iRefreshUIContainer)
    {
        mIRefreshUIContainer = iRefreshUIContainer;
    }

    @Override
    public void run()
    {
        // Only operation 1 does any work. Any other value returns without posting a message.
        switch (mOperation)
        {
            case 1:
                addPraise();
                break;
            default:
                break;
        }
    }

    private void addPraise()
    {
        // ///////////////////////////////////////////////////////////////组装URL
        String url = "http://www.api-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_user_talks/talk_pv" + "&tid=" + mId;

        // The login key is optional and is added only when set.
        if (mLoginkey != null)
        {
            url += "&loginkey=" + mLoginkey;
        }

        Message msg = new Message();
        try
        {
            CommonUtil.systemOutLog(LogType.sys, mTag, "talk_pv tid=" + mId);
            String result = HttpUrl.Accept(url, url, mRequestTime, null);
            JSONObject jsonObj = new JSONObject(result);
            // An error response returns without posting anything.
            if (checkError(jsonObj))
            {
                return;
            }
            else
            {
                jsonObj = jsonObj.getJSONObject("list");
                SpeakObject listObj = new SpeakObject();
                listObj.sId = Common.objectToInteger(CommonUtil.getJsonObject("id", jsonObj));
                // Only id and pv are filled in. The other `SpeakObject` fields stay at their
                // defaults.
                listObj.sPv = Common.objectToInteger(CommonUtil.getJsonObject("pv", jsonObj));
                msg.obj = listObj;
                msg.what = 1;// 解析成功则将消息标志位置为1
            }

        }
        catch (Exception e)
        {
            CommonUtil.systemOutLog(LogType.w, mTag, "talk_pv tid=" + mId);
            // Any exception, including a response without a "list" object, is reported as what=0
            // with the timeout string resource.
            msg.what = 0;// 请求失败将标志位置为0，主线程可以进行相应操作
            msg.obj = R.string.Common_Net_RequestTimeoutError;
        }
        myHandler.sendMessage(msg);
    }
}
