/*
 * Opens the page of public account 1 in 重庆 before each test, then follows its buttons into
 * WebUrlActivity, WebUrlContentActivity and WebUrlViewActivity. Each test checks the URL the
 * page's WebView last loaded, along with the menu labels and titles taken from the backend server
 * that AppTest starts.
 */
package com.pritero.android.tools.weburl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pritero.android.AppTest;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.ui.activity.WebUrlViewActivity;
import com.pritero.android.ui.activity.tradearea.GongZhongShowActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A public account's web site with its menus and sub-menus, and its web pages, from the account's page. */
public class WebUrlTest extends AppTest {

	private GongZhongShowActivity account;

	@Before
	public void openAccount() {
		ManageData.mConfigObject.sCity = "重庆";
		account = start(GongZhongShowActivity.class, new Intent().putExtra("id", 1));
		// The site button's row only becomes visible after the account's data arrives, so the
		// tests wait for it.
		waitFor("the account", () -> account.findViewById(R.id.gong_zhong_show_to_url).getVisibility() == View.VISIBLE);
	}

	@Test
	public void siteShowsItsHomeMenusAndSubMenus() {
		account.findViewById(R.id.gong_zhong_to_url_btn).performClick();
		// The account page's button starts the site screen; next asserts the intent is for
		// WebUrlActivity.
		WebUrlActivity site = start(WebUrlActivity.class, next(account, WebUrlActivity.class));
		WebView web = (WebView) site.findViewById(R.id.web_browser);
		// The second menu becomes visible once the menus load; two menus leave the third slot
		// hidden.
		waitFor("the menus", () -> site.findViewById(R.id.layout_select_type_tow).getVisibility() == View.VISIBLE);
		assertEquals("解放碑商圈管委会", text(site, R.id.common_top_title));
		assertEquals("http://www.portal-site.example/gz/1/index.html", shadowOf(web).getLastLoadedUrl());
		assertEquals("商圈介绍", text(site, R.id.layout_select_type_one_textview));
		assertEquals("办事指南", text(site, R.id.layout_select_type_tow_textview));
		assertEquals(View.GONE, site.findViewById(R.id.layout_select_type_three).getVisibility());

		// A menu that is a page opens it; a menu with sub-pages offers them.
		site.findViewById(R.id.layout_select_type_one).performClick();
		assertEquals("http://www.portal-site.example/gz/1/about.html", shadowOf(web).getLastLoadedUrl());
		site.findViewById(R.id.layout_select_type_tow).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView pages = (ListView) menu.getContentView().findViewById(R.id.listView);
		// The popup shows before its list is filled, so the wait covers both.
		waitFor("the sub-menu", () -> menu.isShowing() && pages.getCount() == 2);
		assertEquals("投诉受理", pages.getItemAtPosition(1));
		pages.performItemClick(pages.getAdapter().getView(1, null, pages), 1, 1);
		assertEquals("http://www.portal-site.example/gz/1/complain.html", shadowOf(web).getLastLoadedUrl());

		// A link in the site opens in its own page.
		String link = "http://www.portal-site.example/gz/1/complain/form.html";
		// Calling the WebView client directly stands for a tap on a link inside the page, which
		// starts a WebUrlContentActivity for that URL.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		Intent pageIntent = next(site, WebUrlContentActivity.class);
		WebUrlContentActivity page = start(WebUrlContentActivity.class, pageIntent);
		assertEquals(link, shadowOf((WebView) page.findViewById(R.id.web_browser)).getLastLoadedUrl());
	}

	/** A site opened without an account's id, or without any extras, closes and asks for no menus. */
	@Test
	public void aSiteWithoutAnIdClosesWithoutLoading() {
		// The id "0" counts as no account: the screen finishes during setup, and no toast appears
		// even after a second.
		WebUrlActivity site = start(WebUrlActivity.class, new Intent().putExtra("id", "0").putExtra("name", "官网"));
		assertTrue(site.isFinishing());
		settle(1000);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		// An intent with no extras finishes the screen too.
		assertTrue(start(WebUrlActivity.class, new Intent()).isFinishing());
	}

	@Test
	public void accountPagesForCommentsJobsAndOffers() {
		// Each button starts a WebUrlViewActivity whose "url" extra is loaded unchanged and whose
		// title contains the given word.
		account.findViewById(R.id.gong_zhong_comment_show).performClick();
		assertPage("http://www.app-portal.example/download/words?tb=0&cid=1", "点评");
		account.findViewById(R.id.gong_zhong_zhaoping_show).performClick();
		assertPage("http://www.app-portal.example/download/news?tb=0&uid=1033422&cmd=0", "招聘");
		account.findViewById(R.id.gong_zhong_chuxiao_show).performClick();
		assertPage("http://www.app-portal.example/download/news?tb=0&uid=1033422&cmd=1", "促销");
	}

	private void assertPage(String url, String title) {
		Intent intent = next(account, WebUrlViewActivity.class);
		assertEquals(url, intent.getStringExtra("url"));
		WebUrlViewActivity page = start(WebUrlViewActivity.class, intent);
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_browser)).getLastLoadedUrl());
		String shown = text(page, R.id.web_url_title);
		assertEquals(shown, true, shown.contains(title));
	}
}
