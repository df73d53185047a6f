/*
 * Runs one coupon API request per execution on whatever thread runs it, chosen by mCaseType in
 * run(). Callers fill the public fields (paging, filters, login key, coupon form values) before
 * starting it. Each request builds a GET query from only the fields that are set, then calls
 * HttpUrl.Accept and parses the JSON reply. It then posts one Message to myHandler: what=1 with
 * the parsed result, or what=0 with a string resource when anything throws. Publishing and editing
 * take two steps: sendRecord sends the text fields and returns the coupon id, then sendImage
 * uploads the paths held in the static mThumbList.
 */
package com.pritero.android.ui.runnable.tradearea;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.object.tradearea.CashCouponObject;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.BaseRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.net.FormFile;
import com.pritero.net.HttpUrl;
import com.pritero.util.Common;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 现金券模块数据交互线程
 */
public class CashCouponRunnable extends BaseRunnable implements Runnable {
	private static final String mTag = "CashCouponRunnable";
	/**
	 * Static, so every instance shares the same list of local image paths. sendImage reads it and
	 * clears it only after finishing its whole loop; its early returns leave it untouched.
	 */
	public static ArrayList<String> mThumbList = new ArrayList<String>();
	public File mImgFile;

	/**
	 * Selects the request in run(). Values 1 to 10 are handled; any other value does nothing and
	 * posts no message.
	 */
	public int mCaseType;// 执行case项
	/**
	 * Appended unchanged as the page parameter by every paged request, together with mPageSize.
	 */
	public int mPage = 1;// 需要获取的页码
	public int mPageSize = 10;// 每页显示的记录数

	// 现金券列表查询关键字
	public String mCity;// 城市
	public int mAreaId;// 地区ID
	public String mCoord_X = null;// 用户坐标
	public String mCoord_Y = null;// 用户坐标
	/**
	 * List requests append to this list, and nothing in this class clears it. Successive runs on
	 * one instance therefore accumulate items, and that same list object is sent as msg.obj.
	 */
	private List<CashCouponObject> mList = new ArrayList<CashCouponObject>();
	public String mKeys;// 关键词
	public int mCatType;// 所属类别ID
	public int mCatDis;// 所属区域
	public String mCatSort;// 排序方式
	public int mChoiceType;// 是否精选 1精选
	// 当前单条现金券详情判断
	public int mId;// 现金券ID
	public String mLoginKey;
	// 推荐现金券
	public int mGid;

	// 商户后台现金券查询
	public int mStateType = 1;// 0停用，1揽客，2结束，3待审，4驳回
	public String mTitle = null;// 标题
	public String mNewPrice = null;// 抢购价格
	public String mOldPrice;// 市场价格
	public String mVipPrice;// vip价格
	public String mNum = null;// 库存数量
	public String mInfo = null;// 现金券内容
	/**
	 * sendRecord sends special whenever this is above -1, so with the default 0 the parameter is
	 * always present.
	 */
	public int mType = 0;// 是否推荐供用户选择 0否 1是
	public String mOnceNum;// 单次最多购买数量
	public String mBeforeOrderTime;// 预约时间（小时数）
	/**
	 * Sent as enable_time only when positive; mUseEndTime follows the same rule for disable_time.
	 */
	public int mUseStartTime;// 抵用开始时间
	public int mUseEndTime;// 抵用结束时间
	public String mEndTime;// 现金券过期时间

	// 个人中心现金券查询
	public int mUserState;// 个人中心现金券状态显示
	public int mBuy;// 立即购买 1

	/**
	 * Multipart form fields for one image upload. sendImage clears and refills the map before each
	 * file, so nothing from an earlier file carries over.
	 */
	private Map<String, String> mParaMap = new HashMap<String, String>();
	/**
	 * Endpoint for the multipart image upload only; the GET requests carry their own full query
	 * strings.
	 */
	private String UrlStr = "http://www.shop.example/api.php";

	/**
	 * Keeps the UI callback in the inherited field; request results themselves are delivered
	 * through myHandler messages.
	 */
	public CashCouponRunnable(IRefreshUIContainer irefresh) {
		mIRefreshUIContainer = irefresh;
	}

