/*
 * String cache backed by files. Each key hashes to a file name under the app cache directory, and
 * the file holds an expiry timestamp line followed by the value. put turns a lifetime in seconds
 * into that deadline. getAsString reads the whole file and splits it at the first newline. Once
 * the deadline has passed or cannot be parsed, getAsString deletes the file and returns null. get
 * makes a new instance on every call; instances share only the directory.
 */
package com.pritero.android.ui.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

import android.content.Context;

/**
 * 简单文件缓存：每个键一个文件，放在应用缓存目录下的 ACache/ 中。
 * 文件第一行为过期时间（毫秒），其后为内容；过期后读取返回 null 并删除文件。
 */
public class ACache {

	private final File mCacheDir;

	private ACache(File cacheDir) {
		mCacheDir = cacheDir;
		if (!mCacheDir.exists()) {
			// The directory is created on each construction if absent, with any missing parents.
			mCacheDir.mkdirs();
		}
	}

	public static ACache get(Context ctx) {
		return new ACache(new File(ctx.getCacheDir(), "ACache"));
	}

	/**
	 * 保存字符串
	 * @param saveTime 保存时间（秒）
	 */
	public void put(String key, String value, int saveTime) {
		// The 1000L keeps the product in long, e.g. saveTime 3600 gives now + 3,600,000 ms.
		long deadline = System.currentTimeMillis() + saveTime * 1000L;
		FileOutputStream out = null;
		try {
			// Opening without append replaces any earlier entry stored under the same key.
			out = new FileOutputStream(newFile(key));
			out.write((deadline + "\n" + value).getBytes("UTF-8"));
		} catch (IOException e) {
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
		File file = newFile(key);
		if (!file.exists()) {
			return null;
		}
		String text;
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			// The buffer is sized to the file length. The loop reads until the buffer is full or
			// read returns 0 or less, and only the bytes read are decoded.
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
		// A usable deadline needs a non-empty first line. Otherwise it stays -1, which is always
		// in the past, so the entry is deleted.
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
		// Everything after the first newline is the value, so stored values may themselves contain
		// newlines.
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
				// Two lowercase hex digits per digest byte, giving a 32-character file name.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// If hashing fails, the decimal hashCode of the key is used as the file name instead.
			return String.valueOf(key.hashCode());
		}
	}
}
