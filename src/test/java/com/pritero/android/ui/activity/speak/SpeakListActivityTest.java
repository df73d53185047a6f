/*
 * Drives the speak screens end to end through Robolectric against the test server: the city's post
 * list, writing a post with photos, a post's page with its replies and praise, a shop's own posts,
 * and opening a post from its id alone. Every test starts from the @Before state: the city is 重庆,
 * no one is logged in and the device is placed at 解放碑. Tests that need a session call logIn first,
 * because a login changes what the add and reply buttons do. Rows are read off the ListView
 * adapters through contents, and anything that depends on the server's answer is waited for rather
 * than asserted at once.
 */
package com.pritero.android.ui.activity.speak;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pritero.android.AppTest;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.user.SpeakObject;
import com.pritero.android.ui.activity.HomeNearbyContentActivity;
import com.pritero.android.ui.activity.UserLoginNewActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Speak posts of the city, a new post with photos, a post's page with its replies and praise. */
public class SpeakListActivityTest extends AppTest {

	@Before
	public void locatedInChongqingLoggedOut() {
		// The shared static config is reset field by field, so no test depends on what another one
		// left behind, such as a login.
		ManageData.mConfigObject.sCity = "重庆";
		ManageData.mConfigObject.bIsLogin = false;
		ManageData.mConfigObject.iLoginType = 0;
		// The location is one comma-separated string. Its last field, 重庆市渝中区解放碑, is the address
		// that the new-post screen shows and that the server later stores with the post.
		locate("29.563,106.551,重庆,500100,重庆市渝中区解放碑");
	}

