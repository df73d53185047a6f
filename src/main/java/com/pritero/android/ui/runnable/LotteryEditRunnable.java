/*
 * Runs one of four prize-management requests as a Runnable and reports each outcome through
 * myHandler. Callers set the public request fields and mOperation before run, which dispatches on
 * mOperation. Every path builds a query for the api.php endpoint, parses the JSON reply and,
 * unless checkError flags it, posts a Message whose what is 1 on success, or 0 with a string
 * resource in obj. Saving happens in two steps: sendRecord posts the text fields and returns the
 * record id, then sendImage uploads each path in the static mThumbList against that id.
 */
package com.pritero.android.ui.runnable;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.object.LotteryObject;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.CommonUtil.LogType;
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

public class LotteryEditRunnable extends BaseRunnable implements Runnable
{

  /**
   * Must be "add", "delete", "list" or "one"; any other value makes run do nothing.
   */
  public String mOperation;
  
  private static final String mTag = "LotteryEditRunnable";
  /**
   * Sent as cmd in the list query and copied into every listed item's sCmd.
   */
  public String mCmd;
  /**
   * The list query always carries page and pagesize, even when they are still 0.
   */
  public int mPage;
  public int mPageSize;
  
  /**
   * Appended to query strings without URL encoding, so it must already be URL-safe; sendImage
   * posts it as a form field instead.
   */
  public String mLoginKey = null;
  
  public String mType = null;
  public String mKey = null;
  public String mCity = null;
  public String mCoord_x = null;
  public String mCoord_y = null;
  /**
   * Sent as id by the save request only when non-null, and always by the one and delete requests.
   */
  public String mId = null;
  
  public String mTitle = null;
  public String mPrice = null;
  public String mNum = null;
  public String mDistance = null;
  public String mEndTime = null;
  public String mAddress = null;
  public String mImg = null;
  public String mInfo = null;
  
  /*
   * 待上传图片的本地文件路径列表；
   */
  public static ArrayList<String> mThumbList = new ArrayList<String>();
  
  /**
   * Reused for every image post and rebuilt from scratch for each file, so no field carries over
   * from an earlier image.
   */
  private Map<String, String> mParaMap = new HashMap<String, String>();
  
  /**
   * Used only for the multipart image posts; the other requests build their full URL with a query
   * string.
   */
  private String UrlStr = "http://www.prize-api.example/api.php";
  
  /**
   * Filled by listLottery and cleared only in the constructor, so each call on the same instance
   * appends to the earlier results.
   */
  private List<LotteryObject> mList = new ArrayList<LotteryObject>();
  
  /**
   * Only the value 1 adds edit=1 to the single-record query; any other value leaves it out.
   */
  public int mEdit = 0;
  
  public File mImgFile;
  
  public LotteryEditRunnable(IRefreshUIContainer iRefreshUIContainer)
  {
    this.mIRefreshUIContainer = iRefreshUIContainer;
    mList.clear();
    mParaMap.clear();
    
  }

  @Override
  public void run()
  {

    // Independent ifs rather than else-if, but the values are distinct, so at most one branch
    // runs.
    if(mOperation.equals("add"))
    {
      addLottery();
    }
    if(mOperation.equals("delete"))
    {
      deleteLottery();
    }
    if(mOperation.equals("list"))
    {
      listLottery();
    }
    if(mOperation.equals("one"))
    {
      oneLottery();
    }
  }

  /**
   * Sends one message: failure when the text save fails, success or a count of failed images once
   * the text is stored. When checkError rejects the save reply, this method sends nothing itself.
   */
  private void addLottery()
  {
    Message msg = new Message();
    // 先上传文本信息：
    int id = sendRecord();
    // 再上传图片：
    switch (id)
    {
      // -1 means checkError rejected the reply, so no message is sent from here.
      case -1:
        return;
        
      // 0 covers an exception during the request or a list value that is missing or "false".
      case 0:
        CommonUtil.systemOutLog(LogType.w, mTag, "文本信息上传失败!!");
        msg.what = 0;
        msg.obj = R.string.Common_Net_RequestTimeoutError;
        break;

      default:
        // 无论最终上传图片成功与否，都继续发信息，通知UI完成刷新；因为文本信息已经传送成功：
        int lose = sendImage(id);
        switch (lose)
        {
          case 0:
            msg.what = 1;
            break;

          // For example, with three queued paths of which one fails, lose is 1, so what is 82 and
          // obj reads "1 张图片上传失败！".
          default:
            msg.what = 82;
            msg.obj = (lose + " 张图片上传失败！");
            break;
        }
        break;
    }
    myHandler.sendMessage(msg);
  }

