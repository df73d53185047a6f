/*
 * Runs one of eight market-order requests against the api.php service, chosen by caseType in
 * run(), and reports the outcome by posting a Message through myHandler. Callers set the public
 * request fields (mId, mCid, mLoginKey, paging, order details) before the runnable runs, because
 * each method reads them when it builds its query string. Fetch methods parse the JSON reply into
 * MarketOrderObject items. Add and edit first send the text fields through sendRecord, then upload
 * the files listed in the static mThumbList through sendImage, using the record id returned.
 * what=1 means success, what=0 carries an error string resource id, and what=82 carries a count of
 * failed images.
 */
package com.pritero.android.ui.runnable.order;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.object.order.MarketOrderObject;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @Usage 类功能描述：营销订单接口 
 */
public class MarketOrderRunnable extends BaseRunnable implements Runnable {
	private final static String mTag = "MarketOrderRunnable";
	/**
	 * Paging defaults, appended as page and pagesize by the list requests; the first page is 1.
	 */
	public int mPage = 1;
	public int mPageSize = 20;
	public String mCity = null;
	public String mLoginKey;
	public String mCid = null;
	/**
	 * Selects the request in run(); the default 0 falls to the error branch.
	 */
	public int caseType = 0;
	public String mId = null;

	public String mTitle = null;
	public String mOldPrice;
	public String mNewPrice = null;
	public String mNum = null;
	public String mInfo = null;
	/**
	 * mType and mPush are sent as special and push whenever they are above -1, so the default 0 is
	 * always sent; only a negative value omits them.
	 */
	public int mType = 0;
	public int mPush;
	public String mEndTime;

	/**
	 * Added as the type filter only when positive, so 0 or a negative value requests the list
	 * unfiltered.
	 */
	public int mChoiceType;
	public File mImgFile;
	/**
	 * Static, so every instance shares one list of image paths; sendImage clears it after its loop
	 * finishes.
	 */
	public static ArrayList<String> mThumbList = new ArrayList<String>();
	private Map<String, String> mParaMap = new HashMap<String, String>();
	/**
	 * Base endpoint without a query, used only by sendImage for multipart posts; the request
	 * methods build their own local UrlStr with parameters.
	 */
	private String UrlStr = "http://www.market-service.example/api.php";
	public String mTopic;

	public MarketOrderRunnable(IRefreshUIContainer iRefreshUIContainer) {
		mIRefreshUIContainer = iRefreshUIContainer;
		// mList is cleared only here, so running the same instance again appends to the earlier
		// results rather than replacing them.
		mList.clear();
		mParaMap.clear();
	}

	/**
	 * Result list handed by reference to the UI as msg.obj on success.
	 */
	List<MarketOrderObject> mList = new ArrayList<MarketOrderObject>();

	public void run() {
		switch (caseType) {
		case 1:
			getBusinessList();
			break;
		case 2:
			getOneInfo();
			break;
		case 3:
			addOrder();
			break;
		case 4:
			getRowsList();
			break;
		case 5:
			getMoreAbout();
			break;
		case 6:
			setOrderPost();
			break;
		case 7:
			getBusOneInfo();
			break;
		case 8:
			updateOrder();
			break;
		// An unset or unknown caseType still posts a failure, so the UI always gets a reply
		// instead of waiting.
		default:
			Message msg = new Message();
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
			myHandler.sendMessage(msg);
			break;
		}
	}

	/**
	 * 
	 * @Usage 方法功能描述：  发表话题 参数  topic
	 */
	private void setOrderPost() {
		String UrlStr = "http://www.market-service.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_business_good/topic";
		if (mId != null) {
			UrlStr += "&id=" + mId;
		}
		if (mTopic != null) {
			// Only the free-text topic is URL-encoded (one-argument encode uses the platform
			// default charset); id and loginkey are appended as they are.
			UrlStr += "&topic=" + URLEncoder.encode(mTopic);
		}
		if (mLoginKey != null) {
			UrlStr += "&loginkey=" + mLoginKey;
		}
		Message msg = new Message();
		try {
			CommonUtil.systemOutLog(LogType.sys, mTag, UrlStr);
			String str = HttpUrl.Accept(UrlStr, UrlStr, mRequestTime, null);
			JSONObject obj = new JSONObject(str);
			// When checkError reports an error, this method returns without posting a message of
			// its own.
			if (checkError(obj)) {
				return;
			}

			msg.what = 1;
			// mList is not filled by this request, so obj holds whatever earlier runs left, which
			// is empty on a fresh instance.
			msg.obj = mList;
		} catch (Exception e) {
			CommonUtil.systemOutLog(LogType.w, mTag, UrlStr);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}

		myHandler.sendMessage(msg);

	}

