/*
 * Walks the public-account screens as a visitor, with the @Before placing the user in 重庆 by both
 * city and coordinates. The first test goes from the list to an account's page, then its notice
 * list and one notice, then its album. The second test filters the list by category and opens an
 * account that has no notice, no link and no pictures. Screens are chained by taking each started
 * intent with next and building the next activity from it, and each step waits for the server data
 * before asserting.
 */
package com.pritero.android.ui.activity.tradearea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pritero.android.AppTest;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.ProductTypeObject;
import com.pritero.android.data.object.tradearea.GongZhongObject;
import com.pritero.android.tools.showimage.ImagePagerActivity;
import com.pritero.android.ui.activity.gongzhong.GongZhongImageActivity;
import com.pritero.android.ui.activity.gongzhong.GongZhongNoticeListActivity;
import com.pritero.android.ui.activity.gongzhong.GongZhongNoticeShowActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Public accounts as a visitor: the list, an account's page, its notices and its album. */
public class GongZhongListTest extends AppTest {

	@Before
	public void inChongqing() {
		// The chosen city, the GPS city and the coordinates are set together, so every screen sees
		// the same place whichever value it reads.
		ManageData.mConfigObject.sCity = "重庆";
		ManageData.mConfigObject.gpsCity = "重庆";
		ManageData.mConfigObject.longitude = "106.551";
		ManageData.mConfigObject.latitude = "29.563";
	}

	@Test
	public void visitorOpensAnAccountItsNoticesAndAlbum() {
		GongZhongListActivity list = start(GongZhongListActivity.class, null);
		ListView accounts = list(list, R.id.common_list_view_show);
		waitFor("the public accounts", () -> names(accounts).size() == 3);
		// The three accounts are compared in the order the list shows them.
		assertEquals("[解放碑商圈管委会, 观音桥商圈服务号, 解放碑社区服务中心]", names(accounts).toString());
		click(accounts, 0);
		GongZhongShowActivity show = start(GongZhongShowActivity.class, next(list, GongZhongShowActivity.class));
		// The notice text and the phone are both waited on, since they fill in only once the
		// account has loaded. The title and the opening hours are then asserted directly.
		waitFor("the account", () -> text(show, R.id.gong_zhong_show_gonggao).length() > 0
				&& text(show, R.id.gong_zhong_show_phone).length() > 0);
		assertEquals("解放碑商圈管委会", text(show, R.id.common_top_title));
		assertEquals("09:00 - 17:30", text(show, R.id.gong_zhong_show_open_time));
		assertEquals("周一,周二,周三,周四,周五", text(show, R.id.gong_zhong_show_open_day));
		assertEquals("管委会办公时间调整为工作日9:00至17:30。", text(show, R.id.gong_zhong_show_gonggao));
		// The link to the account's site is visible here, whereas the account without a link in
		// the second test has it GONE.
		assertEquals(View.VISIBLE, show.findViewById(R.id.gong_zhong_show_to_url).getVisibility());

		// Its notices only, newest first.
		show.findViewById(R.id.gong_zhong_show_to_gongzhong_list).performClick();
		GongZhongNoticeListActivity notices = start(GongZhongNoticeListActivity.class, next(show, GongZhongNoticeListActivity.class));
		ListView noticeList = list(notices, R.id.common_list_view_show);
		waitFor("the notices", () -> noticeList.getAdapter().getCount() > 1);
		assertEquals(3, noticeList.getAdapter().getCount()); // two notices and the footer
		// Row 1 is the second of the two notices.
		click(noticeList, 1);
		GongZhongNoticeShowActivity notice = start(GongZhongNoticeShowActivity.class, next(notices, GongZhongNoticeShowActivity.class));
		waitFor("the notice", () -> text(notice, R.id.gong_zhong_notice_show_content).length() > 0);
		assertEquals("解放碑商圈春季促销活动将于下周一开始，欢迎市民参与。", text(notice, R.id.gong_zhong_notice_show_content));

		// Its album: a tab per category, the pictures of all of them first.
		show.findViewById(R.id.gong_zhong_show_img).performClick();
		// The album starts only after its categories come back, so the test waits for a started
		// activity before taking it.
		waitFor("the album", () -> shadowOf(show).peekNextStartedActivity() != null);
		Intent albumIntent = next(show, GongZhongImageActivity.class);
		List<String> tabs = new ArrayList<String>();
		// The category list travels in the intent as listtype, with 全部 first, ahead of the
		// account's own categories.
		for (Object type : (List<?>) albumIntent.getSerializableExtra("listtype")) {
			tabs.add(((ProductTypeObject) type).sName);
		}
		assertEquals("[全部, 活动照片, 办公环境]", tabs.toString());
		GongZhongImageActivity album = Robolectric.buildActivity(GongZhongImageActivity.class, albumIntent).setup().visible().get();
		assertEquals("图库查看", text(album, R.id.common_top_title));
		GridView pictures = (GridView) album.findViewById(R.id.user_business_product_manage_gridview);
		waitFor("the pictures", () -> pictures.getCount() == 2);
		// The picture at index 1 is opened, and the viewer gets that index as curror.
		pictures.performItemClick(pictures.getAdapter().getView(1, null, pictures), 1, 1);
		Intent viewer = shadowOf(album).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(1, viewer.getIntExtra("curror", -1));
	}

