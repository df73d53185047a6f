/*
 * Read-only lookups of prizes for browsing: a page of nearby prizes, or a single prize with or
 * without its company details. Callers set the public fields, then run dispatches on mOperation
 * and, for "one", on mCmpinfo. Each method builds an api.php query, parses the JSON and posts a
 * Message through myHandler: what 1 with the data in obj, or 0 with a string resource. Nothing is
 * sent when checkError rejects a reply.
 */
package com.pritero.android.ui.runnable;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.object.LotteryObject;
import com.pritero.android.data.object.UserBusinessesObject;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.CommonUtil.LogType;
import com.pritero.net.HttpUrl;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LotteryRunnable extends BaseRunnable implements Runnable
{

  
  private static final String mTag = "LotteryRunnable";
  
  /**
   * "list" or "one"; any other value makes run do nothing.
   */
  public String mOperation;
  public String mLoginKey;
  public String mId;
  public String mCoord_x = null;
  public String mCoord_y = null;
  
  /**
   * Always sent in getList, formatted as a double, so the default 40 goes out as distance=40.0.
   */
  public double mDistance = 40;
  /**
   * Sent as kws only when it is non-empty, so the default "" searches without keywords.
   */
  public String mKey = "";
  /**
   * "0" selects getOne; any other value selects getOneCompany, which adds the cmpinfo parameter
   * only when the value is exactly "1".
   */
  public String mCmpinfo;
  public int mPage;
  public int mPageSize;
  public String mCity;
  
  /**
   * Appended to by getList and cleared only in the constructor, so repeated pages on one instance
   * build up in one list.
   */
  List<LotteryObject> mList = new ArrayList<LotteryObject>();
  


  
  public LotteryRunnable(IRefreshUIContainer iRefreshUIContainer)
  {
    this.mIRefreshUIContainer = iRefreshUIContainer;
    mList.clear();
    
    // Without this default, run would take getOne's branch only if a caller set "0" explicitly.
    mCmpinfo = "0";
    
  }

  @Override
  public void run()
  {

    if(mOperation.equals("list"))
    {
      getList();
    }
    else if(mOperation.equals("one"))
    {
      if(mCmpinfo.equals("0"))
      {
        getOne();
      }
      else
      {
        getOneCompany();
      }
    }
  }

  
  /**
   * Posts a two-element List as obj: index 0 holds the LotteryObject and index 1 the
   * UserBusinessesObject, so the receiver must cast by position. A reply without a nested cmpinfo
   * object makes getJSONObject throw and sends what 0.
   */
  private void getOneCompany()
  {
    
    String url = "http://www.prize-api.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_business_prize/prize_info" + "&id=" + mId;
    
    if(mCmpinfo.equals("1"))
    {
      url += "&cmpinfo=" + mCmpinfo;
    }
    
    // Both coordinates are appended together whenever either one is set.
    if(mCoord_x != null || mCoord_y != null)
    {
      url += "&coord_x=" + mCoord_x + "&coord_y=" + mCoord_y;
    }
    Message msg = new Message();
    
    try
    {
      CommonUtil.systemOutLog(LogType.sys, mTag, url);
      
      String content = HttpUrl.Accept(url, url, mRequestTime, null);
      
      JSONObject obj = new JSONObject(content);

      if(checkError(obj))
      {
        return;
      }
        
      JSONObject listobj = obj.getJSONObject("list");
      
      LotteryObject item = new LotteryObject();
      
      item.sId = CommonUtil.getJsonString("id", listobj);
      item.sImage = "http://www.prize-api.example" + CommonUtil.getJsonString("img", listobj);
      item.sTitle = CommonUtil.getJsonString("title", listobj);
      item.sAddress = CommonUtil.getJsonString("address", listobj);
      item.sNum = CommonUtil.getJsonString("num", listobj);
      item.sLeftNum = CommonUtil.getJsonString("left_num", listobj);
      item.sJoinNum = CommonUtil.getJsonString("join_num", listobj);
      item.sPrice = CommonUtil.getJsonString("price", listobj);
      item.sCoord_x = CommonUtil.getJsonString("coord_x", listobj);
      item.sCoord_y = CommonUtil.getJsonString("coord_y", listobj);
      item.sDistance = CommonUtil.getJsonString("distance", listobj);
      item.sInfo = CommonUtil.getJsonString("info", listobj);
      item.sEndTime = CommonUtil.getJsonString("end_time", listobj);
      item.sEndTimes = CommonUtil.getJsonString("end_times", listobj);
      item.sNowTimes = CommonUtil.getJsonString("now_times", listobj);
      item.sThumb = CommonUtil.getJsonString("thumb", listobj);
      item.sDis = CommonUtil.getJsonString("dis", listobj);
      
      JSONObject cmpinfoJson = listobj.getJSONObject("cmpinfo");
      UserBusinessesObject item2 = new UserBusinessesObject();
      // This id is read with getJsonInt, unlike the string ids stored in LotteryObject.
      item2.sId = CommonUtil.getJsonInt("id", cmpinfoJson);
      item2.sName = CommonUtil.getJsonString("name", cmpinfoJson);
      item2.sAddress = CommonUtil.getJsonString("address", cmpinfoJson);
      item2.sCoordx = CommonUtil.getJsonString("coord_x", cmpinfoJson);
      item2.sCoordy = CommonUtil.getJsonString("coord_y", cmpinfoJson);
      item2.sPhone = CommonUtil.getJsonString("phone", cmpinfoJson);
      
      List<Object> arrayObject = new ArrayList<Object>();
      
      arrayObject.add(item);
      arrayObject.add(item2);
      
      msg.obj = arrayObject;
      msg.what = 1;
    }
    catch (Exception e)
    {
      CommonUtil.systemOutLog(LogType.w, mTag, url);
      msg.what = 0;
      msg.obj = R.string.Common_Net_RequestTimeoutError;
    }
    
    myHandler.sendMessage(msg);
  }
  
  /**
   * Same request as getOneCompany but without the nested company, posting a single LotteryObject
   * as obj.
   */
  private void getOne()
  {
    
    String url = "http://www.prize-api.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_business_prize/prize_info" + "&id=" + mId;
    
    // getOne is reached only when mCmpinfo is "0", so this always adds cmpinfo=0.
    if(mCmpinfo.equals("0"))
    {
      url += "&cmpinfo=" + mCmpinfo;
    }
    
    if(mCoord_x != null || mCoord_y != null)
    {
      url += "&coord_x=" + mCoord_x + "&coord_y=" + mCoord_y;
    }
    Message msg = new Message();
    
    try
    {
      CommonUtil.systemOutLog(LogType.sys, mTag, url);
      
      String content = HttpUrl.Accept(url, url, mRequestTime, null);
      
      JSONObject obj = new JSONObject(content);

      if(checkError(obj))
      {
        return;
      }
        
      JSONObject listobj = obj.getJSONObject("list");
      
      LotteryObject item = new LotteryObject();
      
      item.sId = CommonUtil.getJsonString("id", listobj);
      item.sImage = "http://www.prize-api.example" + CommonUtil.getJsonString("img", listobj);
      item.sTitle = CommonUtil.getJsonString("title", listobj);
      item.sAddress = CommonUtil.getJsonString("address", listobj);
      item.sNum = CommonUtil.getJsonString("num", listobj);
      item.sLeftNum = CommonUtil.getJsonString("left_num", listobj);
      item.sJoinNum = CommonUtil.getJsonString("join_num", listobj);
      item.sPrice = CommonUtil.getJsonString("price", listobj);
      item.sCoord_x = CommonUtil.getJsonString("coord_x", listobj);
      item.sCoord_y = CommonUtil.getJsonString("coord_y", listobj);
      item.sDistance = CommonUtil.getJsonString("distance", listobj);
      item.sInfo = CommonUtil.getJsonString("info", listobj);
      item.sEndTime = CommonUtil.getJsonString("end_time", listobj);
      item.sEndTimes = CommonUtil.getJsonString("end_times", listobj);
      item.sNowTimes = CommonUtil.getJsonString("now_times", listobj);
      item.sThumb = CommonUtil.getJsonString("thumb", listobj);
      item.sDis = CommonUtil.getJsonString("dis", listobj);
      
      msg.obj = item;
      msg.what = 1;
    }
    catch (Exception e)
    {
      CommonUtil.systemOutLog(LogType.w, mTag, url);
      msg.what = 0;
      msg.obj = R.string.Common_Net_RequestTimeoutError;
    }
    
    myHandler.sendMessage(msg);
  }

  
  /**
   * Searches near the given coordinates within mDistance, optionally narrowed by city and
   * keywords, and posts mList with page_count in arg1.
   */
  private void getList()
  {
    String url = "http://www.prize-api.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_user/near_prize&distance=" + mDistance;
    if(mCoord_x != null || mCoord_y != null)
    {
      url = url + "&coord_x=" + mCoord_x + "&coord_y=" + mCoord_y;
    }
    if(mCity != null)
    {
      url = url + "&city=" + URLEncoder.encode(mCity);
    }
    
    if(mKey != null && !mKey.equals(""))
    {
      url = url + "&kws=" + URLEncoder.encode(mKey);
    }
    
    url = url + "&page=" + mPage + "&pagesize=" + mPageSize;

    Message msg = new Message();
    
    try
    {
      CommonUtil.systemOutLog(LogType.sys, mTag, url);

      
      String content = HttpUrl.Accept(url, url, mRequestTime, null);
      
      JSONObject obj = new JSONObject(content);
      
      if(checkError(obj))
      {
        return;
      }
      
      JSONArray listary = obj.getJSONArray("list");
      
      int c = listary.length();
      for (int i = 0; i < c; i++)
      {
        JSONObject itemJson = listary.optJSONObject(i);
        
        LotteryObject item = new LotteryObject();
        
        item.sId = CommonUtil.getJsonString("id", itemJson);
        item.sImage = "http://www.prize-api.example" + CommonUtil.getJsonString("img", itemJson);
        item.sTitle = CommonUtil.getJsonString("title", itemJson);
        item.sAddress = CommonUtil.getJsonString("address", itemJson);
        // In this list sDistance comes from the dis field, whereas the single-prize methods store
        // distance in sDistance and dis in sDis.
        item.sDistance = CommonUtil.getJsonString("dis", itemJson);
        item.sLeftNum = CommonUtil.getJsonString("left_num", itemJson);
        item.sNum = CommonUtil.getJsonString("num", itemJson);
        item.sPrice = CommonUtil.getJsonString("price", itemJson);
        item.sJoinNum = CommonUtil.getJsonString("join_num", itemJson);
        item.sCoord_x = CommonUtil.getJsonString("coord_x", itemJson);
        item.sCoord_y = CommonUtil.getJsonString("coord_y", itemJson);
        
        mList.add(item);
      }
      
      // getInt throws when page_count is missing or not numeric, so the failure message is sent
      // even though the items were already appended to mList.
      msg.arg1 = obj.getInt("page_count");
      msg.obj = mList;
      msg.what = 1;
    }
    catch (Exception e)
    {
      CommonUtil.systemOutLog(LogType.w, mTag, url);
      msg.what = 0;
      msg.obj = R.string.Common_Net_RequestTimeoutError;
    }
    myHandler.sendMessage(msg);
  }
  
  
}
