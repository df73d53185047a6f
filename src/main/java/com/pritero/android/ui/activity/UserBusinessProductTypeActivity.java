/*
 * Shows the merchant's product categories and lets the user add, rename or delete them, or tap one
 * to pick a product image from the album or camera. Each server call runs a ProductTypeRunnable on
 * a new thread, and the result comes back through refreshUI as a Message whose what code picks the
 * branch. The shared listItem rows back the SimpleAdapter, and every callback edits them and then
 * notifies the adapter. ProductTypeLock allows only one add or delete at a time. mCurrorMenuItem
 * and mListViewItemPosition carry the chosen row from the menu or tap into the later callbacks and
 * activity results.
 */
package com.pritero.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.ProductTypeObject;
import com.pritero.android.data.object.UserBusinessesObject;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.ProductTypeRunnable;
import com.pritero.android.ui.runnable.UserBusinessesInfoRunnable;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.Constants;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class UserBusinessProductTypeActivity extends Activity implements OnItemClickListener
{
	public ManageData					mManageData		= null;										//本地数据类
	public ApplicationUtil				mApplicationUtil	= null;
	private Context						mContext;
	private CustomProgressDialog		mCustomProgressDialog;
	
	
	private Button						mUserBusinessProductTypeBack;
	private EditText					mUserBusinessProductTypeEdit;
	private ImageButton					mUserBusinessProductTypeClear;
	private ImageButton					mUserBusinessProductTypeAddBtn;
	private ListView					mUserBusinessProductTypeListview;
	private SimpleAdapter				listItemAdapter;
	/**
	 * Static, so one row list is shared by every instance of this activity; each row map holds
	 * "name" (shown) and "id" (sent to the server), and list loads clear it before filling.
	 */
	private static final LinkedList<HashMap<String, Object>>	listItem		= new LinkedList<HashMap<String, Object>>();
	private ProductTypeRunnable					mProductTypeRunnable;
	private ProductTypeRunnable					mProductAddTypeRunnable;
	private ProductTypeRunnable					mProductDeleteTypeRunnable;
	private UserBusinessesInfoRunnable			mUserBusinessesInfoRunnable;
	/**
	 * Set when an add or delete starts and cleared in its callback; the list fetch neither checks
	 * nor sets it.
	 */
	private boolean						ProductTypeLock	= false;
	private List<ProductTypeObject>		mProductTypeObjects;								//商品分类集合
	private UserBusinessesObject		mUserBusinessesObject;												//商家对象
	/**
	 * Context menu item ids: ITEM1 opens the rename screen, ITEM2 deletes the category.
	 */
	private static final int			ITEM1			= Menu.FIRST;
	private static final int			ITEM2			= Menu.FIRST + 1;
	/**
	 * Adapter row id of the row whose context menu was opened; SimpleAdapter row ids equal
	 * positions, so the delete callback and the rename result use it as an index into listItem.
	 */
	private long mCurrorMenuItem=0;
	
	



	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them.
	 */
	public static final int				RESULT_TYPE_EDIT= 0x01;							//分类名称编辑返回
	public static final int 		  	RESULT_ALBUM		= 0x02;							//相册返回
	public static final int 		  	RESULT_CAMERA		= 0x03;							//拍照返回
	public static final int           	RESULT_PIC_CUT_SAVE = 0x04;							//剪切返回
	private Button						mCustomImageCannelBtn;
	private Button						mCustomImageAlbum;
	private Button						mCustomImageCamera;
	private TextView					mCustomImageTitle;
	private CustomProgressDialog       	mCustomImageDialog;									//添加商品图片弹出框
	/**
	 * Timestamped file name such as "<millis>.jpg", set before the album or camera starts; the
	 * camera result rebuilds the photo path from it.
	 */
	private static String 				mTempName 		= "";								//临时名字
	private File 						mFileSdCard;										//文件路径
	private int 						mListViewItemPosition=0;							//listview item 当前位置
	
	
	/**
	 * initVar runs before super.onCreate so the dialogs exist, and builderUI must run before
	 * productTypeRunnable because the fetch notifies listItemAdapter, which builderUI creates.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
		initVar(this);
		mApplicationUtil.addActivity(this);
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_user_business_cat);
    	builderUI();
    	productTypeRunnable();
    	
    }
    
    /**
     * The parameter shadows the field. The second dialog uses the add-product layout whose cancel,
     * album and camera buttons builderUI looks up.
     */
    private void initVar(Context mContext) 
    {
    	this.mContext = mContext;
    	mApplicationUtil	= (ApplicationUtil) getApplication();
		mManageData		= ApplicationUtil.getManageData();
		mCustomProgressDialog = CustomProgressDialog.createDialog(this.mContext);
		CustomProgressDialog.setBackCanncel(true);
		mCustomImageDialog= 		CustomProgressDialog.createDialog(this.mContext,CustomProgressDialog.ModelType.mAddProductLayout);
	}

    private void builderUI()
    {
    	// Stays visible until the list callback hides it, whatever the result.
    	mCustomProgressDialog.show();
    	//返回
    	mUserBusinessProductTypeBack = (Button) findViewById(R.id.user_business_product_type_back);
    	mUserBusinessProductTypeBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v){
				finish();
				
			}
		});
    	
    	//分类名称输入
    	mUserBusinessProductTypeEdit = (EditText) findViewById(R.id.user_business_product_type_edit);
    	mUserBusinessProductTypeEdit.setOnKeyListener(CommonUtil.onKey);
    	mUserBusinessProductTypeClear = (ImageButton) findViewById(R.id.user_business_product_type_clear);
    	mUserBusinessProductTypeClear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				mUserBusinessProductTypeEdit.setText("");
			}
		});
    	//添加分类
    	mUserBusinessProductTypeAddBtn= (ImageButton) findViewById(R.id.user_business_product_type_add_btn);
    	mUserBusinessProductTypeAddBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// Only a non-empty name starts the add request; otherwise a toast asks for a name.
				if(!mUserBusinessProductTypeEdit.getText().equals("")&&mUserBusinessProductTypeEdit.getText().length()>=1)
				{
					productAddTypeRunnable();
				}
				else
				{
					ApplicationUtil.ToastShow(mContext, R.string.User_Text_BusinessesProductTypeName);
				}
			}
		});
    	//分类列表
    	listItemAdapter = new SimpleAdapter(this, listItem, R.layout.adapter_user_business_cat_item,
    			new String[]{"name"}, 
    			new int[]{R.id.user_business_product_type_title});
    	
    	mUserBusinessProductTypeListview = (ListView)findViewById(R.id.user_business_product_type_listview);
    	mUserBusinessProductTypeListview.setDivider(null);
    	mUserBusinessProductTypeListview.setDividerHeight(0);
    	mUserBusinessProductTypeListview.setAdapter(listItemAdapter);
    	mUserBusinessProductTypeListview.setFocusable(false);
    	mUserBusinessProductTypeListview.setOnItemClickListener(this);
    	// Long-pressing a row opens a menu with the rename and delete items handled in
    	// onContextItemSelected.
    	mUserBusinessProductTypeListview.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
			
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenuInfo menuInfo) 
			{
				menu.setHeaderTitle(getString(R.string.User_Text_BusinessesCatTitle));
				menu.add(0, ITEM1, 0, R.string.User_Text_BusinessesCatEdit);
				menu.add(0, ITEM2, 0, R.string.User_Text_BusinessesCatDele);
				
			}
		});
    	//初始化通用弹出框
    	mCustomImageDialog.getWindow().setGravity(Gravity.BOTTOM);							//设置显示位置
    	//取消
    	mCustomImageCannelBtn = (Button) mCustomImageDialog.findViewById(R.id.product_dialog_cancel);
    	mCustomImageCannelBtn.setOnClickListener(new OnClickListener() {
    		
    		@Override
    		public void onClick(View v) 											{mCustomImageDialog.hide();}
    	});
    	//相册
    	mCustomImageAlbum = (Button) mCustomImageDialog.findViewById(R.id.product_dialog_album);
    	mCustomImageAlbum.setOnClickListener(new OnClickListener() 
    	{
    		
    		@Override
    		public void onClick(View v) 
    		{
    			// The album needs an SD card and the app folder; the temp name and file are set
    			// before the picker opens.
    			File file=new File(Constants.SDCARD_PATH);
    			if(CommonUtil.hasSdcard()&&file.exists())
				{
    				mTempName  = System.currentTimeMillis()+".jpg";
	    			mFileSdCard = new File(Constants.SDCARD_IMG_PATH + mTempName);
	    			CommonUtil.startAlbumCall(UserBusinessProductTypeActivity.this,RESULT_ALBUM);
	    			
				}
				else{
					ApplicationUtil.ToastShow(mContext, R.string.SoftWare_Update_NoHaveSdcard);
				}
    		}
    	});
    	//拍照
    	mCustomImageCamera = (Button) mCustomImageDialog.findViewById(R.id.product_dialog_camera);
    	mCustomImageCamera.setOnClickListener(new OnClickListener() {
    		
    		@Override
    		public void onClick(View v) 
    		{
    			File file=new File(Constants.SDCARD_PATH);
    			if(CommonUtil.hasSdcard()&&file.exists())
				{
    				
    				// The camera writes its photo to mFileSdCard, and onActivityResult builds the
    				// same path again from mTempName.
    				mTempName  = System.currentTimeMillis()+".jpg";
	    			mFileSdCard = new File(Constants.SDCARD_IMG_PATH + mTempName);
	    			CommonUtil.startCameraCall(UserBusinessProductTypeActivity.this,RESULT_CAMERA,mFileSdCard);
				}
				else{
					ApplicationUtil.ToastShow(mContext, R.string.SoftWare_Update_NoHaveSdcard);
				}
    		}
    	});
    	//弹出框标题
    	mCustomImageTitle = (TextView) mCustomImageDialog.findViewById(R.id.product_dialog_title);
    	mCustomImageTitle.setText(R.string.User_Text_BusinessesProductDialog);
    }
    //ListView触发操作菜单
    @Override
    public boolean onContextItemSelected(MenuItem item) 
    {
    	 // The row id is stored before the switch because the delete callback and the rename
    	 // result arrive later and use it to find the row.
    	 AdapterView.AdapterContextMenuInfo menuInfo = (AdapterContextMenuInfo) item.getMenuInfo();
    	 mCurrorMenuItem = menuInfo.id;
    	 HashMap<String, Object> map;
         switch (item.getItemId())
         {
	         case ITEM1:
	        	 map= listItem.get((int) menuInfo.id);
	        	 
	        	 // id and name go to the edit screen as strings; it reads them back with
	        	 // getSerializableExtra and toString.
	        	 Intent Intent = new Intent(UserBusinessProductTypeActivity.this,UserBusinessProductTypeEditActivity.class);
	        	 Intent.putExtra("id", map.get("id").toString());
	        	 Intent.putExtra("name", map.get("name").toString());
	        	 startActivityForResult(Intent,RESULT_TYPE_EDIT);
	        	 break;
	         case ITEM2:
	        	 map= listItem.get((int) menuInfo.id);
	        	 // The stored id string is parsed to int for the delete request.
	        	 productDeleteTypeRunnable(Integer.valueOf(map.get("id").toString()));
	        	 break;
		}
    	return super.onContextItemSelected(item);
    }
    //获取分类列表
    private void productTypeRunnable()
    {
    	// The runnable and its callback are made once and reused on later calls.
    	if(mProductTypeRunnable==null)
    	{
    		mProductTypeRunnable = new ProductTypeRunnable(new IRefreshUIContainer() {
    			
    			@Override
    			public void refreshUI(Message msg) 
    			{
    				HashMap<String, Object> map;
    				
    				switch (msg.what) 
    				{
    				// For codes 0 and 11 to 13, msg.obj holds a string resource id, which is
    				// parsed and shown as a toast.
    				case 0:				//API错误
    					ApplicationUtil.ToastShow(mContext, Integer.valueOf(msg.obj.toString()).intValue());
    					break;
    					
    				case 1:				//获取列表
    					// Rebuilds every row from the returned objects: sName goes to "name" and
    					// sId to "id".
    					mProductTypeObjects=(List<ProductTypeObject>)msg.obj;
    					listItem.clear();
    	    			for (ProductTypeObject val : mProductTypeObjects)
    	    			{
    	    				map = new HashMap<String, Object>();
    	    				map.put("name", val.sName);
    	    				map.put("id", val.sId);
    	    				listItem.add(map);
    					}
    					listItemAdapter.notifyDataSetChanged();
    					break;
    					
    				// 99 means the server has no categories, so the list is just emptied.
    				case 99:			//无数据
    					listItem.clear();
    					listItemAdapter.notifyDataSetChanged();
    					break;

    				default:
    					break;
    				}
    				mCustomProgressDialog.hide();
    			}
    		});
		}
    	// The old rows are cleared and shown as empty before the thread starts, so no stale rows
    	// stay on screen during the fetch.
    	listItem.clear();
    	listItemAdapter.notifyDataSetChanged();
    	mProductTypeRunnable.mLoginKey=mManageData.mConfigObject.sLoginKey;
    	mProductTypeRunnable.mState=0;
    	mProductTypeRunnable.mOperation="list";
    	new Thread(mProductTypeRunnable).start();
    }
    //添加分类
    private void productAddTypeRunnable()
    {
    	if(mProductAddTypeRunnable==null)
    	{
    		mProductAddTypeRunnable = new ProductTypeRunnable(new IRefreshUIContainer() {
    			
    			@Override
    			public void refreshUI(Message msg)
    			{
    				HashMap<String, Object> map;
    				switch (msg.what)
    				{
    				case 0:				//错误提示
    					
    					ApplicationUtil.ToastShow(mContext, Integer.valueOf(msg.obj.toString()).intValue());
    					break;
    					
    				case 1:				//添加操作成功
    					// msg.obj is a map that already holds the new "id"; the typed name is
    					// added, and addFirst puts the new category at the top before the field is
    					// cleared.
    					map = (HashMap<String, Object>) msg.obj;
    					map.put("name", mUserBusinessProductTypeEdit.getText());
    					map.put("id", map.get("id"));
    					listItem.addFirst(map);
    					listItemAdapter.notifyDataSetChanged();
    					mUserBusinessProductTypeEdit.setText("");
    					ApplicationUtil.ToastShow(mContext, R.string.User_Text_BusinessesCatAddSuccess);
    					break;
    					
    				// An expired login shows the message, opens the login screen and closes this
    				// one.
    				case 11:			//是否用户过期
    					ApplicationUtil.ToastShow(mContext, Integer.valueOf(msg.obj.toString()).intValue());
    					CommonUtil.skipUserLogin(UserBusinessProductTypeActivity.this, mContext);
    					finish();
    					break;
    					
				    case 12:			//商品分类名称不存在
    					
    					ApplicationUtil.ToastShow(mContext, Integer.valueOf(msg.obj.toString()).intValue());
    					break;
    					
				    case 13:			//商品分类名称已做存在
    					
    					ApplicationUtil.ToastShow(mContext, Integer.valueOf(msg.obj.toString()).intValue());
    					break;
				
    				default:
    					break;
    				}
    				// The dialog is hidden and the lock released on every outcome, so the next add
    				// or delete can run.
    				mCustomProgressDialog.hide();
    				ProductTypeLock=false;
    			}
    		});
    	
    	}	
    	// A call made while another add or delete is running is dropped without a message.
    	if(!ProductTypeLock)
    	{
    		ProductTypeLock=true;
    		mCustomProgressDialog.show();
    		mProductAddTypeRunnable.mLoginKey=mManageData.mConfigObject.sLoginKey;
        	mProductAddTypeRunnable.mName=mUserBusinessProductTypeEdit.getText().toString();
        	mProductAddTypeRunnable.mOperation="add";
        	new Thread(mProductAddTypeRunnable).start();
    	}
    	
    }
    //删除分类
    private void productDeleteTypeRunnable(final int Id)
    {
    	if(mProductDeleteTypeRunnable==null)
    	{
    		mProductDeleteTypeRunnable = new ProductTypeRunnable(new IRefreshUIContainer() {
    			
    			@Override
    			public void refreshUI(Message msg)
    			{
    				switch (msg.what)
    				{
    				case 0:				//错误提示
    					ApplicationUtil.ToastShow(mContext, Integer.valueOf(msg.obj.toString()).intValue());
    					break;
    					
    				case 1:				//删除操作成功
    					// The int cast picks List.remove(int index); a long argument would box to
    					// Long and call remove(Object) instead.
    					listItem.remove((int)mCurrorMenuItem);
    					listItemAdapter.notifyDataSetChanged();
    					ApplicationUtil.ToastShow(mContext, R.string.User_Text_BusinessesCatDeleteSuccess);
    					break;
    					
    				case 11:			//是否用户过期
    					ApplicationUtil.ToastShow(mContext, Integer.valueOf(msg.obj.toString()).intValue());
    					CommonUtil.skipUserLogin(UserBusinessProductTypeActivity.this, mContext);
    					finish();
    					break;
    
    				default:
    					break;
    				}
    				mCustomProgressDialog.hide();
    				ProductTypeLock=false;
    			}
    		});
		}
    	if(!ProductTypeLock)
		{
    		ProductTypeLock=true;
    		mCustomProgressDialog.show();
    		mProductDeleteTypeRunnable.mLoginKey=mManageData.mConfigObject.sLoginKey;
    		mProductDeleteTypeRunnable.mOperation="delete";
    		mProductDeleteTypeRunnable.mId=Id;
    		// Delete sends mState 1, while the list fetch sends 0.
    		mProductDeleteTypeRunnable.mState=1;
        	new Thread(mProductDeleteTypeRunnable).start();
		}
    	
    }
    /**
     * Both dialogs are dismissed so their windows do not outlive the activity.
     */
    @Override
    protected void onDestroy()
    {
    	mCustomProgressDialog.dismiss();
    	mCustomImageDialog.dismiss();
    	super.onDestroy();
    }
    
    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	// A result code of 0 (RESULT_CANCELED) ends handling here, so a cancelled picker, camera
    	// or crop does nothing.
    	if(resultCode==0){return;}
		switch (requestCode) 
		{
		// Rename result: the name returned by the edit screen replaces the name of the row stored
		// in mCurrorMenuItem.
		case RESULT_TYPE_EDIT://分类名称编辑
			
			if(requestCode!= Activity.RESULT_OK)
			{
				HashMap<String, Object> map=listItem.get((int)mCurrorMenuItem);
				map.put("name", data.getStringExtra("name"));
				listItem.set((int)mCurrorMenuItem, map);
				listItemAdapter.notifyDataSetChanged();
			}
			break;
		case RESULT_ALBUM://相册
			
			if(requestCode!= Activity.RESULT_OK)
			{
				// The chosen image is sent to a crop of 800 by 800, which reports back under
				// RESULT_PIC_CUT_SAVE.
				CommonUtil.startPhotoZoom(this,RESULT_PIC_CUT_SAVE,data.getData(),800,800);
			}
			break;
		case RESULT_CAMERA://拍照
		
			if(requestCode!= Activity.RESULT_OK)
			{
				// Rebuilds the path the camera wrote to, so the file can be cropped the same way
				// as an album image.
				File temp = new File(Constants.SDCARD_IMG_PATH +mTempName);
                CommonUtil.startPhotoZoom(this,RESULT_PIC_CUT_SAVE,Uri.fromFile(temp),800,800);
			}
			break;
		case RESULT_PIC_CUT_SAVE://剪切保存
			
			if(requestCode!= Activity.RESULT_OK)
			{
				// Only when a cropped image was recorded does it open the product edit screen with
				// the crop path and the id of the tapped row, then close this screen.
				if(CommonUtil.mTempImageUri!=null)
				{
		            Intent intent = new Intent(UserBusinessProductTypeActivity.this, UserBusinessProductEditActivity.class);
		            intent.putExtra("imgPath", Constants.SDCARD_IMG_CUT_TEMP);
		            intent.putExtra("pid",listItem.get(mListViewItemPosition).get("id").toString());
		            startActivity(intent);
		            finish();
				}
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
    }
	/**
	 * Remembers the tapped row for the crop result and opens the image chooser.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3)
	{
		mListViewItemPosition=position;
		mCustomImageDialog.show();
	}
}
