/*
 * Gives module screens a shared search bar hosted in a custom dialog, switching between a summary
 * view showing the current keyword and an edit view with a text box, a search button and voice
 * buttons. onCreate builds the progress dialog and the search dialog. Subclasses then call
 * builderSearchUI, and builderVoiceUI after it, because the voice callbacks drive the views that
 * builderSearchUI looks up. A submitted keyword is kept in mSearchKey for subclasses to read.
 * Voice input goes either to a system recognizer through CommonUtil or, when config turns system
 * voice off, to a recognizer dialog whose transcript is fed through the normal search button.
 */
package com.pritero.android.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.tools.msc.MscSpeakModel;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.util.CommonUtil;

import java.util.ArrayList;

public class BaseSearchActivity extends BaseActivity{
	/*
	 * 搜索场景，各模块页面继承使用该类
	 */
	
	private CustomProgressDialog mCustomProgressDialog;
	/**
	 * Dialog created with the search layout; every view in this class is looked up from it, so it
	 * must exist before builderSearchUI or builderVoiceUI runs.
	 */
	public CustomProgressDialog mCustomDialogSearch;
	/**
	 * Last submitted keyword; it starts empty and is copied into both text views when the UI is
	 * built.
	 */
	public String mSearchKey=""; 
	public EditText mSearchEditText;
	public TextView mSearchDefTextView;
	public Button mSearchBtn;
	private ImageButton mSearchClear;
	
	private LinearLayout mSearchLayout;
	private LinearLayout mSearchDefLayout;
	public ImageButton mVoiceBtn;
	private ImageButton mVoiceBtn2;
	
	/**
	 * Request code passed to CommonUtil.startVoiceCall for the system voice path.
	 */
	public static final int RESULT_VOICE = 1;
	
	public   Window win;
	
