/*
 * Fetches and edits merchant records through the shop API on a worker thread, and reports each
 * outcome to the UI with a single Message sent through myHandler from BaseRunnable. The caller
 * fills the public fields, sets mCaseType and then runs the instance. run() dispatches to one of
 * four requests: a paged, filtered list; a single merchant; the editable record for the login key;
 * or an edit. Each handler appends only the parameters that are set, parses the JSON list node
 * into GongZhongObject instances, and sets what to 1 with the data as obj. An exception yields
 * what 0 with a string resource id, and a reply flagged by checkError ends the method without any
 * message.
 */
package com.pritero.android.ui.runnable.tradearea;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.object.tradearea.GongZhongObject;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.BaseRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.net.HttpUrl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paging defaults to page 1 with 10 rows, so a list request works without setting them. All other
 * inputs default to 0 or null, and are then left out of the URL.
 */
public class GongZhongRunnable extends BaseRunnable implements Runnable {
    private static final String mTag = "GongZhongRunnable";
    /** 1：列表 2：单个 3：获得编辑的商户信息 4：修改商户信息 */
    public int mCaseType;
    /** 商户所在地区 */
    public int mAreaId;
    /** 商户所在城市 */
    public String mCity;
    /** 商户类型，大于0时按类型筛选 */
    public int mCatType;   
    /** 商户id，获取单个商户信息时用到 */
    public int mId;
    /** 用户登录信息key */
    public String mLoginKey;
    /** 搜索关键字 */
    public String mKeys;
    /** 当前页码 */
    public int mPage = 1;
    /** 每页条数 */
    public int mPageSize = 10;
    /** 距离 */
    public String mCatDis; 
    /** 排序 */
    public String mCatSort;
    /** 商家名称 */
    public String mName;
    /** 商家联系方式 */
    public String mPhone;
    /** 商家地址 */
    public String mAddress;
    /** 营业时间星期 */
    public String mSelectDay;
    /** 营业开始时间 */
    public String mOpenStartTime;
    /** 营业结束时间 */
    public String mOpenEndTime;
    /** 商户描述 */
    public String mDescript;    
    /** 经纬度 */
    public String mCoord_X = null;
    /**
     * Both coordinates are sent as given, without URL encoding, in the list, single and edit
     * requests. A null or empty value omits the parameter.
     */
    public String mCoord_Y = null;
    /**
     * getList fills this list and passes it as msg.obj, so the UI receives this runnable's own
     * list object.
     */
    private List<GongZhongObject> mList = new ArrayList<GongZhongObject>();

    public GongZhongRunnable(IRefreshUIContainer iRefreshUIContainer) {
        mIRefreshUIContainer = iRefreshUIContainer;
    }

