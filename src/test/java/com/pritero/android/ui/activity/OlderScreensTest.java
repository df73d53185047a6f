/*
 * Starts the older screens through Robolectric's buildActivity lifecycle, as Android would, and
 * checks the request or navigation each one performs. The screens covered are the phone directory,
 * the hot categories, the paging of MarketHotRunnable, links in the web navigation, the product
 * picture viewer, login and register. The @Before sets the city that the requests read and a
 * logged-out state. Lists fill asynchronously, so the tests poll with waitFor before they tap.
 */
package com.pritero.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.pritero.android.AppTest;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.MarketHotObject;
import com.pritero.android.data.object.ProductObject;
import com.pritero.android.ui.activity.user.UserHomeActivity;
import com.pritero.android.ui.runnable.MarketHotRunnable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The older screens, started as Android would start them, each doing its work. */
public class OlderScreensTest extends AppTest {

	@Before
	public void city() {
		ManageData.mConfigObject.sCity = "重庆";
		ManageData.mConfigObject.bIsLogin = false;
	}

	/** The first item view of the current page's grid, once its request has filled it. */
	private static GridView grid(ViewPager pager, int id) {
		// Pager pages are its children, and the first grid holding more than one item is returned.
		// An empty or single-entry grid counts as not yet filled, and null keeps waitFor polling.
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView grid = (GridView) pager.getChildAt(i).findViewById(id);
			if (grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() > 1) {
				return grid;
			}
		}
		return null;
	}

	@Test
	public void phoneDirectoryByCategory() {
		HomePhoneCatActivity cats = Robolectric.buildActivity(HomePhoneCatActivity.class).setup().visible().get();
		ViewPager pager = (ViewPager) cats.findViewById(R.id.phone_cat_viewpager);
		waitFor("phone categories", () -> grid(pager, R.id.phone_cat_group_gridview) != null);
		// The tap starts the next screen synchronously, so the Intent is read without waiting and
		// then used to build the phone list screen.
		click(grid(pager, R.id.phone_cat_group_gridview), 0);
		Intent intent = shadowOf(cats).getNextStartedActivity();
		assertEquals(HomePhoneActivity.class.getName(), intent.getComponent().getClassName());

		HomePhoneActivity phones = Robolectric.buildActivity(HomePhoneActivity.class, intent).setup().visible().get();
		ListView list = (ListView) phones.findViewById(R.id.home_phone_list);
		// More than two entries shows that the category's phone request has come back.
		waitFor("phone list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
	}

	@Test
	public void hotMarketOpensACategorysMerchants() {
		HomeHotActivity hot = Robolectric.buildActivity(HomeHotActivity.class,
				new Intent().putExtra("cid", "1")).setup().visible().get();
		ViewPager pager = (ViewPager) hot.findViewById(R.id.market_viewpager);
		waitFor("hot list", () -> grid(pager, R.id.market_hot_group_gridview) != null);
		click(grid(pager, R.id.market_hot_group_gridview), 0);
		assertEquals(HomeMarketActivity.class.getName(),
				shadowOf(hot).getNextStartedActivity().getComponent().getClassName());

		HomeCatActivity cat = Robolectric.buildActivity(HomeCatActivity.class).setup().get();
		cat.findViewById(R.id.home_cat_xjq).performClick();
		// The coupon button opens the coupon list in the tradearea package, whose full class name
		// is built by tradeareaName.
		assertEquals(tradeareaName("CashCouponListActivity"), shadowOf(cat).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void hotItemsComePageByPage() {
		// The activity is set up first; the runnable is then run by hand with a page size of 2.
		// Its handler collects the titles from each message's list.
		Robolectric.buildActivity(HomeHotActivity.class, new Intent().putExtra("cid", "1")).setup();
		List<String> items = new ArrayList<String>();
		MarketHotRunnable hot = new MarketHotRunnable(msg -> {
			for (Object item : (List<?>) msg.obj) {
				items.add(((MarketHotObject) item).sTitle);
			}
		});
		hot.mCity = "重庆";
		hot.mCid = "1";
		hot.mPageSize = 2;
		for (hot.mPage = 1; hot.mPage <= 2; hot.mPage++) {
			hot.run();
			// Idling the main looper delivers the posted message before the next page is
			// requested, which keeps the pages in order. Page 1 brings two titles and page 2 the
			// third.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(Arrays.asList("火锅", "小面", "川菜"), items);
	}

	private static String tradeareaName(String simple) {
		return "com.pritero.android.ui.activity.tradearea." + simple;
	}

	@Test
	public void webNavigationOpensLinksInTheBrowser() {
		HomeWebNavigationActivity nav = Robolectric.buildActivity(HomeWebNavigationActivity.class).setup().get();
		WebView web = (WebView) nav.findViewById(R.id.web_navigation);
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// Takes the first href value in the HTML handed to loadDataWithBaseURL: from just after
		// the six characters of href=" up to the next double quote.
		String url = page.substring(page.indexOf("href=\"") + 6, page.indexOf('"', page.indexOf("href=\"") + 6));
		// Calling the WebViewClient directly acts as a tap. The screen hands the link to
		// WebBrowserActivity, which loads that same URL.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		Intent intent = shadowOf(nav).getNextStartedActivity();
		assertEquals(WebBrowserActivity.class.getName(), intent.getComponent().getClassName());

		WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class, intent).setup().get();
		assertEquals(url, shadowOf((WebView) browser.findViewById(R.id.web_browser)).getLastLoadedUrl());
	}

	@Test
	public void productPicturesShowTheTappedOne() {
		ArrayList<ProductObject> products = new ArrayList<ProductObject>();
		for (int i = 1; i <= 3; i++) {
			ProductObject p = new ProductObject();
			p.sTitle = "菜品" + i;
			p.sDescript = "描述" + i;
			p.sImg = "http://www.site.example/upload/product/" + i + ".jpg";
			products.add(p);
		}
		ProductContentActivity screen = Robolectric.buildActivity(ProductContentActivity.class,
				new Intent().putExtra("data", products).putExtra("curror", 1)).setup().visible().get();
		waitFor("the picture's title", () -> "菜品2".equals(text(screen, R.id.product_title)));
		assertEquals("2/3", text(screen, R.id.product_curror));
	}

	@Test
	public void loginChecksItsFieldsAndTheAccount() {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		EditText account = (EditText) login.findViewById(R.id.user_account);
		EditText pwd = (EditText) login.findViewById(R.id.user_pwd);
		View button = login.findViewById(R.id.user_login_btn);

		account.setText("");
		button.performClick();
		// An empty account is refused locally, before any request is made.
		assertEquals(login.getString(R.string.User_Prompt_NoAccount), ShadowToast.getTextOfLatestToast());

		account.setText("13800138000");
		pwd.setText("000000");
		button.performClick();
		// The wait ends on any toast other than the empty-account one, which is the backend's
		// refusal, and the login flag stays false.
		waitFor("the refusal", () -> !ShadowToast.getTextOfLatestToast().equals(login.getString(R.string.User_Prompt_NoAccount)));
		assertTrue(!ManageData.mConfigObject.bIsLogin);

		pwd.setText("123456");
		button.performClick();
		waitFor("the login", () -> shadowOf(login).peekNextStartedActivity() != null);
		// A correct password opens the user home and stores the login state and account in
		// ManageData.
		assertEquals(UserHomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(ManageData.mConfigObject.bIsLogin);
		assertEquals("13800138000", ManageData.mConfigObject.sLoginAccountUser);
	}

	@Test
	public void registerCreatesTheAccount() {
		UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		((EditText) register.findViewById(R.id.user_account)).setText("13700137000");
		((EditText) register.findViewById(R.id.user_nickname)).setText("老用户");
		((EditText) register.findViewById(R.id.user_password1)).setText("111111");
		((EditText) register.findViewById(R.id.user_password2)).setText("111111");
		register.findViewById(R.id.user_register_btn).performClick();
		waitFor("the account", () -> register.isFinishing());
		// -1 is Activity.RESULT_OK. The backend's users table then holds the new account.
		assertEquals(-1, shadowOf(register).getResultCode());
		assertTrue(server.rows("users").stream().anyMatch(u -> "13700137000".equals(u.get("account"))));
	}
}
