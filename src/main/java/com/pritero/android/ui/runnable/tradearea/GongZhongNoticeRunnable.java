/*
 * Runs one notice request against the shop API on a worker thread and reports the outcome to the
 * UI through myHandler, which comes from BaseRunnable along with mRequestTime and checkError. The
 * caller sets public fields such as mCaseType, mId, mLoginKey, mPage, mPageSize and mContent
 * before the runnable executes. run() reads mCaseType once and picks list, add, single, delete or
 * latest. Each handler builds a GET URL from only the parameters that are set, parses the JSON
 * reply, and sends one Message: what is 1 on success, or 0 with a string resource id on an
 * exception. Adding a notice has two phases: the text is posted first, and its returned id is then
 * used to upload each image path queued in the static mThumbList.
 */
package com.pritero.android.ui.runnable.tradearea;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.object.user.NoticeObject;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.BaseRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.net.FormFile;
import com.pritero.net.HttpUrl;
import com.pritero.util.Common;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The inputs are plain public fields with no synchronization, so they must be set before the
 * instance is handed to a thread and left alone while it runs.
 */
public class GongZhongNoticeRunnable extends BaseRunnable implements Runnable {
    private static final String mTag = "GongZhongNoticeRunnable";
    /** 1：获取列表   2：添加公告  3：单条公告 4：删除公告 5：获取最后一条公告内容 */
    public int mCaseType = 1;
    /** 商户或公告id */    
    public int mId;
    /** 用户登录信息key */
    public String mLoginKey;
    /** 当前页码 */
    public int mPage;
    /** 每页条数 */
    public int mPageSize;
    /** 公告内容 */
    public String mContent;
    /**
     * getList fills this list and hands it to the UI as msg.obj, so the receiver holds the same
     * list object this runnable filled.
     */
    private List<NoticeObject> mList = new ArrayList<NoticeObject>();
    // 发送图片用到的
    public static ArrayList<String> mThumbList = new ArrayList<String>();
    /**
     * Every image form post reuses this map. sendImage clears and refills it for each file, so no
     * field carries over from the previous image.
     */
    private Map<String, String> mParaMap = new HashMap<String, String>();
    /**
     * This is the endpoint for the multipart image posts only; every other request builds its own
     * full URL with query parameters.
     */
    private String UrlStr = "http://www.shop-api.example/api.php"; //接口地址
    
    public GongZhongNoticeRunnable(IRefreshUIContainer iRefreshUIContainer) {
        mIRefreshUIContainer = iRefreshUIContainer;
    }

    @Override
    public void run() {
        // Any value other than 1 to 5 falls through to default and sends no message, so the UI
        // gets no callback.
        switch (mCaseType) {
        case 1:
            getList();
            break;
        case 2:
            addNotice();
            break;
        case 3:
            getOneById();
            break;
        case 4:
            deleteNotice();
            break;
        case 5:
            getNewNotice();
            break;
        default:
            break;
        }
    }

    /**
     * 获得列表
     * 
     */
    private void getList() {
        // mPage and mPageSize are always appended, even when they are left at their int default of
        // 0. pid is omitted when mId is 0 or negative.
        String url = "http://www.shop-api.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=" 
                + "api_business_public/notice_list";
        if (mId > 0) {
            url += "&pid=" + mId;
        }
        url += "&page=" + mPage + "&pagesize=" + mPageSize;
        Message msg = new Message();
        try {
            CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
            String content = HttpUrl.Accept(url, url, mRequestTime, null);
            JSONObject obj = new JSONObject(content);
            // 错误返回
            if (checkError(obj)) {
                return;
            }
            // getJSONArray throws when list is missing or is not an array. The catch then reports
            // the request as failed with what 0.
            JSONArray listary = obj.getJSONArray("list");
            for (int i = 0, c = listary.length(); i < c; i++) {
                JSONObject itemJson = listary.optJSONObject(i);
                NoticeObject item = new NoticeObject();
                item.sId = CommonUtil.getJsonInt("id", itemJson);
                item.sContent = CommonUtil.getJsonString("content", itemJson);
                item.sTime = CommonUtil.getJsonString("time_str", itemJson);                
                mList.add(item);
            }
            // arg1 carries the total page count from the reply, next to the rows in obj.
            msg.arg1 = CommonUtil.getJsonInt("page_count", obj);
            msg.what = 1;
            msg.obj = mList;
        } catch (Exception e) {
            CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
            msg.what = 0;
            msg.obj = R.string.Common_Net_RequestTimeoutError;
        }
        myHandler.sendMessage(msg);
    }