	/**
	 * 
	 * @Usage 方法功能描述：  特价商品推荐 参数 id 
	 */
	private void getMoreAbout() {
		String UrlStr = "http://www.market-service.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_business_good/special_goods";
		if (mId != null) {
			UrlStr += "&id=" + mId;
		}
		if (mCid != null) {
			UrlStr += "&cid=" + mCid;
		}
		// Paging is always appended, even when mId and mCid are null.
		UrlStr += "&page=" + mPage + "&pagesize=" + mPageSize;
		Message msg = new Message();
		try {
			CommonUtil.systemOutLog(LogType.sys, mTag, UrlStr);
			String str = HttpUrl.Accept(UrlStr, UrlStr, mRequestTime, null);
			JSONObject obj = new JSONObject(str);
			if (checkError(obj)) {
				return;
			}

			// getJSONArray throws when "list" is missing or not an array; the catch turns that
			// into a what=0 reply.
			JSONArray listary = obj.getJSONArray("list");
			int c = listary.length();
			for (int i = 0; i < c; i++) {
				JSONObject itemJson = listary.optJSONObject(i);
				MarketOrderObject item = new MarketOrderObject();
				// Recommendations carry only id, name and cheap_price; the other item fields stay
				// at their defaults.
				item.sId = CommonUtil.getJsonInt("id", itemJson);
				item.sTitle = CommonUtil.getJsonString("name", itemJson);
				item.sNewPrice = CommonUtil.getJsonString("cheap_price",
						itemJson);
				mList.add(item);
			}
			msg.what = 1;
			msg.obj = mList;
		} catch (Exception e) {
			CommonUtil.systemOutLog(LogType.w, mTag, UrlStr);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}

		myHandler.sendMessage(msg);

	}

	/**
	 * 
	 * @Usage 方法功能描述：  获取列表 参数 cid
	 */
	private void getRowsList() {
		String UrlStr = "http://www.market-service.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_business_good/rows";
		if (mCid != null) {
			UrlStr += "&cid=" + mCid;
		}
		UrlStr += "&page=" + mPage + "&pagesize=" + mPageSize;
		Message msg = new Message();
		try {
			CommonUtil.systemOutLog(LogType.sys, mTag, UrlStr);
			String str = HttpUrl.Accept(UrlStr, UrlStr, mRequestTime, null);
			JSONObject obj = new JSONObject(str);
			if (checkError(obj)) {
				return;
			}

			JSONArray listary = obj.getJSONArray("list");
			int c = listary.length();
			for (int i = 0; i < c; i++) {
				JSONObject itemJson = listary.optJSONObject(i);
				MarketOrderObject item = new MarketOrderObject();
				item.sId = CommonUtil.getJsonInt("id", itemJson);
				item.sTitle = CommonUtil.getJsonString("name", itemJson);
				// The img value is appended to the service host to form the image address.
				item.sImage = "http://www.market-service.example"
						+ CommonUtil.getJsonString("img", itemJson);
				item.sNum = CommonUtil.getJsonInt("num", itemJson);
				item.sNewPrice = CommonUtil.getJsonString("cheap_price",
						itemJson);
				item.sOldPrice = CommonUtil
						.getJsonString("price", itemJson);
				item.sType = CommonUtil.getJsonInt("special", itemJson);
				mList.add(item);
			}
			// arg1 carries the server's page_count alongside the items, for the caller's paging.
			msg.arg1 = CommonUtil.getJsonInt("page_count", obj);
			msg.what = 1;
			msg.obj = mList;
		} catch (Exception e) {
			CommonUtil.systemOutLog(LogType.w, mTag, UrlStr);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}

		myHandler.sendMessage(msg);

	}

