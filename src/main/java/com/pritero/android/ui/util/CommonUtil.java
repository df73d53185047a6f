/*
 * Static helpers used across the UI: logging gated by a flag, string and number formatting, a
 * reversible digit-to-letter encoding, null-tolerant JSON reads, timestamp formatting and date
 * checks, and Intents for browser, dialer, speech, gallery, camera, crop and install. It also
 * handles bitmap loading, external storage setup, a push-binding flag, connectivity checks and
 * confirmation dialogs. Most methods stand alone. The shared state is mTempImageUri, which
 * startPhotoZoom sets for the caller to read when the crop result returns, and the bind flag kept
 * in the ApplicationUtil.SP_FILE_NAME preferences file.
 */
package com.pritero.android.ui.util;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.TextView;

import com.pritero.android.data.object.ImageObject;
import com.pritero.android.ui.activity.UserLoginNewActivity;

/**
 * 公共工具类
 */
public class CommonUtil {

	/** 日志类型：sys 控制台输出，其余对应 Log.w/i/e/v **/
	public enum LogType {
		/**
		 * sys has no case of its own in systemOutLog and falls to the default branch, which prints
		 * to standard output.
		 */
		sys, w, i, e, v
	}

	/** 图片裁剪的输出位置，startPhotoZoom 记录，裁剪返回后调用者据此判断 **/
	public static Uri mTempImageUri = null;

	/** 推送绑定标识 **/
	private static final String BIND_KEY = "bind_flag";

	/** 编号混淆用的字符表，位置即数字 **/
	private static final String NUMBER_KEY = "mfqzkwrxbt";

