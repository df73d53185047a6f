/*
 * Robolectric tests of choosing a trade area and using its home screen: the shop list, the
 * category grid leading to public accounts, and the side menu's introduction, notices, committee
 * and street view. A test either reaches the home screen through the selection list or builds it
 * directly with the intent extras the selection would send. Every screen change goes through
 * AppTest's next, which returns the intent a screen started, and start, which builds the target
 * from it. Asynchronous loads are awaited with waitFor before any assertions are made. The
 * location is fixed in inChongqing so that the selection list can offer its nearest-area row.
 */
package com.pritero.android.ui.activity.tradearea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.pritero.android.AppTest;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.MarketObject;
import com.pritero.android.data.object.tradearea.GongZhongCatObject;
import com.pritero.android.data.object.tradearea.TradeareaObject;
import com.pritero.android.tools.weburl.WebUrlActivity;
import com.pritero.android.ui.activity.StreetMapActivity;
import com.pritero.android.ui.activity.business.UserBusinessNoticeContentActivity;
import com.tencent.tencentmap.streetviewsdk.StreetViewShow;
import com.tencent.tencentmap.streetviewsdk.StreetViewStatus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** Choose a trade area, then its home: shops, categories leading to public accounts, and the side menu. */
public class TradeareaTest extends AppTest {

	@Before
	public void inChongqing() {
		// Both the chosen city and the GPS city, plus coordinates, are set; the selection list's
		// "离你最近的商圈" row and any distance ordering depend on a located phone.
		ManageData.mConfigObject.sCity = "重庆";
		ManageData.mConfigObject.gpsCity = "重庆";
		ManageData.mConfigObject.longitude = "106.551";
		ManageData.mConfigObject.latitude = "29.563";
	}

