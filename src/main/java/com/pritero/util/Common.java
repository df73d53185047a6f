/*
 * Static helpers that turn objects into trimmed strings or integers with fallbacks, HTML-escape
 * text, format the current time, render a map as a flat JSON-like object or as XML, copy an
 * object's declared fields into a map, shorten text to a byte budget, and do a few checks and
 * lookups (HTTP URL, proxy, working directory, character filtering). strTrim is the shared
 * normaliser: objectToString, htmEncode and removeNoGBK pass their text through it, so blank
 * results become null. mapToJson runs every key and value through jsonEscape, and isHttpUrl
 * delegates to Regexer.isRegex. No state is kept between calls.
 */
package com.pritero.util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Common {
	/*
	 * 转换
	 */
	public static String objectToString(Object obj) {
		// Null input stays null; otherwise the text is trimmed and becomes null when blank, e.g. "
		// " gives null and " a " gives "a".
		String result = null;
		if (obj != null) {
			try {
				result = strTrim(String.valueOf(obj));
			} catch (Exception ignored) {
			}
		}
		return result;
	}

	public static String objectToString(Object obj, String def) {
		// def is returned only for a null obj; a non-null obj that trims to blank still yields
		// null, not def.
		String result = def;
		if (obj != null) {
			result = objectToString(obj);
		}
		return result;
	}

	public static Integer objectToInteger(Object obj) {
		// Falls back to 0 for null or unparsable input; "12" gives 12, while " 12" and "1.5" give
		// 0 because Integer.valueOf accepts no spaces or decimals.
		Integer result = 0;
		if (obj != null) {
			try {
				result = Integer.valueOf(obj.toString());
			} catch (Exception e) {
			}
		}
		return result;
	}

	public static Integer objectToInteger(Object obj, int def) {
		// def applies only when obj is null; an unparsable non-null value such as "x" still
		// returns 0, not def.
		return objectToInteger((obj == null) ? Integer.valueOf(def) : obj);
	}

	public static String htmEncode(String s) {
		String result = null;
		// Text is trimmed first, so leading and trailing whitespace never reaches the output, and
		// null or blank input returns null.
		String s1 = strTrim(s);
		if (s1 != null) {
			StringBuffer stringbuffer = new StringBuffer();
			int j = s1.length();
			for (int i = 0; i < j; i++) {
				char c = s1.charAt(i);
				switch (c) {
				case 60: // '<'
					stringbuffer.append("&lt;");
					break;

				case 62: // '>'
					stringbuffer.append("&gt;");
					break;

				case 38: // '&'
					stringbuffer.append("&amp;");
					break;

				case 34: // '"'
					stringbuffer.append("&quot;");
					break;

				// Non-ASCII symbols map to entities; the trademark sign maps to the numeric entity
				// &#153;.
				case 8482:
					stringbuffer.append("&#153;");
					break;

				case 165:
					stringbuffer.append("&yen;");
					break;

				case 169:
					stringbuffer.append("&copy;");
					break;

				case 8364:
					stringbuffer.append("&euro;");
					break;

				case 174:
					stringbuffer.append("&reg;");
					break;

				case 13: // '\r'
					// "\r\n" becomes <br>, a lone '\r' is dropped
					if ((i < j - 1) && (s1.charAt(i + 1) == '\n')) {
						stringbuffer.append("<br>");
						i++;
					}
					break;

				case 32: // ' '
					// Two spaces become " &nbsp;" and both are consumed; a single space falls
					// through to default and is appended as is.
					if ((i < j - 1) && (s1.charAt(i + 1) == ' ')) {
						stringbuffer.append(" &nbsp;");
						i++;
						break;
					}
				default:
					stringbuffer.append(c);
					break;

				}
			}

			result = new String(stringbuffer.toString());
			return result;
		} else {
			return result;
		}
	}

	public static String strTrim(String str) {
		// Returns the trimmed text, or null when str is null or trims to empty; appending "x" and
		// comparing with "x" is what detects the empty case.
		return ((str != null) && (str.trim() != "")
				&& (!((new StringBuilder(String.valueOf(str.trim()))).append("x").toString().equals("x")))) ? str
				.trim() : null;
	}

	/** *********** 获取各种格式日期时间函数 ************************* */
	public static String getTime(String format) {
		// A null or blank format falls back to the default pattern; a pattern SimpleDateFormat
		// rejects makes the method return null.
		String s = objectToString(format, "yyyy-MM-dd HH:mm:ss");
		String today = null;
		try {
			SimpleDateFormat sDateFormat = new SimpleDateFormat(s);
			today = sDateFormat.format(new Date());
		} catch (Exception e) {
		}
		return today;
	}

	/**
	 * @param map. Map格式 is_ary. 是否要数组格式 用hash生成类似json的东西.
	 */
	public static String mapToJson(HashMap map, Boolean is_ary) {
		String result = null;
		StringBuilder buff;
		// An empty map gives null, not "{}"; quotes, backslashes and control characters in keys
		// and values are escaped.
		if (map.size() >= 1) {
			buff = new StringBuilder();
			try {
				// With is_ary the single object is wrapped in brackets, e.g. {a=1} gives
				// [{"a":"1"}]; every value is written as a quoted string, null values as "", and
				// entry order follows the HashMap's iteration order.
				if (is_ary) {
					buff.append("[");
				}
				buff.append("{");
				Iterator _iter = map.entrySet().iterator();
				int i = 0;
				while (_iter.hasNext()) {
					Map.Entry entry = (Map.Entry) _iter.next();
					String k = entry.getKey().toString();
					String v;
					if (entry.getValue() == null) {
						v = "";
					} else {
						v = entry.getValue().toString();
					}
					if (i != 0) {
						buff.append(",");
					}
					buff.append("\"");
					buff.append(jsonEscape(k));
					buff.append("\"");
					buff.append(":");
					buff.append("\"");
					v = (v == null) ? "" : v;
					buff.append(jsonEscape(v));
					buff.append("\"");
					i++;
				}
				buff.append("}");
				if (is_ary) {
					buff.append("]");
				}
				result = buff.toString();
			} catch (Exception ex) {
				System.out.print("Object To Json Error!!");
			}
		}
		return result;
	}

	private static String jsonEscape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int n = 0; n < s.length(); n++) {
			char c = s.charAt(n);
			if ((c == '"') || (c == '\\')) {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String mapToXml(HashMap map) {
		String result = null;
		// An empty map gives null; each entry becomes a child element named after its key, with
		// the value inside a CDATA section, one line per tag with tab indents.
		if (map.size() >= 1) {
			try {
				Iterator _iter = map.entrySet().iterator();
				result = "<result>\r\n";
				while (_iter.hasNext()) {
					Map.Entry entry = (Map.Entry) _iter.next();
					String k = entry.getKey().toString();
					result = new StringBuilder(String.valueOf(result))
							.append("\t<").append(k).append(">\r\n")
							.toString();
					String v;
					if (entry.getValue() == null) {
						v = "";
					} else {
						v = entry.getValue().toString();
					}
					result = new StringBuilder(String.valueOf(result))
							.append("\t\t<![CDATA[").append(v).append("]]>\r\n")
							.toString();
					result = new StringBuilder(String.valueOf(result))
							.append("\t</").append(k).append(">\r\n")
							.toString();
				}
				result = new StringBuilder(String.valueOf(result)).append(
						"</result>\r\n").toString();
			} catch (Exception e) {
				System.out.print("Xml Parse Error!!");
			}
		}
		return result;
	}

	public static <T> HashMap objectToMap(T m_t) {
		HashMap h = new HashMap();
		// Only fields declared on the runtime class are read, not inherited ones; private fields
		// are made accessible before being read.
		Field[] Fields = m_t.getClass().getDeclaredFields();
		// The first field that cannot be read stops the loop, and the map then holds only the
		// fields read before it.
		try {
			for (Field field : Fields) {
				field.setAccessible(true);
				h.put(field.getName(), field.get(m_t));
			}
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
		return h;
	}

	public static String splitString(String str, int len) {
		// Adds three to len so that len bytes of text remain once the three-byte "..." is
		// subtracted, e.g. ("abcdefghij", 5) gives "abcde...".
		return splitString(str, len + 3, "...");
	}

	public static String splitString(String str, int len, String elide) {
		int strLen;
		int elideLen;
		int i;
		// Null becomes ""; byte counts use the platform default charset, so a multi-byte character
		// uses more of the budget than an ASCII one.
		if (str == null) {
			str = "";
		} else {
			byte strByte[] = str.getBytes();
			strLen = strByte.length;
			if (elide.trim().length() == 0) {
				elideLen = 0;
			} else {
				elideLen = elide.getBytes().length;
			}
			// Text already within len bytes, or a len below 1, is returned unchanged and without
			// the elide marker.
			if ((len >= strLen) || (len < 1)) {
				return str;
			}
			// The marker's bytes come off the budget only while something is left for the text;
			// e.g. len 2 with "..." keeps len at 2, and the result is then longer than len.
			if ((len - elideLen) > 0) {
				len -= elideLen;
			}
			// 按字符累计字节数,只保留完整字符以免截断多字节字符
			// Whole characters are kept while their bytes fit in len; the first character is
			// always kept even when it alone is longer than len.
			int end = 0;
			int used = 0;
			while (end < str.length()) {
				int next = str.offsetByCodePoints(end, 1);
				used += str.substring(end, next).getBytes().length;
				if ((used > len) && (end > 0)) {
					break;
				}
				end = next;
			}
			str = (new StringBuilder(str.substring(0, end)))
					.append(elide.trim()).toString();
		}
		return str;
	}

	// 利用正规表达式判断字符串是否是url.
	public static boolean isHttpUrl(String url) {
		return Regexer
				.isRegex(
						url,
						"^(http|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&:/~\\+#]*[\\w\\-\\@?^=%&/~\\+#])?$");
	}

	// 根据IP和端口创建HTTP代理
	public static Proxy ip2Proxy(String ip, int port) {
		Proxy p = null;
		try {
			// A port outside 0 to 65535 or a null ip makes InetSocketAddress throw, and the method
			// then returns null.
			SocketAddress ProxyObj = new InetSocketAddress(ip, port);
			p = new Proxy(Proxy.Type.HTTP, ProxyObj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return p;
	}

	public static String getRoot() {
		String _root = null;
		try {
			// The canonical path of an empty-named File resolves to the process's working
			// directory; if it cannot be resolved the whole process exits.
			File director = new File("");
			_root = director.getCanonicalPath();
		} catch (IOException ex) {
			System.out.println(ex.getMessage());
			System.exit(-1);
		}
		return _root;
	}

	public static String removeNoGBK(String str) {
		if (str != null) {
			// Kept characters are CJK ideographs U+4E00 to U+9FA5, ASCII letters, digits,
			// underscore, space, '+', '<', '>' and '/'; any other character is removed everywhere
			// it occurs, e.g. "a-b,中" gives "ab中", and the result goes through strTrim so it may
			// be null.
			String reg_gbk = "[\\u4e00-\\u9fa5]";
			String reg_otr = "[ \\w+]";
			char[] chars = str.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				String temp = String.valueOf(chars[i]);
				if ((temp != null) && (!temp.equals("<")) && (!temp.equals(">"))
						&& (!temp.equals("/"))
						&& (!(temp.matches(reg_gbk))) && (!(temp
								.matches(reg_otr)))) {
					str = str.replace(temp, "");
				}
			}
			str = strTrim(str);
			return str;
		} else {
			return str;
		}
	}
}
