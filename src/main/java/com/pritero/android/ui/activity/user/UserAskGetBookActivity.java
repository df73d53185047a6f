/*
 * Lets the user pick one phone number from the device contacts and returns it to the caller as the
 * "phone" extra with RESULT_OK. Contacts come from a serialized cache file when one exists and
 * holds entries; otherwise GetContactsRunnable reads the contacts provider on a new thread, sorts
 * the shared static mList with PinYinHelper and posts a message whose handler calls back on the
 * main thread to fill the adapter and rewrite the cache. mLock keeps a second load from starting
 * while one is running, and mReshPhoneNumber makes a load skip the cache. Touching a letter on the
 * side bar scrolls the list and briefly shows that letter.
 */
package com.pritero.android.ui.activity.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.adapter.AskPhoneAdapter;
import com.pritero.android.data.object.user.AskPhoneObject;
import com.pritero.android.tools.PinYinHelper;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.component.CustomSideBar;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.Constants;
import com.pritero.android.ui.util.DialogUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

public class UserAskGetBookActivity extends BaseActivity {
	/**
	 * Static, so the loader thread, the cache methods and the adapter all work on this one list;
	 * readContactsCache replaces the reference rather than filling it.
	 */
	public static ArrayList<AskPhoneObject>  mList = new ArrayList<AskPhoneObject>();
	
	private static Cursor cur = null; 
	private static Cursor phones = null; 
	private String phone = "";
	
	private TextView    mContactsLetter;
	private ListView    mlistView;                  
    private CustomSideBar mCustomSideBar; 
    private boolean       mLock = false;
    private GetContactsRunnable mRunnable;
    private OverlayRunnable mOverlayRunnable = new OverlayRunnable();
    private Handler   myHandler = new Handler();
    private AskPhoneAdapter   mAdapter;
    private CustomProgressDialog mCustomProgressDialog;
    /**
     * Set only by the refresh dialog so the next load skips the cache; the load callback resets it
     * to false.
     */
    private boolean mReshPhoneNumber = false;
    
