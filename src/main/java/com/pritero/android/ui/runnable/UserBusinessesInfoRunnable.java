/*
 * Runs one of four business-panel requests on a worker thread, chosen by mOperation: profile info,
 * the editable-info lookup, a profile edit, or a page of members. The caller must set mOperation
 * and mLoginKey before run, plus whatever inputs the chosen request reads; a null mOperation makes
 * run throw. Each request method fetches JSON and passes it through checkError. It then fills the
 * shared mObject or mList and posts a Message to myHandler: what=1 with the result on success, or
 * what=0 with a timeout string resource on any exception.
 */
package com.pritero.android.ui.runnable;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.object.UserBusinessesObject;
import com.pritero.android.data.object.tradearea.MemberObject;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.net.FormFile;
import com.pritero.net.HttpUrl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商家面板中的"商户资料"
 */
public class UserBusinessesInfoRunnable extends BaseRunnable implements Runnable
{
	/**
	 * Tag passed to every log line written by this runnable.
	 */
	private static final String mTag = "UserBusinessesInfoRunnable";

	// 名称
	public String mName = null;
	// 电话
	public String mPhone = null;
	// 经度
	public String mLocationX = null;
	// 纬度
	public String mLocationY = null;
	// GPS_位置
	public String mGPSAddress = null;
	// 简介
	public String mDescript = null;

	// 操作类型 info:我的资料 editInfo:编辑页面信息查询 edit:编辑操作 member:成员列表
	public String mOperation;

	// 秘钥
	public String mLoginKey;

	// 页码
	public int mPage = 1;
	// 每页条数
	public int mPagesize = 10;

	// 地址
	public String mAddress;

	// 图片
	public File mImgFile = null;

	/**
	 * Both info and editInfo fill this one object, so fields absent from the editInfo reply keep
	 * any values an earlier dataInfo call on the same instance wrote.
	 */
	private UserBusinessesObject mObject = new UserBusinessesObject();

	/**
	 * Nothing in this class clears the list, so running getMember again on the same instance
	 * appends the new page's rows after the earlier ones.
	 */
	private List<MemberObject> mList = new ArrayList<MemberObject>();

	public UserBusinessesInfoRunnable(IRefreshUIContainer iRefreshUIContainer)
	{
		mIRefreshUIContainer = iRefreshUIContainer;
	}

	@Override
	public void run()
	{
		// These are separate ifs rather than else-if, but one string can match only one branch, so
		// at most one request runs; an unrecognised operation sends no message at all.
		if (mOperation.equals("info"))
		{
			dataInfo();
		}

		if (mOperation.equals("editInfo"))
		{
			checkPendingInfo();
		}

		if (mOperation.equals("edit"))
		{
			dataEdit();
		}

		if (mOperation.equals("member"))
		{
			getMember();
		}
	}

	private void checkPendingInfo()
	{
		// The single %s takes mLoginKey; a null key is formatted as the text null.
		String url = "http://www.service-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_business/edit_info&loginkey=%s";
		Message msg = new Message();
		try
		{
			url = String.format(url, mLoginKey);
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
			String content = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject obj = new JSONObject(content);
			// When checkError reports an error, the method returns here and sends no message
			// itself.
			if (checkError(obj)) return;
			JSONObject listobj = obj.getJSONObject("list");

			mObject.sId = CommonUtil.getJsonInt("id", listobj);
			mObject.sName = CommonUtil.getJsonString("name", listobj);// 名称
			mObject.sPhone = CommonUtil.getJsonString("phone", listobj);
			mObject.sCoordx = CommonUtil.getJsonString("coord_x", listobj);// 经度
			mObject.sCoordy = CommonUtil.getJsonString("coord_y", listobj);// 纬度
			mObject.sDescript = CommonUtil.getJsonString("descript", listobj);// 简介
			mObject.sState = CommonUtil.getJsonString("state", listobj);// 状态
			mObject.sCredit = CommonUtil.getJsonString("credit", listobj);// 信誉值
			mObject.sQual = CommonUtil.getJsonInt("qual", listobj);
			mObject.sGpsAddress = CommonUtil.getJsonString("gps_addr", listobj);
			// The reply gives img as a path on the server, so the host is put in front of it; an
			// empty path leaves just the host.
			mObject.sImg = "http://www.service-host.example" + CommonUtil.getJsonString("img", listobj);// 图片
			msg.obj = mObject;
			msg.what = 1;
		}
		catch (Exception e)
		{
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
			msg.what = 0;
			// Every exception, including a malformed reply or a missing list object, reaches the
			// UI as the same request-timeout message.
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}

		myHandler.sendMessage(msg);
	}

