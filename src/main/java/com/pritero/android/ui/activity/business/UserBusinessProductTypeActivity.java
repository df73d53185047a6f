/*
 * Lists the signed-in user's product categories and lets the user add, rename or delete one.
 * Tapping a row starts an image pick-and-crop flow that opens the product editor for that
 * category. onCreate shows a progress dialog and requests the list. Each server operation runs a
 * ProductTypeRunnable on a new thread, and its IRefreshUIContainer callback updates the listItem
 * rows, notifies the SimpleAdapter and hides the dialog. Renames go through
 * UserBusinessProductTypeEditActivity and come back through onActivityResult, which also routes
 * the camera, gallery, crop and product-edit results by request code.
 */
package com.pritero.android.ui.activity.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.ProductTypeObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.ProductTypeRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.Constants;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class UserBusinessProductTypeActivity extends BaseActivity {

	private CustomProgressDialog mCustomProgressDialog;
	private CustomProgressDialog mCustomImageDialog;

	private EditText mUserBusinessProductTypeEdit;
	private ImageButton mUserBusinessProductTypeClear;

	private ImageButton mUserBusinessProductTypeAddBtn;
	private ListView mUserBusinessProductTypeListview;

	/**
	 * Set when an add or delete request starts and cleared in that request's callback, so further
	 * add or delete taps are ignored until the reply arrives; the list request does not check it.
	 */
	private boolean ProductTypeLock = false;

	private ProductTypeRunnable mProductTypeRunnable;
	private ProductTypeRunnable mProductAddTypeRunnable;
	private ProductTypeRunnable mProductDeleteTypeRunnable;

	/**
	 * Request code for the rename screen; on success that screen also returns 1 as its result
	 * code.
	 */
	public static final int RESULT_TYPE_EDIT = 1;
	private static final int ITEM1 = 1;
	private static final int ITEM2 = 2;
	/**
	 * Index of the row the context menu was opened on, since SimpleAdapter reports a row's
	 * position as its id. The delete callback and the rename result read it later, so they assume
	 * the rows have not moved in between.
	 */
	private long mCurrorMenuItem = 0;
	/**
	 * Row last tapped; after cropping, its id becomes the pid passed to the product editor.
	 */
	private int mListViewItemPosition = 0;

	private Activity activity = this;
	private Context mContext = this;

	private List<ProductTypeObject> mProductTypeObjects;

	private SimpleAdapter listItemAdapter;
	/**
	 * Static, so the rows belong to the class rather than to one instance of this screen. Each map
	 * holds "name", which is bound to the row title, and "id".
	 */
	private static final LinkedList<HashMap<String, Object>> listItem = new LinkedList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_business_cat);
		fillData();
		builderUI();
		// Must run after builderUI, because it notifies listItemAdapter, which builderUI creates.
		productTypeRunnable();
	}

	/**
	 * 初始化数据
	 */
	private void fillData() {
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		CustomProgressDialog.setBackCanncel(true);
		mCustomImageDialog = CustomProgressDialog.createDialog(this, CustomProgressDialog.ModelType.mAddImageLayout);
		initCamera(activity, mCustomImageDialog);
		// Shown here and hidden by the list callback once the first reply arrives.
		CustomProgressDialog.show(mCustomProgressDialog);
		initHeader();
	}

	/**
	 * 初始化表头
	 */
	private void initHeader() {
		Button mBackBtn = (Button) findViewById(R.id.user_business_product_type_back);
		mBackBtn.setOnClickListener(onClick);
	}

	/**
	 * 加载组件
	 */
	private void builderUI() {

		mUserBusinessProductTypeEdit = (EditText) findViewById(R.id.user_business_product_type_edit);
		mUserBusinessProductTypeEdit.setOnKeyListener(CommonUtil.onKey);

		mUserBusinessProductTypeClear = (ImageButton) findViewById(R.id.user_business_product_type_clear);
		mUserBusinessProductTypeClear.setOnClickListener(onClick);

		mUserBusinessProductTypeAddBtn = (ImageButton) findViewById(R.id.user_business_product_type_add_btn);
		mUserBusinessProductTypeAddBtn.setOnClickListener(onClick);

		// Binds each row's "name" value to the title view; "id" stays in the map but is not
		// displayed.
		listItemAdapter = new SimpleAdapter(this, listItem,
		R.layout.adapter_user_business_cat_item, new String[] { "name" },
		new int[] { R.id.user_business_product_type_title });

		mUserBusinessProductTypeListview = (ListView) findViewById(R.id.user_business_product_type_listview);
		mUserBusinessProductTypeListview.setDivider(null);
		mUserBusinessProductTypeListview.setDividerHeight(0);
		mUserBusinessProductTypeListview.setAdapter(listItemAdapter);
		mUserBusinessProductTypeListview.setFocusable(false);
		mUserBusinessProductTypeListview.setOnItemClickListener(onItemClick);
		// Long-pressing a row opens the edit/delete menu built by onCreateMenu, and the choice
		// arrives in onContextItemSelected.
		mUserBusinessProductTypeListview.setOnCreateContextMenuListener(onCreateMenu);

	}

	/**
	 * 按键事件
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			// 返回上一页
				case R.id.user_business_product_type_back:
					finish();
					break;
				// 清除内容
				case R.id.user_business_product_type_clear:
					mUserBusinessProductTypeEdit.setText("");
					break;
				// 添加分类
				case R.id.user_business_product_type_add_btn:
					checkPostNull();
				break;

			}
		}
	};

	/**
	 * 点列表，更换图片
	 */
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Kept for the crop result, which needs the tapped row's id.
			mListViewItemPosition = position;
			CustomProgressDialog.show(mCustomImageDialog);
		}
	};


	private View.OnCreateContextMenuListener onCreateMenu = new View.OnCreateContextMenuListener() {

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			menu.setHeaderTitle(getString(R.string.User_Text_BusinessesCatTitle));
			menu.add(0, ITEM1, 0, R.string.User_Text_BusinessesCatEdit);
			menu.add(0, ITEM2, 0, R.string.User_Text_BusinessesCatDele);
		}
	};

	/**
	 * 点内容检查内容
	 */
	private void checkPostNull() {

		// Only an empty field is rejected; text made only of spaces still has a length of at least
		// 1 and starts an add.
		if (mUserBusinessProductTypeEdit.getText().equals("")
				|| (mUserBusinessProductTypeEdit.getText().length() < 1)) {

			mApplicationUtil.ToastShow(mContext, getString(R.string.User_Text_BusinessesProductTypeName));
			return;
		} else {
			productAddTypeRunnable();
		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Saved before the switch, so the delete callback and the rename result can find the same
		// row later.
		mCurrorMenuItem = menuInfo.id;
		switch (item.getItemId()) {
			case ITEM1:
				HashMap<String, Object> map = listItem.get((int) menuInfo.id);
				Intent intent = new Intent(this, UserBusinessProductTypeEditActivity.class);
				intent.putExtra("id", map.get("id").toString());
				intent.putExtra("name", map.get("name").toString());
				startActivityForResult(intent, RESULT_TYPE_EDIT);
				break;
			case ITEM2:
				// The row's id string is parsed to an int. The row itself is removed only when the
				// server's success reply arrives.
				productDeleteTypeRunnable(Integer.valueOf(listItem.get((int) menuInfo.id).get("id").toString()));
				break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * 分类列表
	 */
	private void productTypeRunnable() {
		// The runnable and its callback are built once and reused; each call only resets the
		// request fields and starts a fresh thread.
		if (mProductTypeRunnable == null) {
			mProductTypeRunnable = new ProductTypeRunnable(new IRefreshUIContainer() {
				@Override
				public void refreshUI(Message msg) {
					switch (msg.what) {
						case 1:
							mProductTypeObjects = (List<ProductTypeObject>) msg.obj;
							// Replaces every row rather than appending, so repeated loads do not
							// duplicate entries.
							listItem.clear();
							for (ProductTypeObject item : mProductTypeObjects) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("name", item.sName);
								map.put("id", item.sId);
								listItem.add(map);
							}
							listItemAdapter.notifyDataSetChanged();
							break;
						// 999 empties the list; any other code is shown as a toast with msg.obj's
						// text.
						case 999:
							listItem.clear();
							listItemAdapter.notifyDataSetChanged();
							break;
						default:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						}
					 // Runs after every reply, including errors, so the dialog shown by fillData
					 // does not stay up.
					 CustomProgressDialog.hide(mCustomProgressDialog);

				}
			});
		}

		// Rows are cleared right away, before the request finishes, and the adapter is notified
		// at once.
		listItem.clear();
		listItemAdapter.notifyDataSetChanged();

		// The login key is read when each request starts, so a key changed since the last call is
		// picked up.
		mProductTypeRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
		mProductTypeRunnable.mState = 0;
		mProductTypeRunnable.mOperation = "list";
		new Thread(mProductTypeRunnable).start();
	}

	/**
	 * 添加分类
	 */
	private void productAddTypeRunnable() {
		if (!ProductTypeLock) {
			ProductTypeLock = true;
			CustomProgressDialog.show(mCustomProgressDialog);
			if (mProductAddTypeRunnable == null) {
				mProductAddTypeRunnable = new ProductTypeRunnable(new IRefreshUIContainer() {
					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						// On success, the map from the reply gets the typed name and goes to the
						// top of the list, and the field is cleared for the next entry.
						case 1:
							@SuppressWarnings("unchecked")
							HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;

							map.put("name", mUserBusinessProductTypeEdit.getText());
							map.put("id", map.get("id"));
							listItem.addFirst(map);
							listItemAdapter.notifyDataSetChanged();
							mUserBusinessProductTypeEdit.setText("");
							mApplicationUtil.ToastShow(mContext,
									getString(R.string.User_Text_BusinessesCatAddSuccess));
							break;
						// 11 shows the message, opens the login screen and closes this one.
						case 11:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							CommonUtil.skipUserLogin(UserBusinessProductTypeActivity.this);
							finish();
							break;
						default:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						}
						CustomProgressDialog.hide(mCustomProgressDialog);
						// Cleared after every reply, success or not, so the next add or delete can
						// start.
						ProductTypeLock = false;
					}
				});
			}

			mProductAddTypeRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			// The name is read when the request starts, not when the reply comes back.
			mProductAddTypeRunnable.mName = mUserBusinessProductTypeEdit.getText().toString();
			mProductAddTypeRunnable.mOperation = "add";
			new Thread(mProductAddTypeRunnable).start();
		}
	}

	/**
	 * 删除分类
	 */
	private void productDeleteTypeRunnable(int id) {
		if (!ProductTypeLock) {
			ProductTypeLock = true;
			CustomProgressDialog.show(mCustomProgressDialog);
			if (mProductDeleteTypeRunnable == null) {
				mProductDeleteTypeRunnable = new ProductTypeRunnable(new IRefreshUIContainer() {
					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						case 0:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						case 1:
							// Removes the row chosen in the context menu by its saved position;
							// the id sent to the server came from that same row.
							listItem.remove((int) mCurrorMenuItem);
							listItemAdapter.notifyDataSetChanged();
							mApplicationUtil.ToastShow(mContext,
									getString(R.string.User_Text_BusinessesCatDeleteSuccess));
							break;
						case 11:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							CommonUtil.skipUserLogin(UserBusinessProductTypeActivity.this);
							finish();
							break;
						default:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						}
						CustomProgressDialog.hide(mCustomProgressDialog);
						ProductTypeLock = false;
					}
				});
			}
			mProductDeleteTypeRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			mProductDeleteTypeRunnable.mOperation = "delete";
			mProductDeleteTypeRunnable.mId = id;
			mProductDeleteTypeRunnable.mState = 1;
			new Thread(mProductDeleteTypeRunnable).start();
		}
	}

	@Override
	protected void onDestroy() {
		// Both dialogs are dismissed before the activity goes away.
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		CustomProgressDialog.dismiss(mCustomImageDialog);
		super.onDestroy();
	}

	/**
	 * 回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 0 is RESULT_CANCELED, so any cancelled child, including the rename screen closed by its
		// back button, leaves the list unchanged.
		if (resultCode == 0) {
			return;
		}
		switch (requestCode) {
		case RESULT_TYPE_EDIT:
			if (requestCode != Activity.RESULT_OK) {
				// Only the name is replaced; the row's id stays as it was.
				HashMap<String, Object> item = listItem.get((int) mCurrorMenuItem);
				item.put("name", data.getStringExtra("name"));
				listItem.set((int) mCurrorMenuItem, item);
				listItemAdapter.notifyDataSetChanged();
			}
			break;
		case 99:// 从相册选图后进行裁剪
			if (requestCode != Activity.RESULT_OK) {
				// Request code 97 sends the crop result back to case 97.
				CommonUtil.startPhotoZoom(this, 97, data.getData(), 0, 0);
			}
			break;
		case 98:// 拍照后进行裁剪
			if (requestCode != Activity.RESULT_OK) {
				// The camera shot is read from the file at SDCARD_IMG_PATH plus mTempName.
				File temp = new File(Constants.SDCARD_IMG_PATH + mTempName);
				CommonUtil.startPhotoZoom(this, 97, Uri.fromFile(temp), 0, 0);
			}
			break;
		case 97:// 裁剪完成后进入商品编辑
			if (requestCode != Activity.RESULT_OK && CommonUtil.mTempImageUri != null) {
				Intent intent = new Intent(this, UserBusinessProductEditActivity.class);
				intent.putExtra("imgPath", Constants.SDCARD_IMG_CUT_TEMP);
				// pid is the id of the row tapped before the image dialog opened.
				intent.putExtra("pid", listItem.get(mListViewItemPosition).get("id").toString());
				startActivityForResult(intent, 11);
			}
			break;
		case 11:
			if (requestCode != Activity.RESULT_OK) {
				Intent intent = new Intent();
				// Once the product editor returns, result code 22 is handed to this screen's
				// caller and this screen closes.
				setResult(22, intent);
				finish();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
