/*
 * Sends HTTP requests with HttpURLConnection and returns the response body as a UTF-8 string. Both
 * public calls follow the same path: open escapes the address and picks the proxy, the caller sets
 * the method, timeouts and headers, then read checks the status and drains the body. Any exception
 * turns into null, and the finally block always disconnects. Accept issues a GET. FormPostFile
 * writes a multipart/form-data body by hand, with the text fields first and the optional file
 * last.
 */
package com.pritero.net;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;

/**
 * HTTP 请求: GET 读取内容, multipart 表单上传文件.
 * 失败(连接、超时、非 2xx 应答)时返回 null.
 * 没有给出 Proxy 时走系统设置(http.proxyHost / http.proxyPort).
 */
public class HttpUrl {

	/**
	 * Used to encode the request body and the %XX escapes, and to decode every response.
	 */
	private static final String CHARSET = "UTF-8";
	/* 上传不带超时参数, 用这个值(毫秒) */
	private static final int POST_TIMEOUT = 30000;

	/**
	 * GET 请求
	 * @param sUrl 地址
	 * @param sReferer 作为 Referer 头发送, 可为 null
	 * @param iTimeout 连接和读取的超时(毫秒)
	 * @param proxy 代理, null 时用系统设置
	 * @return 应答内容, 失败为 null
	 */
	public static String Accept(String sUrl, String sReferer, int iTimeout, Proxy proxy) {
		HttpURLConnection conn = null;
		try {
			conn = open(sUrl, proxy);
			conn.setConnectTimeout(iTimeout);
			conn.setReadTimeout(iTimeout);
			conn.setRequestMethod("GET");
			if (sReferer != null) {
				conn.setRequestProperty("Referer", encodeUrl(sReferer));
			}
			return read(conn);
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * multipart/form-data 表单提交, 可带一个文件
	 * @param sUrl 地址
	 * @param params 文本字段
	 * @param file 文件, 可为 null
	 * @return 应答内容, 失败为 null
	 */
	public static String FormPostFile(String sUrl, Map<String, String> params, FormFile file) {
		// Built from the current time in hex. It only has to be a string that appears in none of
		// the field values or file bytes.
		String boundary = "----FormBoundary" + Long.toHexString(System.currentTimeMillis());
		HttpURLConnection conn = null;
		try {
			// Uploads never take a proxy argument, so they always follow the system proxy
			// settings.
			conn = open(sUrl, null);
			conn.setConnectTimeout(POST_TIMEOUT);
			conn.setReadTimeout(POST_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// Opening the output stream connects, and request headers can no longer be changed
			// after that. This is why Content-Type and the other settings come first.
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// A field whose value is null is left out of the body entirely rather than
					// sent empty.
					if (entry.getValue() == null) {
						continue;
					}
					StringBuilder sb = new StringBuilder();
					sb.append("--").append(boundary).append("\r\n");
					// Each text part is a delimiter line, a Content-Disposition header, a blank
					// line, the value and a closing CRLF.
					sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"\r\n\r\n");
					sb.append(entry.getValue()).append("\r\n");
					// Encoded as UTF-8 bytes whatever the platform charset is, so Chinese values
					// reach the server as UTF-8.
					out.write(sb.toString().getBytes(CHARSET));
				}
			}
			// A FormFile whose File is null is skipped, just like a null FormFile, leaving a body
			// of text fields only.
			if (file != null && file.getFile() != null) {
				StringBuilder sb = new StringBuilder();
				sb.append("--").append(boundary).append("\r\n");
				sb.append("Content-Disposition: form-data; name=\"").append(file.getParameterName())
					.append("\"; filename=\"").append(file.getFilname()).append("\"\r\n");
				sb.append("Content-Type: ").append(file.getContentType()).append("\r\n\r\n");
				out.write(sb.toString().getBytes(CHARSET));
				InputStream in = new FileInputStream(file.getFile());
				try {
					// File bytes are copied raw in 8 KB chunks and never decoded, so binary
					// content passes through unchanged.
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
				// This CRLF ends the file data. Without it, the last file byte would run into the
				// closing delimiter line.
				out.write("\r\n".getBytes(CHARSET));
			}
			// The closing delimiter has two trailing dashes, which mark the end of the multipart
			// body.
			out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
			out.flush();
			out.close();
			// The status is read only after the body is flushed and closed, and reading it waits
			// for the server's reply.
			return read(conn);
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static HttpURLConnection open(String sUrl, Proxy proxy) throws IOException {
		URL url = new URL(encodeUrl(sUrl));
		// A null proxy uses openConnection(), which follows the http.proxyHost and http.proxyPort
		// settings. A given Proxy is used as is.
		return (HttpURLConnection) (proxy == null ? url.openConnection() : url.openConnection(proxy));
	}

	private static String read(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		// Any status outside 200–299 gives null without reading the body, so a 404 and a dropped
		// connection look the same to the caller.
		if (code < 200 || code >= 300) {
			return null;
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			// The whole body is buffered in memory and then decoded as UTF-8, whatever charset the
			// server declares.
			return new String(bos.toByteArray(), CHARSET);
		} finally {
			in.close();
		}
	}

	/**
	 * 地址中的空格和非 ASCII 字符按 UTF-8 转成 %XX (调用处有的值没有编码)
	 */
	private static String encodeUrl(String sUrl) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < sUrl.length(); i++) {
			char c = sUrl.charAt(i);
			// Printable ASCII from '!' to '~' passes through except for the listed characters. So
			// '/', '?', '&', '=' and '%' stay as they are, and an address that is already escaped
			// keeps its escapes.
			if (c > 0x20 && c < 0x7f && c != '"' && c != '<' && c != '>' && c != '\\'
					&& c != '^' && c != '`' && c != '{' && c != '|' && c != '}') {
				sb.append(c);
				continue;
			}
			// end covers one char, or two when a high surrogate starts a pair. This way the whole
			// code point is converted to UTF-8 at once.
			int end = i + 1;
			if (Character.isHighSurrogate(c) && end < sUrl.length()) {
				end++;
			}
			// Each UTF-8 byte becomes %XX in upper case. For example, a space gives %20, and 'é'
			// gives the bytes C3 A9 and so %C3%A9. The & 0xf masks keep a negative byte's sign
			// bits out of the digits.
			for (byte b : sUrl.substring(i, end).getBytes(CHARSET)) {
				sb.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)))
					.append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
			}
			// Moves i to the last char just escaped, so the loop's i++ lands on the next one.
			i = end - 1;
		}
		return sb.toString();
	}
}
