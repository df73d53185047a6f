/*
 * Publishes a new talk post and then uploads its pictures on a worker thread, reporting the
 * outcome to `myHandler`. `run` sends to `addLottery` when `mOperation` is "add". `addLottery`
 * calls `sendRecord`, which sends the text fields as one GET request and returns the new talk id.
 * Only when that id is positive does `sendImage` upload each path in the static `mThumbList`,
 * linking each picture to the id. Callers must fill the public fields and `mThumbList` before the
 * runnable starts. `mThumbList` is static, so every instance uploads from and clears the same
 * list.
 */
package com.pritero.android.ui.runnable.user;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.BaseRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.CommonUtil.LogType;
import com.pritero.net.FormFile;
import com.pritero.net.HttpUrl;
import com.pritero.util.Common;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Results reach the UI as a `Message` on `myHandler`: what=1 means text and all pictures were
 * sent, what=0 carries a string resource id, and what=82 carries a text count of failed pictures.
 */
public class SpeakAddRunnable extends BaseRunnable implements Runnable
{

    private static final String mTag = "SpeakAddRunnable";

    public String mOperation;

    public String mContent;

    public File mImgFile;

    public String mCity = null;

    public String mCoord_x = null;

    public String mCoord_y = null;

    public String mBusinessId = null;

    public String mBusinessName = null;

    public String mLoginKey = null;

    /* 待上传的图片文件路径列表 */
    public static ArrayList<String> mThumbList = new ArrayList<String>();

    /**
     * Reused for every picture upload and cleared before each one, so each request carries only
     * that picture's serial and tid.
     */
    private Map<String, String> mParaMap = new HashMap<String, String>();

    private String UrlStr = "http://www.api-host.example/api.php";

    public String mAddress = null;

    public SpeakAddRunnable(IRefreshUIContainer iRefreshUIContainer)
    {
        mIRefreshUIContainer = iRefreshUIContainer;
        mParaMap.clear();
    }

    @Override
    public void run()
    {
        // `mOperation` must be set before `run`, or `equals` throws a NullPointerException on the
        // worker thread. Any value other than "add" does nothing and posts no message.
        if (mOperation.equals("add"))
        {
            addLottery();
        }
    }

    /** *******************************************************************************
     * <br>功能简述: 发布说客信息
     * <br>功能详细描述: 先上传文本信息，成功后再逐张上传图片
     ********************************************************************************/
    private void addLottery()
    {

        Message msg = new Message();
        // `sendRecord` returns -1 when `checkError` flags the response and 0 when the request or
        // parsing fails. Any other value is the new talk id.
        int nRet = sendRecord();
        switch (nRet)
        {
            case -1:/* 服务端返回错误 */
                // No message is posted on this path, because the error response has already gone
                // through `checkError`.
                return;
            case 0:
            {
                CommonUtil.systemOutLog(LogType.w, mTag,"文本信息上传失败!!");
                msg.what = 0;
                msg.obj = R.string.Common_Net_RequestTimeoutError;
                break;
            }
            default:
            {
                // The result is now the number of pictures that failed. For example, with 3 queued
                // paths and 2 uploads returning a positive id, nRet is 1, so what=82 carries "1
                // 张图片上传失败！".
                nRet = sendImage(nRet);
                switch (nRet)
                {
                    case 0:
                    {
                        msg.what = 1;
                        myHandler.sendMessage(msg);
                        return;
                    }
                    default:
                    {
                        msg.what = 82;
                        msg.obj =  nRet + " 张图片上传失败！";
                        myHandler.sendMessage(msg);
                        return;
                    }
                }
            }
        }
        // Only the case-0 branch reaches here. The image branches post their own messages and
        // return.
        myHandler.sendMessage(msg);
    }