	@Test
	public void chosenAreaShowsItsShopsCategoriesAndMenu() {
		TradeareaSelectActivity select = start(TradeareaSelectActivity.class, null);
		ListView areas = list(select, R.id.tradearea_select_listview);
		// More than two rows means the server's areas have arrived, not just the fixed rows.
		waitFor("the trade areas", () -> areas.getAdapter().getCount() > 2);
		// areaTitles keeps only TradeareaObject rows. The list shows the nearest-area row first,
		// then the areas, with "其他" between them.
		assertEquals("[离你最近的商圈, 观音桥商圈, 其他, 解放碑商圈]", areaTitles(areas).toString());
		click(areas, areaTitles(areas).indexOf("解放碑商圈"));
		Intent homeIntent = next(select, TradeareaHomeActivity.class);
		// The committee id, not the trade id, is what the home screen receives here as an int
		// extra.
		assertEquals(901, homeIntent.getIntExtra("committeeId", 0));

		TradeareaHomeActivity home = start(TradeareaHomeActivity.class, homeIntent);
		assertEquals("解放碑商圈", text(home, R.id.common_top_title));
		ListView shops = list(home, R.id.tradearea_order_listview);
		waitFor("the shops", () -> shopNames(shops).size() == 2);
		// Only MarketObject rows count, so the header holding the category grid is left out.
		assertEquals("[老码头火锅, 花市豌杂面]", shopNames(shops).toString());

		// The category grid of the header leads to that category's public accounts.
		ViewPager pager = (ViewPager) shops.findViewById(R.id.gongzhong_cat_viewpager);
		// The grid exists only after the pager creates its page, so both its presence and its
		// count are awaited.
		waitFor("the categories", () -> pager.findViewById(R.id.market_hot_group_gridview) != null
				&& ((GridView) pager.findViewById(R.id.market_hot_group_gridview)).getCount() == 2);
		GridView cats = (GridView) pager.findViewById(R.id.market_hot_group_gridview);
		assertEquals("社区服务", ((GongZhongCatObject) cats.getItemAtPosition(1)).sName);
		cats.performItemClick(cats.getAdapter().getView(0, null, cats), 0, 0);
		// Category 0 passes the area's trade id as the string "1", not the committee id 901.
		Intent publicsIntent = next(home, GongZhongListActivity.class);
		assertEquals("1", publicsIntent.getStringExtra("tradeid"));
		GongZhongListActivity publics = start(GongZhongListActivity.class, publicsIntent);
		// The public-account list opens with the tapped category's name as its type label.
		assertEquals("政务服务", text(publics, R.id.layout_select_type_textview));
		ListView publicList = list(publics, R.id.common_list_view_show);
		waitFor("the category's public accounts", () -> publicList.getAdapter().getCount() > 1);
		assertEquals(2, publicList.getAdapter().getCount()); // one account and the footer

		// Side menu: introduction.
		home.findViewById(R.id.common_top_post_btn).performClick();
		home.findViewById(R.id.tradearea_order_introduction).performClick();
		TradeareaIntroActivity intro = start(TradeareaIntroActivity.class, next(home, TradeareaIntroActivity.class));
		// Address, spots, notice marquee and content fill separately, so all three texts are
		// awaited together.
		waitFor("the introduction", () -> text(intro, R.id.tradearea_intro_spots_textview).length() > 0
				&& text(intro, R.id.tradearea_intro_notice_textview).length() > 0
				&& text(intro, R.id.tradearea_intro_content_view).length() > 0);
		assertEquals("渝中区解放碑步行街", text(intro, R.id.tradearea_intor_address_textview));
		assertEquals("解放碑  洪崖洞", text(intro, R.id.tradearea_intro_spots_textview).trim());
		String marquee = text(intro, R.id.tradearea_intro_notice_textview);
		// The marquee joins the area's notices into one text, starting with the newest.
		assertTrue(marquee, marquee.startsWith("解放碑美食节招商") && marquee.contains("解放碑步行街周末交通管制通知"));

		// Notices, newest first, each opening its text.
		home.findViewById(R.id.tradearea_order_notice).performClick();
		TradeareaNoticeActivity notices = start(TradeareaNoticeActivity.class, next(home, TradeareaNoticeActivity.class));
		ListView noticeList = (ListView) notices.findViewById(R.id.tradearea_notice_listview);
		waitFor("the notices", () -> noticeList.getAdapter().getCount() > 1);
		// Four rows are three notices plus the footer; row 0 is the newest.
		assertEquals(4, noticeList.getAdapter().getCount()); // three notices and the footer
		click(noticeList, 0);
		UserBusinessNoticeContentActivity notice = start(UserBusinessNoticeContentActivity.class,
				next(notices, UserBusinessNoticeContentActivity.class));
		waitFor("the notice", () -> text(notice, R.id.notice_content_content).length() > 0);
		assertEquals("解放碑美食节招商", text(notice, R.id.notice_content_title));
		assertEquals("美食节摊位招商开始，有意者请联系管委会。", text(notice, R.id.notice_content_content));
		click(noticeList, 2);
		UserBusinessNoticeContentActivity pictured = start(UserBusinessNoticeContentActivity.class,
				next(notices, UserBusinessNoticeContentActivity.class));
		// Notice 2 has one picture, so its count reads "共1张".
		waitFor("the notice's pictures", () -> "共1张".equals(text(pictured, R.id.speak_content_img_num)));

		// Committee, with its web site.
		home.findViewById(R.id.tradearea_order_committee).performClick();
		TradeareaCommitteeActivity committee = start(TradeareaCommitteeActivity.class, next(home, TradeareaCommitteeActivity.class));
		waitFor("the committee", () -> text(committee, R.id.content_title).length() > 0);
		assertEquals("解放碑商圈管委会", text(committee, R.id.content_title));
		assertEquals("023-63700001", text(committee, R.id.content_phone_textview));
		assertEquals("商户入驻 纠纷调解 活动组织", text(committee, R.id.content_product));
		// The web link is visible only because this committee has a site; the second test shows it
		// hidden.
		assertEquals(View.VISIBLE, committee.findViewById(R.id.market_cost_to_weburl).getVisibility());
		committee.findViewById(R.id.market_cost_to_weburl_btn).performClick();
		WebUrlActivity site = start(WebUrlActivity.class, next(committee, WebUrlActivity.class));
		// The site screen's tab labels fill only after loading, so one of them is awaited before
		// the title and URL are read.
		waitFor("the committee's site", () -> text(site, R.id.layout_select_type_tow_textview).length() > 0);
		assertEquals("解放碑商圈管委会", text(site, R.id.common_top_title));
		assertEquals("http://www.portal-site.example/committee/901/index.html",
				shadowOf((WebView) site.findViewById(R.id.web_browser)).getLastLoadedUrl());
		assertEquals("管委会简介", text(site, R.id.layout_select_type_one_textview));
	}

