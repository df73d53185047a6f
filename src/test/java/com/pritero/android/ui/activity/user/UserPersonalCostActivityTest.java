/*
 * Tests the spend records screen reached from 我的. Setup logs in, opens it through the row's Intent
 * and waits for the count. The tests check the count, the total and each row, then narrow the
 * results with start and end dates set in date dialogs and search again. Reversed dates are
 * refused locally and leave the rows as they were. A range with no records shows 0, ￥0 and the
 * no-info view.
 */
package com.pritero.android.ui.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pritero.android.AppTest;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.UserPersonalCostObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 我的 → 消费积累: the user's spend records with their count and total, between two dates. */
public class UserPersonalCostActivityTest extends AppTest {

	private UserPersonalCostActivity cost;

	/** Logs in as user 1 through the login screen and opens 我的's spend records row. */
	@Before
	public void openRecords() throws Exception {
		ManageData.mConfigObject.mNeedReflesh = false;
		logIn(1, "13800138000", "123456");

		UserHomeNewActivity mine = Robolectric.buildActivity(UserHomeNewActivity.class).setup().get();
		// The spend records row shows only for a user login, so its visibility is checked before
		// the click.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.user_select_cost_collect).getVisibility());
		mine.findViewById(R.id.user_select_cost_collect).performClick();
		Intent intent = shadowOf(mine).getNextStartedActivity();
		cost = Robolectric.buildActivity(UserPersonalCostActivity.class, intent).setup().get();
		// The count field stays empty until the records have loaded.
		waitFor("the records", () -> !text(cost, R.id.user_cost_list_num).isEmpty());
	}

	/** "shop price time" of each row shown. */
	private List<String> rows() {
		ListAdapter adapter = ((PullToRefreshListView) cost.findViewById(R.id.common_list_view_show)).getRefreshableView().getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof UserPersonalCostObject) {
				// Each row is rendered through the adapter with no parent, and its title, price
				// and time are joined with single spaces.
				View row = adapter.getView(i, null, null);
				out.add(((TextView) row.findViewById(R.id.user_cost_list_title)).getText() + " "
						+ ((TextView) row.findViewById(R.id.user_cost_list_pirce)).getText() + " "
						+ ((TextView) row.findViewById(R.id.user_cost_list_time)).getText());
			}
		}
		return out;
	}

	/** Taps a date field and sets the date in its picker. */
	private void pickDate(int field, int year, int month, int day) {
		cost.findViewById(field).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Callers pass 1-based months, while DatePickerDialog takes 0-based months, hence month -
		// 1.
		picker.updateDate(year, month - 1, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper so the picked date reaches the field before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void search(String count) {
		((TextView) cost.findViewById(R.id.user_cost_list_num)).setText("");
		cost.findViewById(R.id.user_cost_list_search_btn).performClick();
		waitFor("the search", () -> count.equals(text(cost, R.id.user_cost_list_num)));
	}

	@Test
	public void showsRecordsWithTotalsBetweenDates() {
		assertEquals("2", text(cost, R.id.user_cost_list_num));
		assertEquals("￥326", text(cost, R.id.user_cost_list_money));
		// Rows are listed newest first, and the total ￥326 is 150 + 176.
		assertEquals(Arrays.asList("星光KTV ￥150 2024-05-31 04:13", "老码头火锅 ￥176 2024-05-30 00:26"), rows());

		// Start and end are the same day, so only that day's record stays: count 1 and a total of
		// ￥150.
		pickDate(R.id.user_cost_list_start_time, 2024, 5, 31);
		pickDate(R.id.user_cost_list_end_time, 2024, 5, 31);
		assertEquals("2024-05-31", text(cost, R.id.user_cost_list_start_time));
		search("1");
		assertEquals("￥150", text(cost, R.id.user_cost_list_money));
		assertEquals(Arrays.asList("星光KTV ￥150 2024-05-31 04:13"), rows());
	}

	@Test
	public void emptyRangeAndReversedDates() {
		pickDate(R.id.user_cost_list_start_time, 2024, 6, 2);
		pickDate(R.id.user_cost_list_end_time, 2024, 6, 1);
		cost.findViewById(R.id.user_cost_list_search_btn).performClick();
		// Reversed dates are refused before any request, so the list keeps its two rows.
		assertEquals("开始时间不能大于结束时间！", ShadowToast.getTextOfLatestToast());
		assertEquals(2, rows().size());

		pickDate(R.id.user_cost_list_end_time, 2024, 6, 30);
		// A range with no records: the count reads 0, the total ￥0, and the no-info view replaces
		// the rows.
		search("0");
		assertEquals("￥0", text(cost, R.id.user_cost_list_money));
		assertEquals(View.VISIBLE, cost.findViewById(R.id.common_list_view_text_noinfo).getVisibility());
		assertTrue(rows().isEmpty());
	}
}