	@Test
	public void postWithPhotosAndTheListShowsIt() throws Exception {
		// Logging in before the list is built makes the add button open the writer instead of the
		// login screen, which is the case the second test covers.
		logIn(1, "13800138000", "123456");
		SpeakListActivity list = Robolectric.buildActivity(SpeakListActivity.class).setup().get();
		ListView posts = (ListView) list.findViewById(R.id.home_speak_list_view);
		// Only SpeakObject rows count here, so header or footer rows never enter the compared list
		// of two seeded posts.
		waitFor("the posts", () -> contents(posts).equals(Arrays.asList("包房音响很好。", "周末和朋友来吃，毛肚很新鲜，推荐！")));

		list.findViewById(R.id.home_speak_add_btn).performClick();
		// The writer is started for a result. Its intent and code are kept and reused below, when
		// the result is delivered back to the list.
		ShadowActivity.IntentForResult write = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(86, write.requestCode);
		SpeakAddActivity add = Robolectric.buildActivity(SpeakAddActivity.class, write.intent).setup().get();
		// Main-thread work scheduled within two seconds has to run before the address field holds
		// the located address.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("重庆市渝中区解放碑", ((TextView) add.findViewById(R.id.speak_add_address)).getText().toString());
		add.findViewById(R.id.speak_add_post_btn).performClick();
		// Posting with empty content is refused with a toast, and the server is not reached.
		assertEquals("请填写点评内容", ShadowToast.getTextOfLatestToast());

		pickPhoto(add, R.id.speak_add_img_btn);
		pickPhoto(add, R.id.speak_add_img_btn);
		// Each pickPhoto adds one thumbnail, so two picks leave two children in the image row.
		assertEquals(2, ((LinearLayout) add.findViewById(R.id.speak_add_img_linearlayout)).getChildCount());
		((EditText) add.findViewById(R.id.speak_add_about_content)).setText("解放碑新开的茶馆不错");
		add.findViewById(R.id.speak_add_post_btn).performClick();
		// The writer finishes itself only once the post is accepted, so this is the point at which
		// the server table can be inspected.
		waitFor("the post", add::isFinishing);
		List<Map<String, Object>> talks = server.rows("talks");
		// The newest talks row is taken as the last one in the table.
		Map<String, Object> talk = talks.get(talks.size() - 1);
		// The address and the city come from the location and from sCity, not from anything typed.
		// The photo count is the size of the thumb list.
		assertEquals(Arrays.asList("解放碑新开的茶馆不错", "重庆市渝中区解放碑", "重庆", 2),
				Arrays.asList(talk.get("content"), talk.get("address"), talk.get("city"), ((List<?>) talk.get("thumb")).size()));

		// The two activities were built separately, so the writer's result code and data are
		// handed to the list here. The list then shows the new post above the two older ones.
		shadowOf(list).receiveResult(write.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		waitFor("the new post on top", () -> contents(posts).equals(
				Arrays.asList("解放碑新开的茶馆不错", "包房音响很好。", "周末和朋友来吃，毛肚很新鲜，推荐！")));
	}

	@Test
	public void aPostsPageShowsRepliesTakesAReplyAndPraise() {
		// No logIn here, so the @Before logged-out state holds.
		SpeakListActivity list = Robolectric.buildActivity(SpeakListActivity.class).setup().get();
		ListView posts = (ListView) list.findViewById(R.id.home_speak_list_view);
		waitFor("the posts", () -> contents(posts).size() == 2);
		// posting needs a login
		list.findViewById(R.id.home_speak_add_btn).performClick();
		assertEquals("您还没有登录，请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(UserLoginNewActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		// The row view for position 1 is built from the adapter and clicked, which opens the
		// second post, 周末和朋友来吃….
		posts.performItemClick(posts.getAdapter().getView(1, null, posts), 1, 1);
		SpeakContentActivity post = Robolectric.buildActivity(SpeakContentActivity.class, shadowOf(list).getNextStartedActivity())
				.setup().get();
		ListView replies = (ListView) post.findViewById(R.id.speak_content_reply_list);
		// The nick name, the content and the praise count are asserted right after setup, while
		// the replies are only waited for.
		assertEquals("小明", text(post, R.id.speak_content_nick_name));
		assertEquals("周末和朋友来吃，毛肚很新鲜，推荐！", text(post, R.id.speak_content_content));
		assertEquals("赞(5)", text(post, R.id.speak_content_praise_btn));
		waitFor("the replies", () -> contents(replies).equals(Arrays.asList("看起来好好吃，下次也去。", "欢迎一起去。")));

		post.findViewById(R.id.speak_content_reply_btn).performClick();
		// Replying while logged out leads to the login screen. logIn then changes the shared
		// state, and the same page takes the reply without being rebuilt.
		assertEquals(UserLoginNewActivity.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());
		logIn(1, "13800138000", "123456");
		post.findViewById(R.id.speak_content_reply_btn).performClick();
		// An empty reply is refused with a toast.
		assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());
		((EditText) post.findViewById(R.id.speak_content_reply_edit)).setText("下周再去一次");
		post.findViewById(R.id.speak_content_reply_btn).performClick();
		// The new reply is appended after the two existing ones.
		waitFor("the reply", () -> contents(replies).equals(Arrays.asList("看起来好好吃，下次也去。", "欢迎一起去。", "下周再去一次")));

		post.findViewById(R.id.speak_content_praise_btn).performClick();
		// Praise raises the seeded 5 to 6.
		waitFor("the praise", () -> text(post, R.id.speak_content_praise_btn).equals("赞(6)"));
		post.findViewById(R.id.speak_content_praise_btn).performClick();
		// A second praise is refused with this error toast, and the count stays at 6, so one user
		// praises a post once.
		waitFor("praised once only", () -> "点评提交失败（错误码1926）".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("赞(6)", text(post, R.id.speak_content_praise_btn));

		post.findViewById(R.id.speak_content_business).performClick();
		Intent shop = shadowOf(post).getNextStartedActivity();
		assertEquals(HomeNearbyContentActivity.class.getName(), shop.getComponent().getClassName());
		// The shop link opens the shop's page with its id, the same 1 that the third test passes
		// as mBid.
		assertEquals("1", shop.getStringExtra("id"));
	}

	@Test
	public void aShopsOwnPostsTakeItsReplyAndPraise() {
		// Logs in with the shop's own account rather than the user account of the other tests.
		logIn(2, "lmt_hotpot", "123456");
		// mBid narrows the list to one shop's posts, so only one of the city's two posts remains.
		SpeakListActivity list = Robolectric.buildActivity(SpeakListActivity.class,
				new Intent().putExtra("mBid", "1").putExtra("mTitle", "老码头火锅")).setup().get();
		ListView posts = (ListView) list.findViewById(R.id.home_speak_list_view);
		waitFor("the shop's posts only", () -> contents(posts).equals(Arrays.asList("周末和朋友来吃，毛肚很新鲜，推荐！")));

		click(posts, 0);
		SpeakContentActivity post = Robolectric.buildActivity(SpeakContentActivity.class, shadowOf(list).getNextStartedActivity())
				.setup().get();
		ListView replies = (ListView) post.findViewById(R.id.speak_content_reply_list);
		waitFor("the replies", () -> contents(replies).size() == 2);
		((EditText) post.findViewById(R.id.speak_content_reply_edit)).setText("谢谢光临");
		post.findViewById(R.id.speak_content_reply_btn).performClick();
		waitFor("the shop's reply", () -> contents(replies).equals(Arrays.asList("看起来好好吃，下次也去。", "欢迎一起去。", "谢谢光临")));
		post.findViewById(R.id.speak_content_praise_btn).performClick();
		// The shop can reply to and praise a post about itself, and the count goes from 5 to 6 as
		// it does for a user.
		waitFor("the shop's praise", () -> text(post, R.id.speak_content_praise_btn).equals("赞(6)"));
	}

	@Test
	public void aMessageOpensThePostByItsId() {
		// the notification and the inbox hand the post's id
		SpeakContentActivity post = Robolectric.buildActivity(SpeakContentActivity.class, new Intent().putExtra("id", "1")).setup().get();
		ListView replies = (ListView) post.findViewById(R.id.speak_content_reply_list);
		waitFor("the post", () -> text(post, R.id.speak_content_content).equals("周末和朋友来吃，毛肚很新鲜，推荐！"));
		waitFor("the replies", () -> contents(replies).size() == 2);
		assertEquals("渝中区解放碑八一路12号", text(post, R.id.speak_content_address));
		// The shop link is visible for this post because it belongs to a shop.
		assertEquals(View.VISIBLE, post.findViewById(R.id.speak_content_business).getVisibility());
	}

	/**
	 * Returns the content of every SpeakObject row and skips any other row type. If the list is
	 * not shown, the loop never runs and the result is empty, so a hidden list counts as having no
	 * posts.
	 */
	private static List<String> contents(ListView list) {
		List<String> contents = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; list.isShown() && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof SpeakObject) {
				contents.add(((SpeakObject) adapter.getItem(i)).sContent);
			}
		}
		return contents;
	}
}