	@Override
	public void run() {
		switch (mCaseType) {
		case 1:
			getList();
			break;
		case 2:
			getOne();
			break;
		case 3:
			getUserGetCash(1);
			break;
		case 4:
			getListByBus();
			break;
		case 5:
			addOrder(1);
			break;
		case 6:
			addOrder(2);
			break;
		case 7:
			getListByUser();
			break;
		case 8:
			getUserGetCash(2);
			break;
		case 9:
			getListCashWithUid();
			break;
		case 10:
			recommmendCashCoupon();
			break;
		}
	}

	/**
	 * <p>
	 * Discription:[method function:获取现金券列表]
	 * </p>
	 */
	private void getList() {
		// Optional filters are added only when set: strings must be non-empty by strIsNull, and
		// ids must be above zero. The city is encoded with the single-argument URLEncoder.encode,
		// while keys are encoded explicitly as UTF-8.
		String url = "http://www.shop.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_business_coupon/search_coupon";
		if (!CommonUtil.strIsNull(mCity))// 城市
			url += "&city=" + URLEncoder.encode(mCity);
		if (mAreaId > 0)// 地区Id
			url += "&area=" + mAreaId;
		if (!CommonUtil.strIsNull(mCoord_X))
			url += "&coord_x=" + mCoord_X;
		if (!CommonUtil.strIsNull(mCoord_Y))
			url += "&coord_y=" + mCoord_Y;
		if (!CommonUtil.strIsNull(mKeys))
			try {
				// UTF-8 is always supported by the platform, so the empty catch below is not
				// reached in practice; if it were, the keys filter would simply be left out.
				url += "&keys=" + URLEncoder.encode(mKeys, "utf-8");
			} catch (UnsupportedEncodingException e1) {
			}
		if (mCatType > 0)// 所属类别ID
			url += "&type=" + mCatType;
		if (mCatDis > 0)// 所属区域
			url += "&area=" + mCatDis;
		if (!CommonUtil.strIsNull(mCatSort))// 排序方式
			url += "&sort=" + mCatSort;
		if (!CommonUtil.strIsNull(mChoiceType + ""))// 是否精选 1精选
			url += "&vip=" + mChoiceType;
		// Paging is always sent. For example, the defaults produce "&page=1&pagesize=10".
		url += ("&page=" + mPage + "&pagesize=" + mPageSize);

		Message msg = new Message();
		try {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
			String content = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject obj = new JSONObject(content);

			// When checkError reports a server error, the method returns without posting a message
			// of its own.
			if (checkError(obj)) {
				return;
			}
			// getJSONArray throws if "list" is missing or not an array. That exception lands in
			// the catch below, so the caller sees the timeout message.
			JSONArray listary = obj.getJSONArray("list");
			int c = listary.length();
			for (int i = 0; i < c; i++) {
				JSONObject itemJson = listary.optJSONObject(i);
				CashCouponObject item = new CashCouponObject();
				item.sId = CommonUtil.getJsonInt("id", itemJson);
				item.sTitle = CommonUtil.getJsonString("name", itemJson);
				// The server returns a relative image path, so the site host is prepended here.
				item.sImg = "http://www.shop.example"
						+ CommonUtil.getJsonString("img", itemJson);
				item.sDistance = CommonUtil.getJsonString("distance", itemJson);
				// Any distance text containing "-1", such as "-1" or "-1km", is shown as the
				// unknown label instead.
				if (item.sDistance != null && item.sDistance.indexOf("-1") != -1)
					item.sDistance = "未知";
				item.sEndUseTime = CommonUtil.getJsonString("end_time",
						itemJson);
				item.sCPhone = CommonUtil.getJsonString("cphone", itemJson);
				item.sNum = CommonUtil.getJsonInt("num", itemJson);
				item.sSell = CommonUtil.getJsonInt("sell", itemJson);
				item.sOrders = CommonUtil.getJsonInt("orders", itemJson);
				item.sValueOrders = CommonUtil.getJsonInt("value_orders",
						itemJson);
				item.sPrice = CommonUtil.getJsonString("price", itemJson);
				item.sPriceToShop = CommonUtil.getJsonString("cheap_price",
						itemJson);
				item.sPricePayLine = CommonUtil.getJsonString("price_pay_line",
						itemJson);
				item.sPricePayVip = CommonUtil.getJsonString("vip_price",
						itemJson);
				item.sIsVip = CommonUtil.getJsonInt("is_vip", itemJson);
				item.sAddress = CommonUtil.getJsonString("address", itemJson);
				// 浏览量
				item.sNumRead = CommonUtil.getJsonInt("pv", itemJson);
				item.sUseEnableTime = CommonUtil.getJsonString("enable_time",
						itemJson);
				item.sProdouct = CommonUtil.getJsonString("bus_descript",
						itemJson);
				mList.add(item);
			}

			// arg1 carries the server's total page count, so the UI can tell whether more pages
			// exist.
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
	 * <p>
	 * Discription:[method function:获取一条现金券详细]
	 * </p>
	 */
	private void getOne() {
		// Fetches one coupon's detail by mId. Here "list" is a single JSON object, not an array.
		String url = "http://www.shop.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_business_coupon/coupon_info";
		if (mId > 0) {
			url += "&id=" + mId;
		}
		if (!CommonUtil.strIsNull(mCoord_X))
			url += "&coord_x=" + mCoord_X;
		if (!CommonUtil.strIsNull(mCoord_Y))
			url += "&coord_y=" + mCoord_Y;
		if (!CommonUtil.strIsNull(mLoginKey))
			url += "&loginkey=" + mLoginKey;

		Message msg = new Message();
		try {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
			String content = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject obj = new JSONObject(content);

			if (checkError(obj)) {
				return;
			}
			JSONObject listobj = obj.getJSONObject("list");
			CashCouponObject item = new CashCouponObject();
			item.sId = CommonUtil.getJsonInt("id", listobj);
			item.sCId = CommonUtil.getJsonInt("cid", listobj);
			item.sImg = "http://www.shop.example"
					+ CommonUtil.getJsonString("img", listobj);
			// The thumb value is stored raw, without the host prefix that the main image gets.
			item.sArrImg = CommonUtil.getJsonString("thumb", listobj);
			item.sTitle = CommonUtil.getJsonString("name", listobj);
			item.sNum = CommonUtil.getJsonInt("num", listobj);
			item.sNumRead = CommonUtil.getJsonInt("pv", listobj);

			item.sDistance = CommonUtil.getJsonString("distance", listobj);
			if (item.sDistance != null && item.sDistance.indexOf("-1") != -1)
				item.sDistance = "未知";
			item.sTime = CommonUtil.getJsonString("time", listobj);
			item.sEndUseTime = CommonUtil.getJsonString("end_time", listobj);
			item.sEndUseTimeStr = CommonUtil
					.getJsonString("end_time_str", listobj);
			item.sPrice = CommonUtil.getJsonString("price", listobj);
			item.sPriceToShop = CommonUtil
					.getJsonString("cheap_price", listobj);
			item.sPricePayLine = CommonUtil.getJsonString("price_pay_line",
					listobj);
			item.sPricePayVip = CommonUtil.getJsonString("vip_price", listobj);
			item.sIsVip = CommonUtil.getJsonInt("is_vip", listobj);
			item.sVipApplyPhone = CommonUtil.getJsonString("vip_apply_phone",
					listobj);
			item.sOrders = CommonUtil.getJsonInt("orders", listobj);
			item.sValueOrders = CommonUtil.getJsonInt("value_orders", listobj);
			item.sTotals = CommonUtil.getJsonString("totals", listobj);
			item.sEndUseDay = CommonUtil.getJsonString("over_time", listobj);
			item.sGoodsCatId = CommonUtil.getJsonInt("goods_catid", listobj);
			item.sFreeOwn = CommonUtil.getJsonInt("free_own", listobj);
			item.sZoneUser = CommonUtil.getJsonInt("zone_user", listobj);
			item.sReserve = CommonUtil.getJsonInt("reserve", listobj);
			item.sAddress = CommonUtil.getJsonString("address", listobj);
			item.sCPhone = CommonUtil.getJsonString("cphone", listobj);
			item.sChengNuoShu = CommonUtil.getJsonString("qual_img", listobj);
			item.sUseEnableTime = CommonUtil.getJsonString("enable_time",
					listobj);
			item.sUserEnableTimeNum = CommonUtil.getJsonString(
					"enable_time_num", listobj);
			item.sNowTime = CommonUtil.getJsonString("now", listobj);
			item.sProdouct = CommonUtil.getJsonString("bus_descript",
					listobj);
			item.sUseMsg =  CommonUtil.getJsonString("use_msg", listobj);
			// The whole detail object is sent in msg.obj; unlike the list requests, no page count
			// is set.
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
	 * <p>
	 * Discription:[method function:抢购现金券]
	 * </p>
	 */
	private void getUserGetCash(int type) {
		// Type 1 sends the free grab request and type 2 the purchase request. Any other type
		// leaves the url empty, which makes the request fail and be reported as a timeout.
		String url = "";
		switch (type) {
		case 1:// 抢购
			url = "http://www.shop.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_business_coupon/free_coupon";
			if (mId > 0) {
				url += "&id=" + mId;
			}
			if (!CommonUtil.strIsNull(mLoginKey))
				url += "&loginkey=" + mLoginKey;
			break;
		case 2:// 购买
			url = "http://www.shop.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_business_coupon/buy_coupon";
			if (mId > 0) {
				url += "&id=" + mId;
			}
			// mNum is parsed with objectToInteger, and num is sent only when the parsed value is
			// positive, e.g. "3" is sent but "0" is not.
			if (Common.objectToInteger(mNum) > 0) {
				url += "&num=" + mNum;
			}
			if (Common.objectToInteger(mBuy) > 0) {
				url += "&buy=" + mBuy;
			}
			if (!CommonUtil.strIsNull(mLoginKey))
				url += "&loginkey=" + mLoginKey;
			break;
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
			// On success only the id from the "list" object is returned, as a String in msg.obj.
			msg.obj = CommonUtil.getJsonString("id", listobj);
			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}

	/**
	 * <p>
	 * Discription:[method function:商家现金券列表]state参数，0停用，1揽客，2结束，3待审，4驳回
	 * </p>
	 */
	private void getListByBus() {
		String url = "http://www.shop.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_business_coupon/all_coupon";
		if (!CommonUtil.strIsNull(mLoginKey))
			url += "&loginkey=" + mLoginKey;
		// For example, mStateType 3 adds "&state=3", while 5 or -1 adds nothing.
		if (-1 < mStateType && mStateType < 5)
			url += "&state=" + mStateType;
		url += ("&page=" + mPage + "&pagesize=" + mPageSize);
		Message msg = new Message();
		try {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
			String content = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject obj = new JSONObject(content);

			if (checkError(obj)) {
				return;
			}
			JSONArray listary = obj.getJSONArray("list");
			int c = listary.length();
			for (int i = 0; i < c; i++) {
				JSONObject itemJson = listary.optJSONObject(i);
				CashCouponObject item = new CashCouponObject();
				item.sId = CommonUtil.getJsonInt("id", itemJson);
				item.sCId = CommonUtil.getJsonInt("cid", itemJson);
				item.sTitle = CommonUtil.getJsonString("name", itemJson);
				item.sPrice = CommonUtil.getJsonString("price", itemJson);
				item.sPriceToShop = CommonUtil.getJsonString("cheap_price",
						itemJson);
				item.sPricePayLine = CommonUtil.getJsonString("price_pay_line",
						itemJson);
				item.sPricePayVip = CommonUtil.getJsonString("vip_price",
						itemJson);
				item.sIsVip = CommonUtil.getJsonInt("is_vip", itemJson);
				item.sNum = CommonUtil.getJsonInt("num", itemJson);
				item.sImg = "http://www.shop.example"
						+ CommonUtil.getJsonString("img", itemJson);
				item.sSell = CommonUtil.getJsonInt("sell", itemJson);
				item.sOrders = CommonUtil.getJsonInt("orders", itemJson);
				item.sValueOrders = CommonUtil.getJsonInt("value_orders",
						itemJson);
				item.sTotals = CommonUtil.getJsonString("totals", itemJson);
				item.sTime = CommonUtil.getJsonString("time", itemJson);
				item.sState = CommonUtil.getJsonString("state", itemJson);
				item.sCatId = CommonUtil.getJsonString("catid", itemJson);
				item.sEndUseTimeStr = CommonUtil.getJsonString("end_time_str",
						itemJson);
				item.sEndUseDay = CommonUtil.getJsonString("over_time",
						itemJson);
				item.sOwnSend = CommonUtil.getJsonInt("own_send", itemJson);
				mList.add(item);
			}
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
	 * 发布或者修改现金券,发布时addtype为1，修改时，addtype为2
	 */
	private void addOrder(int addtype) {
		// Turns sendRecord's result into one message: -1 means checkError already handled the
		// error, 0 means the text step failed, and a positive id moves on to the image upload.
		Message msg = new Message();
		int id = sendRecord(addtype);
		switch (id) {
		// 服务端返回错误，已由checkError处理
		case -1:
			return;
		// 发布信息上传失败
		case 0:
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, "文本信息上传失败!!");
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
			break;
		default:
			// lose is the number of images that failed. For example, 3 images with 1 failure gives
			// what=82 and a message starting with "1". Zero failures gives what=1 with no obj.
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
		}
		myHandler.sendMessage(msg);
	}

	/**
	 * 发布或者修改现金券,发布时addtype为1，修改时，addtype为2
	 */
	private int sendRecord(int addtype) {
		// Starts at 0, so an exception or an id of "false" in the reply both report as a failed
		// text upload to addOrder.
		int id = 0;
		try {
			String url = "http://www.shop.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=";
			// All three addtype values select the same endpoint. An edit differs from a new coupon
			// only by the id parameter, which is added when mId > 0.
			switch (addtype) {
			case 1:// 增加
				url += "api_business_coupon/add_coupon";
				break;
			case 2:// 修改
				url += "api_business_coupon/add_coupon";
				break;
			case 3:// 修改
				url += "api_business_coupon/add_coupon";
				break;
			}
			if (mId > 0) {
				url += "&id=" + mId;
			}
			// These fields are sent whenever they are non-null, even if empty. mVipPrice,
			// mOnceNum, mBeforeOrderTime and mEndTime must also be non-empty by strIsNull.
			if (mLoginKey != null) {// key
				url += "&loginkey=" + mLoginKey;
			}
			if (mTitle != null) {// 标题
				// Free-text values (name, content, end_time) are URL-encoded; price and count
				// values are appended unchanged.
				url += "&name=" + URLEncoder.encode(mTitle);
			}
			if (mOldPrice != null) {// 现金券市场价格
				url += "&price=" + mOldPrice;
			}
			if (mNewPrice != null) {// 现金券抢购价格
				url += "&cheap_price=" + mNewPrice;
			}
			if (!CommonUtil.strIsNull(mVipPrice)) { // VIP价格
				url += "&vip_price=" + mVipPrice;
			}

			if (mNum != null) {// 现金券数量
				url += "&num=" + mNum;
			}
			if (mInfo != null) {// 现金券内容
				url += "&content=" + URLEncoder.encode(mInfo);
			}
			if (mType > -1) { // 是否推荐商品
				url += ("&special=" + mType);
			}
			if (!CommonUtil.strIsNull(mOnceNum)) { // 单次最多购买数量
				url += ("&zone_user=" + mOnceNum);
			}
			if (!CommonUtil.strIsNull(mBeforeOrderTime)) { // 提前预约时间（小时数）
				url += ("&reserve=" + mBeforeOrderTime);
			}

			if (mUseStartTime > 0) { // 抵用开始时间
				url += ("&enable_time=" + mUseStartTime);
			}
			if (mUseEndTime > 0) { // 抵用结束时间
				url += ("&disable_time=" + mUseEndTime);
			}
			if (!CommonUtil.strIsNull(mEndTime)) { // 现金券过期时间
				url += ("&end_time=" + URLEncoder.encode(mEndTime));
			}

			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
			String content = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject obj = new JSONObject(content);

			// -1 tells addOrder that checkError has already dealt with the reply, so addOrder
			// posts no message.
			if (checkError(obj)) {
				return -1;
			}
			JSONObject jsonObj = obj.getJSONObject("list");
			String jsonStr = CommonUtil.getJsonString("id", jsonObj);
			// The server signals failure with the text "false" instead of an id; other values are
			// converted with objectToInteger.
			if (jsonStr != null && !jsonStr.equals("false"))
				id = Common.objectToInteger(jsonStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * 发布或者修改现金券时的图片上传，返回上传失败的图片数
	 */
	private int sendImage(int id) {
		// Starts at the number of paths and goes down once per successful upload. Files that do
		// not exist are never uploaded and so count as failures. For example, 3 paths with one
		// missing file and two successes return 1.
		int lose = 0;
		// With no path list or no valid coupon id, 0 failures are reported and nothing is
		// uploaded.
		if (mThumbList == null || id < 1) {
			return lose;
		}
		int size = mThumbList.size();
		lose = size;
		for (int i = 0; i < size; i++) {
			File mImgFile = new File(mThumbList.get(i));
			if (mImgFile != null && mImgFile.exists()) {
				mParaMap.clear();
				mParaMap.put("appkey", "YOUR_APP_KEY");
				mParaMap.put("secret", "YOUR_SECRET");
				mParaMap.put("h", "api_business_coupon/add_coupon_pic");
				mParaMap.put("loginkey", mLoginKey);
				// serial is the 1-based position in mThumbList, so a missing file leaves a gap in
				// the serials that are sent.
				mParaMap.put("serial", Common.objectToString(i + 1));
				mParaMap.put("id", Common.objectToString(id));
				FormFile image = new FormFile(mImgFile.getName(), mImgFile,
						"img", "application/octet-stream");
				try {
					String content = HttpUrl.FormPostFile(UrlStr, mParaMap,
							image);
					JSONObject obj = new JSONObject(content);

					// A server error skips the decrement below, so that image counts as failed.
					if (checkError(obj)) {
						continue;
					}
					// The upload reply puts its result directly in "list". The value "false" stops
					// the loop at once and returns the current failure count, leaving later images
					// unsent.
					String jsonStr = CommonUtil.getJsonString("list", obj);
					if (jsonStr == null || jsonStr.equals("false")) {
						return lose;
					}
					// id is replaced by the returned value. Later iterations send that value as
					// the id field, and it also decides the decrement below.
					id = Common.objectToInteger(jsonStr);
				} catch (Exception e) {
					CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag,
							"图片上传失败!!");
				}
				// The image counts as uploaded when id is positive after the attempt.
				if (id > 0)
					lose--;
			}
		}
		// Reached only when the loop finishes, so the next publish starts with an empty shared
		// list.
		mThumbList.clear();
		return lose;
	}

	/**
	 * Lists the logged-in user's coupon orders, filtered by mUserState and paged like the other
	 * lists.
	 */
	private void getListByUser() {
		String url = "http://www.shop.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_business_coupon/order_list_coupon";
		if (!CommonUtil.strIsNull(mLoginKey))
			url += "&loginkey=" + mLoginKey;
		if (mUserState > -1)
			url += "&state=" + mUserState;
		url += ("&page=" + mPage + "&pagesize=" + mPageSize);
		Message msg = new Message();
		try {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
			String content = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject obj = new JSONObject(content);

			if (checkError(obj)) {
				return;
			}
			JSONArray listary = obj.getJSONArray("list");
			int c = listary.length();
			for (int i = 0; i < c; i++) {
				JSONObject itemJson = listary.optJSONObject(i);
				CashCouponObject item = new CashCouponObject();
				item.sId = CommonUtil.getJsonInt("id", itemJson);
				item.sCId = CommonUtil.getJsonInt("cid", itemJson);
				item.sGid = CommonUtil.getJsonInt("gid", itemJson);
				item.sTitle = CommonUtil.getJsonString("name", itemJson);
				item.sPrice = CommonUtil.getJsonString("price", itemJson);
				item.sPriceToShop = CommonUtil.getJsonString("cheap_price",
						itemJson);
				item.sPricePayLine = CommonUtil.getJsonString("price_pay_line",
						itemJson);
				item.sPricePayVip = CommonUtil.getJsonString("vip_price",
						itemJson);
				item.sIsVip = CommonUtil.getJsonInt("is_vip", itemJson);
				item.sNum = CommonUtil.getJsonInt("num", itemJson);
				item.sImg = "http://www.shop.example"
						+ CommonUtil.getJsonString("img", itemJson);
				// This reply uses the key "total", whereas the business list reads "totals".
				item.sTotals = CommonUtil.getJsonString("total", itemJson);
				item.sState = CommonUtil.getJsonString("state", itemJson);
				item.sEndUseTimeStr = CommonUtil.getJsonString("end_time_str",
						itemJson);
				item.sAddress = CommonUtil.getJsonString("address", itemJson);
				item.sEndUseDay = CommonUtil
						.getJsonString("over_time", itemJson);
				item.sTime = CommonUtil.getJsonString("time", itemJson);
				// Copied from the request filter rather than from the reply, so every item in one
				// page shares the same state.
				item.sOrderState = mUserState;
				item.sBuyTime = CommonUtil.getJsonString("reserve", itemJson);
				item.sEndUseTime = CommonUtil
						.getJsonString("end_time", itemJson);
				item.sNowTime = CommonUtil.getJsonString("now", itemJson);
				item.sBuyState = CommonUtil.getJsonInt("buy", itemJson);
				mList.add(item);
			}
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
	 * Sends mId as cid without checking it. Unlike getList, distance values here are kept
	 * unchanged, even when they contain "-1".
	 */
	private void getListCashWithUid() {
		String url = "http://www.shop.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_business_coupon/one_coupon";
		url += "&cid=" + mId + "&page=" + mPage + "&pagesize=" + mPageSize;

		Message msg = new Message();
		try {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
			String content = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject obj = new JSONObject(content);

			if (checkError(obj)) {
				return;
			}
			JSONArray listary = obj.getJSONArray("list");
			int c = listary.length();
			for (int i = 0; i < c; i++) {
				JSONObject itemJson = listary.optJSONObject(i);
				CashCouponObject item = new CashCouponObject();
				item.sId = CommonUtil.getJsonInt("id", itemJson);
				item.sTitle = CommonUtil.getJsonString("name", itemJson);
				item.sImg = "http://www.shop.example"
						+ CommonUtil.getJsonString("img", itemJson);
				item.sDistance = CommonUtil.getJsonString("distance", itemJson);
				item.sEndUseTime = CommonUtil.getJsonString("end_time",
						itemJson);
				item.sNum = CommonUtil.getJsonInt("num", itemJson);
				item.sSell = CommonUtil.getJsonInt("sell", itemJson);
				item.sOrders = CommonUtil.getJsonInt("orders", itemJson);
				item.sValueOrders = CommonUtil.getJsonInt("value_orders",
						itemJson);
				item.sPrice = CommonUtil.getJsonString("price", itemJson);
				item.sPriceToShop = CommonUtil.getJsonString("cheap_price",
						itemJson);
				item.sPricePayLine = CommonUtil.getJsonString("price_pay_line",
						itemJson);
				item.sPricePayVip = CommonUtil.getJsonString("vip_price",
						itemJson);
				item.sIsVip = CommonUtil.getJsonInt("is_vip", itemJson);
				item.sAddress = CommonUtil.getJsonString("address", itemJson);
				item.sUseEnableTime = CommonUtil.getJsonString("enable_time",
						itemJson);
				mList.add(item);
			}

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
	 * 推荐现金券
	 */
	public void recommmendCashCoupon() {
		String url = "http://www.shop.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_business_coupon/add_coupon_star";
		// gid, loginkey and special=1 are always appended, with no check on whether the fields are
		// set.
		url += "&gid=" + mGid + "&loginkey=" + mLoginKey + "&special=" + 1;

		Message msg = new Message();
		try {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
			String content = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject obj = new JSONObject(content);

			if (checkError(obj)) {
				return;
			}

			JSONObject listobj = obj.getJSONObject("list");
			// Success requires a positive id in the reply. Otherwise what=0 carries a plain
			// failure String, while the catch path puts an int resource id in obj, so the handler
			// must accept both types.
			if (CommonUtil.getJsonInt("id", listobj) > 0)
				msg.what = 1;
			else {
				msg.what = 0;
				msg.obj = "抱歉，本次推荐失败，请重新尝试！";
			}

		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}
}