    /**
     * 获得单条公告
     */
    private void getOneById() {
        String url = "http://www.shop-api.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h="
                + "api_business_public/notice_info";
        if (mId > 0) {
            url += "&id=" + mId;
        }
        // id and loginkey are each left out when unset: mId 0 or an empty mLoginKey simply omits
        // that parameter.
        if (!CommonUtil.strIsNull(mLoginKey)) {
            url += "&loginkey=" + mLoginKey;
        }
        Message msg = new Message();
        try {
            CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
            String content = HttpUrl.Accept(url, url, mRequestTime, null);            
            JSONObject obj = new JSONObject(content);
            if (checkError(obj)) {
                return;
            }
            // Unlike getList, the reply's list is a single object here, and the parsed item goes
            // out alone as msg.obj.
            JSONObject listobj = obj.getJSONObject("list");
            NoticeObject item = new NoticeObject();
            item.sId = CommonUtil.getJsonInt("id", listobj);
            item.sTime = CommonUtil.getJsonString("time_str", listobj);
            item.sContent = CommonUtil.getJsonString("content", listobj);
            msg.obj = item;
            msg.what = 1;
        } catch (Exception e) {
            CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
            msg.what = 0;
            msg.obj = R.string.Common_Net_RequestTimeoutError;
        }
        myHandler.sendMessage(msg);
    }
    
    /**
     * 获取最后一条公告内容
     */
    private void getNewNotice() {
        String url = "http://www.shop-api.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h="
                + "api_business_public/new_notice";
        // Only the optional pid is sent. The reply is parsed as the same single object shape as in
        // getOneById.
        if (mId > 0) {
            url += "&pid=" + mId;
        }
        Message msg = new Message();
        try {
            CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
            String content = HttpUrl.Accept(url, url, mRequestTime, null);            
            JSONObject obj = new JSONObject(content);
            if (checkError(obj)) {
                return;
            }
            JSONObject listobj = obj.getJSONObject("list");
            NoticeObject item = new NoticeObject();
            item.sId = CommonUtil.getJsonInt("id", listobj);
            item.sTime = CommonUtil.getJsonString("time_str", listobj);
            item.sContent = CommonUtil.getJsonString("content", listobj);
            msg.obj = item;
            msg.what = 1;
        } catch (Exception e) {
            CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
            msg.what = 0;
            msg.obj = R.string.Common_Net_RequestTimeoutError;
        }
        myHandler.sendMessage(msg);
    }
    
