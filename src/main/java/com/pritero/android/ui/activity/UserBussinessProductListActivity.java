/*
 * Shows products in a grid, filtered by a row of category buttons. On creation it fetches the
 * category list on a background thread. The reply builds one button per category after a leading
 * all-products entry, then clicks the selected button, which clears the grid and starts a product
 * list request for that category. Category, list and delete requests each run a reused runnable on
 * a new thread and report back through an IRefreshUIContainer callback that switches on msg.what.
 * Lock flags stop overlapping list or delete requests, and a request id drops list replies for a
 * category that is no longer selected.
 */
package com.pritero.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.adapter.ProductAdapter;
import com.pritero.android.data.object.ProductTypeObject;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.ProductRunnable;
import com.pritero.android.ui.runnable.ProductTypeRunnable;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.android.ui.util.CommonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the grid's item-click and context-menu listener. CurrorPoint, mPage and the list
 * request fields are reset together on each category switch.
 */
public class UserBussinessProductListActivity extends Activity implements
		OnItemClickListener, OnCreateContextMenuListener {

	/**
	 * Shared data holder from ApplicationUtil; its mConfigObject.sLoginKey is sent with the
	 * category, list and delete requests.
	 */
	public ManageData mManageData = null;
	public ApplicationUtil mApplicationUtil = null;

	private Context mContext;
	private GridView mGridView;
	private Button mUserBusinessProductManageBack;
	private LinearLayout mLinearLayout;
	private Button[] mButtons;
	private List<ProductTypeObject> mProductTypes;
	/**
	 * Index of the selected category in both mProductTypes and mButtons. It starts at 0, the
	 * leading all-products entry, and is then set from the clicked button's tag.
	 */
	private int CurrorPoint = 0;
	private TextView mProductNoInfo;
	private ProductRunnable mProductRunnable;
	/**
	 * Row id of the long-pressed grid item, later cast to int and used as an index into the
	 * adapter's product list for the detail view or a delete.
	 */
	private long mCurrorMenuItem = 0;
	/**
	 * True while a list request is running. Further list requests are ignored until refreshUI
	 * clears it or the category changes.
	 */
	private boolean mProductRunnableLock = false;
	/**
	 * Bumped on every category switch, so replies from an earlier category's request are ignored.
	 */
	private int mProductRequestId = 0;
	/**
	 * Page and page size sent with each list request; the page is reset to 1 on every category
	 * switch and the size stays 12.
	 */
	private int mPage = 1;
	private int mPageSize = 12;
	private ProductAdapter mUserBusinessProductManageAdapter;

	/**
	 * Shown during category and delete requests and hidden by their callbacks; list requests do
	 * not show it.
	 */
	private CustomProgressDialog mCustomProgressDialog;

	private ProductTypeRunnable mProductTypeRunnable;

	/**
	 * Kept apart from mProductRunnable, so filling in delete fields never changes the reused list
	 * runnable.
	 */
	private ProductRunnable mProductDeleteRunnable;

	/**
	 * initVar runs before addActivity because it is what sets mApplicationUtil. The category
	 * request starts only after builderUI, since its reply writes into mLinearLayout and the grid
	 * adapter.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		initVar(this);
		mApplicationUtil.addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_business_product_list);

		// 建立UI
		builderUI();

		// 类型接口
		productTypeRunnable();

	}

	/**
	 * 初始化数据
	 * 
	 * @param context
	 */
	private void initVar(final Context context) {
		this.mContext = context;
		this.mApplicationUtil = (ApplicationUtil) getApplication();
		this.mManageData = ApplicationUtil.getManageData();

		// Created once here and reused for every request; onDestroy dismisses it.
		this.mCustomProgressDialog = CustomProgressDialog
				.createDialog(this.mContext);
	}

	/**
	 * 建立UI
	 */
	private void builderUI() {
		this.mLinearLayout = (LinearLayout) findViewById(R.id.user_business_product_manage_type);
		this.mProductNoInfo = (TextView) findViewById(R.id.user_business_product_manage_no_info);

		this.mUserBusinessProductManageBack = (Button) findViewById(R.id.user_business_product_manage_back);
		this.mUserBusinessProductManageBack
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});

		// The adapter starts empty. Its mProductObject list is filled by list replies and cleared
		// on a category switch or a successful delete.
		this.mUserBusinessProductManageAdapter = new ProductAdapter(this.mContext);

		this.mGridView = (GridView) findViewById(R.id.user_business_product_manage_gridview);
		// A transparent selector removes the default press highlight on grid cells.
		this.mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		this.mGridView.setAdapter(this.mUserBusinessProductManageAdapter);
		this.mGridView.setOnItemClickListener(this);
		// A long press on a grid item opens the menu built in onCreateContextMenu.
		this.mGridView.setOnCreateContextMenuListener(this);
	}

	/**
	 * 分类接口
	 */
	private void productTypeRunnable() {
		// The runnable is built once and reused; later calls only reset its request fields and
		// start a new thread on it.
		if (this.mProductTypeRunnable == null) {
			this.mProductTypeRunnable = new ProductTypeRunnable(
					new IRefreshUIContainer() {
						@Override
						public void refreshUI(Message msg) {
							// Code 1 carries the category list and 99 builds only the all-products
							// entry. Code 11 toasts the int parsed from msg.obj, opens login and
							// finishes; code 0 only toasts it.
							switch (msg.what) {
							case 1:
								builderTypeUI((ArrayList<ProductTypeObject>) msg.obj);
								break;
							case 99:
								builderTypeUI(null);
								break;
							case 11:
								ApplicationUtil.ToastShow(mContext,
										Integer.valueOf(msg.obj.toString()));

								CommonUtil.skipUserLogin(
										UserBussinessProductListActivity.this,
										mContext);
								finish();
								break;
							case 0:
								ApplicationUtil.ToastShow(mContext,
										Integer.valueOf(msg.obj.toString()));
								break;
							default:
								break;
							}

							// The dialog is hidden for every code, including unknown ones.
							mCustomProgressDialog.hide();
						}
					});
		}

		this.mCustomProgressDialog.show();

		this.mProductTypeRunnable.mState = 0;
		this.mProductTypeRunnable.mLoginKey = this.mManageData.mConfigObject.sLoginKey;
		this.mProductTypeRunnable.mOperation = "list";

		new Thread(this.mProductTypeRunnable).start();
	}

	/**
	 * 建立分类UI
	 */
	private void builderTypeUI(ArrayList<ProductTypeObject> ary) {

		// The leading entry with sId "0" always comes first, so a null reply still yields one
		// button for the performClick below. Example: a reply of A and B gives [all, A, B] and
		// three buttons tagged 0, 1 and 2.
		final ProductTypeObject item1 = new ProductTypeObject();
		item1.sId = "0";
		item1.sName = this.getString(R.string.Market_Text_Category_P);

		this.mProductTypes = new ArrayList<ProductTypeObject>();
		this.mProductTypes.add(item1);
		if (ary != null) {
			this.mProductTypes.addAll(ary);
		}

		final int CurrorPointsize = this.mProductTypes.size() - 1;
		ProductTypeObject itemTemp = null;
		this.mButtons = new Button[this.mProductTypes.size()];
		for (int i = 0, c = CurrorPointsize; i <= c; i++) {
			itemTemp = this.mProductTypes.get(i);
			this.mButtons[i] = new Button(this.mContext);
			this.mButtons[i].setText(itemTemp.sName);
			this.mButtons[i].setTextSize(14); // 字体大小
			// The tag is the button's index, read back on click to set CurrorPoint.
			this.mButtons[i].setTag(i);
			this.mButtons[i].setBackgroundColor(Color.rgb(249, 249, 249));
			this.mButtons[i].setPadding(10, 3, 10, 5);
			this.mButtons[i].setOnClickListener(new OnClickListener() {

				public void onClick(View view) {

					// 按钮恢复原状态
					UserBussinessProductListActivity.this.mButtons[UserBussinessProductListActivity.this.CurrorPoint]
							.setBackgroundDrawable(null);
					UserBussinessProductListActivity.this.mButtons[UserBussinessProductListActivity.this.CurrorPoint]
							.setTextColor(Color.rgb(0, 0, 0));

					// 切换当前按钮
					UserBussinessProductListActivity.this
							.switchButton((Button) view);

					// 显示对应的gridview
					UserBussinessProductListActivity.this.CurrorPoint = Integer
							.valueOf(view.getTag().toString());
					UserBussinessProductListActivity.this.mUserBusinessProductManageAdapter.mProductObject
							.clear();
					UserBussinessProductListActivity.this.mUserBusinessProductManageAdapter
							.notifyDataSetChanged();
					// Bumping the id and dropping mProductRunnable makes productRunnable build a
					// fresh runnable bound to the new id, so a late reply for the old category is
					// discarded. Clearing the lock lets the new request start at once. Example:
					// picking B after all-products moves the id from 1 to 2, and a reply tagged 1
					// is then ignored.
					UserBussinessProductListActivity.this.mProductRequestId++;
					UserBussinessProductListActivity.this.mProductRunnable = null;
					UserBussinessProductListActivity.this.mProductRunnableLock = false;
					UserBussinessProductListActivity.this.mPage = 1;
					// Both views stay hidden until the new reply shows the grid (code 1) or the
					// empty notice (code 99).
					UserBussinessProductListActivity.this.mGridView
							.setVisibility(View.GONE);
					UserBussinessProductListActivity.this.mProductNoInfo
							.setVisibility(View.GONE);
					UserBussinessProductListActivity.this.productRunnable(UserBussinessProductListActivity.this.mProductTypes
							.get(UserBussinessProductListActivity.this.CurrorPoint).sId);
				}
			});
			this.mLinearLayout.addView(this.mButtons[i]);
		}

		// Clicks the button at CurrorPoint, which is 0 on first build, so the first list request
		// goes through the same click handler.
		this.mButtons[this.CurrorPoint].performClick();
	}

	/**
	 * 切换Button
	 * 
	 * @param button
	 */
	private void switchButton(Button button) {
		// Selected style: list_item_type background with white text, undone by the click handler
		// on the next switch.
		button.setBackgroundResource(R.drawable.list_item_type);
		button.setTextColor(Color.rgb(255, 255, 255));
	}

	/**
	 * 商品列表接口
	 */
	private void productRunnable(String typeId) {
		if (this.mProductRunnable == null) {
			// Captures the id current at creation, tying this runnable's replies to the category
			// active then.
			final int requestId = this.mProductRequestId;
			this.mProductRunnable = new ProductRunnable(
					new IRefreshUIContainer() {
						@Override
						public void refreshUI(Message msg) {
							// A stale reply returns without touching the lock, which the category
							// switch already cleared.
							if (requestId != UserBussinessProductListActivity.this.mProductRequestId) {
								return;
							}
							switch (msg.what) {
							case 1:
								UserBussinessProductListActivity.this.mGridView
										.setVisibility(View.VISIBLE);
								// Appends rather than replaces; the list was cleared on the switch
								// or delete that preceded this request.
								UserBussinessProductListActivity.this.mUserBusinessProductManageAdapter.mProductObject
										.addAll((List) msg.obj);
								UserBussinessProductListActivity.this.mUserBusinessProductManageAdapter
										.notifyDataSetChanged();
								break;
							case 99:
								UserBussinessProductListActivity.this.mProductNoInfo
										.setVisibility(View.VISIBLE);
								break;
							case 11:
								ApplicationUtil.ToastShow(mContext,
										Integer.valueOf(msg.obj.toString()));

								CommonUtil.skipUserLogin(
										UserBussinessProductListActivity.this,
										mContext);
								finish();
								break;
							case 0:
								ApplicationUtil.ToastShow(mContext,
										Integer.valueOf(msg.obj.toString()));
								break;
							default:
								break;
							}

							// The lock is released after any current reply, whatever its code,
							// allowing the next list request.
							UserBussinessProductListActivity.this.mProductRunnableLock = false;
						}
					});
		}

		// While a list request is in flight further calls are dropped, including the reload after
		// a delete.
		if (!mProductRunnableLock) {
			this.mProductRunnableLock = true;
			this.mProductRunnable.mPage = this.mPage;
			this.mProductRunnable.mPageSize = this.mPageSize;
			this.mProductRunnable.mPid = typeId;
			this.mProductRunnable.mState = "0";
			this.mProductRunnable.mOperation = "list";
			this.mProductRunnable.mLoginKey = this.mManageData.mConfigObject.sLoginKey;

			new Thread(this.mProductRunnable).start();
		}
	}

	/**
	 * 删除接口
	 */
	private boolean mProductRunnableDeleteLock = false;

	/**
	 * Deletes the product at index mCurrorMenuItem. Its lock blocks a second delete while one
	 * runs, and the dialog stays up until the reply.
	 */
	private void productDeleteRunnable() {
		if (this.mProductDeleteRunnable == null) {
			this.mProductDeleteRunnable = new ProductRunnable(
					new IRefreshUIContainer() {
						@Override
						public void refreshUI(Message msg) {
							switch (msg.what) {
							case 1:
								// On success, clears the list and the adapter's mWeakHashMap, then
								// requests the current category again through the reused list
								// runnable with the current mPage. That reload is skipped if a
								// list request is still running.
								UserBussinessProductListActivity.this.mUserBusinessProductManageAdapter.mProductObject
										.clear();
								UserBussinessProductListActivity.this.mUserBusinessProductManageAdapter.mWeakHashMap
										.clear();
								UserBussinessProductListActivity.this.mGridView
										.clearTextFilter();
								UserBussinessProductListActivity.this.mUserBusinessProductManageAdapter
										.notifyDataSetChanged();
								productRunnable(UserBussinessProductListActivity.this.mProductTypes
										.get(UserBussinessProductListActivity.this.CurrorPoint).sId);
								ApplicationUtil
										.ToastShow(
												mContext,
												R.string.User_Text_BusinessesProductManageMenuDeleteSuccess);
								break;
							case 11:
								ApplicationUtil.ToastShow(mContext,
										Integer.valueOf(msg.obj.toString()));

								CommonUtil.skipUserLogin(
										UserBussinessProductListActivity.this,
										mContext);
								finish();
								break;
							case 0:
								ApplicationUtil.ToastShow(mContext,
										Integer.valueOf(msg.obj.toString()));
								break;
							default:
								break;
							}

							// Unlocks and hides the dialog for every code, so a failed delete can
							// be retried.
							UserBussinessProductListActivity.this.mProductRunnableDeleteLock = false;
							UserBussinessProductListActivity.this.mCustomProgressDialog
									.hide();
						}
					});
		}

		if (!mProductRunnableDeleteLock) {
			this.mCustomProgressDialog.show();
			this.mProductRunnableDeleteLock = true;
			// mId and mPid both come from the product at the long-pressed row's index.
			this.mProductDeleteRunnable.mId = this.mUserBusinessProductManageAdapter.mProductObject
					.get((int) this.mCurrorMenuItem).sId;
			this.mProductDeleteRunnable.mPid = this.mUserBusinessProductManageAdapter.mProductObject
					.get((int) this.mCurrorMenuItem).sPid;
			this.mProductDeleteRunnable.mLoginKey = this.mManageData.mConfigObject.sLoginKey;
			this.mProductDeleteRunnable.mOperation = "delete";

			new Thread(this.mProductDeleteRunnable).start();
		}
	}

	/** 跳转 */
	private void skipImageContent(final int position) {
		final Intent intent = new Intent(this, ProductContentActivity.class);
		final Bundle bundle = new Bundle();
		// Passes the whole loaded product list with the tapped position, so the detail screen
		// receives every loaded product, not just one.
		final Serializable serData = (Serializable) this.mUserBusinessProductManageAdapter.mProductObject;
		bundle.putSerializable("data", serData);
		bundle.putSerializable("curror", position);
		intent.putExtras(bundle);
		this.startActivity(intent);
	}

	public void onItemClick(final AdapterView<?> arg0, final View arg1,
			final int position, final long id) {
		this.skipImageContent(position);
	}

	/**
	 * Menu ids: ITEM1 opens the product detail and ITEM2 deletes the product.
	 */
	private static final int ITEM1 = Menu.FIRST;
	private static final int ITEM2 = Menu.FIRST + 1;

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(this
				.getString(R.string.User_Text_BusinessesProductManageMenuTitle));
		menu.add(0,
				UserBussinessProductListActivity.ITEM1,
				0,
				R.string.User_Text_BusinessesProductManageMenuSee);
		menu.add(0,
				UserBussinessProductListActivity.ITEM2,
				0,
				R.string.User_Text_BusinessesProductManageMenuDelete);
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// The menu info is an AdapterContextMenuInfo because the context menu is registered on the
		// GridView.
		final AdapterContextMenuInfo menuInfo = (AdapterContextMenuInfo) item
				.getMenuInfo();
		// Stored in a field because productDeleteRunnable reads the index from there.
		this.mCurrorMenuItem = menuInfo.id;
		switch (item.getItemId()) {
		case ITEM1:
			this.skipImageContent((int) this.mCurrorMenuItem);
			break;
		case ITEM2:
			this.productDeleteRunnable();
			break;
		}
		// Returns the superclass result after handling either item; other ids are not handled
		// here.
		return super.onContextItemSelected(item);
	}

	protected void onDestroy() {
		// Dismisses, not just hides, the dialog so its window is removed along with the activity.
		this.mCustomProgressDialog.dismiss();
		super.onDestroy();
	}
}