    @Override
    public void run() {
        // mCaseType has no initializer, so a caller that forgets to set it gets case 0. That case,
        // like any value outside 1 to 4, does nothing and sends no message.
        switch (mCaseType) {
        case 1:
            getList();
            break;
        case 2:
            getOne();
            break;
        case 3:
            getInfoByLongKey();
            break;
        case 4:
            editInfo();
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
        String url = "http://www.shop-api.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=" 
                + "api_business_public/other_list";
        // city
        if (!CommonUtil.strIsNull(mCity)) {
            try {
                // City and keys are UTF-8 encoded because they can contain characters that are not
                // allowed in a query. UTF-8 is a charset every Java platform must support, so in
                // practice the empty catch never drops them.
                url += "&city=" + URLEncoder.encode(mCity, "utf-8");
            } catch (UnsupportedEncodingException e) {
            }
        }
        // 地区
        if (mAreaId > 0) url += "&area=" + mAreaId;       
        // 经纬度
        if (!CommonUtil.strIsNull(mCoord_X)) {
            url += "&coord_x=" + mCoord_X;
        }
        if (!CommonUtil.strIsNull(mCoord_Y)) {
            url += "&coord_y=" + mCoord_Y;
        }
        // 搜索关键字 
        if (!CommonUtil.strIsNull(mKeys)) {
            try {
                url += "&keys=" + URLEncoder.encode(mKeys, "utf-8");
            } catch (UnsupportedEncodingException e) {
            }
        }
        // 类型
        if (mCatType > 0) {
            // type is sent only for a positive mCatType; 0 leaves the parameter out.
            url += "&type=" + mCatType;
        } 
        // 距离
        if (!CommonUtil.strIsNull(mCatDis)) {
            // dis and sort are appended raw, so they must already be query-safe values.
            url += "&dis=" + mCatDis;              
        } 
        // 排序类型
        if (!CommonUtil.strIsNull(mCatSort)) {
            url += "&sort=" + mCatSort;   
        }        
        //当前页码
        url += "&page=" + mPage;  
        //每页条数
        url += "&pagesize=" + mPageSize;
        Message msg = new Message();
        try {
            CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
            String content = HttpUrl.Accept(url, url, mRequestTime, null);
            JSONObject obj = new JSONObject(content);
            // 错误返回
            if (checkError(obj)) {
                return;
            }
            // A reply whose list is missing or is not an array throws here and is reported through
            // the catch as what 0.
            JSONArray listary = obj.getJSONArray("list");
            for (int i = 0, c = listary.length(); i < c; i++) {
                JSONObject itemJson = listary.optJSONObject(i);
                GongZhongObject item = new GongZhongObject();
                item.sId = CommonUtil.getJsonInt("id", itemJson);
                item.sName = CommonUtil.getJsonString("name", itemJson);
                // The img value from the reply is treated as a path and gets the site host
                // prefixed to form a full image URL.
                item.sImg = "http://www.shop-api.example" + CommonUtil.getJsonString("img", itemJson);
                item.sDistance = CommonUtil.getJsonString("distance", itemJson);
                // Any distance containing "-1" as a substring is replaced for display. For
                // example, "-1" becomes "未知". A null distance is left as null.
                if (item.sDistance != null && item.sDistance.indexOf("-1") != -1) {
                    item.sDistance = "未知";
                }
                item.sPhone = CommonUtil.getJsonString("phone", itemJson);
                item.sAddress = CommonUtil.getJsonString("address", itemJson);
                item.sCoordx = CommonUtil.getJsonString("coord_x", itemJson);
                item.sCoordy = CommonUtil.getJsonString("coord_y", itemJson);
                
                mList.add(item);
            }
            // arg1 carries the page count from the reply, so the caller gets both the rows and the
            // paging total in one message.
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
     * 获得单个商户的信息
     */
    private void getOne() {
        String url = "http://www.shop-api.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=" 
                + "api_business_public/other_info";
        // Only the id and the coordinates are sent; an unset mId omits id altogether.
        if (mId > 0) {
            url += "&id=" + mId;
        }
        // 经纬度
        if (!CommonUtil.strIsNull(mCoord_X)) {
            url += "&coord_x=" + mCoord_X;
        }
        if (!CommonUtil.strIsNull(mCoord_Y)) {
            url += "&coord_y=" + mCoord_Y;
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
            GongZhongObject item = new GongZhongObject();
            item.sId = CommonUtil.getJsonInt("id", listobj);
            item.sName = CommonUtil.getJsonString("name", listobj);
            item.sOpenDay = CommonUtil.getJsonString("week", listobj);
            item.sOpenStartTime = CommonUtil.getJsonString("server_start", listobj);
            item.sOpenEndTime = CommonUtil.getJsonString("server_end", listobj);
            item.sPhone = CommonUtil.getJsonString("phone", listobj);
            item.sImg = "http://www.shop-api.example" + CommonUtil.getJsonString("img", listobj);
            // thumb is kept as the raw string and imgnum as a number; the image list is not parsed
            // here.
            item.sArrImg = CommonUtil.getJsonString("thumb", listobj);
            item.sImgNum = CommonUtil.getJsonInt("imgnum", listobj);
            item.sAddress = CommonUtil.getJsonString("address", listobj);
            item.sDistance = CommonUtil.getJsonString("distance", listobj);
            item.sDescript = CommonUtil.getJsonString("info", listobj);
            item.sCoordx = CommonUtil.getJsonString("coord_x", listobj);
            item.sCoordy = CommonUtil.getJsonString("coord_y", listobj);
            // is_webview is read as an int and stored in sHaveUrl.
            item.sHaveUrl = CommonUtil.getJsonInt("is_webview", listobj);
            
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
     * 获得编辑的商户信息
     */
    private void getInfoByLongKey() {
        String url = "http://www.shop-api.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h="
                + "api_business/info&loginkey=%s";        
        Message msg = new Message();
        try {
            // String.format inserts the key without URL encoding. A null mLoginKey becomes the
            // literal text null in the URL.
            url = String.format(url, mLoginKey);
            CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
            String content = HttpUrl.Accept(url, url, mRequestTime, null);
            JSONObject obj = new JSONObject(content);
            // 错误返回
            if (checkError(obj)) {
                return;
            }
            // The editable record carries more fields than getOne reads, including aid, down,
            // lower_state, sort and state.
            JSONObject listobj = obj.getJSONObject("list");
            GongZhongObject mObject = new GongZhongObject();
            mObject.sId = CommonUtil.getJsonInt("id", listobj);
            mObject.sAddress = CommonUtil.getJsonString("address", listobj);
            mObject.sDescript = CommonUtil.getJsonString("info", listobj);
            mObject.sImg = "http://www.shop-api.example" + CommonUtil.getJsonString("img", listobj);
            mObject.sPhone = CommonUtil.getJsonString("phone",listobj);
            // These status-like fields are kept as strings exactly as returned, with no
            // conversion.
            mObject.sAid = CommonUtil.getJsonString("aid", listobj);            
            mObject.sDown = CommonUtil.getJsonString("down", listobj);
            mObject.sLowerState = CommonUtil.getJsonString("lower_state", listobj);
            mObject.sName = CommonUtil.getJsonString("name", listobj);            
            mObject.sSort = CommonUtil.getJsonString("sort", listobj);
            mObject.sState = CommonUtil.getJsonString("state", listobj);
            mObject.sOpenDay = CommonUtil.getJsonString("week", listobj);
            mObject.sOpenStartTime = CommonUtil.getJsonString("server_start", listobj);
            mObject.sOpenEndTime = CommonUtil.getJsonString("server_end", listobj);
            mObject.sCoordx = CommonUtil.getJsonString("coord_x", listobj);
            mObject.sCoordy = CommonUtil.getJsonString("coord_y", listobj);
            msg.obj = mObject;
            msg.what = 1;
        } catch (Exception e) {
            CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
            msg.what = 0;
            msg.obj = R.string.Common_Net_RequestTimeoutError;
        }
        myHandler.sendMessage(msg);
    }
    
    /**
     * 修改商户信息
     */
    private void editInfo() {
        String url = "http://www.shop-api.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h="
                + "api_business_public/edit_public";        
        // Each text field is UTF-8 encoded and sent only when non-empty, so a field cleared to an
        // empty string is not sent at all.
        if (!CommonUtil.strIsNull(mName)) {
            try {
                url += "&name=" + URLEncoder.encode(mName, "utf-8");
            } catch (UnsupportedEncodingException e) {
            }
        }
        if (!CommonUtil.strIsNull(mPhone)) {
            try {
                url += "&phone=" + URLEncoder.encode(mPhone, "utf-8");
            } catch (UnsupportedEncodingException e) {
            }
        }
        if (!CommonUtil.strIsNull(mAddress)) {
            try {
                url += "&address=" + URLEncoder.encode(mAddress, "utf-8");
            } catch (UnsupportedEncodingException e) {
            }
        }
        if (!CommonUtil.strIsNull(mSelectDay)) {
            try {
                // mSelectDay goes out as week, and the open times as server_start and server_end.
                // These are the same names getOne and getInfoByLongKey read back.
                url += "&week=" + URLEncoder.encode(mSelectDay, "utf-8");
            } catch (UnsupportedEncodingException e) {
            }
        }
        if (!CommonUtil.strIsNull(mOpenStartTime)) {
            try {
                url += "&server_start=" + URLEncoder.encode(mOpenStartTime, "utf-8");
            } catch (UnsupportedEncodingException e) {
            }
        }
        if (!CommonUtil.strIsNull(mOpenEndTime)) {
            try {
                url += "&server_end=" + URLEncoder.encode(mOpenEndTime, "utf-8");
            } catch (UnsupportedEncodingException e) {
            }
        }
        if (!CommonUtil.strIsNull(mDescript)) {
            try {
                // mDescript is sent under descript, while the replies in this class carry the
                // description under info.
                url += "&descript=" + URLEncoder.encode(mDescript, "utf-8");
            } catch (UnsupportedEncodingException e) {
            }
        }
        // coord_x
        if (!CommonUtil.strIsNull(mCoord_X)) {
            url += "&coord_x=" + mCoord_X;
        }
        // coord_y
        if (!CommonUtil.strIsNull(mCoord_Y)) {
            url += "&coord_y=" + mCoord_Y;
        }
        
        // loginkey is appended unconditionally and without encoding. With a null mLoginKey, Java
        // string concatenation adds the literal text null.
        url += "&loginkey=" + mLoginKey;        
        Message msg = new Message();
        try {
            CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
            String content = HttpUrl.Accept(url, url, mRequestTime, null);
            JSONObject obj = new JSONObject(content);
            // 错误返回
            if (checkError(obj)) {
                return;
            }
            JSONObject listobj = obj.getJSONObject("list");            
            // The returned id is read as a String here, so the receiver must treat msg.obj as a
            // String rather than an Integer.
            msg.obj = CommonUtil.getJsonString("id", listobj);
            msg.what = 1;
        } catch (Exception e) {
            // Network and parse failures both end here with what 0 and the timeout string resource
            // id, just like the fetch handlers.
            CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
            msg.what = 0;
            msg.obj = R.string.Common_Net_RequestTimeoutError;
        }
        myHandler.sendMessage(msg);
    }
}
