/*
 * Shows a grid of products for the "pid" fragment argument and loads them on a background thread
 * through ProductRunnable. Tapping a product, or choosing "see" from the context menu, opens
 * ImagePagerActivity with the whole list and the chosen position. When the login type is above 1
 * and pid is "0", a context menu adds a delete action. Delete runs a second ProductRunnable, and
 * on success clears the list and reloads it. Each request has its own lock flag, and both
 * runnables are built once and reused. The adapter's mProductObject list is the shared data all of
 * these read and change.
 */
package com.pritero.android.ui.activity.gongzhong;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.adapter.ProductAdapter;
import com.pritero.android.data.object.ProductObject;
import com.pritero.android.data.object.ShowImageObject;
import com.pritero.android.tools.showimage.ImagePagerActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.ProductRunnable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ItemFragment extends Fragment {
	/**
	 * Menu.FIRST and Menu.FIRST + 1 give two distinct ids, which onContextItemSelected matches
	 * against.
	 */
	private static final int ITEM1 = Menu.FIRST;
	private static final int ITEM2 = Menu.FIRST + 1;

	private View contextView;
	private Context mContext;
	private GridView mGridView;
	private ProductAdapter mUserBusinessProductManageAdapter;
	private CustomProgressDialog mCustomProgressDialog;
	private TextView mProductNoInfo;
	private ProductRunnable mProductRunnable,mProductDeleteRunnable;
	private boolean mProductRunnableLock = false;
	/**
	 * Nothing in this class changes mPage, so every load asks for page 1 with up to 36 items.
	 */
	private int mPage = 1;
	private int mPageSize = 36;

	private boolean mProductRunnableDeleteLock = false;
	/**
	 * "0" together with a login type above 1 turns on the management context menu and the all-info
	 * label.
	 */
	private String pid = "0";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		contextView = inflater.inflate(R.layout.common_fragment_item, container, false);
		mContext = inflater.getContext();

		Bundle arg = getArguments();
		// The fragment must be created with arguments, and pid is later compared with equals, so
		// it must be present.
		pid = arg.getString("pid");

		fillData();

		return contextView;
	}

	/**
	 * 初始数据
	 */
	private void fillData() {
		mProductNoInfo = (TextView) contextView.findViewById(R.id.user_business_product_manage_no_info);

		// 初始化产品列表
		mUserBusinessProductManageAdapter = new ProductAdapter(mContext);
		mGridView = (GridView) contextView.findViewById(R.id.user_business_product_manage_gridview);

		// A transparent selector removes the default highlight drawn on touched cells.
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridView.setAdapter(mUserBusinessProductManageAdapter);
		mGridView.setOnItemClickListener(onItemClick);

		// The same condition is checked again in onContextItemSelected, so menu actions only run
		// where the menu was registered.
		if (ManageData.mConfigObject.iLoginType > 1 && pid.equals("0")) {
			mGridView.setOnCreateContextMenuListener(onCreateMenu);
			TextView mAllInfo = (TextView) contextView.findViewById(R.id.user_business_product_all_info);
			mAllInfo.setVisibility(View.VISIBLE);
		}

		productRunnable(pid);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	private OnItemClickListener onItemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			skipImageContent(position);
		}
	};

	private void skipImageContent(int position) {
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		Bundle bundle = new Bundle();

		// This list fills by appending in productRunnable and empties on a successful delete, so
		// the pager gets whatever is currently shown.
		List<ProductObject> prductData = mUserBusinessProductManageAdapter.mProductObject;
		// With an empty list nothing is started.
		if (prductData.size() >= 1) {
			List<ShowImageObject> imgData = new ArrayList<ShowImageObject>();

			// Each product's title, image and description is copied. For example, tapping the 4th
			// of 10 products sends 10 entries with curror 3.
			for (int i = 0; i < prductData.size(); i++) {
				ShowImageObject item = new ShowImageObject();

				item.sTitle = prductData.get(i).sTitle;
				item.sImg = prductData.get(i).sImg;
				item.sDescript = prductData.get(i).sDescript;

				imgData.add(item);
			}

			// The cast holds because ArrayList implements Serializable.
			Serializable serData = (Serializable) imgData;

			bundle.putSerializable("data", serData);
			bundle.putSerializable("curror", position);

			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	private OnCreateContextMenuListener onCreateMenu = new OnCreateContextMenuListener() {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
			menu.setHeaderTitle(getString(R.string.User_Text_BusinessesProductManageMenuTitle));
			menu.add(0, ITEM1, 0, R.string.User_Text_BusinessesProductManageMenuSee);
			menu.add(0, ITEM2, 0, R.string.User_Text_BusinessesProductManageMenuDelete);
		}
	};

	private long mCurrorMenuItem = 0;

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (ManageData.mConfigObject.iLoginType > 1 && pid.equals("0")) {
			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

			// The row id from the menu info is kept and later used as a list position, both for
			// "see" and for picking the product to delete.
			mCurrorMenuItem = menuInfo.id;
			switch (item.getItemId()) {
			case ITEM1:
				skipImageContent((int) mCurrorMenuItem);
				break;
			case ITEM2:
				productDeleteRunnable();
				break;
			}
		}
		// The superclass result is returned whether or not an item was handled here.
		return super.onContextItemSelected(item);
	}

	/**
	 * 获取产品列表
	 */
	private void productRunnable(String typeId) {
		// A load requested while another is running is dropped rather than queued.
		if (!mProductRunnableLock) {
			mProductRunnableLock = true;
			CustomProgressDialog.show(mCustomProgressDialog);
			if (mProductRunnable == null) {
				mProductRunnable = new ProductRunnable(new IRefreshUIContainer() {
					@SuppressWarnings("unchecked")
					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						case 1:
							mProductNoInfo.setVisibility(View.GONE);
							mGridView.setVisibility(View.VISIBLE);
							// The list's entries are appended to the adapter, and then the
							// message's list is cleared; this does not affect the adapter, which
							// already holds the references.
							List<ProductObject> mlist = (List<ProductObject>) msg.obj;

							if (mlist != null) {
								mUserBusinessProductManageAdapter.mProductObject.addAll(mlist);
								mlist.clear();
							}
							mUserBusinessProductManageAdapter.notifyDataSetChanged();
							break;
						// Code 999 shows the no-info label but leaves the grid's visibility as it
						// was.
						case 999:
							mProductNoInfo.setVisibility(View.VISIBLE);
							break;
						}
						// This runs for every result code, so the list lock is always released.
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

			// Users with a login type above 1 are identified by login key, others by the static
			// uid in GongZhongImageActivity.
			if (ManageData.mConfigObject.iLoginType > 1) {
				mProductRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			}else{
				mProductRunnable.mUid = GongZhongImageActivity.mUid;
			}

			new Thread(mProductRunnable).start();
		}
	}

	/**
	 * 产品删除
	 */
	private void productDeleteRunnable() {
		// A delete requested while another is pending is ignored.
		if (!mProductRunnableDeleteLock) {
			CustomProgressDialog.show(mCustomProgressDialog);
			mProductRunnableDeleteLock = true;

			if (mProductDeleteRunnable == null) {
				mProductDeleteRunnable = new ProductRunnable(new IRefreshUIContainer() {
					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						case 1:
							// The list is cleared before reloading because productRunnable
							// appends, which would otherwise duplicate the remaining products.
							mUserBusinessProductManageAdapter.mProductObject.clear();
							mGridView.clearTextFilter();
							mUserBusinessProductManageAdapter.notifyDataSetChanged();

							// The reload starts only if no list load is already holding
							// mProductRunnableLock.
							productRunnable(pid);

							Toast.makeText(mContext, getString(R.string.User_Text_BusinessesProductManageMenuDeleteSuccess), Toast.LENGTH_SHORT).show();
							break;
						// Code 0 shows a failure toast; any other code only releases the lock and
						// hides the dialog.
						case 0:
							Toast.makeText(mContext, "请求失败", Toast.LENGTH_SHORT).show();
							break;
						}

						mProductRunnableDeleteLock = false;
						CustomProgressDialog.hide(mCustomProgressDialog);
					}
				});
			}
			// With no products there is nothing to delete, so the lock is released at once and no
			// request is sent.
			if (mUserBusinessProductManageAdapter.mProductObject.size() < 1) {
				mProductRunnableDeleteLock = false;
			} else {
				// The id and pid come from the product at the position saved in mCurrorMenuItem
				// when the menu item was chosen.
				mProductDeleteRunnable.mId = mUserBusinessProductManageAdapter.mProductObject.get((int) mCurrorMenuItem).sId;
				mProductDeleteRunnable.mPid = mUserBusinessProductManageAdapter.mProductObject.get((int) mCurrorMenuItem).sPid;
				mProductDeleteRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
				mProductDeleteRunnable.mOperation = "delete";

				new Thread(mProductDeleteRunnable).start();
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
