/*
 * Sorts a contact list by the pinyin initials of each name and splits it into letter groups with
 * header rows. sortData gets the initials of every entry from getInitials, which maps each
 * character through getInitial. It then sorts the list, inserts one tag row before each group and
 * replaces the caller's list contents in place.
 */
package com.pritero.android.tools;

import com.pritero.android.data.object.user.AskPhoneObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 通讯录按拼音首字母排序并分组。
 * 汉字的首字母由GB2312编码区间求得：GB2312一级汉字(0xB0A1-0xD7F9)按拼音排列，
 * 下表是各声母第一个汉字的编码；二级汉字和GB2312以外的字没有拼音顺序，归入"#"
 */
public class PinYinHelper {

	/**
	 * 各声母第一个汉字的GB2312编码(啊、芭、擦、搭、蛾、发、噶、哈、击、喀、垃、妈、拿、哦、啪、期、然、撒、塌、挖、昔、压、匝)，
	 * 最后一个是一级汉字的结束(座 0xD7F9 之后)
	 */
	private static final int[] GB_INITIAL_CODES = { 45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614, 48119,
			49062, 49324, 49896, 50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698, 52980, 53689, 54481, 55290 };
	/**
	 * Entry i covers codes from GB_INITIAL_CODES[i] up to, but not including, GB_INITIAL_CODES[i +
	 * 1]. That is why the code array has one more element than this one.
	 */
	private static final char[] GB_INITIALS = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N', 'O',
			'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z' };

	/**
	 * 按首字母排序：CharIndex为名字第一个字的大写首字母(无法确定时为"#")，NameChar为全名各字首字母；
	 * "#"组在最前，同组按NameChar、再按名字排序；每组前插入一条字母标题(isTagBar，mPhone为空)
	 */
	public static void sortData(List<AskPhoneObject> list) {
		for (AskPhoneObject item : list) {
			item.NameChar = getInitials(item.mName);
			char first = item.NameChar.length() > 0 ? item.NameChar.charAt(0) : '#';
			// A null or empty name, or one whose first character is a digit or symbol, falls into
			// the "#" group.
			item.CharIndex = (first >= 'A' && first <= 'Z') ? String.valueOf(first) : "#";
		}
		Collections.sort(list, new Comparator<AskPhoneObject>() {
			@Override
			public int compare(AskPhoneObject a, AskPhoneObject b) {
				// "#" sorts before every capital letter in String order, so that group comes
				// first. Ties fall back to the full initials and then the name, and String.valueOf
				// turns a null name into "null" so it can still be compared.
				int c = a.CharIndex.compareTo(b.CharIndex);
				if (c == 0) {
					c = a.NameChar.compareTo(b.NameChar);
				}
				if (c == 0) {
					c = String.valueOf(a.mName).compareTo(String.valueOf(b.mName));
				}
				return c;
			}
		});
		// Sized for every entry plus one header for each possible group: 26 letters and "#".
		List<AskPhoneObject> grouped = new ArrayList<AskPhoneObject>(list.size() + 27);
		String index = null;
		for (AskPhoneObject item : list) {
			// The list is sorted by CharIndex, so a change of index marks the start of a new
			// group. Starting from null makes the first entry always open a group.
			if (!item.CharIndex.equals(index)) {
				index = item.CharIndex;
				AskPhoneObject tag = new AskPhoneObject();
				tag.CharIndex = index;
				tag.NameChar = index;
				tag.mName = index;
				tag.isTagBar = true;
				grouped.add(tag);
			}
			grouped.add(item);
		}
		// The caller's own list object is refilled, so it now holds the header rows as well.
		list.clear();
		list.addAll(grouped);
	}

	/**
	 * 名字各字的大写首字母：英文字母取其大写，汉字按GB2312区间，其他字符为"#"
	 */
	private static String getInitials(String name) {
		StringBuilder sb = new StringBuilder();
		if (name == null) {
			return sb.toString();
		}
		for (int i = 0; i < name.length(); i++) {
			sb.append(getInitial(name.charAt(i)));
		}
		return sb.toString();
	}

	private static char getInitial(char c) {
		if (c >= 'a' && c <= 'z') {
			return (char) (c - 'a' + 'A');
		}
		if (c >= 'A' && c <= 'Z') {
			return c;
		}
		// Any remaining ASCII, such as digits and punctuation, has no initial.
		if (c < 0x80) {
			return '#';
		}
		byte[] bytes;
		try {
			// GBK is a superset of GB2312, so characters in GB2312 encode to their GB2312 bytes.
			bytes = String.valueOf(c).getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			return '#';
		}
		// Only a two-byte encoding can be a Chinese character code; anything else goes to "#".
		if (bytes.length != 2) {
			return '#';
		}
		// Both bytes are masked to unsigned values and combined into one 16-bit code, high byte
		// first, for the interval search.
		int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
		for (int i = 0; i < GB_INITIALS.length; i++) {
			// Codes below the first bound, or at or past the last bound, match no interval and
			// fall through to "#".
			if (code >= GB_INITIAL_CODES[i] && code < GB_INITIAL_CODES[i + 1]) {
				return GB_INITIALS[i];
			}
		}
		return '#';
	}
}
