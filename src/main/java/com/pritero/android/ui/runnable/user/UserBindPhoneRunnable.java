/*
 * Binds a phone number to the logged-in account by sending the login key, phone and verification
 * code in one GET request. The raw "list" string from the response is posted to `myHandler` as
 * what=1. A network or JSON failure posts what=0 with a timeout string resource, and a response
 * flagged by `checkError` posts nothing.
 */
package com.pritero.android.ui.runnable.user;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.BaseRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.CommonUtil.LogType;
import com.pritero.net.HttpUrl;

import org.json.JSONObject;

public class UserBindPhoneRunnable extends BaseRunnable implements Runnable
{

    /**
     * The tag text differs from the class name, so this runnable's log lines appear under that
     * tag.
     */
    private static final String mTag = "UserLoginRunnable";

    public String mPhone;

    public String mLoginKey;

    public String mAuthCode;// 验证码

    public UserBindPhoneRunnable(IRefreshUIContainer iRefreshUIContainer)
    {
        mIRefreshUIContainer = iRefreshUIContainer;
    }

    @Override
    public void run()
    {
        bindPhone();
    }

    /* 绑定手机号
     */
    public void bindPhone()
    {
        // ///////////////////////////////////////////////////////////////组装URL
        String url = "http://www.api-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_user/bind_phone";

        // Each parameter is added only when `CommonUtil.isNull` rejects it. The values are
        // appended without URL encoding.
        if (!CommonUtil.isNull(mLoginKey))
        {
            url += "&loginkey=" + mLoginKey;
        }

        if (!CommonUtil.isNull(mPhone))
        {
            url += "&phone=" + mPhone;
        }

        if (!CommonUtil.isNull(mAuthCode))
        {
            url += "&code=" + mAuthCode;
        }

        // ///////////////////////////////////////////////////////////////发送请求
        Message msg = new Message();
        String result;
        CommonUtil.systemOutLog(LogType.sys, mTag, url);
        try
        {
            result = HttpUrl.Accept(url, url, mRequestTime, null);
            JSONObject jsonObj = new JSONObject(result);
            // An error response returns before `sendMessage`, so the UI gets no callback.
            if (checkError(jsonObj))
            {
                return;
            }
            else
            {
                // `getString` throws if "list" is missing, which turns the result into the failure
                // message.
                String liststr = jsonObj.getString("list");
                msg.obj = liststr;
                msg.what = 1;// 解析成功

            }
        }
        catch (Exception e)
        {
            CommonUtil.systemOutLog(LogType.w, mTag, url);
            msg.what = 0;// 请求失败
            msg.obj = R.string.Common_Net_RequestTimeoutError;
        }
        myHandler.sendMessage(msg);
    }
}