    private int sendRecord()
    {
        // Stays 0 if any step throws or the response has no usable id, and `addLottery` reads 0 as
        // text-upload failure.
        int nRet = 0;
        try
        {
            // ///////////////////////////////////////////////////////////////组装URL
            String url = "http://www.api-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_user_talks/write_talk";
            // Each optional field is appended only when set. Free-text fields go through
            // `URLEncoder.encode`, while ids and coordinates are appended as they are.
            if (mBusinessId != null)
            {
                url += "&cid=" + mBusinessId;
            }

            if (mLoginKey != null)
            {
                url += "&loginkey=" + mLoginKey;
            }
            if (mBusinessName != null)
            {
                url += "&title=" + URLEncoder.encode(mBusinessName);// 编码参数
            }

            if (mContent != null)
            {
                url += "&content=" + URLEncoder.encode(mContent);// 编码参数
            }

            if (!CommonUtil.isNull(mAddress))
            {
                url += "&address=" + URLEncoder.encode(mAddress);// 编码参数
            }

            if (mCoord_x != null)
            {
                url += "&coord_x=" + mCoord_x;
            }

            if (mCoord_y != null)
            {
                url += "&coord_y=" + mCoord_y;
            }

            if (mCity != null && !mCity.equals(""))
            {
                url += "&city=" + URLEncoder.encode(mCity);// 编码参数
            }
            String result = HttpUrl.Accept(url, url, mRequestTime, null);
            CommonUtil.systemOutLog(LogType.v, mTag, url);

            JSONObject jsonObj = new JSONObject(result);
            // Returning -1 here makes `addLottery` stop without posting a message.
            if (checkError(jsonObj))
            {
                nRet = -1;
            }
            else
            {
                jsonObj = jsonObj.getJSONObject("list");
                if (jsonObj != null)
                {
                    // The "id" inside "list" is the new talk's id. It becomes the return value and
                    // is later passed to `sendImage` as the tid.
                    int tid = Common.objectToInteger(CommonUtil.getJsonObject("id", jsonObj));
                    nRet = tid;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return nRet;
    }

    private int sendImage(int key)
    {
        int nRet = 0;

        // The count starts at the list size and drops by one for each confirmed upload, so any
        // picture not confirmed still counts as failed.
        if (mThumbList != null && key >= 1)
        {
            int length = mThumbList.size();
            nRet = length;
            for (int i = 0; i < length; i++)
            {
                File file = new File(mThumbList.get(i));

                // A missing file is skipped but stays in the failure count. With 2 paths, one
                // missing and one uploaded, the result is 1.
                if (file == null || !file.exists()) // 文件是否存在
                {
                    continue;
                }
                mParaMap.clear();
                mParaMap.put("appkey", "YOUR_APP_KEY");
                mParaMap.put("secret", "YOUR_SECRET");
                mParaMap.put("h", "api_user_talks/pic_upload");
                mParaMap.put("loginkey", mLoginKey);
                
                // The serial is the 1-based position in `mThumbList`, counting skipped entries, so
                // the serials sent can have gaps.
                mParaMap.put("serial", Common.objectToString(i+1));
                mParaMap.put("tid", Common.objectToString(key));
                
                FormFile formfile = new FormFile(file.getName(), file, "img", "application/octet-stream");

                int fid = 0;
                try
                {
                    String result = HttpUrl.FormPostFile(UrlStr, mParaMap, formfile);
                    JSONObject jsonObj = new JSONObject(result);
                    if (checkError(jsonObj))
                    {
                        // An error response leaves `fid` at 0, so this picture stays counted as
                        // failed.
                        continue;
                    }
                    else
                    {
                        jsonObj = jsonObj.getJSONObject("list");
                        if (jsonObj == null)
                        {
                            continue;
                        }
                        fid = Common.objectToInteger(CommonUtil.getJsonObject("id", jsonObj));
                    }
                }
                catch (Exception e)
                {
                    CommonUtil.systemOutLog(LogType.w, mTag, "图片上传失败!!");
                }

                // Only a positive picture id from the server counts as success. An exception also
                // leaves `fid` at 0.
                if (fid > 0)
                {
                    nRet--;
                }
            }
            // Cleared whatever the results, but only when the loop ran. A retry therefore needs
            // the paths queued again.
            mThumbList.clear();//请求结束后清空列表
            return nRet;
        }
        return nRet;
    }

}