	/**
	 * 我的资料
	 */
	private void dataInfo()
	{
		String url = "http://www.service-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_business/info&loginkey=%s";
		Message msg = new Message();
		try
		{
			url = String.format(url, mLoginKey);
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
			String content = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject obj = new JSONObject(content);
			if (checkError(obj)) return;
			JSONObject listobj = obj.getJSONObject("list");

			mObject.sId = CommonUtil.getJsonInt("id", listobj);
			mObject.sAddress = CommonUtil.getJsonString("address", listobj);
			mObject.sCompanyid = CommonUtil.getJsonString("companyid", listobj);
			mObject.sDescript = CommonUtil.getJsonString("descript", listobj);
			mObject.sImg = "http://www.service-host.example" + CommonUtil.getJsonString("img", listobj);

			mObject.sPhone = CommonUtil.getJsonString("phone", listobj);
			mObject.sAid = CommonUtil.getJsonString("aid", listobj);
			mObject.sDown = CommonUtil.getJsonString("down", listobj);
			mObject.sLowerState = CommonUtil.getJsonString("lower_state", listobj);
			mObject.sName = CommonUtil.getJsonString("name", listobj);
			mObject.sSort = CommonUtil.getJsonString("sort", listobj);
			mObject.sState = CommonUtil.getJsonString("state", listobj);
			mObject.sTime = CommonUtil.getJsonString("time", listobj);
			mObject.sUrl = CommonUtil.getJsonString("url", listobj);
			mObject.sCoordx = CommonUtil.getJsonString("coord_x", listobj);
			mObject.sCoordy = CommonUtil.getJsonString("coord_y", listobj);
			mObject.sCredit = CommonUtil.getJsonString("credit", listobj);
			mObject.sNotice = CommonUtil.getJsonString("notice", listobj);
			mObject.sQual = CommonUtil.getJsonInt("qual", listobj);
			mObject.iAudit = CommonUtil.getJsonInt("audit", listobj);// 审核状态

			mObject.sUserNum = CommonUtil.getJsonString("user_num", listobj);
			mObject.iZoneCount = CommonUtil.getJsonInt("zone_count", listobj);// 店铺区域个数
			mObject.sOwnPrice = CommonUtil.getJsonInt("own_price", listobj);

			mObject.sIsVip = CommonUtil.getJsonInt("is_vip", listobj);

			msg.obj = mObject;
			msg.what = 1;
		}
		catch (Exception e)
		{
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}

		myHandler.sendMessage(msg);
	}

	/**
	 * 资料编辑
	 */
	private void dataEdit()
	{
		// The edit goes as a multipart form post so that an image file can travel with the text
		// fields.
		String url = "http://www.service-host.example/api.php";
		Message msg = new Message();
		try
		{
			Map<String, String> params = new HashMap<String, String>();
			params.put("appkey", "YOUR_APP_KEY");
			params.put("secret", "YOUR_APP_SECRET");
			params.put("h", "api_business/info_edit");
			params.put("loginkey", mLoginKey);

			// A null field is left out of the form entirely rather than being sent as an empty
			// value.
			if (mName != null)
			{// 名称
				params.put("name", mName);
			}
			if (mDescript != null)
			{// 简介
				params.put("descript", mDescript);
			}
			if (mPhone != null)
			{// 电话
				params.put("phone", mPhone);
			}
			// Location is sent only as a complete set: if any of the address, longitude or
			// latitude is null, none of the three is sent.
			if (mGPSAddress != null && mLocationX != null && mLocationY != null)
			{// 位置
				params.put("gps_addr", mGPSAddress);
				params.put("coord_x", mLocationX);
				params.put("coord_y", mLocationY);
			}
			// Address is tested with strIsNull, unlike the plain null checks on the other fields.
			if (!CommonUtil.strIsNull(mAddress))
			{// 地址
				params.put("address", mAddress);
			}
			// formfile stays null when no image was chosen and is passed to FormPostFile either
			// way.
			FormFile formfile = null;
			if (mImgFile != null)
			{// 图片
				params.put("fileName", mImgFile.getName());
				formfile = new FormFile(mImgFile.getName(), mImgFile, "img", "application/octet-stream");
			}

			String content = HttpUrl.FormPostFile(url, params, formfile);
			JSONObject obj = new JSONObject(content);
			if (checkError(obj)) return;

			// Success carries no payload; msg.obj stays null.
			msg.what = 1;
		}
		catch (Exception e)
		{
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}

		myHandler.sendMessage(msg);
	}

	/**
	 * 成员
	 */
	private void getMember()
	{
		String url = "http://www.service-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_business/user_search&loginkey=%s&page=%d&pagesize=%d";
		Message msg = new Message();
		try
		{
			// Example: key k, page 2 and page size 10 end the query with
			// loginkey=k&page=2&pagesize=10.
			url = String.format(url, mLoginKey, mPage, mPagesize);
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
			String content = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject obj = new JSONObject(content);
			if (checkError(obj)) return;

			JSONArray listary = obj.getJSONArray("list");
			int c = listary.length();
			for (int i = 0; i < c; i++)
			{
				// optJSONObject yields null for an element that is not an object, and that null is
				// what the getJson helpers then receive.
				JSONObject itemJson = listary.optJSONObject(i);
				MemberObject item = new MemberObject();

				item.mId = CommonUtil.getJsonInt("id", itemJson);
				item.mNickname = CommonUtil.getJsonString("nickname", itemJson);
				item.mPhone = CommonUtil.getJsonString("phone", itemJson);
				item.mHeaderImg = "http://www.service-host.example" + CommonUtil.getJsonString("head", itemJson);
				item.mSignatrue = CommonUtil.getJsonString("signatrue", itemJson);
				mList.add(item);
			}

			// page_count goes in arg1 so the caller can tell how many pages exist; getInt throws
			// if the key is absent, which is reported as a timeout even though rows were already
			// added to mList.
			msg.arg1 = obj.getInt("page_count");
			msg.obj = mList;
			msg.what = 1;
		}
		catch (Exception e)
		{
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}

		myHandler.sendMessage(msg);
	}
}
