/*
 * Walks a merchant's product gallery, reached through centre, profile and the profile's gallery
 * row, and then the category and product edit screens. Each change is checked against the server's
 * rows: products land in lowers with a title and pid, and categories land in lower_cats with a
 * kind and uid. Screens never launch on their own, so every step takes the next started intent,
 * builds that activity, and hands results back under the request code that was used. Waits poll
 * view state because loads finish after setup() returns. Tests check the gallery's category
 * buttons and grid against the category screen's list rows.
 */
package com.pritero.android.ui.activity.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pritero.android.AppTest;
import com.pritero.android.R;
import com.pritero.android.tools.showimage.ImagePagerActivity;
import com.pritero.android.ui.activity.UserLoginNewActivity;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The product gallery of a merchant: the list by category, categories added, renamed and deleted, a product added with a photo. */
public class UserBussinessProductListActivityTest extends AppTest {

	/**
	 * This keeps the profile that was opened on the way to the gallery, so that it is destroyed
	 * after each test.
	 */
	private ActivityController<UserBusinessInfoActivity> profile;

	@After
	public void closeProfile() {
		if (profile != null) {
			profile.pause().stop().destroy();
		}
	}

	/** Logs in as a merchant, opens centre, profile and the profile's gallery row, and waits for the first page. */
	private UserBussinessProductListActivity openGallery(String account) {
		UserLoginNewActivity login = logIn(2, account, "123456");
		UserBusinessHomeNewActivity centre = Robolectric.buildActivity(UserBusinessHomeNewActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		centre.findViewById(R.id.user_business_edit_info).performClick();
		// The gallery is only reached through the profile, so its controller is stored in the
		// field for closeProfile to close.
		profile = Robolectric.buildActivity(UserBusinessInfoActivity.class, shadowOf(centre).getNextStartedActivity()).setup();
		profile.get().findViewById(R.id.user_business_info_gallery).performClick();
		Intent galleryIntent = shadowOf(profile.get()).getNextStartedActivity();
		assertEquals(UserBussinessProductListActivity.class.getName(), galleryIntent.getComponent().getClassName());
		UserBussinessProductListActivity gallery = Robolectric.buildActivity(UserBussinessProductListActivity.class, galleryIntent).setup().get();
		// Category buttons arrive first. The page then settles in one of two states, the grid
		// shown or the empty note, so the wait accepts either and each test checks which one it
		// got.
		waitFor("the category buttons", () -> categories(gallery).getChildCount() > 0);
		waitFor("the first page", () -> grid(gallery).getVisibility() == View.VISIBLE
				|| gallery.findViewById(R.id.user_business_product_manage_no_info).getVisibility() == View.VISIBLE);
		return gallery;
	}

	private static LinearLayout categories(Activity gallery) {
		return (LinearLayout) gallery.findViewById(R.id.user_business_product_manage_type);
	}

	private static GridView grid(Activity gallery) {
		return (GridView) gallery.findViewById(R.id.user_business_product_manage_gridview);
	}

	/** Taps a category button and waits for its products. */
	private static void showCategory(Activity gallery, int index, int count) {
		categories(gallery).getChildAt(index).performClick();
		// Visibility alone is not enough, because the grid may still show the previous category.
		// Only the item count tells that the new one has loaded, so consecutive categories must
		// have different counts, as 3, 2, 1, 2 do in the first test.
		waitFor("the category's products", () -> grid(gallery).getVisibility() == View.VISIBLE && grid(gallery).getAdapter().getCount() == count);
	}

	/** Opens the category screen from the gallery's "发布" button and waits for its rows. */
	private static UserBusinessProductTypeActivity openCategories(UserBussinessProductListActivity gallery, int rows) {
		gallery.findViewById(R.id.user_business_product_add_btn).performClick();
		ShadowActivity.IntentForResult started = shadowOf(gallery).getNextStartedActivityForResult();
		// Code 22 is checked here. It is reused when the category screen's result is handed back
		// to the gallery.
		assertEquals(22, started.requestCode);
		UserBusinessProductTypeActivity types = Robolectric.buildActivity(UserBusinessProductTypeActivity.class, started.intent).setup().get();
		waitFor("the categories", () -> rows(types).size() == rows);
		return types;
	}

	/**
	 * This reads only the laid-out child rows, not the adapter, so a row outside the visible area
	 * would be missing; the lists here hold at most three rows.
	 */
	private static List<String> rows(UserBusinessProductTypeActivity types) {
		ListView list = (ListView) types.findViewById(R.id.user_business_product_type_listview);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.user_business_product_type_title)).getText().toString());
		}
		return names;
	}

	/** Long-presses an item of a list or grid and picks an entry of the context menu it opens. */
	private static void contextMenu(AbsListView list, int position, String entry) {
		// performLongClick returns whether a listener handled the press. Asserting it fails at
		// once when the item has no context menu, instead of reading an older, unrelated dialog.
		assertTrue(list.getChildAt(position).performLongClick());
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView entries = menu.getListView();
		for (int i = 0; i < entries.getAdapter().getCount(); i++) {
			// Entries are matched by their displayed text, so callers pass the same string
			// resource the screen uses. The entry's view is built with getView, and its position
			// is passed as both position and id.
			if (entry.equals(entries.getAdapter().getItem(i).toString())) {
				entries.performItemClick(entries.getAdapter().getView(i, null, entries), i, i);
				return;
			}
		}
		throw new AssertionError("no menu entry " + entry);
	}

	private static String addCategory(UserBusinessProductTypeActivity types, String name) {
		// Reset first so that the wait sees this call's toast and not one left from an earlier
		// add. Every outcome must show a toast: success, empty name and duplicate name.
		ShadowToast.reset();
		((EditText) types.findViewById(R.id.user_business_product_type_edit)).setText(name);
		types.findViewById(R.id.user_business_product_type_add_btn).performClick();
		waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private List<Object> categoryNames() {
		List<Object> names = new ArrayList<Object>();
		for (Map<String, Object> cat : server.rows("lower_cats")) {
			// Only categories of kind business for uid 1 count. The uid is compared as text, so
			// both a number and a string column match.
			if ("business".equals(cat.get("kind")) && "1".equals(String.valueOf(cat.get("uid")))) {
				names.add(cat.get("name"));
			}
		}
		return names;
	}

	@Test
	public void galleryListsProductsByCategoryAndDeletesOne() {
		UserBussinessProductListActivity gallery = openGallery("lmt_hotpot");
		// There are three buttons but only two categories on the category screen. The grid starts
		// at 3, the sum of the two categories' 2 and 1, so the leading button lists every product.
		assertEquals(3, categories(gallery).getChildCount());
		assertEquals("招牌菜", ((TextView) categories(gallery).getChildAt(1)).getText().toString());
		assertEquals(3, grid(gallery).getAdapter().getCount());
		showCategory(gallery, 1, 2);
		showCategory(gallery, 2, 1);

		showCategory(gallery, 1, 2);
		GridView grid = grid(gallery);
		waitFor("the grid's items", () -> grid.getChildCount() == 2);
		// Clicking the second item opens the pager at index 1 with the two pictures of the
		// category shown, not all three products.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent pager = shadowOf(gallery).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(1, pager.getSerializableExtra("curror"));
		assertEquals(2, ((List<?>) pager.getSerializableExtra("data")).size());

		// Deleting from the two-item category leaves one item. The lowers rows drop from five to
		// four, and five is the seeded total that productNeedsATitleAndADescription expects to
		// stay unchanged.
		contextMenu(grid, 1, gallery.getString(R.string.User_Text_BusinessesProductManageMenuDelete));
		waitFor("the gallery without it", () -> grid.getAdapter().getCount() == 1);
		assertEquals(4, server.rows("lowers").size());
		assertEquals("麻辣毛肚", server.rows("lowers").get(0).get("title"));
	}

	@Test
	public void shopWithoutProductsShowsTheEmptyNote() {
		UserBussinessProductListActivity gallery = openGallery("hs_noodle");
		// This merchant has no categories, yet one button remains, against the hotpot shop's three
		// buttons for two categories.
		assertEquals(1, categories(gallery).getChildCount());
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.user_business_product_manage_no_info).getVisibility());
		assertEquals(View.GONE, grid(gallery).getVisibility());
	}

	@Test
	public void categoriesAreAddedRenamedAndDeleted() {
		UserBusinessProductTypeActivity types = openCategories(openGallery("lmt_hotpot"), 2);
		// A new category goes to the top of the list, and the server gains a lower_cats row of
		// this merchant with the same name.
		assertEquals(types.getString(R.string.User_Text_BusinessesCatAddSuccess), addCategory(types, "特色小吃"));
		assertEquals("特色小吃", rows(types).get(0));
		assertTrue(categoryNames().contains("特色小吃"));
		// An empty name and an existing name are each refused with their own toast and add no row.
		// The count stays 3: the two seeded categories plus the one just added.
		assertEquals(types.getString(R.string.User_Text_BusinessesProductTypeName), addCategory(types, ""));
		assertEquals(types.getString(R.string.User_Text_BusinessesCatExists), addCategory(types, "招牌菜"));
		assertEquals(3, categoryNames().size());

		ListView list = (ListView) types.findViewById(R.id.user_business_product_type_listview);
		// contextMenu long-presses a laid-out child, and that child exists only once the list has
		// drawn the new row.
		waitFor("the rows", () -> list.getChildCount() == 3);
		contextMenu(list, 2, types.getString(R.string.User_Text_BusinessesCatEdit));
		ShadowActivity.IntentForResult started = shadowOf(types).getNextStartedActivityForResult();
		UserBusinessProductTypeEditActivity rename = Robolectric.buildActivity(UserBusinessProductTypeEditActivity.class, started.intent).setup().get();
		EditText name = (EditText) rename.findViewById(R.id.user_business_product_type_edit);
		assertEquals("店内环境", name.getText().toString());
		name.setText("用餐环境");
		rename.findViewById(R.id.user_business_product_type_success).performClick();
		waitFor("the rename", rename::isFinishing);
		// The rename screen's result is delivered by hand, under the code it was started with. The
		// row changes only after that delivery.
		shadowOf(types).callOnActivityResult(started.requestCode, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
		waitFor("the renamed row", () -> "用餐环境".equals(rows(types).get(2)));
		assertTrue(categoryNames().contains("用餐环境"));

		// Row 0 is the category added above, so deleting it restores the seeded order with 招牌菜
		// first.
		contextMenu(list, 0, types.getString(R.string.User_Text_BusinessesCatDele));
		waitFor("the row to go", () -> rows(types).size() == 2);
		assertEquals("招牌菜", rows(types).get(0));
		assertFalse(categoryNames().contains("特色小吃"));
	}

	@Test
	public void productWithPhotoIsAddedToItsCategory() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CommonUtil.builderSdcardDirectory();
		UserBussinessProductListActivity gallery = openGallery("lmt_hotpot");
		UserBusinessProductTypeActivity types = openCategories(gallery, 2);
		ListView list = (ListView) types.findViewById(R.id.user_business_product_type_listview);
		// Tapping a category row starts the photo flow for a new product in that category: picker
		// dialog, album, crop, then the product editor.
		list.performItemClick(list.getChildAt(0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_image_dialog_album).performClick();
		ShadowActivity.IntentForResult album = shadowOf(types).getNextStartedActivityForResult();
		File picked = jpeg(new File(Constants.SDCARD_IMG_PATH + "dish.jpg"));
		shadowOf(types).callOnActivityResult(album.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		ShadowActivity.IntentForResult crop = shadowOf(types).getNextStartedActivityForResult();
		// The crop result carries no data, so the cropped file must already exist at the crop
		// intent's output path.
		jpeg(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(types).callOnActivityResult(crop.requestCode, Activity.RESULT_OK, null);

		// After the crop, the category screen starts the product editor itself, with pid "1" for
		// the first row. The editor's save writes a lowers row with that pid.
		ShadowActivity.IntentForResult editStarted = shadowOf(types).getNextStartedActivityForResult();
		assertEquals(UserBusinessProductEditActivity.class.getName(), editStarted.intent.getComponent().getClassName());
		assertEquals("1", editStarted.intent.getStringExtra("pid"));
		UserBusinessProductEditActivity edit = Robolectric.buildActivity(UserBusinessProductEditActivity.class, editStarted.intent).setup().get();
		((EditText) edit.findViewById(R.id.user_business_product_edit_content_title)).setText("红糖糍粑");
		((EditText) edit.findViewById(R.id.user_business_product_edit_content)).setText("现炸现卖");
		edit.findViewById(R.id.user_business_product_edit_success).performClick();
		waitFor("the product to be saved", edit::isFinishing);
		// Products are appended, so the newest one is the last lowers row.
		Map<String, Object> added = server.rows("lowers").get(server.rows("lowers").size() - 1);
		assertEquals("红糖糍粑", added.get("title"));
		assertEquals("1", String.valueOf(added.get("pid")));

		shadowOf(types).callOnActivityResult(editStarted.requestCode, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		// Passing the editor's result back finishes the category screen. Its result then goes to
		// the gallery under code 22, and the grid must list 4 products: the three seeded plus the
		// new one.
		assertTrue(types.isFinishing());
		shadowOf(gallery).callOnActivityResult(22, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
		waitFor("the gallery with the new product", () -> grid(gallery).getVisibility() == View.VISIBLE && grid(gallery).getAdapter().getCount() == 4);
	}

	@Test
	public void productNeedsATitleAndADescription() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The editor is built directly with the extras the category screen would pass, a photo
		// file and pid "1", which skips login and the photo flow.
		Intent intent = new Intent().putExtra("imgPath", jpeg(new File(Constants.SDCARD_IMG_CUT_TEMP)).getPath()).putExtra("pid", "1");
		UserBusinessProductEditActivity edit = Robolectric.buildActivity(UserBusinessProductEditActivity.class, intent).setup().get();
		// The title is checked before the description. With both fields empty, the title message
		// shows; with only a title set, the description message shows.
		edit.findViewById(R.id.user_business_product_edit_success).performClick();
		assertEquals(edit.getString(R.string.User_Text_BusinessesProductTitleEmpty), ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.user_business_product_edit_content_title)).setText("红糖糍粑");
		edit.findViewById(R.id.user_business_product_edit_success).performClick();
		assertEquals(edit.getString(R.string.User_Text_BusinessesProductEditEmpty), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		// There are still five lowers rows, the seeded count, so neither refused tap reached the
		// server.
		assertEquals(5, server.rows("lowers").size());
	}
}
