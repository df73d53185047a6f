/*
 * Fetches talk posts from the server on a worker thread, either one page of a nearby list or a
 * single post's detail, and posts the parsed `SpeakObject` data to `myHandler`. `run` picks
 * `getList` or `getOne` from `mOperation`. Each method builds a GET URL from the public fields,
 * calls `HttpUrl.Accept`, and maps the JSON "list" payload field by field. Success posts what=1.
 * Any exception posts what=0 with a timeout string resource. A response flagged by `checkError`
 * posts nothing. List results go into a static list shared by every instance, and the constructor
 * clears it.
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

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpeakListRunnable extends BaseRunnable implements Runnable
{

    private static final String mTag = "SpeakListRunnable";

    public String mOperation;

    public String mCoord_x = null;

    public String mCoord_y = null;

    public String mCity;

    public String mCid;

    /**
     * Appended as a double, so the default query part reads "&distance=40.0".
     */
    public double mDistance = 40;

    /**
     * The empty default means no keyword filter is sent. Only a non-empty value adds "kws".
     */
    public String mKey = "";

    public int mPage;

    public int mPageSize;

    public int mId;

    public String mLoginKey;

    /**
     * Static, so every instance and every posted list message refer to this same object.
     * Constructing a new instance empties it.
     */
    private static List<SpeakObject> mList = new ArrayList<SpeakObject>();// 列表容器

    public SpeakListRunnable(IRefreshUIContainer iRefreshUIContainer)
    {

        mIRefreshUIContainer = iRefreshUIContainer;
        mList.clear();// 清空容器
    }

    @Override
    public void run()
    {
        // These are two separate checks. Any value other than "list" or "one" posts no message.
        if (mOperation.equals("list"))
        {
            getList();
        }
        if (mOperation.equals("one"))
        {
            getOne();
        }
    }

    private void getOne()
    {
        // ///////////////////////////////////////////////////////////////组装URL
        String url = "http://www.api-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_user_talks/talk_detail" + "&tid=" + mId;

        // Both coordinates are appended together whenever either one is set.
        if (mCoord_x != null || mCoord_y != null)
        {
            url += "&coord_x=" + mCoord_x + "&coord_y=" + mCoord_y;
        }

        Message msg = new Message();
        try
        {
            CommonUtil.systemOutLog(LogType.sys, mTag, url);
            String result = HttpUrl.Accept(url, url, mRequestTime, null);
            JSONObject jsonObj = new JSONObject(result);
            // On an error response the method returns before `sendMessage`, so the handler
            // receives nothing.
            if (checkError(jsonObj))
            {
                return;
            }
            else
            {
                jsonObj = jsonObj.getJSONObject("list");

                SpeakObject listObj = new SpeakObject();
                listObj.sId = Common.objectToInteger(CommonUtil.getJsonObject("id", jsonObj));
                listObj.sUid = Common.objectToInteger(CommonUtil.getJsonObject("uid", jsonObj));
                listObj.sNickName = Common.objectToString(CommonUtil.getJsonObject("nickname", jsonObj));
                listObj.sCity = Common.objectToString(CommonUtil.getJsonObject("city", jsonObj));
                listObj.sTitle = Common.objectToString(CommonUtil.getJsonObject("title", jsonObj));
                listObj.sContent = Common.objectToString(CommonUtil.getJsonObject("content", jsonObj));
                // "img" and "head" arrive as paths and are prefixed with the server host to form
                // full URLs.
                listObj.sImg = "http://www.api-host.example" + Common.objectToString(CommonUtil.getJsonObject("img", jsonObj));
                listObj.sTime = Common.objectToString(CommonUtil.getJsonObject("time", jsonObj));
                listObj.sPv = Common.objectToInteger(CommonUtil.getJsonObject("pv", jsonObj));
                listObj.sCoord_x = Common.objectToString(CommonUtil.getJsonObject("coord_x", jsonObj));
                listObj.sCoord_y = Common.objectToString(CommonUtil.getJsonObject("coord_y", jsonObj));
                listObj.sCid = Common.objectToInteger(CommonUtil.getJsonObject("cid", jsonObj));
                listObj.sType = Common.objectToInteger(CommonUtil.getJsonObject("type", jsonObj));
                listObj.sHead = "http://www.api-host.example" + Common.objectToString(CommonUtil.getJsonObject("head", jsonObj));
                listObj.sDistance = Common.objectToString(CommonUtil.getJsonObject("distance", jsonObj));

                // "thumb" and "aid" are read only in the detail view. List items do not set them.
                listObj.sThumb = Common.objectToString(CommonUtil.getJsonObject("thumb", jsonObj));
                listObj.sAddress = Common.objectToString(CommonUtil.getJsonObject("address", jsonObj));
                listObj.sAid = Common.objectToInteger(CommonUtil.getJsonObject("aid", jsonObj));
                msg.obj = listObj;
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
    private void getList()
    {
        // ///////////////////////////////////////////////////////////////组装URL
        String url = "http://www.api-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_user_talks/talk_list" + "&distance=" + mDistance;

        if (mCoord_x != null || mCoord_y != null)
        {
            url += "&coord_x=" + mCoord_x + "&coord_y=" + mCoord_y;
        }

        if (mCity != null)
        {

            url += "&city=" + URLEncoder.encode(mCity);
        }

        if (mKey != null && !mKey.equals(""))
        {
            url += "&kws=" + URLEncoder.encode(mKey);

        }
        if (!CommonUtil.isNull(mCid))
        {

            url += "&cid=" + mCid;
        }
        // Paging is always sent. Unset page fields go out as 0.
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
                // `getJSONArray` throws if "list" is missing or is not an array, which sends the
                // failure message instead.
                JSONArray listArray = jsonObj.getJSONArray("list");
                int count = listArray.length();
                for (int i = 0; i < count; i++)
                {
                    JSONObject listObj = listArray.optJSONObject(i);
                    SpeakObject listItem = new SpeakObject();
                    listItem.sId = Common.objectToInteger(CommonUtil.getJsonObject("id", listObj));
                    listItem.sUid = Common.objectToInteger(CommonUtil.getJsonObject("uid", listObj));
                    listItem.sNickName = Common.objectToString(CommonUtil.getJsonObject("nickname", listObj));
                    listItem.sCity = Common.objectToString(CommonUtil.getJsonObject("city", listObj));
                    listItem.sTitle = Common.objectToString(CommonUtil.getJsonObject("title", listObj));
                    listItem.sContent = Common.objectToString(CommonUtil.getJsonObject("content", listObj));
                    listItem.sImg = "http://www.api-host.example" + Common.objectToString(CommonUtil.getJsonObject("img", listObj));
                    listItem.sTime = Common.objectToString(CommonUtil.getJsonObject("time", listObj));
                    listItem.sPv = Common.objectToInteger(CommonUtil.getJsonObject("pv", listObj));

                    listItem.sCoord_x = Common.objectToString(CommonUtil.getJsonObject("coord_x", listObj));
                    listItem.sCoord_y = Common.objectToString(CommonUtil.getJsonObject("coord_y", listObj));
                    listItem.sCid = Common.objectToInteger(CommonUtil.getJsonObject("cid", listObj));
                    listItem.sType = Common.objectToInteger(CommonUtil.getJsonObject("type", listObj));
                    listItem.sHead = "http://www.api-host.example" + Common.objectToString(CommonUtil.getJsonObject("head", listObj));
                    listItem.sDistance = Common.objectToString(CommonUtil.getJsonObject("distance", listObj));
                    listItem.sAddress = Common.objectToString(CommonUtil.getJsonObject("address", listObj));
                    // Items are added to the static list without clearing it, so running the same
                    // instance again appends the next page after the earlier items.
                    mList.add(listItem);
                }
                // `getInt` throws if "page_count" is missing, and then the parsed items go out as
                // a failure message instead.
                msg.arg1 = jsonObj.getInt("page_count");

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