	@Test
	public void titleSwitchesToAnAreaFoundBySearch() {
		// The home screen is built directly with the extras a selection would send: ids as ints,
		// coordinates and range as strings.
		Intent homeIntent = new Intent().putExtra("tradeId", 1).putExtra("committeeId", 901).putExtra("tradeName", "解放碑商圈")
				.putExtra("tradeCoordX", "106.5769").putExtra("tradeCoordY", "29.5586").putExtra("tradeRange", "2");
		TradeareaHomeActivity home = start(TradeareaHomeActivity.class, homeIntent);
		home.findViewById(R.id.common_top_title).performClick();
		// Tapping the title starts the selection list for a result, which later switches the home
		// screen to another area.
		Intent selectIntent = next(home, TradeareaSelectActivity.class);
		TradeareaSelectActivity select = start(TradeareaSelectActivity.class, selectIntent);
		ListView areas = list(select, R.id.tradearea_select_listview);
		waitFor("the trade areas", () -> areas.getAdapter().getCount() > 2);

		// A keyword no area of the city holds leaves the list empty.
		search(select, "春熙");
		waitFor("the empty result", () -> select.findViewById(R.id.tradearea_select_text_noinfo).getVisibility() == View.VISIBLE);
		// On an empty result the list is hidden (GONE) and the no-info text shown in its place.
		assertEquals(View.GONE, select.findViewById(R.id.tradearea_select_listview).getVisibility());

		search(select, "观音");
		// The nearest-area row stays at the top of search results, so a single match gives two
		// titles.
		waitFor("the found area", () -> areaTitles(areas).size() == 2);
		assertEquals("[离你最近的商圈, 观音桥商圈]", areaTitles(areas).toString());
		click(areas, 1);
		// Choosing an area finishes the list at once; the home screen changes only when the result
		// is delivered.
		assertTrue(select.isFinishing());
		shadowOf(home).receiveResult(selectIntent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		// Delivering the result retitles the home screen and reloads its shops for the new area.
		assertEquals("观音桥商圈", text(home, R.id.common_top_title));
		ListView shops = list(home, R.id.tradearea_order_listview);
		waitFor("the other area's shops", () -> shopNames(shops).size() == 2);
		assertEquals("[星光KTV, 洁净洗衣]", shopNames(shops).toString());

		// This area's committee has no web site: no link to one.
		home.findViewById(R.id.tradearea_order_committee).performClick();
		TradeareaCommitteeActivity committee = start(TradeareaCommitteeActivity.class, next(home, TradeareaCommitteeActivity.class));
		waitFor("the committee", () -> text(committee, R.id.content_title).length() > 0);
		assertEquals("观音桥商圈管委会", text(committee, R.id.content_title));
		// With no site for this committee, the link's row is GONE.
		assertEquals(View.GONE, committee.findViewById(R.id.market_cost_to_weburl).getVisibility());
	}

	/** The street view of the area's point, through StreetViewShow on the Tencent stand-in. */
	@Test
	public void menuShowsTheAreasStreetView() {
		Intent homeIntent = new Intent().putExtra("tradeId", 2).putExtra("committeeId", 902).putExtra("tradeName", "观音桥商圈")
				.putExtra("tradeCoordX", "106.5322").putExtra("tradeCoordY", "29.5750").putExtra("tradeRange", "2");
		// This area's coordinates and range go in as string extras.
		TradeareaHomeActivity home = start(TradeareaHomeActivity.class, homeIntent);
		home.findViewById(R.id.common_top_post_btn).performClick();
		home.findViewById(R.id.tradearea_order_map).performClick();
		StreetMapActivity street = start(StreetMapActivity.class, next(home, StreetMapActivity.class));
		ViewGroup container = (ViewGroup) street.findViewById(R.id.street_map_layout);
		// The street view counts as shown once its container holds one child and the default
		// picture is gone.
		waitFor("the street view", () -> container.getChildCount() == 1
				&& street.findViewById(R.id.load_default_pic).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, container.getVisibility());
		// The child must be attached to the window, not merely added to the container.
		assertTrue(container.getChildAt(0).isAttachedToWindow());
		// The status reports the point and heading the street view opened on. Coordinates are in
		// E6 units (degrees × 1,000,000) with a tolerance of 1, and the yaw has a tolerance of
		// 0.01.
		StreetViewStatus status = StreetViewShow.getInstance().getStreetStatus();
		assertEquals(29569000, status.latitudeE6, 1);
		assertEquals(106525730, status.longitudeE6, 1);
		assertEquals(-170f, status.yawAngle, 0.01f);
	}

	private static void search(TradeareaSelectActivity select, String words) {
		// The search field opens only after the default text is tapped, so that tap must come
		// before the text is set.
		select.findViewById(R.id.search_def_text).performClick();
		((EditText) select.findViewById(R.id.search_main_text)).setText(words);
		select.findViewById(R.id.search_main_btn).performClick();
	}

	private static List<String> shopNames(ListView shops) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < shops.getAdapter().getCount(); i++) {
			// Header and footer rows are not MarketObject and are skipped.
			if (shops.getAdapter().getItem(i) instanceof MarketObject) {
				names.add(((MarketObject) shops.getAdapter().getItem(i)).sTitle);
			}
		}
		return names;
	}

	private static List<String> areaTitles(ListView areas) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < areas.getAdapter().getCount(); i++) {
			Object row = areas.getAdapter().getItem(i);
			// Rows other than TradeareaObject, such as headings, are skipped.
			if (row instanceof TradeareaObject) {
				titles.add(((TradeareaObject) row).sTitle);
			}
		}
		return titles;
	}
}