	/*语音 */
	private String mAppid ="YOUR_APP_ID";
	private Context mContext = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
		CustomProgressDialog.setBackCanncel(true);//设置可以返回关闭提示框
		//搜索布局
		mCustomDialogSearch = CustomProgressDialog.createDialog(mContext, CustomProgressDialog.ModelType.mSearchLayout);
	}
	
	/**
	 * Looks up the search views and wires their listeners; it reads mCustomDialogSearch, so it can
	 * only run after onCreate.
	 */
	public void builderSearchUI() {
		mSearchClear=(ImageButton)mCustomDialogSearch.findViewById(R.id.search_main_clear_btn);
		mSearchClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchEditText.setText("");//清除文本框
			}
		});
		mSearchLayout = (LinearLayout)mCustomDialogSearch.findViewById(R.id.search_main_layout);
		mSearchEditText = (EditText)mCustomDialogSearch.findViewById(R.id.search_main_text);
		mSearchEditText.setOnKeyListener(CommonUtil.onKey);
		mSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// When the box gains focus, for example after hiddenOrShowSearch(false) requests
				// it, the soft keyboard is shown at once.
				if(hasFocus) {//获取焦点
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
					inputManager.showSoftInput(mSearchEditText, 0); 
				}
			}
		});
		mSearchEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				
			}
		});
		mSearchBtn = (Button)mCustomDialogSearch.findViewById(R.id.search_main_btn);
		mSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String key = mSearchEditText.getText().toString();
                //添加搜索关键字判断
				if(key.length()>=1) {
					mCustomProgressDialog.show(1000L);
					
					// Switching to the summary view clears the edit box, so the key is written
					// back into it below; otherwise reopening the bar would show an empty box.
					hiddenOrShowSearch(true);
					/*隐藏虚拟键盘*/
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
					
					mSearchDefTextView.setText(key);
					mSearchEditText.setText(key);
					
					// Only a non-empty key reaches here; an empty box leaves mSearchKey, the views
					// and the dialog untouched.
					mSearchKey = key;
					mCustomDialogSearch.hide();
					
				}
				
				
			}
		});
		
	
		 mSearchDefLayout = (LinearLayout)mCustomDialogSearch.findViewById(R.id.search_def_layout);
		 mSearchDefTextView = (TextView)mCustomDialogSearch.findViewById(R.id.search_def_text);
		 mSearchDefTextView.setText(mSearchKey);
		 mSearchEditText.setText(mSearchKey);
		 
		mSearchDefTextView.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View view) {
				// Tapping the summary text reopens the edit view with the last keyword in the box.
				hiddenOrShowSearch(false);
			}
		});
	}
	
	/**
	 * Sets up both voice paths. The recognizer callback clicks mSearchDefTextView and mSearchBtn,
	 * so builderSearchUI must have run first.
	 */
	public void builderVoiceUI(){
		/*************************语音功能***************************/
		mVoiceBtn = (ImageButton)mCustomDialogSearch.findViewById(R.id.search_btn_voice);
		mVoiceBtn2 = (ImageButton)mCustomDialogSearch.findViewById(R.id.search_btn_voice2);
		//不支持系统语音时改用讯飞语音
		if(!ManageData.mConfigObject.bIsVoice) {
			// Reached only when config turns system voice off: the system button is hidden and
			// disabled and the recognizer dialog takes over. When system voice is on, isrDialog2
			// stays null and the second button's click does nothing.
			mVoiceBtn.setVisibility(View.GONE);
			mVoiceBtn.setEnabled(false);
			//添加讯飞语音
			isrDialog2 = new RecognizerDialog(mContext, "appid="+mAppid);
			
			//设置开启语音按钮
			if(isrDialog2!=null){
				mVoiceBtn2.setVisibility(View.VISIBLE);
				mVoiceBtn2.setEnabled(true);
			}
		}
		
		mVoiceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The system path hands off to CommonUtil.startVoiceCall; its result comes back to
				// the activity under RESULT_VOICE.
				CommonUtil.startVoiceCall(BaseSearchActivity.this, RESULT_VOICE);
			}
		});
		/*讯飞语音*/
		mVoiceBtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isrDialog2 != null) {
					isrDialog2.setEngine("vsearch",null, null);
					isrDialog2.setSampleRate(SpeechConfig.RATE.rate16k);//rate16k
					isrDialog2.show();
					// A new listener, with its own empty MscSpeakModel, is attached on each click,
					// so text from an earlier session is not carried into the next one.
					isrDialog2.setListener(new RecognizerDialogListener() {
						MscSpeakModel data = new MscSpeakModel();
						@Override
						public void onResults(ArrayList<RecognizerResult> results,
								boolean isLast) {
							
							if(results != null) {
								StringBuilder builder = new StringBuilder();
								for (RecognizerResult recognizerResult : results) {
									builder.append(recognizerResult.text);
								}
								// Each batch of results for the same session is appended to
								// speakString in the order the onResults calls arrive.
								if(data.speakString == null) {
									data.speakString = "";
								}
								data.speakString = data.speakString + CommonUtil.strRemoveMark(String.valueOf(builder));
							}
						}
						@Override
						public void onEnd(SpeechError error) {
							
							// Replays a manual search: opening the edit view, filling the box and
							// clicking search runs the same checks and state updates as a typed
							// query. For a transcript "coffee", mSearchKey ends as "coffee". An
							// empty transcript leaves the recognizer dialog open.
							if(data.speakString != null && !data.speakString.equals("")){
								mSearchDefTextView.performClick();
								mSearchEditText.setText(data.speakString);
								mSearchBtn.performClick();
								isrDialog2.dismiss();
							}
						}
					});
				}
				
			}
		});
	}
	
	/**
	 * true shows the summary view and clears the box; false shows the edit view and focuses the
	 * box, which brings up the keyboard through the focus listener.
	 */
	public void hiddenOrShowSearch(boolean view) {
		if(!view) {
			
			 mSearchDefLayout.setVisibility(View.GONE);
			mSearchLayout.setVisibility(View.VISIBLE);
			
			 mSearchEditText.requestFocus();
		}else {
			mSearchDefLayout.setVisibility(View.VISIBLE);
			mSearchLayout.setVisibility(View.GONE);
			mSearchEditText.setText("");
		}
	}
	
	
	/*************************讯飞语音功能*************************/
	private RecognizerDialog isrDialog2;  //语音识别对话框

	/*************************讯飞语音结束*************************/
	
}