  /**
   * Returns -1 when checkError rejects the reply, the id parsed from the reply's list field on
   * success, and 0 otherwise. Fields that are still null are left out of the query, and free-text
   * fields are URL-encoded with the platform default charset.
   */
  private int sendRecord()
  {
    int id = 0;
    try
    {
      String url = "http://www.prize-api.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_business_prize/save";
    
      if(mId != null)
      {
        url = url + "&id=" + mId;
      }
      if(mLoginKey != null)
      {
        url = url + "&loginkey=" + mLoginKey;
      }
      if(mTitle != null)
      {
        url = url + "&title=" + URLEncoder.encode(mTitle);
      }
      if(mType != null)
      {
        url = url + "&type=" + mType;
      }
      if(mPrice != null)
      {
        url = url + "&price=" + mPrice;
      }
      if(mNum != null)
      {
        url = url + "&num=" + mNum;
      }
      if(mDistance != null)
      {
        url = url + "&distance=" + mDistance;
      }
      if(mAddress != null)
      {
        url = url + "&address=" + URLEncoder.encode(mAddress);
      }
      if(mInfo != null)
      {
        url = url + "&info=" + URLEncoder.encode(mInfo);
      }
      if(mCoord_x != null)
      {
        url = url + "&coord_x=" + mCoord_x;
      }
      if(mCoord_y != null)
      {
        url = url + "&coord_y=" + mCoord_y;
      }
      // City alone is also skipped when it is empty, not only when it is null.
      if((mCity != null) && !mCity.equals(""))
      {
        url = url + "&city=" + URLEncoder.encode(mCity);
      }
      if(mEndTime != null)
      {
        url = url + "&end_time=" + URLEncoder.encode(mEndTime);
      }
      
      CommonUtil.systemOutLog(LogType.sys, mTag, url);

      String content = HttpUrl.Accept(url, url, mRequestTime, null);
      
      JSONObject obj = new JSONObject(content);

      if(checkError(obj))
      {
        return -1;
      }
      
      JSONObject listobj = obj;
      // The list field holds either the record id or the text "false"; only other values are
      // converted to the returned id.
      String strStatus = CommonUtil.getJsonString("list", listobj);
      if(strStatus != null && !(strStatus.equals("false")))
      {
        id = Common.objectToInteger(strStatus);
      }
      
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    
    return id;
  }
  
  /*
   * 返回失败的图片个数：
   */
  private int sendImage(int id)
  {
    // 如果没有添加图片，则不执行图片发送程序，直接返回，通知UI传送任务完成，而不执行下面的图片发送程序：
    // 最终图片是否传送成功以成功的传送张数来判断。
    int lose = 0;
    // No record to attach to, so nothing is sent and 0 failures are reported.
    if ((null == mThumbList) || (id < 1))
    {
      return lose;
    }
    
    int size = mThumbList.size();
    // Starts with every path counted as lost and subtracts one per confirmed upload. For example,
    // three paths, one of them missing on disk and two accepted, give 3 - 2 = 1.
    lose = size;
    for (int i = 0; i < size; i++)
    {
      File mImgFile = new File(mThumbList.get(i));
      if ((null != mImgFile) && mImgFile.exists())
      {
        mParaMap.clear();
        mParaMap.put("appkey", "YOUR_APP_KEY");
        mParaMap.put("secret", "YOUR_APP_SECRET");
        mParaMap.put("h", "api_business_prize/pic_upload");
        
        mParaMap.put("loginkey", mLoginKey);
        // Serial is the 1-based position in mThumbList, so a missing file still uses up its number
        // and the later images keep their positions.
        mParaMap.put("serial", Common.objectToString(i + 1));
        mParaMap.put("id", Common.objectToString(id));
        FormFile image = new FormFile(
            mImgFile.getName(), mImgFile, "img", "application/octet-stream");
        boolean uploaded = false;
        try
        {
          String content = HttpUrl.FormPostFile(UrlStr, mParaMap, image);

          JSONObject obj = new JSONObject(content);
          
          if(checkError(obj))
          {
            // Continuing skips the decrement, so a rejected reply counts the image as lost.
            continue;
          }
          
          JSONObject listobj = obj;
          
          
          String strStatus = CommonUtil.getJsonString("list", listobj);
          
          if(strStatus == null || strStatus.equals("false"))
          {
            continue;
          }
          
          uploaded = true;
        }
        catch (Exception e)
        {
          CommonUtil.systemOutLog(LogType.w, mTag, "图片上传失败!!");
        }
        if (uploaded)
        {
          lose--;
        }
      }
    }
    
    // 清空待传图片列表，防止再次传送信息时累加多需要传的图片：
    mThumbList.clear();
    
    return lose;
  }

  /**
   * Fetches one record, maps the list object into a LotteryObject and posts it as obj with what 1.
   * A missing list object or a parse failure goes through the catch and sends what 0.
   */
  private void oneLottery()
  {
    
    String url = "http://www.prize-api.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_business_prize/prize_info" + "&id=" + mId;
  
    Message msg = new Message();
    
    try
    {
      if(mEdit == 1)
      {
        url += "&edit=" + mEdit;
      }
      
      CommonUtil.systemOutLog(LogType.w, mTag, url);
      
      String content = HttpUrl.Accept(url, url, mRequestTime, null);
      
      JSONObject obj = new JSONObject(content);

      if(checkError(obj))
      {
        return;
      }
        
      JSONObject listobj = obj.getJSONObject("list");
      
      LotteryObject item = new LotteryObject();
      
      item.sId = CommonUtil.getJsonString("id", listobj);
      // The reply gives the image path without a host, so the API host is prefixed here.
      item.sImage = "http://www.prize-api.example" + CommonUtil.getJsonString("img", listobj);
      item.sTitle = CommonUtil.getJsonString("title", listobj);
      item.sAddress = CommonUtil.getJsonString("address", listobj);
      item.sNum = CommonUtil.getJsonString("num", listobj);
      item.sJoinNum = CommonUtil.getJsonString("join_num", listobj);
      item.sWinNum = CommonUtil.getJsonString("win_num", listobj);
      item.sUseNum = CommonUtil.getJsonString("use_num", listobj);
      item.sPrice = CommonUtil.getJsonString("price", listobj);
      item.sDistance = CommonUtil.getJsonString("distance", listobj);
      item.sInfo = CommonUtil.getJsonString("info", listobj);
      item.sEndTime = CommonUtil.getJsonString("end_time", listobj);
      
      item.sEndTimes = CommonUtil.getJsonString("end_times", listobj);
      item.sNowTimes = CommonUtil.getJsonString("now_times", listobj);
      item.sThumb = CommonUtil.getJsonString("thumb", listobj);
      item.sEndTimeExt = CommonUtil.getJsonString("end_time_ext", listobj);
      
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
   * Fetches one page of the caller's own records into mList and posts the list as obj, with
   * page_count in arg1.
   */
  private void listLottery()
  {
    String url = "http://www.prize-api.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_business_prize/own_list";
    
    if(mCity != null)
    {
      url = url + "&city=" + URLEncoder.encode(mCity);
    }
    if(mLoginKey != null)
    {
      url = url + "&loginkey=" + mLoginKey;
    }
    if(mCmd != null)
    {
      url = url + "&cmd=" + mCmd;
    }
    url = url + "&page=" + mPage + "&pagesize=" + mPageSize;

    Message msg = new Message();
    
    try
    {
      CommonUtil.systemOutLog(LogType.w, mTag, url);
      
      String content = HttpUrl.Accept(url, url, mRequestTime, null);
      
      JSONObject obj = new JSONObject(content);
      
      if(checkError(obj))
      {
        return;
      }
      
      // An absent or non-array list makes getJSONArray throw, which ends in the failure message.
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
        item.sDistance = CommonUtil.getJsonString("distance", itemJson);
        item.sNum = CommonUtil.getJsonString("num", itemJson);
        item.sPrice = CommonUtil.getJsonString("price", itemJson);
        item.sJoinNum = CommonUtil.getJsonString("join_num", itemJson);
        item.sWinNum = CommonUtil.getJsonString("win_num", itemJson);
        item.sEndTime = CommonUtil.getJsonString("end_time", itemJson);
        item.sCoord_x = CommonUtil.getJsonString("coord_x", itemJson);
        item.sCoord_y = CommonUtil.getJsonString("coord_y", itemJson);
        item.sThumb = CommonUtil.getJsonString("thumb", itemJson);
        item.sCmd = mCmd;
        
        mList.add(item);
      }
      
      // Tells the UI how many pages exist, so it can stop requesting further pages.
      msg.arg1 = CommonUtil.getJsonInt("page_count", obj);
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
  
  /**
   * Success means only that checkError accepted the reply; the body is not otherwise inspected.
   * When checkError rejects it, nothing is sent.
   */
  private void deleteLottery()
  {
    String url = "http://www.prize-api.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_business_prize/del"
          + "&id=" + mId + "&loginkey=" + mLoginKey;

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