	/**
	 * 
	 * @Usage 方法功能描述： 获取营销订单列表 参数  type
	 */
	private void getBusinessList() {
		String UrlStr = "http://www.market-service.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_business_good/list";
		if (mLoginKey != null) {
			UrlStr += "&loginkey=" + mLoginKey;
		}
		if (mChoiceType > 0) {
			UrlStr += "&type=" + mChoiceType;
		}
		// With the defaults, the query ends in page=1&pagesize=20.
		UrlStr += "&page=" + mPage + "&pagesize=" + mPageSize;
		Message msg = new Message();
		try {
			CommonUtil.systemOutLog(LogType.sys, mTag, UrlStr);
			String str = HttpUrl.Accept(UrlStr, UrlStr, mRequestTime, null);
			JSONObject obj = new JSONObject(str);
			if (checkError(obj)) {
				return;
			}
			JSONArray listary = obj.getJSONArray("list");
			int c = listary.length();
			for (int i = 0; i < c; i++) {
				JSONObject itemJson = listary.optJSONObject(i);
				MarketOrderObject item = new MarketOrderObject();
				item.sId = CommonUtil.getJsonInt("id", itemJson);
				item.sTitle = CommonUtil.getJsonString("name", itemJson);
				item.sImage = "http://www.market-service.example"
						+ CommonUtil.getJsonString("img", itemJson);
				item.sNum = CommonUtil.getJsonInt("num", itemJson);
				item.sNewPrice = CommonUtil.getJsonString("cheap_price",
						itemJson);
				item.sOldPrice = CommonUtil
						.getJsonString("price", itemJson);
				// Beyond the fields read by getRowsList, this list also reads end_time, is_pass
				// and state for each item.
				item.sEndTime = CommonUtil.getJsonString("end_time", itemJson);
				item.sType = CommonUtil.getJsonInt("special", itemJson);
				item.sIsPass = CommonUtil.getJsonString("is_pass", itemJson);
				item.sState = CommonUtil.getJsonString("state", itemJson);
				mList.add(item);
			}
			msg.arg1 = CommonUtil.getJsonInt("page_count", obj);
			msg.what = 1;
			msg.obj = mList;
		} catch (Exception e) {
			CommonUtil.systemOutLog(LogType.w, mTag, UrlStr);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}

		myHandler.sendMessage(msg);
	}

	/**
	 * 
	 * @Usage 方法功能描述： 获取营销单条信息 参数  id
	 */
	private void getOneInfo() {
		// String concatenation turns a null mId into the literal text null in the query.
		String UrlStr = "http://www.market-service.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_business_good/detail&id="
				+ mId;

		Message msg = new Message();
		try {
			CommonUtil.systemOutLog(LogType.w, mTag, UrlStr);
			String str = HttpUrl.Accept(UrlStr, UrlStr, mRequestTime, null);
			JSONObject obj = new JSONObject(str);
			if (checkError(obj)) {
				return;
			}
			// Here "list" is a single JSON object, not an array, so one item is built and sent as
			// msg.obj.
			JSONObject itemJson = obj.getJSONObject("list");
			MarketOrderObject item = new MarketOrderObject();
			item.sId = CommonUtil.getJsonInt("id", itemJson);
			item.sTitle = CommonUtil.getJsonString("name", itemJson);
			item.sImage = "http://www.market-service.example"
					+ CommonUtil.getJsonString("img", itemJson);
			item.sNum = CommonUtil.getJsonInt("num", itemJson);
			item.sSaleNum = CommonUtil.getJsonInt("orders", itemJson);
			item.sOldPrice = CommonUtil.getJsonString("price",
					itemJson);// 原价
			item.sNewPrice = CommonUtil.getJsonString("cheap_price",
					itemJson);// 特惠价
			item.sPhone = CommonUtil.getJsonString("cphone", itemJson);
			item.sContent = CommonUtil.getJsonString("content", itemJson);
			// The thumb value is kept as the raw string the server returned.
			item.sArrImg = CommonUtil.getJsonString("thumb", itemJson);
			item.sCName = CommonUtil
					.getJsonString("company", itemJson);
			item.sIsPass =  CommonUtil.getJsonString("is_pass", itemJson);
			item.sCid = CommonUtil.getJsonInt("cid", itemJson);
			msg.obj = item;
			msg.what = 1;

		} catch (Exception e) {
			CommonUtil.systemOutLog(LogType.w, mTag, UrlStr);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}

		myHandler.sendMessage(msg);
	}

