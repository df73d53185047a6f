/*
 * Shows the signed-in user's business products in a grid, filtered by a row of category buttons
 * built from a server list. On create it sets up the header and grid, then runs a
 * ProductTypeRunnable on a new thread. That callback builds one button per category, plus a
 * leading entry with id "0", and clicks the selected button. Each button click clears the grid and
 * starts a ProductRunnable list request for that category's id, whose callback appends the results
 * to the ProductAdapter. A long press offers viewing images in ImagePagerActivity or deleting the
 * product, and a successful delete reloads the current category.
 */
package com.pritero.android.ui.activity.business;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.adapter.ProductAdapter;
import com.pritero.android.data.object.ProductObject;
import com.pritero.android.data.object.ProductTypeObject;
import com.pritero.android.data.object.ShowImageObject;
import com.pritero.android.tools.showimage.ImagePagerActivity;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.ProductRunnable;
import com.pritero.android.ui.runnable.ProductTypeRunnable;
import com.pritero.android.ui.util.CommonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserBussinessProductListActivity extends BaseActivity {

	/**
	 * Context menu item ids, matched in onContextItemSelected: ITEM1 opens the image pager, ITEM2
	 * deletes.
	 */
	private static final int ITEM1 = Menu.FIRST;
	private static final int ITEM2 = Menu.FIRST + 1;

	private List<ProductTypeObject> mProductTypes;
	/**
	 * Index into both mButtons and mProductTypes of the selected category. It starts at 0, the
	 * synthetic entry, and the delete callback reuses it to reload.
	 */
	private int CurrorPoint = 0;
	/**
	 * Position of the long-pressed grid item, taken from the context menu info;
	 * productDeleteRunnable uses it as an index into the adapter list.
	 */
	private long mCurrorMenuItem = 0;
	private Button[] mButtons;

	private LinearLayout mLinearLayout;
	private TextView mProductNoInfo;

	/**
	 * Set before a list request starts and cleared in its callback, so a call to productRunnable
	 * while a request is running is ignored, not queued.
	 */
	private boolean mProductRunnableLock = false;
	/**
	 * Page number sent with list requests; reset to 1 on each category click and not advanced
	 * anywhere in this class.
	 */
	private int mPage = 1;
	private int mPageSize = 12;
	private ProductRunnable mProductRunnable;
	private ProductRunnable mProductDeleteRunnable;
	private ProductAdapter mUserBusinessProductManageAdapter;
	private GridView mGridView;
	private LinearLayout mFristBusLay;
	/**
	 * Same guard as mProductRunnableLock, but for delete requests.
	 */
	private boolean mProductRunnableDeleteLock = false;

	private ProductTypeRunnable mProductTypeRunnable;

	private Context mContext = this;
	private CustomProgressDialog mCustomProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_business_product_list);
		// Order matters: the dialog must exist and the views must be found before
		// productTypeRunnable shows the dialog and its callback adds buttons to mLinearLayout.
		fillData();
		builderUI();
		productTypeRunnable();
	}

	private void fillData() {
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		initHeader();
	}

	private void initHeader() {
		Button back = (Button) findViewById(R.id.user_business_product_manage_back);
		back.setOnClickListener(onClick);
		Button addbtn = (Button) findViewById(R.id.user_business_product_add_btn);
		addbtn.setOnClickListener(onClick);
		addbtn.setText("发布");
	}

	private void builderUI() {
		mLinearLayout = (LinearLayout) findViewById(R.id.user_business_product_manage_type);
		mProductNoInfo = (TextView) findViewById(R.id.user_business_product_manage_no_info);
		mUserBusinessProductManageAdapter = new ProductAdapter(mContext);
		mGridView = (GridView) findViewById(R.id.user_business_product_manage_gridview);
		// A transparent selector, so tapping a grid cell draws no highlight.
		mGridView.setSelector(new ColorDrawable(0));
		mGridView.setAdapter(mUserBusinessProductManageAdapter);
		mGridView.setOnItemClickListener(onItemClick);
		mGridView.setOnCreateContextMenuListener(onCreateMenu);

		mFristBusLay = (LinearLayout) findViewById(R.id.common_content_show_layout);
		// The tip shows while the shared counter is below 5. Tapping the tip or opening a context
		// menu increments it, so the tip stops appearing after five such actions.
		if(ManageData.mConfigObject.mFirstLongBus < 5){
			mFristBusLay.setVisibility(View.VISIBLE);
			((TextView) mFristBusLay.findViewById(R.id.common_content_show_textview))
			.setText("小贴士：选中图片长按可进行管理操作");
			mFristBusLay.setOnClickListener(onClick);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The stored id is later cast to int and used as a list position, both for the pager start
		// and for the delete lookup.
		mCurrorMenuItem = menuInfo.id;
		switch (item.getItemId()) {
		case ITEM1:
			skipImageContent((int) mCurrorMenuItem);
			break;
		case ITEM2:
			productDeleteRunnable();
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		// mProductTypes is null if the category request never returned, hence the check.
		mUserBusinessProductManageAdapter.mProductObject.clear();
		if (mProductTypes != null) {
			mProductTypes.clear();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only non-cancelled results from request code 22, the add flow started by the header
		// button, are handled. Inside, the first category button is clicked, which clears the grid
		// and reloads the "all" list.
		if (resultCode != 0) {
			switch (requestCode) {
			case 22:
				if (requestCode != RESULT_OK) {
					if (mButtons != null && mButtons.length >= 1) {
						mButtons[0].performClick();
					}
				}
				break;
			}
		}
	}

	/**
	 * Copies title, image and description of every loaded product into a ShowImageObject, so the
	 * pager gets the whole list and opens at position. For example, with 12 products and position
	 * 3, it gets 12 entries and starts at the fourth.
	 */
	private void skipImageContent(int position) {
		Intent intent = new Intent(UserBussinessProductListActivity.this,
				ImagePagerActivity.class);
		Bundle bundle = new Bundle();
		List<ProductObject> prductData = mUserBusinessProductManageAdapter.mProductObject;
		List<ShowImageObject> imgData = new ArrayList();
		for (int i = 0; i < prductData.size(); i++) {
			ShowImageObject item = new ShowImageObject();
			item.sTitle = prductData.get(i).sTitle;
			item.sImg = prductData.get(i).sImg;
			item.sDescript = prductData.get(i).sDescript;
			imgData.add(item);
		}
		// The cast works because ArrayList implements Serializable.
		Serializable serData = (Serializable) imgData;
		bundle.putSerializable("data", serData);
		bundle.putSerializable("curror", position);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * The runnable and its callback are built once and reused. Each call resets state, login key
	 * and operation, then starts a fresh thread.
	 */
	private void productTypeRunnable() {
		if (mProductTypeRunnable == null) {
			mProductTypeRunnable = new ProductTypeRunnable(
					new IRefreshUIContainer() {
						@Override
						public void refreshUI(Message msg) {
							// Code 1 carries the category list. Code 999 builds only the synthetic
							// entry. Code 11 toasts, sends the user to login and closes this
							// screen. Any other code toasts msg.obj. The dialog is hidden after
							// every code.
							switch (msg.what) {
							case 1:
								builderTypeUI((ArrayList<ProductTypeObject>) msg.obj);
								break;
							case 999:
								builderTypeUI(null);
								break;
							case 11:
								mApplicationUtil.ToastShow(mContext,
										msg.obj.toString());
								CommonUtil.skipUserLogin(UserBussinessProductListActivity.this);
								finish();
								break;
							default:
								mApplicationUtil.ToastShow(mContext,
										msg.obj.toString());
								break;
							}
							CustomProgressDialog
									.hide(mCustomProgressDialog);
						}
					});
		}
		CustomProgressDialog.show(mCustomProgressDialog);
		mProductTypeRunnable.mState = 0;
		mProductTypeRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
		mProductTypeRunnable.mOperation = "list";
		new Thread(mProductTypeRunnable).start();
	}

	private void builderTypeUI(ArrayList<ProductTypeObject> mlist) {
		// A synthetic first entry with id "0" stands for all products, so the bar has at least one
		// button even when mlist is null.
		ProductTypeObject allItem = new ProductTypeObject();
		allItem.sId = "0";
		allItem.sName = getString(R.string.Market_Text_Category_P);

		mProductTypes = new ArrayList<ProductTypeObject>();
		mProductTypes.add(allItem);
		if (mlist != null) {
			mProductTypes.addAll(mlist);
			mlist.clear();
		}
		// For example, three categories from the server give four entries, CurrorPointsize 3, and
		// the loop creates buttons 0 through 3.
		int CurrorPointsize = mProductTypes.size() - 1;
		mButtons = new Button[mProductTypes.size()];
		for (int i = 0, c = CurrorPointsize; i <= c; i++) {
			ProductTypeObject item = mProductTypes.get(i);
			mButtons[i] = new Button(mContext);
			mButtons[i].setText(item.sName);
			mButtons[i].setTextSize(14);
			// The tag holds the button's index; the click handler reads it back to update
			// CurrorPoint.
			mButtons[i].setTag(i);
			mButtons[i].setBackgroundColor(Color.rgb(249, 249, 249));
			mButtons[i].setPadding(10, 3, 10, 5);
			mButtons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// CurrorPoint still holds the previous index here, so the old button is
					// unstyled before the clicked one is styled. On the first click both are the
					// same button, which ends up styled as selected.
					mButtons[CurrorPoint].setBackgroundDrawable(null);
					mButtons[CurrorPoint].setTextColor(Color.rgb(0, 0, 0));
					Button btn = (Button) view;
					btn.setBackgroundResource(R.drawable.list_item_type);
					btn.setTextColor(Color.rgb(255, 255, 255));
					
					CustomProgressDialog.show(mCustomProgressDialog);
					CurrorPoint = Integer.valueOf(btn.getTag().toString());
					mUserBusinessProductManageAdapter.mProductObject.clear();
					mUserBusinessProductManageAdapter.notifyDataSetChanged();
					mPage = 1;
					mGridView.setVisibility(View.GONE);
					mProductNoInfo.setVisibility(View.GONE);
					productRunnable(mProductTypes.get(CurrorPoint).sId);
				}
			});
			mLinearLayout.addView(mButtons[i]);
		}
		// Starts the first product load. CurrorPoint is 0 on first build, so the synthetic "all"
		// entry loads.
		mButtons[CurrorPoint].performClick();
	}

	private void productRunnable(String typeId) {
		if (!mProductRunnableLock) {
			mProductRunnableLock = true;
			if (mProductRunnable == null) {
				mProductRunnable = new ProductRunnable(new IRefreshUIContainer() {
					@Override
					public void refreshUI(Message msg) {
						List<ProductObject> mlist;
						// Code 0 toasts. Code 1 shows the grid and appends the page. Code 999
						// shows the empty-text view. Code 11 redirects to login. The dialog is
						// hidden and the lock released after every code.
						switch (msg.what) {
						case 0:
							mApplicationUtil.ToastShow(mContext,msg.obj.toString());
							break;
						case 1:
							mGridView.setVisibility(View.VISIBLE);
							mlist = (List<ProductObject>) msg.obj;
							if (mlist != null) {
								mUserBusinessProductManageAdapter.mProductObject.addAll(mlist);
								// addAll has already copied the elements into the adapter's list,
								// so clearing the message's list leaves the grid data intact.
								mlist.clear();
							}
							mUserBusinessProductManageAdapter.notifyDataSetChanged();
							break;
						case 999:
							mProductNoInfo.setVisibility(View.VISIBLE);
							break;
						case 11:
							mApplicationUtil.ToastShow(mContext,msg.obj.toString());
							CommonUtil.skipUserLogin(UserBussinessProductListActivity.this);
							finish();
							break;
						}
						CustomProgressDialog.hide(mCustomProgressDialog);
						mProductRunnableLock = false;
					}
				});
			}
			mProductRunnable.mPage = mPage;
			mProductRunnable.mPageSize = mPageSize;
			mProductRunnable.mPid = typeId;
			mProductRunnable.mState = "0";
			mProductRunnable.mOperation = "list";
			mProductRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			new Thread(mProductRunnable).start();
		}
	}

	private void productDeleteRunnable() {
		if (!mProductRunnableDeleteLock) {
			// The dialog is shown only when no delete is already running.
			CustomProgressDialog.show(mCustomProgressDialog);
			mProductRunnableDeleteLock = true;
			if (mProductDeleteRunnable == null) {
				mProductDeleteRunnable = new ProductRunnable(new IRefreshUIContainer() {
					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						case 0:
							mApplicationUtil.ToastShow(mContext,
									msg.obj.toString());
							break;
						case 1:
							// On success the grid is emptied and the current category requested
							// again through productRunnable, with mPage left as it is.
							mUserBusinessProductManageAdapter.mProductObject.clear();
							mGridView.clearTextFilter();
							mUserBusinessProductManageAdapter.notifyDataSetChanged();
							productRunnable(mProductTypes.get(CurrorPoint).sId);
							mApplicationUtil.ToastShow(mContext,getString(R.string.User_Text_BusinessesProductManageMenuDeleteSuccess));
							break;
						case 11:
							mApplicationUtil.ToastShow(mContext,
									msg.obj.toString());
							CommonUtil.skipUserLogin(UserBussinessProductListActivity.this);
							finish();
							break;
						}
						mProductRunnableDeleteLock = false;
						CustomProgressDialog.hide(mCustomProgressDialog);
					}
				});
			}
			// The product id and parent id are read from the adapter list at mCurrorMenuItem, so
			// the long-pressed item must still be at that position when the delete starts.
			mProductDeleteRunnable.mId = mUserBusinessProductManageAdapter.mProductObject
					.get((int) mCurrorMenuItem).sId;
			mProductDeleteRunnable.mPid = mUserBusinessProductManageAdapter.mProductObject
					.get((int) mCurrorMenuItem).sPid;
			mProductDeleteRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			mProductDeleteRunnable.mOperation = "delete";
			new Thread(mProductDeleteRunnable).start();
		}
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_business_product_manage_back:
				finish();
				break;
			// Request code 22 is the one onActivityResult checks when this activity returns.
			case R.id.user_business_product_add_btn:
				startActivityForResult(new Intent(mContext,
						UserBusinessProductTypeActivity.class), 22);
				break;
			// Dismissing the tip hides it and counts toward the five-action limit.
			case R.id.common_content_show_layout:
				mFristBusLay.setVisibility(View.GONE);
				if(ManageData.mConfigObject.mFirstLongBus < 5){
					ManageData.mConfigObject.mFirstLongBus ++;
				}
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A plain tap opens the image pager at the tapped position.
			skipImageContent(position);
		}
	};

	private View.OnCreateContextMenuListener onCreateMenu = new View.OnCreateContextMenuListener() {
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			
			// Each context menu opening counts toward the tip limit checked in builderUI.
			if(ManageData.mConfigObject.mFirstLongBus < 5){
				ManageData.mConfigObject.mFirstLongBus ++;
			}
			menu.setHeaderTitle(getString(R.string.User_Text_BusinessesProductManageMenuTitle));
			menu.add(0, ITEM1, 0, R.string.User_Text_BusinessesProductManageMenuSee);
			menu.add(0, ITEM2, 0, R.string.User_Text_BusinessesProductManageMenuDelete);
		}
	};
}
