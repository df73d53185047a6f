/*
 * Static helpers for images. downloadBitmap fetches and decodes a bitmap over HTTP. saveImage
 * writes it under Constants.IMG_CDCARD_PATH, and getCdcardImage reads it back through the same
 * path concatenation, so a caller must pass the same strFilePath and name to both. getFilePath and
 * getImageName derive that directory and name from an image URL. Other helpers measure free space
 * or directory size, list or wipe the cache tree, put bitmaps on ImageViews and recycle them. The
 * only shared mutable state is a static list of ImageObject instances queued by addPostImageObject
 * and released together by delPostImageObject.
 */
package com.pritero.android.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.StatFs;
import android.view.View;
import android.widget.ImageView;

import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.ImageObject;
import com.pritero.util.Regexer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 图片处理工具类。
 */
public class ImgGetUtil {

	private static BitmapFactory.Options newOpts = new BitmapFactory.Options();
	/**
	 * Shared by all callers; it grows only through addPostImageObject and is emptied only by
	 * delPostImageObject.
	 */
	private static Vector<ImageObject> ImageObjectList = new Vector<ImageObject>();

	/**
	 * 从网络获取图片。
	 * 
	 * @param url
	 *            ：图片路径。
	 * @return Bitmap：返回位图文件。
	 */
	public static Bitmap downloadBitmap(String url) {
		Bitmap bitmap = null;
		if (url != null) {
			HttpURLConnection conn = null;
			BufferedInputStream bs = null;
			// Both the connect and the read wait are capped at 10000 ms. The result stays null for
			// a null url, on IOException or OutOfMemoryError, or when decodeStream cannot decode
			// the body.
			int TIME_OUT = 10 * 1000; // 超时时间
			try {
				URL imageUrl = new URL(url);
				conn = (HttpURLConnection) imageUrl.openConnection();
				conn.setConnectTimeout(TIME_OUT);
				conn.setReadTimeout(TIME_OUT);
				conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
				conn.setRequestProperty("Accept", "*/*");
				conn.setRequestProperty("User-Agent","Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322)");
				conn.setRequestMethod("GET");
				// 开始连接
				conn.connect();
				bs = new BufferedInputStream(conn.getInputStream());

				bitmap = BitmapFactory.decodeStream(bs);
				bs.close();
				conn.disconnect();
			} catch (OutOfMemoryError e) {
				System.gc();
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	/**
	 * 保存图片。
	 * 每次保存时，如果文件存在，则覆盖，如果文件不存在，则存储未新文件。
	 * 
	 * @param bitmap
	 *            ：位图文件。
	 * @param strFilePath
	 *            ：文件存储路径。
	 * @param imgName
	 *            ：图片名称。
	 * @return 是否保存成功。
	 */
	public static boolean saveImage(Bitmap bitmap, String strFilePath,
			String imgName) {

		boolean isSave = false;
		BufferedOutputStream bos = null;
		if (bitmap != null && strFilePath != null && imgName != null) {
			try {
				// strFilePath is appended directly to the root and imgName directly to
				// strFilePath, so strFilePath must end with a separator: "/a/b/" and "x.png" give
				// root + "/a/b/x.png".
				File file = new File(Constants.IMG_CDCARD_PATH + strFilePath);
				if (!file.exists()) {
					file.mkdirs();
				}
				/**
				* 加入nomedia标识。已实现图片隐藏
				*/
				File nomedia = new File(Constants.IMG_CDCARD_PATH + strFilePath + ".nomedia");
				if (!nomedia.exists()) {
					nomedia.createNewFile();
				}
				File myCaptureFile = new File(Constants.IMG_CDCARD_PATH
						+ strFilePath + imgName);
				Bitmap.CompressFormat cType = Bitmap.CompressFormat.JPEG;
				// The format is chosen by case-insensitive substring, so "A.PNG" and "a.png.tmp"
				// both give PNG and every other name gives JPEG.
				if (imgName.toLowerCase().indexOf(".png") != -1) {
					cType = Bitmap.CompressFormat.PNG;
				}
				bos = new BufferedOutputStream(new FileOutputStream(
						myCaptureFile));
				// Quality 60 affects only JPEG, since Android ignores the quality value for
				// lossless PNG. An existing file is overwritten because FileOutputStream truncates
				// it.
				bitmap.compress(cType, 60, bos);
				bos.flush();
				bos.close();

				isSave = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return isSave;
	}
	/**
	 * 存储图片。
	 * param cType 为空的话默认为 jpg
	 * @param bitmap
	 *            ：位图文件。
	 * @param savepath
	 *            ：图片路径。
	 * @param cType
	 *            ：图片格式。
	 * @return 是否保存成功。
	 */
	public static boolean saveImage(Bitmap bitmap, String savepath,
			Bitmap.CompressFormat cType) {
		boolean isSave = false;
		BufferedOutputStream bos = null;
		if (bitmap != null && savepath != null ) {
			try {
				// Unlike the other overload, this writes to savepath as given, creates no
				// directories or marker file, and uses full quality 100.
				File myCaptureFile = new File(savepath);
				Bitmap.CompressFormat cm = cType;
				if(cType == null){
					cm = Bitmap.CompressFormat.JPEG;
				}
				
				bos = new BufferedOutputStream(new FileOutputStream(
						myCaptureFile));
				bitmap.compress(cm, 100, bos);
				bos.flush();
				bos.close();

				isSave = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return isSave;

	}

	/**
	 * 获取手机sdcard卡的剩余空间。
	 * 
	 * @return double: MB.
	 */
	public static double getCdcardInfo() {

		double SDCardC = 0;

		StatFs sf = new StatFs(Constants.IMG_CDCARD_PATH);
		double blockSize = sf.getBlockSize();
		double freeBlocks = sf.getAvailableBlocks();

		// Bytes are multiplied as doubles and converted to MB: blockSize 4096 with 262144 free
		// blocks gives 1073741824 bytes, and /1024/1024 gives 1024.0.
		SDCardC = (freeBlocks * blockSize) / 1024 / 1024; // 单位MB

		return SDCardC;
	}

	/**
	 * 根据图片路径从SDCARD中读取图片。
	 * 
	 * @param strFilePath
	 *            ：图片路径。
	 * @return Bitmap.
	 */
	public static Bitmap getCdcardImage(String imageName, String strFilePath) {
		Bitmap bitmap = null;
		if (imageName != null && strFilePath != null) {
			// Builds the same path that saveImage(bitmap, strFilePath, imgName) writes to.
			String filePath = Constants.IMG_CDCARD_PATH + strFilePath;
			filePath = filePath + imageName;
			bitmap = getCdcardImage(filePath);
		}

		return bitmap;
	}
	/**
	 * 根据图片路径从SDCARD中读取图片。
	 * @param filePath：图片路径。
	 * @return Bitmap.
	 */
	public static Bitmap getCdcardImage(String filePath) {
		Bitmap bitmap = null;
		if (filePath != null) {
			try {
				
				bitmap = BitmapFactory.decodeFile(filePath);
				
			} catch (OutOfMemoryError e) {
				System.gc();
				e.printStackTrace();
			}
		}

		return bitmap;
	}

	/**
	 * 获取图片名称。
	 * 
	 * @param urlString
	 * @return String
	 */
	public static String getImageName(String urlString) {
		String strName = Regexer.numberOfSingleGroups(urlString,
				"http://.*/(.*?)$", 1);

		return strName;
	}
	
	/**
	 * 根据图片路径获取本地存储路径。
	 * 
	 * @param urlString
	 * @return String
	 */
	public static String getFilePath(String urlString) {
		if (urlString != null) {
			// The host is stripped, the file name removed, and the rest prefixed with
			// "/tczss/cache", giving the directory that saveImage and getCdcardImage append to the
			// storage root. A null URL is returned unchanged.
			String strName = getImageName(urlString);
			String str = ImgGetUtil.regexReplace(urlString);
			str = str.replace(strName, "");
			String strFilePath = "/tczss/cache" + str;
			urlString = strFilePath;
		}

		return urlString;
	}

	/**
	 * 去掉网络图片路径中去掉网址信息。
	 * 
	 * @param str：网络图片路径
	 * @return String
	 */
	public static String regexReplace(String str) {
		return Regexer.replace(str,
				"(http://|https://){0,1}[0-9A-Za-z]{1,10}[.][0-9A-Za-z]{1,10}[.][a-z]{2,3}");
	}

	/**
	 * 删除文件。
	 * 
	 * @param fileUrl
	 */
	public static void deleteFile(String fileUrl) {
		if (fileUrl != null) {
			File f = new File(fileUrl);
			if (f.exists()) {
				f.delete();
			}
		}
	}

	/**
	 * 获取文件目录的大小。
	 * 
	 * @param f：文件夹
	 * @return double
	 */
	public static double getFileSize(File f) {
		double size = 0;
		// Returns a byte count summed recursively over subdirectories. listFiles returns null for
		// a non-directory or unreadable path, and such a path counts as 0.
		File flist[] = f.listFiles();
		if (flist != null) {
			for (int i = 0; i < flist.length; i++) {
				if (flist[i].isDirectory()) {
					size = size + getFileSize(flist[i]);
				} else {
					size = size + flist[i].length();
				}
			}
		}

		return size;
	}

	/**
	 * 递归收集目录下的所有文件，fileCount 为 0 时先清空 pathMap。
	 */
	public static void getFileList(String Path,
			ConcurrentHashMap<String, String> pathMap, int fileCount) {
		if ((Path == null) || (pathMap == null)) {
			return;
		}
		// Only the outermost call, with fileCount 0, clears the map. Recursive calls pass an
		// incremented, nonzero count, so entries gathered at other levels are kept.
		if (fileCount == 0) {
			pathMap.clear();
		}
		File Dir = new File(Path);
		if ((Dir != null) && Dir.isDirectory() && Dir.exists()) {
			File[] FileArray = Dir.listFiles();
			if ((FileArray != null) && (FileArray.length != 0)) {
				for (int i = 0; i < FileArray.length; i++) {
					if (FileArray[i] == null) {

						continue;
					}
					if (FileArray[i].isDirectory()) {
						getFileList(FileArray[i].toString(), pathMap, ++fileCount);
					}
					if (FileArray[i].isFile()) {
						String strTmp = FileArray[i].getPath();
						// The key is the path with the cache root replaced by "/", and a duplicate
						// key overwrites the earlier value.
						pathMap.put(strTmp.replace(Constants.IMG_CACHE_PATH, "/"), strTmp);
					}

				}
			}
		}
	}

	/**
	 * 清除所有缓存。
	 */
	public static void cleanAllCache() {
		cleanAll(Constants.IMG_CACHE_PATH);
	}

	/**
	 * 清除所有缓存文件临时缓存文件。
	 * 
	 * @param folderPath
	 *            ：文件夹路径 /tczss/cache/business
	 * @return boolean 是否清除成功。
	 */
	public static boolean cleanAll(String folderPath) {

		// Disk files are removed first, then the shared loader's caches. The result is true
		// whatever cleanDisk reports.
		cleanDisk(folderPath);

		ManageData.mAsynImageLoader.clearAll();

		return true;
	}

	/**
	 * 清除所有缓存文件。
	 * 
	 * @param folderPath
	 *            ：文件夹路径
	 * @return boolean 是否清除成功。
	 */
	public static boolean cleanDisk(String folderPath) {

		boolean isSuccess = true;
		// Returns false only for null. Every delete result is ignored, so any other path yields
		// true.
		if (folderPath == null) {
			return false;
		}

		File f = new File(folderPath);
		if (!f.isDirectory()) { // 不是文件夹
			f.delete();
		} else {
			folderPath = CommonUtil.removeLastStr(folderPath, "/");
			String filelist[] = f.list();
			if ((filelist == null) || (filelist.length < 1)) {
				f.delete();
				return isSuccess;
			}
			// Children are removed depth first, so each directory is empty when its own delete
			// runs; the given folder itself is deleted as well.
			for (int i = 0; i < filelist.length; i++) {
				final String tmppath = folderPath + "/" + filelist[i];
				File tmpF = new File(tmppath);
				if (!tmpF.isDirectory()) {
					tmpF.delete();
				} else {
					cleanDisk(tmppath);
				}
			}
			f.delete();
		}
		return isSuccess;
	}

	/**
	 * 保存图片到界面上。
	 * 
	 * @param bitmap
	 *            ：位图文件。
	 * @param view
	 *            ：界面显示
	 */
	public static void setBitmapImageView(Bitmap bitmap, ImageView view) {
		setBitmapImageView(bitmap, view, false);
	}

	public static void setBitmapBackView(Bitmap bitmap, ImageView view) {
		setBitmapImageView(bitmap, view, true);
	}

	private static void setBitmapImageView(Bitmap bitmap, ImageView view,
			boolean isback) {
		// Null or recycled bitmaps are skipped, leaving the view untouched. With isback the bitmap
		// becomes the background; otherwise it becomes the image content.
		if (bitmap != null && view != null && !bitmap.isRecycled()) {
			try {
				if (isback) {
					// 利用Bitmap对象创建图片
					@SuppressWarnings("deprecation")
					BitmapDrawable bd = new BitmapDrawable(bitmap);
					view.setBackgroundDrawable(bd);
					
				} else {
					view.setImageBitmap(bitmap);
				}
				view.setVisibility(View.VISIBLE);
			} catch (OutOfMemoryError e) {
				System.gc();
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void addPostImageObject(ImageObject imgobj) {
		ImageObjectList.add(imgobj);
	}

	/**
	 * Calls destory on each queued object, skipping nulls, then empties the list so a later call
	 * does not release them again.
	 */
	public static void delPostImageObject() {
		for (int i = 0; i < ImageObjectList.size(); i++) {
			ImageObject imgobj = ImageObjectList.get(i);
			if (imgobj != null) {
				imgobj.destory();
			}
		}
		ImageObjectList.clear();
	}

	public static void delBitMap(Bitmap bitmap) {

		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}

	}

	/**
	 * The same non-null, not-recycled test that delBitMap applies before recycling.
	 */
	public static boolean IsBitMap(Bitmap bitmap) {

		if (bitmap != null && !bitmap.isRecycled()) {
			return true;
		} else {
			return false;
		}

	}

}
