/*
 * Shows a two-level category browser. Top-level categories are fetched on a background thread into
 * the first list. Tapping a row slides out a panel whose show callback fetches that category's
 * items into the second list, and tapping an item there opens HomeMarketActivity and hides the
 * panel. The header offers a search entry and two voice inputs, and each voice input ends in
 * HomeMarketSearchActivity with the spoken text under "url". Row clicks, the slide menu callbacks
 * and both fetch callbacks coordinate through the shared fields selectedItem, isShow,
 * hotObjectList and sPage.
 */
package com.pritero.android.ui.activity.market;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.adapter.MarketSecondHotAdapter;
import com.pritero.android.data.object.MarketHotCatObject;
import com.pritero.android.data.object.MarketHotObject;
import com.pritero.android.tools.msc.MscSpeakModel;
import com.pritero.android.tools.slidemenu.CustomSlideMenu;
import com.pritero.android.tools.slidemenu.CustomSlideMenuProtocol;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.activity.HomeMainActivity;
import com.pritero.android.ui.activity.HomeMarketActivity;
import com.pritero.android.ui.activity.HomeMarketSearchActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.MarketHotCatRunnable;
import com.pritero.android.ui.runnable.MarketHotRunnable;
import com.pritero.android.ui.util.CommonUtil;

import java.util.ArrayList;

public class HomeMainHotActivity extends BaseActivity
{
    private Context mContext = this;
    
    private LinearLayout firstCatLayout;
    private ListView mListView;
    private TextView mNoInfoView;
    private MainHotAdapter mMainHotAdapter;
    
    private MarketHotCatRunnable mMarketHotCatRunnable;
    private ArrayList<MarketHotCatObject> mHotCatList = null;
    /**
     * Retry counter for the category fetch: a result of 0 starts another fetch only while this is
     * below 3, and each retry increments it.
     */
    protected int mHotCatRunNum = 5;
    
    private LinearLayout secondCatLayout;
    private ListView secondListView;
    private TextView mSecondCatNoInfoView;
    private MarketSecondHotAdapter mSecondHotAdapter;
    private MarketHotRunnable mMarketHotRunnable;
    
    /**
     * Items of the open category. secondItemClick indexes into this list, so it must hold the same
     * items in the same order as the second adapter's list.
     */
    private ArrayList<MarketHotObject> hotObjectList = new ArrayList<MarketHotObject>();
    /**
     * Page number and page size are copied into the second-level request each time one is sent,
     * and error or empty results set the page back to 1.
     */
    private int sPage = 1;
    private int sPagesize = 300;
    
    private CustomProgressDialog mCustomProgressDialog;
    private CustomSlideMenu mCustomSlideMenu;
    /**
     * True while the slide panel is open, so the back key only closes the panel when there is one
     * to close.
     */
    private boolean isShow = false;
    
    /**
     * Sentinel that no list position can equal, so the first row click always opens the panel
     * instead of being treated as a repeat.
     */
    private static int SELECTEDITETAG = 123456789;
    /**
     * Index in mHotCatList of the category whose panel is open; it becomes -1 after the panel
     * hides, so clicking any row, even the same one again, reopens it.
     */
    private int selectedItem = SELECTEDITETAG;
    
    /**
     * Id of the selected category, sent as the category parameter of the second-level request.
     */
    private String currentSelectedId;
    
