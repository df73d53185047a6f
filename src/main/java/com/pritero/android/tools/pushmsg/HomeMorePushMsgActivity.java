/*
 * Lists stored push messages from PushMsgModel ten at a time, querying with a cutoff ten days
 * before the activity was created. initContent fetches page one and, only when it is non-empty,
 * builds the adapter, the footer with its more button and the list listeners. Later loads go
 * through showList, which appends to the adapter's public list. A tap opens the screen for the
 * message type and marks the row read; a long press confirms, deletes and reloads from page one.
 */
package com.pritero.android.tools.pushmsg;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.activity.business.UserBusinessNoticeContentActivity;
import com.pritero.android.ui.activity.lottery.HomeLotteryContentActivity;
import com.pritero.android.ui.activity.order.MarketOrderContentActivity;
import com.pritero.android.ui.activity.speak.SpeakContentActivity;
import com.pritero.android.ui.activity.user.UserNoticeContentActivity;
import com.pritero.android.ui.util.DialogUtil;

import java.util.List;

public class HomeMorePushMsgActivity extends BaseActivity {
	
	private Context mContext;
	private ListView mListView;
	private Button mButtonMore;
	private TextView mNoInfoView;
	private View mFooter;
	private HomeMorePushMsgAdapter mHomeMorePushMsgAdapter;
	/**
	 * Cutoff in Unix seconds, set once in initContent so every later page query uses the same
	 * value.
	 */
	private int time;
	private List<MsgObject> mList;
	/**
	 * 1-based page number; the more button raises it and clearList puts it back to 1.
	 */
	private int page = 1;
	private int pagesize = 10;
	public HomeMorePushMsgActivity(){
		this.mContext=this;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_more_push_msg);
		setBaseInfo();
	}

	private void setBaseInfo() {
		initHead();
		initContent();
	}

	private void initHead() {
		Button mBackBtn = (Button) findViewById(R.id.home_more_suggest_back);
		mBackBtn.setOnClickListener(onClick);
	}
	
    /**
     * Maps sType to a content screen: types 1 to 4 each have their own, 7 and 8 share one, and any
     * other type leaves intent null, so the tap does nothing and the row stays unread.
     */
    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final MsgObject item = mHomeMorePushMsgAdapter.mList.get(position);
			Intent intent = null;
			switch (item.sType) {
			case 1:
				intent = new Intent(mContext, HomeLotteryContentActivity.class);
				break;
			case 2:
				intent = new Intent(mContext, MarketOrderContentActivity.class);
				break;
			case 3:
				intent = new Intent(mContext, SpeakContentActivity.class);
				break;
			case 4:
				intent = new Intent(mContext, UserBusinessNoticeContentActivity.class);
				break;
			case 7:
				intent = new Intent(mContext, UserNoticeContentActivity.class);
				break;
			case 8:
				intent = new Intent(mContext, UserNoticeContentActivity.class);
				break;
			}
			if(intent!=null){
			// The screen receives the message's info id as a string under the key id.
			intent.putExtra("id", String.valueOf(item.sInfoId));
			startActivity(intent);
			
			
            // Stores the read state as 1 and mirrors it in sIsNew, which the adapter parses to
            // pick the read colour.
            PushMsgModel.updateMsg(item.sId, 1);
            item.sIsNew = "1";
			
			TextView typetitle = (TextView) view.findViewById(R.id.push_msg_type_title);
			TextView	title = (TextView) view.findViewById(R.id.push_msg_title);
			
			// Recolours the visible row at once; the item's flag keeps it read when getView binds
			// this row again.
			typetitle.setTextColor(mContext.getResources().getColor(R.color.push_msg_have_read));
			title.setTextColor(mContext.getResources().getColor(R.color.push_msg_have_read));
			}
		}
	};
	
	 /**
	  * The item is captured before the dialog opens, so the confirm callback deletes the row that
	  * was pressed.
	  */
	 private AdapterView.OnItemLongClickListener onLongClick = new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick( AdapterView<?> parent, View view, int position, long id) {
				final MsgObject item = mHomeMorePushMsgAdapter.mList.get(position);
				DialogUtil.getINTERNAL().showYesNo(mContext, 0, R.string.Push_Msg_List_Delete, R.string.Push_Msg_List_Delete_Info, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						PushMsgModel.deleteMsg(item.sId);
						// After a delete the list is emptied and rebuilt from page 1 only, so
						// pages loaded earlier with the more button must be requested again.
						clearList();
						showList();
					}
				});
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		};
	private void initContent() {
		mNoInfoView = (TextView) findViewById(R.id.push_msg_text_noinfo);
		mListView = (ListView) findViewById(R.id.push_msg_list);
		

		// Ten days is 864000 seconds, so a clock of 1700000000 s gives a cutoff of 1699136000.
		time  = (int) (System.currentTimeMillis()/1000)-10*24*3600;
		List<MsgObject> mList =  PushMsgModel.getList(1, time, page, pagesize);

    	// With no rows the placeholder replaces the list, and the adapter, footer and list
    	// listeners are never created.
    	if (mList.size() < 1) {
		mNoInfoView.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		}else{
        // 显示取得的数据

        mFooter = getLayoutInflater().inflate(R.layout.adapter_home_nearby_footer, null);
        mButtonMore = (Button) mFooter.findViewById(R.id.nearby_more_btn);
        mButtonMore.setOnClickListener(onClick);
        mHomeMorePushMsgAdapter = new HomeMorePushMsgAdapter(this);
		// The footer is added before setAdapter, which older Android versions require.
		mListView.addFooterView(mFooter);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		mListView.setAdapter(mHomeMorePushMsgAdapter);
		mListView.setOnItemClickListener(onItemClick);
		mListView.setFocusable(false);
		mListView.setOnItemLongClickListener(onLongClick);
		// A short first page means nothing more to load: 7 rows hide the footer, exactly 10 keep
		// the more button.
		if (mList.size() < pagesize) {
			mFooter.setVisibility(View.GONE);
			mButtonMore.setVisibility(View.GONE);
		}
		mHomeMorePushMsgAdapter.mList.addAll(mList);
        mHomeMorePushMsgAdapter.notifyDataSetChanged();
		}
	}

   /*更多*/
	private void showList(){
		// Appends the page held in page; a full page of ten shows the more button again and
		// restores the label the click handler switched to loading.
		mList =  PushMsgModel.getList(1, time, page, pagesize);
        if (mList.size() < pagesize) {
			mFooter.setVisibility(View.GONE);
			mButtonMore.setVisibility(View.GONE);
		} else {
			mFooter.setVisibility(View.VISIBLE);
			mButtonMore.setVisibility(View.VISIBLE);
			mButtonMore.setText(R.string.Merchants_Text_More);
		}
		mHomeMorePushMsgAdapter.mList.addAll(mList);
        mHomeMorePushMsgAdapter.notifyDataSetChanged();
	}
	
	private void clearList(){
		// Does not notify the adapter; callers follow with showList, which does.
		page = 1;
		mHomeMorePushMsgAdapter.mList.clear();
	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Serves both the header back button and the footer more button, told apart by view
			// id.
			switch (v.getId()) 
			{
			case R.id.home_more_suggest_back:
				finish();
				break;
				
			case R.id.nearby_more_btn:
				mButtonMore.setText(R.string.Merchants_Text_Loading);
				page  = page + 1;
				showList();
				break;
		    default:
		    	   break;
			}
		}
	};
		@Override
	   protected void onDestroy() {
	      if(mList!=null){
	    	  mList.clear();
	    	  }
	       if(mHomeMorePushMsgAdapter!=null && mHomeMorePushMsgAdapter.mList != null){
	    	  mHomeMorePushMsgAdapter.mList.clear();
	    	  }
	      super.onDestroy();
	    }
}
