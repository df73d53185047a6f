package com.pritero.android.ui.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import android.content.Context;

/**
 * 简单文件缓存：每个键一个文件，放在应用缓存目录下的 ACache/ 中。
 * 文件第一行为过期时间（毫秒），其后为内容；过期后读取返回 null 并删除文件。
 */
public class ACache {

	private static final Map<String, ACache> mInstanceMap = new HashMap<String, ACache>();

	private final File mCacheDir;

	private ACache(File cacheDir) {
		mCacheDir = cacheDir;
		if (!mCacheDir.exists()) {
			mCacheDir.mkdirs();
		}
	}

	public static synchronized ACache get(Context ctx) {
		File dir = new File(ctx.getCacheDir(), "ACache");
		ACache cache = mInstanceMap.get(dir.getAbsolutePath());
		if (cache == null) {
			cache = new ACache(dir);
			mInstanceMap.put(dir.getAbsolutePath(), cache);
		}
		return cache;
	}

	/**
	 * 保存字符串
	 * @param saveTime 保存时间（秒）
	 */
	public void put(String key, String value, int saveTime) {
		if (key == null || value == null) {
			return;
		}
		long deadline = System.currentTimeMillis() + saveTime * 1000L;
		File file = newFile(key);
		File tmp = new File(file.getPath() + ".tmp");
		FileOutputStream out = null;
		try {
			mCacheDir.mkdirs();
			out = new FileOutputStream(tmp);
			out.write((deadline + "\n" + value).getBytes("UTF-8"));
			out.close();
			out = null;
			if (!tmp.renameTo(file)) {
				tmp.delete();
			}
		} catch (IOException e) {
			tmp.delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * 读取字符串，没有或已过期返回 null
	 */
	public String getAsString(String key) {
		if (key == null) {
			return null;
		}
		File file = newFile(key);
		if (!file.exists()) {
			return null;
		}
		String text;
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] buf = new byte[(int) file.length()];
			int off = 0;
			int n;
			while (off < buf.length && (n = in.read(buf, off, buf.length - off)) > 0) {
				off += n;
			}
			text = new String(buf, 0, off, "UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
		int pos = text.indexOf('\n');
		long deadline = -1;
		if (pos > 0) {
			try {
				deadline = Long.parseLong(text.substring(0, pos));
			} catch (NumberFormatException ignored) {
			}
		}
		if (deadline < System.currentTimeMillis()) {
			file.delete();
			return null;
		}
		return text.substring(pos + 1);
	}

	private File newFile(String key) {
		return new File(mCacheDir, md5(key));
	}

	private static String md5(String key) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(key.hashCode());
		}
	}
}