    /**
     * Request code for the platform speech recognizer, matched again in onActivityResult.
     */
    public static final int RESULT_VOICE = 1;
    private RecognizerDialog isrDialog2;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_hot_main);
        
        // The voice buttons and search text are wired first; their click listener is a field, so
        // it already exists when this runs.
        builderVoiceUI();
        initHeader();
        initBaseView();
        
        // Starts the first category fetch, which uses the progress dialog and lists that
        // initBaseView has just created.
        marketHotCatRunnable();
    }
    
    private void initHeader()
    {
        Button backBtn = (Button)findViewById(R.id.common_top_back_btn);
        // INVISIBLE hides the back button but keeps its space in the header layout.
        backBtn.setVisibility(View.INVISIBLE);
        
        TextView title = (TextView)findViewById(R.id.common_top_title);
        title.setText(getString(R.string.Menu_Bottom_Button_Cat));
    }
    
    private void initBaseView()
    {
        CustomProgressDialog.setBackCanncel(false);
        mCustomProgressDialog = CustomProgressDialog.createDialog(this);
        
        firstCatLayout = (LinearLayout)findViewById(R.id.home_hot_main_first_cat_layout);
        mListView = (ListView)findViewById(R.id.home_hot_main_list);
        mListView.setVerticalScrollBarEnabled(false);
        mMainHotAdapter = new MainHotAdapter(this);
        
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        mListView.setAdapter(mMainHotAdapter);
        mListView.setFocusable(false);
        mListView.setOnItemClickListener(onItemClick);
        
        mNoInfoView = (TextView)findViewById(R.id.home_hot_no_info);
        mNoInfoView.setOnClickListener(onClick);
        
        secondCatLayout = (LinearLayout)findViewById(R.id.home_hot_main_second_cat_layout);
        secondListView = (ListView)findViewById(R.id.home_hot_main_second_list);
        mSecondHotAdapter = new MarketSecondHotAdapter(this);
        
        secondListView.setDivider(null);
        secondListView.setDividerHeight(0);
        secondListView.setAdapter(mSecondHotAdapter);
        secondListView.setFocusable(false);
        secondListView.setOnItemClickListener(secondItemClick);
        
        mSecondCatNoInfoView = (TextView) findViewById(R.id.home_hot_second_cat_no_info);
        mSecondCatNoInfoView.setOnClickListener(onClick);
        
        // Links the first and second layouts into a slide panel: showCallBack loads the chosen
        // category and hiddenCallBack clears the selection.
        mCustomSlideMenu = new CustomSlideMenu(mContext, firstCatLayout, secondCatLayout, 0.6f, new CustomSlideMenuProtocol()
        {
            
            @Override
            public void showCallBack()
            {
                isShow = true;
                // Both item lists are emptied before the fetch, so results from a previously
                // opened category never mix with the new ones.
                hotObjectList.clear();
                mSecondHotAdapter.secondHotList.clear();
                mSecondHotAdapter.notifyDataSetChanged();
                // onItemClick sets selectedItem before calling show, so it is a valid index into
                // mHotCatList here.
                currentSelectedId = mHotCatList.get(selectedItem).sId;
                marketSecondCatRunnable();
            }
            
            @Override
            public void hiddenCallBack()
            {
                isShow = false;
                // Resetting to -1 lets the next click on the same row pass the repeat check and
                // open the panel again.
                selectedItem = -1;
                mMainHotAdapter.setCurrenSelectItemTag(-1);
                mMainHotAdapter.notifyDataSetInvalidated();
            }
        });
    }
    
    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener()
    {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The highlight is updated before the repeat check, so clicking the open row just
            // redraws it.
            mMainHotAdapter.setCurrenSelectItemTag(position);
            mMainHotAdapter.notifyDataSetInvalidated();
            // Clicking the row whose panel is already open does nothing more; for example, tapping
            // row 2 twice opens the panel once, and the second tap returns here.
            if(selectedItem == position){
                return;
            }else{
                selectedItem = position;
                mCustomSlideMenu.show();
            }
        }
    };
    
    private AdapterView.OnItemClickListener secondItemClick = new AdapterView.OnItemClickListener()
    {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // position indexes hotObjectList, which holds the same items as the second adapter,
            // and the whole item is passed serialized under "item".
            MarketHotObject item = hotObjectList.get(position);
            Intent intent = new Intent(HomeMainHotActivity.this, HomeMarketActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("item", item);
            intent.putExtras(bundle);
            startActivity(intent);
            mCustomSlideMenu.hidden();
        }
    };
    
    private View.OnClickListener onClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.home_hot_no_info:
                    marketHotCatRunnable();
                    break;
                case R.id.home_hot_second_cat_no_info:
                    // Retrying the second-level fetch restarts from the first page.
                    sPage = 1 ;
                    marketSecondCatRunnable();
                    break;
                case R.id.common_search_def_text:
                    Intent searchIntent = new Intent(HomeMainHotActivity.this, HomeMarketSearchActivity.class);
                    searchIntent.putExtra("open", "openSearch");
                    startActivity(searchIntent);
                    break;
                case R.id.common_search_btn_voice:
                    CommonUtil.startVoiceCall(HomeMainHotActivity.this, RESULT_VOICE);
                    break;
                case R.id.common_search_btn_voice2:
                    setXunfei();
                    break;
                default:
                    break;
            }
        }
    };
    
    private void builderVoiceUI()
    {
        ImageButton mVoiceBtn = (ImageButton)findViewById(R.id.common_search_btn_voice);
        ImageButton mVoiceBtn2 = (ImageButton)findViewById(R.id.common_search_btn_voice2);
        // When the configuration turns voice off, the platform recognizer button is removed and
        // the RecognizerDialog button is shown in its place.
        if (!ManageData.mConfigObject.bIsVoice)
        {
            mVoiceBtn.setVisibility(View.GONE);
            mVoiceBtn.setEnabled(false);
            isrDialog2 = new RecognizerDialog(mContext,"appid=YOUR_APP_ID");
            if(isrDialog2 != null){
                mVoiceBtn2.setVisibility(View.VISIBLE);
                mVoiceBtn2.setEnabled(true);
            }
        }
        // Both buttons get the shared listener whatever their visibility, since a hidden button
        // cannot be tapped.
        mVoiceBtn.setOnClickListener(onClick);
        mVoiceBtn2.setOnClickListener(onClick);
        
        TextView mSearchText = (TextView)findViewById(R.id.common_search_def_text);
        mSearchText.setOnClickListener(onClick);
    }
    
    private void setXunfei() 
    {
        // isrDialog2 is only created by builderVoiceUI when voice is turned off in the
        // configuration, so otherwise this does nothing.
        if (isrDialog2 != null) {
            isrDialog2.setEngine("vsearch", null, null);
            isrDialog2.setSampleRate(SpeechConfig.RATE.rate16k);
            isrDialog2.show();
            // Each time the dialog opens it gets a new listener with its own empty MscSpeakModel,
            // so text from an earlier session is not carried over.
            isrDialog2.setListener(new RecognizerDialogListener() {
                
                MscSpeakModel data = new MscSpeakModel();
                
                @Override
                public void onResults(ArrayList<RecognizerResult> results,
                        boolean isLast) {
                    if (results != null) {
                        // The texts of all results in this callback are joined in order.
                        StringBuilder builder = new StringBuilder();
                        for (RecognizerResult recognizerResult : results) {
                            builder.append(recognizerResult.text);
                        }
                        //去除标点符号
                        if (data.speakString == null) {
                            // Only the first callback with results fills speakString; later
                            // callbacks leave it as is because it is no longer null.
                            data.speakString = String.valueOf(builder);
                            data.speakString =  CommonUtil.strRemoveMark(data.speakString);
                        }
                    }
                }

                @Override
                public void onEnd(SpeechError error) {
                    // The search screen is opened and the dialog dismissed only for non-empty
                    // text; otherwise the dialog is left as it is.
                    if (data.speakString != null && !data.speakString.equals("")) {
                        Intent i = new Intent (HomeMainHotActivity.this, HomeMarketSearchActivity.class);
                        i.putExtra("url", data.speakString);
                        startActivity(i);
                        isrDialog2.dismiss();
                    }
                }
            });
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled recognizer returns here before any request code is checked.
        if (resultCode == RESULT_CANCELED)
            return;
        switch (requestCode)
        {
            case RESULT_VOICE:
                if (requestCode != RESULT_OK && data != null)
                {
                    // The first entry of the recognizer's result list becomes the search text and
                    // is passed under "url", the same extra the voice dialog path uses.
                    ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String content = results.get(0);
                    Intent intent = new Intent(HomeMainHotActivity.this, HomeMarketSearchActivity.class);
                    intent.putExtra("url", content);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    
    //获取分类
    private void marketHotCatRunnable()
    {
        
        // The dialog is shown before the background thread starts and is hidden at the end of
        // refreshUI for every outcome.
        CustomProgressDialog.show(mCustomProgressDialog);
        // The runnable and its callback are built once and reused by later retries, so sCity is
        // read from the configuration only on the first call.
        if (mMarketHotCatRunnable == null)
        {
            mMarketHotCatRunnable = new MarketHotCatRunnable(new IRefreshUIContainer()
            {
                @Override
                public void refreshUI(Message msg)
                {
                    // Each result first shows the list, and the error branch below swaps it back
                    // for the tap-to-refresh view.
                    mNoInfoView.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    
                    switch (msg.what)
                    {
                        // Once the retry counter has reached 3, case 0 falls through to default,
                        // which shows the refresh text and the message from msg.obj as a toast.
                        case 0:
                            if (mHotCatRunNum < 3)
                            {
                                mHotCatRunNum++;
                                marketHotCatRunnable();
                                break;
                            }
                        default:
                            mNoInfoView.setText("点击刷新");
                            mNoInfoView.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                            mApplicationUtil.ToastShow(mContext, msg.obj.toString());
                            break;
                        case 1:
                            mMainHotAdapter.notifyDataSetChanged();
                            // On success msg.obj is the category list. It is appended to the
                            // adapter's list, which starts empty and is filled only here.
                            mHotCatList = (ArrayList<MarketHotCatObject>)msg.obj;
                            
                            if (mHotCatList != null)
                            {
                                mMainHotAdapter.mList.addAll(mHotCatList);
                            }
                            
                            mMainHotAdapter.notifyDataSetChanged();
                            break;
                    }
                    CustomProgressDialog.hide(mCustomProgressDialog);
                }
            });
            mMarketHotCatRunnable.sCity = ManageData.mConfigObject.sCity;
        }
        
        new Thread(mMarketHotCatRunnable).start();
    }
    
    //获取二级分类
    private void marketSecondCatRunnable(){
        CustomProgressDialog.show(mCustomProgressDialog);
        if (mMarketHotRunnable == null)
        {
            mMarketHotRunnable = new MarketHotRunnable(new IRefreshUIContainer()
            {
                @Override
                public void refreshUI(Message msg)
                {
                    // Unlike the category fetch, this fetch hides the dialog before the result is
                    // handled.
                    CustomProgressDialog.hide(mCustomProgressDialog);
                    switch (msg.what)
                    {
                        case 0:
                            sPage = 1;
                            mSecondCatNoInfoView.setVisibility(View.GONE);
                            mApplicationUtil.ToastShow(mContext, msg.obj.toString());
                            break;
                        case 1:
                            ArrayList<MarketHotObject> mList = (ArrayList<MarketHotObject>)msg.obj;
                            if(mList != null){
                                // New items go into hotObjectList first and then into the adapter,
                                // which keeps the two lists in step for secondItemClick.
                                hotObjectList.addAll(mList);
                                mSecondHotAdapter.secondHotList.addAll(hotObjectList);
                                mSecondHotAdapter.notifyDataSetChanged();
                            }
                            mSecondCatNoInfoView.setVisibility(View.GONE);
                           break;
                        // 999 means no data, and the empty view is shown only when that happens on
                        // the first page.
                        case 999:
                            if (sPage == 1 ){
                                mSecondCatNoInfoView.setVisibility(View.VISIBLE);
                            }
                            sPage = 1;
                           break;
                        default:
                            sPage = 1;
                            mApplicationUtil.ToastShow(mContext, msg.obj.toString());
                            break;
                    }
                }
            });
        }
        
        // Unlike the category runnable, every request parameter is refreshed on each call, so the
        // current city, page and selected category id are sent.
        mMarketHotRunnable.mCity = ManageData.mConfigObject.sCity;
        mMarketHotRunnable.mPage = sPage;
        mMarketHotRunnable.mPageSize = sPagesize;
        mMarketHotRunnable.mCid = currentSelectedId;
        
        new Thread(mMarketHotRunnable).start();
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Only a back key press made while the panel is open is handled here; it hides the panel
        // and clears HomeMainActivity's exit-dialog flag.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && isShow)
        {
            HomeMainActivity.bDialogExitShow = false;
            mCustomSlideMenu.hidden();
        }
        return true;
    }
}
