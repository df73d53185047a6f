/*
 * Handles replies to a talk post on a worker thread. Operation 1 sends a reply through the same
 * write endpoint used for new posts, tagged with "reply_id". Operation 2 fetches one page of a
 * post's replies. Both report to `myHandler`: what=1 on success, what=0 with a timeout string
 * resource when an exception occurs, and nothing when `checkError` flags the response.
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

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/* 说客-回复
 */
public class SpeakReplyRunnable extends BaseRunnable implements Runnable
{

    /**
     * The tag text is the same as the praise runnable's, so log lines from both classes appear
     * under one tag.
     */
    private static final String mTag = "SpeakPraiseRunnable";

    public String mLoginkey = null;

    public int mOperation;

    public int mSpeakId;

    public String mContent;

    public String mCity;

    public int mPage;

    public int mPageSize;

    /**
     * Static, but each successful `getListReply` assigns a fresh list. Lists already sent in
     * earlier messages are therefore not changed by later fetches.
     */
    private static List<SpeakObject> mList = new ArrayList<SpeakObject>();// 列表容器

    public SpeakReplyRunnable(IRefreshUIContainer iRefreshUIContainer)
    {
        mIRefreshUIContainer = iRefreshUIContainer;
    }

    @Override
    public void run()
    {
        // Operations other than 1 and 2 return without posting a message.
        switch (mOperation)
        {
            case 1:
                addReply();
                break;
            case 2:
                getListReply();
                break;
            default:
                break;
        }
    }

    private void addReply()
    {
        // ///////////////////////////////////////////////////////////////组装URL
        String url = "http://www.api-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_user_talks/write_talk";
        // A non-positive id leaves "reply_id" out of the request entirely.
        if (mSpeakId > 0)
        {
            url += "&reply_id=" + mSpeakId;
        }

        if (mLoginkey != null)
        {
            url += "&loginkey=" + mLoginkey;
        }

        if (mContent != null)
        {
            url += "&content=" + URLEncoder.encode(mContent);// 编码参数
        }
        if (mCity != null && !mCity.equals(""))
        {
            url += "&city=" + URLEncoder.encode(mCity);// 编码参数
        }

        Message msg = new Message();
        try
        {
            CommonUtil.systemOutLog(LogType.sys, mTag, url);
            String result = HttpUrl.Accept(url, url, mRequestTime, null);
            JSONObject jsonObj = new JSONObject(result);
            if (checkError(jsonObj))
            {
                return;
            }
            else
            {
                // The reply payload is not used. This call only makes a response without a "list"
                // object fall into the failure branch.
                jsonObj = jsonObj.getJSONObject("list");

                // Success carries no `obj`. Only what=1 tells the caller the reply was accepted.
                msg.what = 1;// 解析成功则将消息标志位置为1
            }

        }
        catch (Exception e)
        {
            CommonUtil.systemOutLog(LogType.w, mTag, url);
            msg.what = 0;// 请求失败将标志位置为0，主线程可以进行相应操作
            msg.obj = R.string.Common_Net_RequestTimeoutError;
        }
        myHandler.sendMessage(msg);
    }

    /**
     * 列表请求
     */
    private void getListReply()
    {
        // ///////////////////////////////////////////////////////////////组装URL
        String url = "http://www.api-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_user_talks/talk_detail_reply";
        // With a non-positive id, no "id" parameter is sent.
        if (mSpeakId > 0)
        {
            url += "&id=" + mSpeakId;
        }

        url += "&page=" + mPage + "&pagesize=" + mPageSize;

        Message msg = new Message();
        try
        {
            CommonUtil.systemOutLog(LogType.sys, mTag, url);
            String result = HttpUrl.Accept(url, url, mRequestTime, null);
            JSONObject jsonObj = new JSONObject(result);
            if (checkError(jsonObj))
            {
                return;
            }
            else
            {
                JSONArray listArray = jsonObj.getJSONArray("list");
                // A new list per fetch means each page message holds only that page's replies.
                mList = new ArrayList<SpeakObject>();
                int count = listArray.length();
                for (int i = 0; i < count; i++)
                {
                    JSONObject listObj = listArray.optJSONObject(i);
                    // 放在容器中
                    SpeakObject listItem = new SpeakObject();
                    
                    // Only nickname, content and time are filled in for a reply item.
                    listItem.sNickName = CommonUtil.getJsonString("nickname", listObj);
                    listItem.sContent = CommonUtil.getJsonString("content", listObj);
                    listItem.sTime = CommonUtil.getJsonString("time", listObj);

                    mList.add(listItem);
                }

                // arg1 carries the page count and arg2 the total row count, so the caller can page
                // without reading `obj`.
                msg.arg1 = CommonUtil.getJsonInt("page_count", jsonObj);
                msg.arg2 = CommonUtil.getJsonInt("row_count", jsonObj);

                msg.obj = mList;// 将mList放在消息 obj中传回主线程
                msg.what = 1;// 解析成功则将消息标志位置为1
            }

        }
        catch (Exception e)
        {
            CommonUtil.systemOutLog(LogType.w, mTag, url);
            msg.what = 0;// 请求失败将标志位置为0，主线程可以进行相应操作
            msg.obj = R.string.Common_Net_RequestTimeoutError;
        }
        myHandler.sendMessage(msg);
    }
}
