/*
 * Sorts a list of contacts with Chinese, Latin and digit-only names in place, then prints it as
 * one string. Each heading row prints as its bracketed letter and every other row prints as its
 * name, so order, grouping and headings are all checked by a single assert.
 */
package com.pritero.android.tools;

import static org.junit.Assert.assertEquals;

import com.pritero.android.data.object.user.AskPhoneObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The contact picker's side bar jumps to the heading row whose CharIndex is the touched letter,
 * so the sort must group by pinyin initial ("#" first) and put one heading row before each group.
 */
public class PinYinHelperTest {

	@Test
	public void sortsByPinyinInitialWithHeadingRows() {
		List<AskPhoneObject> list = new ArrayList<AskPhoneObject>();
		for (String name : new String[] { "张三", "李四", "Bob", "阿姨", "123", "王五", "李白" }) {
			AskPhoneObject item = new AskPhoneObject();
			item.mName = name;
			item.mPhone = "1380000";
			list.add(item);
		}

		PinYinHelper.sortData(list);

		StringBuilder rows = new StringBuilder();
		for (AskPhoneObject item : list) {
			// heading rows are the ones without a phone, shown as [letter]
			rows.append(item.isTagBar && item.mPhone == null ? "[" + item.CharIndex + "]" : item.mName).append(' ');
		}
		// Each group gets exactly one heading, even when it has one member, and 李白 comes before 李四
		// within L.
		assertEquals("[#] 123 [A] 阿姨 [B] Bob [L] 李白 李四 [W] 王五 [Z] 张三 ", rows.toString());
	}
}