	/**
	 * 
	 * @Usage 方法功能描述：获取商家营销订单单条信息  id
	 */
	private void getBusOneInfo() {
		// Same detail parsing as getOneInfo, but this request adds loginkey and reads end_time
		// instead of is_pass and cid.
		String UrlStr = "http://www.market-service.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_business_good/info&id="
				+ mId;
		if (mLoginKey != null) {
			UrlStr += "&loginkey=" + mLoginKey;
		}
		Message msg = new Message();
		try {
			CommonUtil.systemOutLog(LogType.w, mTag, UrlStr);
			String str = HttpUrl.Accept(UrlStr, UrlStr, mRequestTime, null);
			JSONObject obj = new JSONObject(str);
			if (checkError(obj)) {
				return;
			}
			JSONObject itemJson = obj.getJSONObject("list");
			MarketOrderObject item = new MarketOrderObject();
			item.sId = CommonUtil.getJsonInt("id", itemJson);
			item.sTitle = CommonUtil.getJsonString("name", itemJson);
			item.sImage = "http://www.market-service.example"
					+ CommonUtil.getJsonString("img", itemJson);
			item.sNum = CommonUtil.getJsonInt("num", itemJson);
			item.sSaleNum = CommonUtil.getJsonInt("orders", itemJson);
			item.sOldPrice = CommonUtil.getJsonString("price",
					itemJson);// 原价
			item.sNewPrice = CommonUtil.getJsonString("cheap_price",
					itemJson);// 特惠价
			item.sPhone = CommonUtil.getJsonString("cphone", itemJson);
			item.sContent = CommonUtil.getJsonString("content", itemJson);
			item.sArrImg = CommonUtil.getJsonString("thumb", itemJson);
			item.sCName = CommonUtil
					.getJsonString("company", itemJson);
			item.sEndTime = CommonUtil.getJsonString("end_time", itemJson);
			msg.obj = item;
			msg.what = 1;

		} catch (Exception e) {
			CommonUtil.systemOutLog(LogType.w, mTag, UrlStr);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}

		myHandler.sendMessage(msg);
	}

	/**
	 * 
	 * @Usage 方法功能描述：  添加营销订单
	 */
	private void addOrder() {
		Message msg = new Message();
		// Type 1 makes sendRecord call the add endpoint; the value returned is the new record id,
		// 0 or -1.
		int id = sendRecord(1);
		switch (id) {
		case -1: // 没有请求到数据 html错误或者系统错误
			return;
		case 0:// 发送文字信息失败
			CommonUtil.systemOutLog(LogType.w, mTag, "文本信息上传失败!!");
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
			break;
		default:
			// Any id other than -1 and 0 reaches the image upload; sendImage returns 0 at once for
			// ids below 1.
			int lose = sendImage(id);
			switch (lose) {
			case 0:
				// Success carries no obj.
				msg.what = 1;
				break;
			default:
				// For example, two failed uploads give the text "2 张图片上传失败！" in obj.
				msg.what = 82;
				msg.obj = lose + " 张图片上传失败！";
				break;
			}
			break;
		}

		myHandler.sendMessage(msg);
	}
	
	/**
	 * 
	 * @Usage 方法功能描述：修改营销订单 参数  id name  price   cheap_price  num  content  
	 */
	private void updateOrder(){
		Message msg = new Message();
		// Same flow as addOrder, but type 2 selects the edit endpoint, and mId is appended to name
		// the record.
		int id = sendRecord(2);
		switch (id) {
		case -1: // 没有请求到数据 html错误或者系统错误
			return;
		case 0:// 发送文字信息失败
			CommonUtil.systemOutLog(LogType.w, mTag, "文本信息上传失败!!");
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
			break;
		default:
			int lose = sendImage(id);
			switch (lose) {
			case 0:
				msg.what = 1;
				break;
			default:
				msg.what = 82;
				msg.obj = lose + " 张图片上传失败！";
				break;
			}
			break;
		}

		myHandler.sendMessage(msg);
	}