	/**
	 * 输入框回车：收起软键盘，并吃掉回车（不换行）
	 */
	public static View.OnKeyListener onKey = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Enter is consumed on both down and up so the field never inserts a line break. The
			// keyboard is hidden only on up, once per press.
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					InputMethodManager imm = (InputMethodManager) v.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				return true;
			}
			return false;
		}
	};

	/*------------------------------------------日志------------------------------------------*/
	/**
	 * 输出日志，Constants.SHOW_LOG 为 false 时不输出
	 */
	public static void systemOutLog(LogType type, String tag, String msg) {
		if (!Constants.SHOW_LOG) {
			return;
		}
		// String.valueOf turns a null message into "null", so the Log calls never receive null.
		String str = String.valueOf(msg);
		switch (type) {
		case w:
			Log.w(tag, str);
			break;
		case i:
			Log.i(tag, str);
			break;
		case e:
			Log.e(tag, str);
			break;
		case v:
			Log.v(tag, str);
			break;
		default:
			System.out.println(tag + ": " + str);
			break;
		}
	}

	/*------------------------------------------字符串------------------------------------------*/
	/**
	 * 空串判断：null、全空白、"null" 都算空
	 */
	public static boolean strIsNull(String str) {
		// The "null" test also ignores case and surrounding spaces, e.g. " NULL " counts as empty.
		return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
	}

	/**
	 * 空判断：null 或空串（空格算内容，分享文字可以是一个空格）
	 */
	public static boolean isNull(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 是否全是数字（不含符号、小数点）
	 */
	public static boolean isNumber(String str) {
		// The + requires at least one digit, so "" returns false. A null argument throws
		// NullPointerException.
		return str.matches("[0-9]+");
	}

	/**
	 * 去掉末尾的 mark（一次）
	 */
	public static String removeLastStr(String str, String mark) {
		if (str.endsWith(mark)) {
			// Only one trailing occurrence is removed, e.g. "a,," with "," gives "a,".
			return str.substring(0, str.length() - mark.length());
		}
		return str;
	}

	/**
	 * 去掉标点（语音识别结果末尾常带句号等）
	 */
	public static String strRemoveMark(String str) {
		// \p{P} is the Unicode punctuation category, so full-width marks such as 。 are removed
		// along with ASCII ones.
		return str.replaceAll("\\p{P}", "");
	}

	/**
	 * 数量显示为整数，如 "12.00" 显示 "12"；空值显示 "0"，非数字原样
	 */
	public static String showIntNumber(String str) {
		if (strIsNull(str)) {
			return "0";
		}
		try {
			// The cast truncates toward zero: "12.9" gives "12", "-3.5" gives "-3", and "1e3"
			// gives "1000".
			return String.valueOf((long) Double.parseDouble(str.trim()));
		} catch (NumberFormatException e) {
			return str;
		}
	}

	/**
	 * 折扣显示：没有折扣（空、0）显示“惠”
	 */
	public static String changShowHui(String down) {
		// Only the exact text "0" after trimming counts as no discount; "0.0" is returned as
		// given.
		if (strIsNull(down) || "0".equals(down.trim())) {
			return "惠";
		}
		return down;
	}

	/**
	 * 缩略图地址转大图地址：文件名前缀 "thumb_" 去掉，其他原样
	 */
	public static String setBigImage(String url) {
		// pos is the index just after the last slash, or 0 when there is none, so a bare file name
		// works too. For example, "x/thumb_a.jpg" becomes "x/a.jpg".
		int pos = url.lastIndexOf('/') + 1;
		if (url.startsWith("thumb_", pos)) {
			return url.substring(0, pos) + url.substring(pos + "thumb_".length());
		}
		return url;
	}

	/*------------------------------------------编号混淆------------------------------------------*/
	/**
	 * 数字编号转为二维码中的字符串（只含字母，符合 \w），NumberDecode 还原。
	 * 第一位为校验字母，其后每位数字按位置错开后查表。非数字返回 ""。
	 */
	public static String NumberEncode(String number) {
		// Non-digit input, including "", returns "" before encoding.
		if (!isNumber(number)) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// The check sum starts at the digit count, so the length also affects the check letter.
		int sum = number.length();
		for (int i = 0; i < number.length(); i++) {
			int d = number.charAt(i) - '0';
			sum += d;
			// Each digit is shifted by its position before the table lookup, so equal digits at
			// different positions map to different letters. For "12": i=0,d=1 gives index 1;
			// i=1,d=2 gives index 3; the sum is 2+1+2=5.
			sb.append(NUMBER_KEY.charAt((d + i) % 10));
		}
		// The check letter is 'a' plus the sum mod 26, always a-z. For "12" the sum 5 gives 'f',
		// which goes in front of the two table letters.
		sb.insert(0, (char) ('a' + sum % 26));
		return sb.toString();
	}

	/**
	 * NumberEncode 的逆运算；不是本方法编出的字符串返回 null
	 */
	public static String NumberDecode(String str) {
		// A valid code needs the check letter plus at least one digit letter.
		if (str == null || str.length() < 2) {
			return null;
		}
		String body = str.substring(1);
		StringBuilder sb = new StringBuilder();
		int sum = body.length();
		for (int i = 0; i < body.length(); i++) {
			// The table position is the shifted digit; a character not in the table means the text
			// is not a code.
			int k = NUMBER_KEY.indexOf(body.charAt(i));
			if (k < 0) {
				return null;
			}
			// The double mod undoes the shift and stays within 0-9 when k < i. For example, k=3 at
			// i=1 gives 2, and k=0 at i=1 gives 9.
			int d = ((k - i) % 10 + 10) % 10;
			sum += d;
			sb.append((char) ('0' + d));
		}
		// The check letter is recomputed from the decoded digits, and a mismatch rejects the
		// string.
		if (str.charAt(0) != (char) ('a' + sum % 26)) {
			return null;
		}
		return sb.toString();
	}

	/*------------------------------------------JSON------------------------------------------*/
	/**
	 * 取字符串；没有该键或值为 null 时返回 null，其他类型转为字符串
	 */
	public static String getJsonString(String key, JSONObject obj) {
		Object val = getJsonObject(key, obj);
		return val == null ? null : val.toString();
	}

	/**
	 * 取整数；没有、null 或不是数字时返回 0，数字字符串会被转换
	 */
	public static int getJsonInt(String key, JSONObject obj) {
		// optInt also converts numeric strings and truncates doubles. A missing key, a JSON null
		// or a non-numeric value yields the default 0.
		return obj.optInt(key, 0);
	}

	/**
	 * 取原始值；没有该键或值为 null 时返回 null
	 */
	public static Object getJsonObject(String key, JSONObject obj) {
		Object val = obj.opt(key);
		// JSONObject.NULL is the sentinel for a JSON null. Mapping it to null keeps getJsonString
		// from returning the text "null".
		if (val == null || val == JSONObject.NULL) {
			return null;
		}
		return val;
	}

	/*------------------------------------------时间------------------------------------------*/
	/**
	 * 秒（10位以内）或毫秒时间戳转为 "yyyy-MM-dd HH:mm"；不是数字原样返回
	 */
	public static String getStrTimeToData(String time) {
		return getStrTimeToData(time, "yyyy-MM-dd HH:mm");
	}

	public static String getStrTimeToData(String time, String format) {
		// Null, blank or "null" input gives an empty string rather than a date.
		if (strIsNull(time)) {
			return "";
		}
		String t = time.trim();
		if (!isNumber(t)) {
			return time;
		}
		long ms = Long.parseLong(t);
		// Up to 10 digits are read as seconds and longer values as milliseconds, e.g. "60" becomes
		// 60000 ms.
		if (t.length() <= 10) {
			ms = ms * 1000L;
		}
		// A new formatter on each call avoids sharing SimpleDateFormat, which is not thread-safe.
		// The device's default time zone applies.
		return new SimpleDateFormat(format, Locale.CHINA).format(new Date(ms));
	}

	/**
	 * 日期时间文字（"yyyy-M-d H:m:s" 或 "yyyy-M-d"，补零与否均可）是否不晚于当前时间；无法识别的文字视为不晚于
	 */
	public static boolean isNotAfterNow(String text) {
		Date end;
		try {
			// Formatters are lenient by default, so unpadded fields parse. The full date-time
			// pattern is tried first, then the date alone, which means midnight.
			end = new SimpleDateFormat("yyyy-M-d H:m:s", Locale.CHINA).parse(text);
		} catch (ParseException e) {
			try {
				end = new SimpleDateFormat("yyyy-M-d", Locale.CHINA).parse(text);
			} catch (ParseException e2) {
				// Text neither pattern can parse is treated as not after now.
				return true;
			}
		}
		return !end.after(new Date());
	}

	/**
	 * 检查起止日期（yyyy-MM-dd）
	 * @return 0 正确；-1 格式错误；1 开始时间大于当前时间；2 开始时间大于结束时间
	 */
	public static int checkStrTime(String start, String end) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		// Non-lenient parsing rejects out-of-range months or days instead of rolling them over.
		sdf.setLenient(false);
		Date dStart;
		Date dEnd;
		try {
			dStart = sdf.parse(start.trim());
			dEnd = sdf.parse(end.trim());
		} catch (ParseException e) {
			return -1;
		}
		// A start date is midnight, compared with the current instant, so a start of today is
		// accepted.
		if (dStart.after(new Date())) {
			return 1;
		}
		if (dStart.after(dEnd)) {
			return 2;
		}
		return 0;
	}

	/**
	 * 日期选择框，选定后把 yyyy-MM-dd 写入 view
	 */
	public static Dialog createDialog(Context context, final TextView view) {
		Calendar c = Calendar.getInstance();
		return new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {
				// The picker's month is zero-based, hence the +1. Fields are zero-padded to match
				// yyyy-MM-dd.
				view.setText(String.format(Locale.CHINA, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	/*------------------------------------------界面------------------------------------------*/
	/**
	 * 设置字体（加粗）
	 */
	public static void setTextViewToPaint(TextView view) {
		view.getPaint().setFakeBoldText(true);
	}

	/**
	 * 登录失效或未登录：打开登录界面
	 */
	public static void skipUserLogin(Activity activity) {
		// The activity serves both as the Intent's context and as the launcher.
		skipUserLogin(activity, activity);
	}

	public static void skipUserLogin(Activity activity, Context context) {
		// 登录界面按上次的登录类型（mLastLoginType）显示
		activity.startActivity(new Intent(context, UserLoginNewActivity.class));
	}

	/**
	 * 用浏览器打开
	 */
	public static void openBrowserList(Context context, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startIntent(context, intent);
	}

	/**
	 * 拨号界面
	 */
	public static void startPhoneDial(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		startIntent(context, intent);
	}

	/**
	 * 直接拨打
	 */
	public static void startPhoneCall(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		startIntent(context, intent);
	}

	private static void startIntent(Context context, Intent intent) {
		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 语音输入，结果回到 onActivityResult(requestCode)
	 */
	public static void startVoiceCall(Activity activity, int requestCode) {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "请开始说话");
		// The recognised text comes back in the result extras for requestCode.
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 从相册选图
	 */
	public static void startAlbumCall(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 拍照，照片存到 file
	 */
	public static void startCameraCall(Activity activity, int requestCode, File file) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the full image to file. The caller reads that file
		// instead of the result data.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 裁剪图片，结果写入 Constants.SDCARD_IMG_CUT_TEMP，并记入 mTempImageUri。
	 * outputX/outputY 为 0 时不限比例和大小
	 */
	public static void startPhotoZoom(Activity activity, int requestCode, Uri uri, int outputX, int outputY) {
		// Set before launching and overwritten on every call, so only the latest crop target is
		// remembered.
		mTempImageUri = Uri.fromFile(new File(Constants.SDCARD_IMG_CUT_TEMP));
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Aspect ratio and output size are fixed only when both values are positive; otherwise the
		// crop is free.
		if (outputX > 0 && outputY > 0) {
			intent.putExtra("aspectX", outputX);
			intent.putExtra("aspectY", outputY);
			intent.putExtra("outputX", outputX);
			intent.putExtra("outputY", outputY);
		}
		intent.putExtra("scale", true);
		// The crop is written to the EXTRA_OUTPUT file instead of being returned in the Intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mTempImageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 读取图片
	 */
	public static ImageObject getimage(String path) {
		// decodeFile returns null for a missing or undecodable file, and null is then passed
		// straight back.
		Bitmap bitmap = decode(path);
		if (bitmap == null) {
			return null;
		}
		return toImageObject(bitmap, path);
	}

	/**
	 * 读取图片并另存为 savePath（JPEG），返回的 Path 为 savePath
	 */
	public static ImageObject getimage(String path, String savePath) {
		Bitmap bitmap = decode(path);
		if (bitmap == null) {
			return null;
		}
		FileOutputStream fos = null;
		try {
			File file = new File(savePath);
			file.getParentFile().mkdirs();
			fos = new FileOutputStream(file);
			// Saved at JPEG quality 60. The returned bitmap is still the full decoded image, and
			// only the file on disk is recompressed.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
			fos.flush();
		} catch (Exception e) {
			systemOutLog(LogType.e, "CommonUtil", "getimage Error：" + e.getMessage());
			// The bitmap is recycled because nothing is returned to hold it after a failed save.
			bitmap.recycle();
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception ignored) {
				}
			}
		}
		return toImageObject(bitmap, savePath);
	}

	private static Bitmap decode(String path) {
		return BitmapFactory.decodeFile(path);
	}

	private static ImageObject toImageObject(Bitmap bitmap, String path) {
		ImageObject obj = new ImageObject();
		obj.ImgBitmap = bitmap;
		obj.Width = bitmap.getWidth();
		obj.Height = bitmap.getHeight();
		obj.Path = path;
		return obj;
	}

	/*------------------------------------------存储------------------------------------------*/
	/**
	 * 是否有 SD 卡
	 */
	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 创建 SD 卡目录
	 */
	public static void builderSdcardDirectory() {
		if (!hasSdcard()) {
			return;
		}
		// Each directory is created with any missing parents, and existing ones are left alone.
		String[] dirs = { Constants.SDCARD_PATH, Constants.SDCARD_IMG_PATH, Constants.SDCARD_DOWNLOAD_PATH,
				Constants.IMG_CACHE_PATH, Constants.SDCARD_IMG_2VM_TEMP };
		for (String dir : dirs) {
			File f = new File(dir);
			if (!f.exists()) {
				f.mkdirs();
			}
		}
	}

	public static boolean fileIsExists(String path) {
		return new File(path).exists();
	}

	/*------------------------------------------推送绑定------------------------------------------*/
	public static void setBind(Context context, boolean flag) {
		SharedPreferences sp = context.getSharedPreferences(ApplicationUtil.SP_FILE_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously, so a following hasBind sees the new value.
		sp.edit().putBoolean(BIND_KEY, flag).commit();
	}

	public static boolean hasBind(Context context) {
		SharedPreferences sp = context.getSharedPreferences(ApplicationUtil.SP_FILE_NAME, Context.MODE_PRIVATE);
		return sp.getBoolean(BIND_KEY, false);
	}

	/*------------------------------------------网络------------------------------------------*/
	/**
	 * 是否有网络连接
	 */
	public static boolean isOpenNetwork(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// getActiveNetworkInfo returns null when no network is active, which is treated as no
		// connection.
		return info != null && info.isConnected();
	}

	/**
	 * 当前网络：1 移动网络，2 WIFI，0 无网络或其他
	 */
	public static int isWifiOrMoblie(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Connected networks of any other type return 0, the same as being offline.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 2;
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return 1;
		}
		return 0;
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	/**
	 * 无网络：提示去设置，或退出
	 */
	public static void setNetworkMethod(final Context context, final ApplicationUtil mApplicationUtil) {
		new AlertDialog.Builder(context).setTitle("网络设置提示").setMessage("网络连接不可用，是否进行设置？")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// startIntent adds FLAG_ACTIVITY_NEW_TASK when the dialog's context is not
						// an Activity.
						startIntent(context, new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mApplicationUtil.onTerminate();
					}
				}).show();
	}

	/*------------------------------------------软件------------------------------------------*/
	/**
	 * 退出确认
	 */
	public static void exitSoftWare(Context context, final ApplicationUtil mApplicationUtil) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage("确定要退出吗？")
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mApplicationUtil.onTerminate();
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * 安装下载好的 apk
	 */
	public static void insertSoftWare(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		// The flag is always added because the given context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 读取 AndroidManifest 中 application 的 meta-data
	 */
	public static String getMetaValue(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Bundle.getString returns null when the key is absent or its value is not a string.
			return ai.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			systemOutLog(LogType.e, "CommonUtil", "getMetaValue Error：" + e.getMessage());
		}
		return null;
	}

	/**
	 * 设备标识
	 */
	public static String getDeviceId(Context context) {
		// Returns the ANDROID_ID secure setting for this device.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