    private Context mContext = this;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Runs before super.onCreate, so the progress dialog already exists when fillData starts
    	// the first load.
    	initVar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_ask_get_book);
        fillData();
    }
    private void initVar(){
    	CustomProgressDialog.setBackCanncel(false);
    	mCustomProgressDialog = CustomProgressDialog.createDialog(this);
    }
    private void fillData(){
    	Button mBackBtn = (Button) this.findViewById(R.id.user_ask_book_back_btn);
        Button mIsRefresh = (Button) this.findViewById(R.id.user_ask_book_refush_btn);
    	
        mIsRefresh.setOnClickListener(onClick);
        mBackBtn.setOnClickListener(onClick);
        getUI();
        startGetContactsRunnable();
    }
  
    private void startGetContactsRunnable(){
    	// A call made while a load is running does nothing; the lock is released either on the
    	// cache path below or in the refresh callback.
    	if(!mLock){
    		mLock = true;
    		CustomProgressDialog.show(mCustomProgressDialog);
    		if(!mReshPhoneNumber){
    			 boolean flag = CommonUtil.fileIsExists(Constants.IMG_CONTACTS_PATH);
        		 if(flag){
        				readContactsCache();
        		 }
                 // When the cache holds entries the list is shown at once and no thread is
                 // started; an empty or unreadable cache falls through to a provider read.
                 if(!mList.isEmpty()){
                	dealData(mList);
                	mAdapter.notifyDataSetChanged();
                	mLock = false;
                	CustomProgressDialog.hide(mCustomProgressDialog);
                	return;
                 }
    		}
	    	 // The runnable and its callback are built once and reused; each load still starts a
	    	 // new Thread.
	    	 if(mRunnable == null){
	    		 mRunnable = new GetContactsRunnable(new IRefreshUIContainer() {
				@Override
				public void refreshUI(Message msg) {
					// run always sends what = 1, so a finished read is always shown and then saved
					// to the cache file.
					if(msg.what == 1){
						dealData(mList);
			       		saveContactsCache();
					}
					
					// The lock, the refresh flag and the dialog are reset whatever the message
					// code.
					mLock = false;
					mReshPhoneNumber = false;
					CustomProgressDialog.hide(mCustomProgressDialog);
				}
				});
	    	 }
    		 new Thread(mRunnable).start();
    	}
    }
    
    private void dealData(ArrayList<AskPhoneObject> list){
    	// With a null or empty list the adapter keeps its old data and the side bar stays as it
    	// was.
    	if(list != null && ! list.isEmpty()){
       		 mAdapter.setListData(list);
            	 mAdapter.notifyDataSetChanged();
            	 mCustomSideBar.setVisibility(View.VISIBLE);
       	 }
    }
    
    private void getUI(){
    	mlistView   = (ListView) findViewById(R.id.ask_phone_book_list);
    	mAdapter    = new AskPhoneAdapter(mContext);
    	mAdapter.setPhoneType(1);
    	mlistView.setAdapter(mAdapter);
    	mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AskPhoneObject item = (AskPhoneObject)parent.getAdapter().getItem(position);
				// The tapped row's number is returned immediately and the activity finishes.
				phone = item.mPhone;
				onFinishRefresh();
			}
		});
    	
    	mContactsLetter = (TextView) findViewById(R.id.getcontacts_letter);	
    	mCustomSideBar  = (CustomSideBar) findViewById(R.id.getcontacts_customSideBar);
    	mCustomSideBar.setOnTouchingLetterChangedListener(onTouch);
    }
    
    
    private class GetContactsRunnable implements Runnable{
    	public IRefreshUIContainer mIRefreshUIContainer;
              /**
               * The Handler binds to the looper of the thread that builds this runnable, the main
               * thread here, so refreshUI runs there even though run executes on a worker thread.
               */
              public Handler myHandler = new Handler() {
            	  public void handleMessage(Message msg) {
            			mIRefreshUIContainer.refreshUI(msg);
            	 }
            };
            
    	public GetContactsRunnable(IRefreshUIContainer iRefreshUIContainer){
    		this.mIRefreshUIContainer  = iRefreshUIContainer;
    	}
    	
		@Override
		public void run() {
			Message msg = new Message();
	        readContactsBook();
	        PinYinHelper.sortData(mList);
	        msg.what = 1;
	
	        myHandler.sendMessage(msg);
		}

    
		 
		//获取手机联系人（手机的所有联系人）;
	    private void readContactsBook(){
	        // The list is cleared before reading, so a refresh replaces the old entries instead of
	        // adding to them.
	        mList.clear(); 
	         cur = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, 
	                    null, null, null, null); 
	            
	         if (cur.moveToFirst()) { 
	             int idColumn = cur.getColumnIndex(ContactsContract.Contacts._ID); 
	             int displayNameColumn = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME); 
	            
	            do { 
	                   // Get the field values  
	            	 String contactId = cur.getString(idColumn); 
	                 String disPlayName = cur.getString(displayNameColumn); 
	                 
	                  // HAS_PHONE_NUMBER is 0 or 1; contacts without a number are skipped and add
	                  // no entry.
	                  int phoneCount = cur.getInt(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)); 
	                  String phoneNumber = null;
                //联系人有电话号码 
                if(phoneCount >= 1){                        
                     //查询此ID条件   
                     phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
                               null, 
                               ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = "+ contactId,  
                               null, 
                               null);    
                       
                     int phone_count = phones.getCount();
                     //获取此联系人的电话号码的cursor; 
                     if(phones.moveToFirst()) { 
                          // The loop is bounded by the row count and also stops as soon as
                          // moveToNext reports no further row.
                          for(int i = 0; i<= phone_count-1; i++){ 
                          int phoneNumberIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER); 
                          AskPhoneObject mObj = new AskPhoneObject();
                          mObj.mId = contactId;
                          mObj.mName = disPlayName; 
                          
                          phoneNumber = phones.getString(phoneNumberIndex);
                          mObj.mPhone = phoneNumber;
                          
                          mList.add(mObj);
                          if(!phones.moveToNext()){ 
                                break; 
                          }
                     }   
                    phones.close(); 
                     phones = null;  
				  } 
            	}         
            }while (cur.moveToNext()); 
                
            cur.close(); 
            cur = null;    
         } 
	    } 
	}
    
    /**
     * 读取缓存数据
     */
    private void  readContactsCache(){
    	 ObjectInputStream is = null;
         try {
        	 is = new ObjectInputStream(new FileInputStream(Constants.IMG_CONTACTS_PATH));
        	 // On success mList points at the deserialized list; on any caught exception it keeps
        	 // its previous content and the error is only printed.
        	 mList =( ArrayList<AskPhoneObject>) is.readObject();
        	 is.close();
         } catch (StreamCorruptedException e) {
                e.printStackTrace();
         } catch (FileNotFoundException e) {
                e.printStackTrace();
         } catch (IOException e) {
                e.printStackTrace();
         } catch (ClassNotFoundException e) {
               e.printStackTrace();
         }
    }
    
    /**
     * 保存缓存数据
     */
    private static void saveContactsCache(){
    	ObjectOutputStream os = null;
    	try {
               // Overwrites the cache file with the whole current list; ObjectOutputStream
               // requires the elements to be Serializable, and any failure is caught and printed.
               os = new ObjectOutputStream(new FileOutputStream(Constants.IMG_CONTACTS_PATH));
               os.writeObject(mList);
               os.close();
        } catch (FileNotFoundException e) {
               e.printStackTrace();
        } catch (IOException e) {
               e.printStackTrace();
        }
    }
    
    /**
     * Posted with a 1500 ms delay after a letter touch to hide the letter overlay again.
     */
    class OverlayRunnable implements Runnable {   
        public void run() {  
        	mContactsLetter.setVisibility(View.GONE);
        }   
    }  
    
    @Override
    protected void onDestroy() {
    	// Clearing the static list means the next opening of this screen reloads from the cache
    	// file or the provider.
    	mList.clear();
    	if(mAdapter.mList != null){
    		mAdapter.mList.clear();
    	}
    	CustomProgressDialog.dismiss(mCustomProgressDialog);
    	mCustomSideBar.clearLetter();
    	super.onDestroy();
    }
    
   private View.OnClickListener onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			switch(arg0.getId()){
			case R.id.user_ask_book_back_btn:
				onFinishRefresh();
				break;
			case R.id.user_ask_book_refush_btn:
				 DialogUtil.getINTERNAL().showYesNo(mContext, 0,
							R.string.Dialog_Ask_GetContacts_Title,
							R.string.Dialog_Ask_GetContacts_Message,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// On confirmation the list is emptied and the flag forces a
									// provider read, whose result then overwrites the cache.
									mList.clear();
									mlistView.clearTextFilter();
									mReshPhoneNumber = true;
			            			startGetContactsRunnable();
								}
							});
				break;
			default:
				break;
			}
		}
	};
    
    /**
     * 事件实现，当右边字符被点击时  
     */
    private CustomSideBar.OnTouchingLetterChangedListener onTouch = new CustomSideBar.OnTouchingLetterChangedListener(){
		@Override
		public void onTouchingLetterChanged(String s) {
			// "#" keeps position 0 and scrolls to the top without searching.
			int pisi = 0;
			//点击#号时直接定位到第一个元素
			if(!s.equals("#")){
				int length = mAdapter.mList.size();
				//遍历数据源中的所有元素，未找到时停在末尾
				for(; pisi<length; pisi++){
					// Only entries with a null mPhone are compared with the letter; entries that
					// carry a number are passed over.
					if(mAdapter.mList.get(pisi).mPhone != null) continue;
						//判断当前字符是否等于点击的字符
					    if(mAdapter.mList.get(pisi).CharIndex.equals(s)){
					       break;
				     }
				}
				// A match at position 0, or an empty list, returns without scrolling or showing
				// the letter; when no entry matches, pisi equals the list size and the list is set
				// to that position.
				if(pisi < 1) return;
			}
			//改变不同字符时ListView的跳转
			 mlistView.setSelection(pisi);
		       //改变显示当前字符的TextView内容
			 mContactsLetter.setText(s);
			 //改变前设置TextView的显示为可见
			 mContactsLetter.setVisibility(View.VISIBLE);
			 //避免之前的Runnable对象还未完成又一次Throw新的Runnable，这里清空消息，之前的所有Runnable都不会被执行 
			 myHandler.removeCallbacks(mOverlayRunnable);
			 //1500ms后隐藏当前字符的提示
			 myHandler.postDelayed(mOverlayRunnable, 1500);
		};
    	
    };
    
    private void onFinishRefresh(){
		// If nothing was tapped, phone is still "", so the caller gets RESULT_OK with an empty
		// number.
		Intent data =new Intent(); 
		data.putExtra("phone", phone);
		this.setResult(RESULT_OK,data);
		this.finish();
	}
    @Override
    public void onBackPressed() {
    	// The result is set and finish is called before the default back handling runs.
    	onFinishRefresh();
    	super.onBackPressed();
    }
}