	/**
	 * Usage 方法功能描述：发送record数据给服务器，返回相关值给前台用于下一步操作 返回接收到的ID
	 */
	private int sendRecord(int type) {
		// The h value is completed by type: 1 for add, 2 for edit; any other type leaves it empty.
		String UrlStr = "http://www.market-service.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=";
		// Stays 0 on an exception, or when "list" is null or "false", which the callers treat as a
		// text-upload failure.
		int id = 0;
		try {
			if (type == 1) {
				UrlStr += "api_business_good/add";
			}else if (type == 2) {
				UrlStr += "api_business_good/edit";
			}
			if (mId != null) {
				UrlStr += "&id=" + mId;
			}
			if (mLoginKey != null) {
				UrlStr += "&loginkey=" + mLoginKey;
			}
			if (mTitle != null) {
				// Only name, content and end_time are URL-encoded; prices, num, id and loginkey go
				// in as they are.
				UrlStr += "&name=" + URLEncoder.encode(mTitle);
			}
			if (mOldPrice != null) {
				UrlStr += "&price=" + mOldPrice;
			}
			if (mNewPrice != null) {
				UrlStr += "&cheap_price=" + mNewPrice;
			}
			if (mNum != null) {
				UrlStr += "&num=" + mNum;
			}
			if (mInfo != null) {
				UrlStr += "&content=" + URLEncoder.encode(mInfo);
			}
			if (mType > -1) {
				UrlStr += "&special=" + mType;
			}
			if (mPush > -1) {
				UrlStr += "&push=" + mPush;
			}
			if (!CommonUtil.strIsNull(mEndTime)) {
				UrlStr += "&end_time=" + URLEncoder.encode(mEndTime);
			}

			CommonUtil.systemOutLog(LogType.sys, mTag, UrlStr);

			String str = HttpUrl.Accept(UrlStr, UrlStr, mRequestTime, null);
			JSONObject obj = new JSONObject(str);
			if (checkError(obj)) {
				// -1 tells the callers to return without posting a message.
				id = -1;
			} else {
				String jsonStr = CommonUtil
						.getJsonString("list", obj);
				if (jsonStr != null && !jsonStr.equals("false")) {
					// The "list" value is read as the id of the saved record.
					id = Common.objectToInteger(jsonStr);// 返回ID
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Usage//循环发送图片给服务器，用于增加  返回失败个数0表示正确
	 */
	private int sendImage(int in_id) {
		int lose = 0;
		// A missing list or an id below 1 counts as zero failures, so the caller reports success.
		if (mThumbList == null || in_id < 1) {
			return lose;
		}
		int size = mThumbList.size();
		// Every image starts counted as lost and is decremented only after a successful upload.
		// For example, 3 paths with one missing file and two good uploads give 1.
		lose = size;
		for (int i = 0; i < size; i++) {
			File mImgFile = new File(mThumbList.get(i));
			if (mImgFile == null || !mImgFile.exists()) { // 不存在情况
				continue;
			}
			// The map is reused per file, so clearing it keeps keys from the previous image out of
			// this post.
			mParaMap.clear();
			mParaMap.put("appkey", "YOUR_APP_KEY");
			mParaMap.put("secret", "YOUR_SECRET");
			mParaMap.put("h", "api_business_good/addpic");
			mParaMap.put("loginkey", mLoginKey);
			// serial is 1-based, following the position in mThumbList.
			mParaMap.put("serial", Common.objectToString(i + 1));
			mParaMap.put("id", Common.objectToString(in_id));
			FormFile image = new FormFile(mImgFile.getName(), mImgFile, "img",
					"application/octet-stream");
			try {
				// 发送图片文件给服务器
				String str = HttpUrl.FormPostFile(UrlStr, mParaMap, image);
				JSONObject obj = new JSONObject(str);
				if (checkError(obj)) {
					// A server error skips this image, leaving it counted as lost.
					continue;
				}
				String jsonStr = CommonUtil
						.getJsonString("list", obj);
				if (jsonStr == null || jsonStr.equals("false")) {
					// Here the current in_id is returned as the count, and the early return leaves
					// mThumbList uncleared.
					lose = in_id;
					return lose;
				}
				// in_id is replaced by the server's reply, so the next image is posted with the id
				// returned by this upload.
				in_id = Common.objectToInteger(jsonStr);
			} catch (Exception e) {
				CommonUtil.systemOutLog(LogType.w, mTag, "图片上传失败!!");
				continue;
			}
			if (in_id > 0)
				--lose;
		}
		// Reached only when the loop completes, so the early return above keeps the paths for a
		// later attempt.
		mThumbList.clear();
		return lose;
	}
}