    /**
     * 删除公告
     */
    private void deleteNotice() {
        String url = "http://www.shop-api.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h="
                + "api_business_public/del_notice";
        if (mId > 0) {
            url += "&id=" + mId;
        }
        if (!CommonUtil.strIsNull(mLoginKey)) {
            url += "&loginkey=" + mLoginKey;
        }
        Message msg = new Message();
        try {
            CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
            String content = HttpUrl.Accept(url, url, mRequestTime, null);
            JSONObject obj = new JSONObject(content);
            if (checkError(obj)) {
                return;
            }
            JSONObject listobj = obj.getJSONObject("list");
            int id = CommonUtil.getJsonInt("id", listobj);
            // The id read back from the reply is autoboxed into msg.obj as an Integer.
            msg.obj = id;
            msg.what = 1;
        } catch (Exception e) {
            CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
            msg.what = 0;
            msg.obj = R.string.Common_Net_RequestTimeoutError;
        }
        myHandler.sendMessage(msg);
    }
    
    
    /**
     * 添加公告
     */
    private void addNotice() {
        Message msg = new Message();
        // sendRecord returns -1 when checkError flagged the reply, 0 when the request or parsing
        // failed, and otherwise the new notice id. These three results drive the branches below.
        int id = sendRecord(); // 上传公告文本信息
        switch (id) {
        case -1:
            // This path returns without sending a message, the same as the other handlers'
            // checkError path.
            return;
        case 0:
            CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, "文本信息上传失败!!");
            msg.what = 0;
            msg.obj = R.string.Common_Net_RequestTimeoutError;
            break;
        default:
            // Images are attempted only after the text record exists, because each upload is tied
            // to that record through the tid field.
            int lose = sendImage(id); // 上传图片
            switch (lose) {
            case 0: // 上传全部成功
                msg.what = 1;
                myHandler.sendMessage(msg);
                return;
            default: // 部分上传失败
                // what 82 marks partial success: the notice exists but lose images failed. For
                // example, 2 failures give the text "2 张图片上传失败！".
                msg.what = 82;
                msg.obj = "" + lose + " 张图片上传失败！";
                myHandler.sendMessage(msg);
                return;
            }
        }
        // Only the case 0 branch reaches this send, because both image branches send their own
        // message and return.
        myHandler.sendMessage(msg);        
    }
    
    /**
     * 上传公告内容
     * @return 成功时返回公告id，失败返回0，服务端返回错误时返回-1
     */
    private int sendRecord() {
        int id = 0;
        try {            
            String url = "http://www.shop-api.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h="
                    + "api_business_public/add_notice";
            // mLoginKey is checked here only for null, so an empty key is still appended, unlike
            // the strIsNull checks in the getters.
            if (mLoginKey != null) {
                url += "&loginkey=" + mLoginKey;
            }
            if (mId > 0) {
                url += "&id=" + mId;
            }
            if (mContent != null) {
                // The single-argument URLEncoder.encode uses the platform default charset. The
                // login key and id are appended without encoding.
                url += "&content=" + URLEncoder.encode(mContent);
            }
            String content = HttpUrl.Accept(url, url, mRequestTime, null);
            // Logging happens after the request, so a call that throws inside Accept is never
            // logged here.
            CommonUtil.systemOutLog(CommonUtil.LogType.v, mTag, url);
            JSONObject obj = new JSONObject(content);            
            // 错误返回
            if (checkError(obj)) {
                return -1;
            }
            // A reply without a list object makes getJSONObject throw. The catch only prints the
            // trace, so id stays 0, which addNotice treats as a failed text upload.
            JSONObject jsonObj = obj.getJSONObject("list");
            if (jsonObj != null) {
                id = CommonUtil.getJsonInt("id", jsonObj);
            }          
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }
    
    /**
     * 上传图片
     * @param tid 公告id 
     * @return 上传失败的数量
     */
    private int sendImage(int tid) {
        int lose = 0;
        // If there is no queued list, or tid is below 1, nothing is uploaded and 0 is returned,
        // which addNotice reads as full success.
        if (mThumbList != null && tid >= 1) {
            int size = mThumbList.size();
            // lose starts at the total and drops by one for each image that comes back with a
            // positive id, so missing files and failed posts both stay counted. For example, 3
            // paths with one missing file and one server error return 2.
            lose = size;
            for (int i = 0; i < size; i++) {
                final File mImgFile = new File(mThumbList.get(i));               
                if (mImgFile != null && mImgFile.exists()) {
                    mParaMap.clear();
                    mParaMap.put("appkey", "YOUR_APP_KEY");
                    mParaMap.put("secret", "YOUR_APP_SECRET");
                    mParaMap.put("h", "api_/");
                    mParaMap.put("loginkey", mLoginKey);
                    // serial is the 1-based position of the path in mThumbList. It keeps the
                    // original order even when earlier files were skipped as missing.
                    mParaMap.put("serial", Common.objectToString(i+1));
                    mParaMap.put("tid", Common.objectToString(tid));
                    
                    // The file goes into the multipart form under the field img, with a generic
                    // binary content type and its own file name.
                    FormFile image = new FormFile(mImgFile.getName(), mImgFile, "img",
                            "application/octet-stream");
                    // 本张图片上传成功后返回的id
                    int imgId = 0;
                    try {
                        String content = HttpUrl.FormPostFile(UrlStr, mParaMap, image);
                        JSONObject obj = new JSONObject(content);
                        // 错误返回
                        if (checkError(obj)) {
                            // continue skips the decrement below, so an error reply counts as a
                            // failed image.
                            continue;
                        }
                        JSONObject jsonObj = obj.getJSONObject("list");
                        if (jsonObj != null) {
                            imgId = CommonUtil.getJsonInt("id", jsonObj);
                        } else {
                            continue;
                        }
                    } catch (Exception e) {
                        CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, "图片上传失败!!");
                    }                    
                    // An exception leaves imgId at 0, so that image also counts as a failure.
                    if (imgId > 0) {
                        lose--; //总数减1
                    }
                }
            }
            // Clearing the static list means the same paths are not uploaded again with a later
            // notice.
            mThumbList.clear();
        }
        return lose;
    }
}