	@Test
	public void categoryFilterAndAnAccountWithoutNoticesOrAlbum() {
		GongZhongListActivity list = start(GongZhongListActivity.class, null);
		ListView accounts = list(list, R.id.common_list_view_show);
		waitFor("the public accounts", () -> names(accounts).size() == 3);
		list.findViewById(R.id.layout_select_type).performClick();
		waitFor("the categories", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView cats = (ListView) menu.getContentView().findViewById(R.id.listView);
		// The popup lists four categories, and 社区服务 is at position 2.
		assertEquals(4, cats.getCount());
		assertEquals("社区服务", cats.getItemAtPosition(2));
		click(cats, 2);
		// Picking 社区服务 leaves the one account in that category, and its name appears in the filter
		// label.
		waitFor("the category's accounts", () -> names(accounts).size() == 1);
		assertEquals("[解放碑社区服务中心]", names(accounts).toString());
		assertEquals("社区服务", text(list, R.id.layout_select_type_textview));

		click(accounts, 0);
		GongZhongShowActivity show = start(GongZhongShowActivity.class, next(list, GongZhongShowActivity.class));
		waitFor("the account", () -> text(show, R.id.gong_zhong_show_gonggao).length() > 0
				&& text(show, R.id.gong_zhong_show_phone).length() > 0);
		// An account without a notice shows placeholder text, and its link is hidden.
		assertEquals("暂无公告", text(show, R.id.gong_zhong_show_gonggao));
		assertEquals(View.GONE, show.findViewById(R.id.gong_zhong_show_to_url).getVisibility());
		show.findViewById(R.id.gong_zhong_show_img).performClick();
		// With no pictures, a toast says so and no album activity starts.
		waitFor("the empty album", () -> "暂无发布".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(show).getNextStartedActivity());

		show.findViewById(R.id.gong_zhong_show_to_gongzhong_list).performClick();
		GongZhongNoticeListActivity notices = start(GongZhongNoticeListActivity.class, next(show, GongZhongNoticeListActivity.class));
		// An empty notice list shows the no-info text and hides the list.
		waitFor("no notices", () -> notices.findViewById(R.id.common_list_view_text_noinfo).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, notices.findViewById(R.id.common_list_view_show).getVisibility());
	}

	private static List<String> names(ListView accounts) {
		List<String> names = new ArrayList<String>();
		// Only GongZhongObject rows are counted. The adapter is read whether or not the list is
		// shown.
		for (int i = 0; i < accounts.getAdapter().getCount(); i++) {
			if (accounts.getAdapter().getItem(i) instanceof GongZhongObject) {
				names.add(((GongZhongObject) accounts.getAdapter().getItem(i)).sName);
			}
		}
		return names;
	}
}
