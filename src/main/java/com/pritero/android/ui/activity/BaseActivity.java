/*
 * Base screen that subclasses extend: on creation it registers with the application's activity
 * list and fills shared static state (cache, vibrator, screen metrics). It then either hands off
 * to the network-settings helper or shows the launch layout and forwards a push-message deep link.
 * It offers helpers for picking photos, choosing a map route, checking time ranges, playing a
 * sound with vibration, testing SD card use, gating on login, sharing, and showing scrolling or
 * full-screen images. For push messages it joins PushMessageReceiver.ehList in onResume and leaves
 * it in onStop, so only activities between those two calls receive onMessage. Each message is
 * filtered by its kind and target against ManageData.mConfigObject, mapped to a detail activity by
 * setMsgActivity, then turned into a throttled vibration and new-message flags.
 */
package com.pritero.android.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.adapter.ViewPagerAdapter;
import com.pritero.android.data.object.ShowImageObject;
import com.pritero.android.tools.pushmsg.MsgObject;
import com.pritero.android.tools.pushmsg.PushMessageReceiver;
import com.pritero.android.tools.pushmsg.PushMsgModel;
import com.pritero.android.tools.showimage.ImagePagerActivity;
import com.pritero.android.ui.activity.business.UserBusinessHomeActivity;
import com.pritero.android.ui.activity.business.UserBusinessNoticeContentActivity;
import com.pritero.android.ui.activity.lottery.HomeLotteryContentActivity;
import com.pritero.android.ui.activity.order.MarketOrderContentActivity;
import com.pritero.android.ui.activity.speak.SpeakContentActivity;
import com.pritero.android.ui.activity.user.UserNoticeContentActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.component.CustomViewPager;
import com.pritero.android.ui.util.ACache;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.Constants;
import com.pritero.android.ui.util.ImgGetUtil;
import com.pritero.util.Common;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Static fields below are shared by every subclass instance, so a value written by one screen is
 * seen by all others.
 */
public abstract class BaseActivity extends Activity implements PushMessageReceiver.EventHandler {
    public static ACache mACache;
    public static Vibrator vibrator;
    /**
     * Default until getWindowWH overwrites it with the real display density.
     */
    public static double mUseDP = 1.5;//dp兼容使用的密度
    /**
     * Placeholder width and height in pixels until getWindowWH reads the display.
     */
    public static int screenWidth = 480;
    public static int screenHeight = 800;
    /**
     * Reset to false in both initVar and onResume, so each screen starts with it cleared.
     */
    public static boolean ListIsScroll = false;
    public static ArrayList<Object> mOrderIdArr = new ArrayList<Object>();
    public ApplicationUtil mApplicationUtil;//程序
    public ManageData mManageData;
    /**
     * Sample id returned by SoundPool.load, read back in the load-complete callback to play that
     * sample.
     */
    private int soundID1;
    private static final float TARGET_HEAP_UTILIZATION = 0.75f;
    /**
     * True while a sound load is pending; soundInit ignores calls until onLoadComplete clears it.
     */
    private boolean mPlayLock = false;
    /**
     * Set to the current time in milliseconds plus ".jpg" whenever the album or camera button is
     * pressed.
     */
    public String mTempName = "";
    public String mPicPath = "";
    /**
     * Pages for the image pager, rebuilt on every setImageView call.
     */
    private List<ImageView> views;
    /**
     * Last page index opened from a tap on the pager, always clamped into the image array's range.
     */
    private int mCurrpage = 0;

    /** Called when the activity is first created. */
    @Override
    protected  void onCreate(Bundle savedInstanceState){
        // Runs before super.onCreate so mApplicationUtil and mManageData are set before anything
        // else in this method uses them.
        initVar(this);
        // Paired with deleteActivity in onDestroy, so the application's list holds only activities
        // that are not yet destroyed.
        ApplicationUtil.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
        // Created once and kept in a static field, so all activities share one cache instance.
        if(mACache == null ){
            mACache = ACache.get(this);
        }
        // Without a connection the network helper takes over, and neither the vibrator setup nor
        // the launch layout runs.
        if (!CommonUtil.isOpenNetwork(this)) { //是否有网络联接
            CommonUtil.setNetworkMethod(this, mApplicationUtil);
        }else{
            if(vibrator == null){
                vibrator = (Vibrator)getSystemService(this.VIBRATOR_SERVICE);
            }
            // setTurnActivty sets mStartMain to true when it forwards a message, so later
            // activities skip the launch layout.
            if(!TczssActivity.mStartMain){//初始化资源
                setContentView(R.layout.activity_tczss);
                setTurnActivty();
            }
        }
    }

    @Override
    protected  void onDestroy(){
        // Removes this activity from the list that onCreate added it to.
        ApplicationUtil.getInstance().deleteActivity(this);
        setContentView(R.layout.view_null);//清空界面元素
        super.onDestroy();
    }

    /**
     * 初始化变量及加载公共库
     */
    private void initVar(Context mContext){
        // The null checks keep existing references when fields are already set, so repeated calls
        // cost nothing.
        if (mApplicationUtil == null) {
            mApplicationUtil = (ApplicationUtil) getApplication();
        }
        if (mManageData == null) {
            mManageData = mApplicationUtil.getManageData();
        }
        ListIsScroll = false;//默认不滚动,ListView防止连续点击两次
    }

    //—————初始化相机——————————————————————————————————————————————————————————————————START
    /**
     * 初始化相机
     * @param activity
     * @param mCustomImageDialog  弹出框
     */
    protected void initCamera(final Activity activity, final CustomProgressDialog mCustomImageDialog){
        // The picker dialog is placed at the bottom of the screen at full width and with
        // wrap-content height.
        Window win = mCustomImageDialog.getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ((TextView)mCustomImageDialog.findViewById(R.id.custom_image_dialog_title)).setText(R.string.Image_UpLaod);//标题
        // Cancel hides the dialog rather than dismissing it, so the same dialog object can be
        // shown again.
        Button mCustomImageCannelBtn = (Button)mCustomImageDialog.findViewById(R.id.custom_image_dialog_cancel);
        mCustomImageCannelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mCustomImageDialog.hide();//隐藏imagedialog
            }
        });
        //选择图片
        Button mCustomImageAlbum = (Button)mCustomImageDialog.findViewById(R.id.custom_image_dialog_album);
        mCustomImageAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons need an SD card and an existing base folder; otherwise they only
                // show a toast.
                File file = new File(Constants.SDCARD_PATH);
                if (CommonUtil.hasSdcard() && file.exists()) {//是否存在sd卡
                    mTempName = System.currentTimeMillis() + ".jpg";
                    //临时图片，需要删除 mTempName
                    new File(Constants.SDCARD_IMG_PATH + mTempName);
                    // Opens the album with request code 99; the caller's result handler is
                    // expected to match that code.
                    CommonUtil.startAlbumCall(activity, 99);
                } else {
                    mApplicationUtil.ToastShow(activity, getString(R.string.SoftWare_Update_NoHaveSdcard));
                }
            }
        });
        //拍照
        Button mCustomImageCamera = (Button)mCustomImageDialog.findViewById(R.id.custom_image_dialog_camera);
        mCustomImageCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(Constants.SDCARD_PATH);
                if (CommonUtil.hasSdcard() && file.exists()) {//是否存在sd卡
                    // A fresh millisecond-based name is made on every press, so successive photos
                    // get different files.
                    mTempName = System.currentTimeMillis()+".jpg";
                    File mFileSdCard = new File(Constants.SDCARD_IMG_PATH + mTempName);
                    // Starts the camera with request code 98 and the target file SDCARD_IMG_PATH
                    // plus mTempName.
                    CommonUtil.startCameraCall(activity, 98, mFileSdCard);
                } else {
                    mApplicationUtil.ToastShow(activity, getString(R.string.SoftWare_Update_NoHaveSdcard));
                }
            }
        });
    }
    //—————初始化相机——————————————————————————————————————————————————————————————————END

    //—————获取手机屏幕尺寸——————————————————————————————————————————————————————————————————START
    public void getWindowWH() {
        // 获取手机屏幕尺寸
        Display display = getWindowManager().getDefaultDisplay();
        // Fills a DisplayMetrics object from the default display and copies its values into the
        // shared statics; on a display with density 2.0, one dp is two pixels.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        mUseDP = displayMetrics.density;//dp使用的密度
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }
    //——————获取手机屏幕尺寸——————————————————————————————————————————————————————————————————END


    //______________弹出提示框，显示路线_____________————START_
    public void showMapChose(final String longitude, final String latitude, final Context mContext) {
        // A route is offered only when the selected city equals the GPS city; otherwise a toast is
        // shown and no dialog opens.
        if(!mManageData.mConfigObject.sCity.equals(mManageData.mConfigObject.gpsCity)){//切换城市
            mApplicationUtil.ToastShow(mContext, getString(R.string.Nearby_Text_NoCitySearchLine));
        }else if(CommonUtil.strIsNull(longitude) || CommonUtil.strIsNull(latitude)){
            mApplicationUtil.ToastShow(mContext, getString(R.string.Nearby_Text_NoCoord_Info));
        }else{
            // Route names come from a string array; the tapped item's index becomes the linetype
            // extra, so the array order fixes the route codes.
            String[] lineAry = getResources().getStringArray(R.array.NearbyLineList);
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.Nearby_Text_LineChoose)
                    .setItems(lineAry, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Longitude and latitude are passed on as the strings received here.
                            Intent intent = new Intent(mContext, HomeNearbyContentRouteActivity.class);
                            intent.putExtra("longitude", longitude);
                            intent.putExtra("latitude", latitude);
                            intent.putExtra("linetype", which);
                            startActivity(intent);//跳转到显示线路的
                        }
                    })
                    .setNegativeButton(R.string.Dialog_Button_Cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                              int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
        }
    }
    //______________弹出提示框，显示路线_____________————END_




    /**
     * 检测时间是否正确
     *start   > end
     *@param start
     *@param end
        * @return 错误 false,正确 true
     */
    public boolean checkTime(String start, String end){
        // Returns true when either time is blank, so an open-ended range passes without calling
        // checkStrTime.
        boolean flage = false;
        if (CommonUtil.isNull(start) || CommonUtil.isNull(end)) {
            flage = true;
        }else {
            // Only a result of 0 from checkStrTime passes; codes -1, 1, 2 and any other value each
            // show their own toast and return false.
            int id  = CommonUtil.checkStrTime(start, end);
            switch (id) {
                case 0:
                    //正确
                    flage = true;
                    break;
                case -1:
                    mApplicationUtil.ToastShow(this, "开始时间 或者 结束时间格式错误！");
                    break;
                case 1:
                    mApplicationUtil.ToastShow(this, "开始时间不能大于当前时间！");
                    break;
                case 2:
                    mApplicationUtil.ToastShow(this, "开始时间不能大于结束时间！");
                    break;
                default:
                    mApplicationUtil.ToastShow(this, "错误！");
                    break;
            }
        }
        return flage;
    }

    //———————————————————声音——————————START——————

    public void soundInit(final Context mContext){
        // The lock stops a second load from starting while one is still pending, so repeated calls
        // do not stack sounds.
        if(!mPlayLock){
            mPlayLock = true;
            // A new pool is made on each call, allowing up to 10 streams on the DTMF stream type.
            SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_DTMF, 10);//创建一个SoundPool
            soundID1 = soundPool.load(mContext, R.raw.shake, 1);  // 从资源文件中加载声音
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    // Playback volume follows the ring stream's level, so a silent ringer gives
                    // silent playback.
                    float v = getSystemValum();
                    // Arguments are left and right volume, priority 0, loop 0 (play once) and rate
                    // 1 (normal speed).
                    soundPool.play(soundID1, v, v, 0, 0, 1);//播放声音
                    // Uses the shared static vibrator, which onCreate fills only when a network
                    // connection was found.
                    vibrator.vibrate(500);
                    // Clearing the lock here lets the next soundInit call load and play again.
                    mPlayLock = false;
                }
            });
        }
    }

    /**
     * Returns current over maximum ring volume, for example 3 of 7 gives about 0.43; it stays 1
     * when there is no audio service, the maximum is 0, or the current level exceeds the maximum.
     */
    public float getSystemValum(){
        float v = 1;
        AudioManager mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        if(mAudioManager != null){
            float fm = (float)mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
            float fc = (float)mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
            if(fm >= fc && fm > 0){
                v = fc/fm;
            }
        }
        return v;
    }
    //——————————————————————声音——————————END————————


    public static int CanUseSdCard(){//是否可以 Sd卡保存
        // Returns 0 when the card can be used, 1 when there is no card, and 2 when the download
        // folder is missing and cannot be created.
        int i = 0;
        if(!CommonUtil.hasSdcard()){//手机存卡
           i = 1;
        }else {
            File file = new File(Constants.SDCARD_DOWNLOAD_PATH);
            if (!file.exists()) {//没有此文件夹，下载文件
                // mkdir makes only the last folder in the path, so a missing parent folder also
                // gives 2.
                if (!file.mkdir()) {
                    i = 2;
                }
            }
        }
        return i;
    }


    /**
     * 会员没有登陆
     * @param mContext
     */
    public boolean checkNoLogin(Context mContext){
        // Returns true when the user is not logged in, after showing a toast and opening the login
        // screen; callers should stop when it returns true.
        boolean flage = false;
        if(!mManageData.mConfigObject.bIsLogin){//为登陆
            flage = true;
            mApplicationUtil.ToastShow(mContext, getString(R.string.Common_User_No_Login));
            Intent intent = new Intent(mContext, UserLoginNewActivity.class);
            // The choseType extra tells the login screen which kind of user choice to show.
            intent.putExtra("choseType", "choseUserType");
            startActivity(intent);//跳转到会员登陆
        }
        return flage;
    }

    //—————————————推送——————————START----------
    @Override
    protected void onResume() {
        // Cleared before super.onResume, so the flag is reset each time the screen returns.
        ListIsScroll = false;
        super.onResume();
        // Registration in the receiver's static list lasts until onStop removes it, so only
        // visible screens react to pushes.
        PushMessageReceiver.ehList.add(this);// 监听推送的消息
        // Logs the listener count, which helps spot activities that were never removed.
        CommonUtil.systemOutLog(CommonUtil.LogType.i, "------------------>", PushMessageReceiver.ehList.size()+"");
    }

    @Override
    public void onMessage(MsgObject message) {
        // Each push is passed through the same filters in setHaveNews.
        setHaveNews(message);
    }


    /**
     * The bind, notify and network-change callbacks do nothing here; subclasses can override them.
     */
    @Override
    public void onBind(String method, int errorCode, String content) {

    }

    @Override
    public void onNotify(String title, String content) {

    }

    @Override
    public void onNetChange(boolean isNetConnected) {

    }
    //—————————————推送——————————END----------


    @Override
    public void onStop() {
        super.onStop();
        /**
         * 删除监听程序
         */
        PushMessageReceiver.ehList.remove(this);
    }

    private void setHaveNews(MsgObject msg){
        // Messages without a positive sId are dropped before any routing.
        if(msg == null || msg.sId < 1){
            return;
        }
        // sMsgType picks the filter: 0 is shown with no further check, 1 is filtered by city and
        // audience, 2 by user id; any other value is dropped.
        switch (msg.sMsgType) {
            case 0://没有登陆时(在登陆的地方处理推送)
                checkShowMsg_1(msg);
                break;
            case 1:
                checkShowMsg_2(msg);//城市下所有的
                break;
            case 2:
                checkShowMsg_3(msg);//单人
                break;
            default:
                break;
        }
    }

    /**
     * 处理推送未登陆状态的消息
     * @param msgobj
     */
    private void checkShowMsg_1(MsgObject msgobj){
        // Only null is rejected here; every other message goes straight to showHaveNewMsg.
        if(msgobj != null){
            showHaveNewMsg(msgobj);
        }
    }

    /**
     * 处理推送某城市下（全员、普通顾客、商家、商家子账号）的消息
     * @param msgobj
     */
    private void checkShowMsg_2(MsgObject msgobj){
        if(msgobj != null){
            // The GPS city is used first and the selected city only when the GPS city is blank;
            // the message is dropped if both are blank or the city differs from msg.sCity.
            String city = ManageData.mConfigObject.gpsCity;
            if(CommonUtil.strIsNull(city)){
                city = ManageData.mConfigObject.sCity;
            }
            if(CommonUtil.strIsNull(city) || !city.equals(msgobj.sCity)){
                return;
            }
            // sUtype 0 and 2 always show; 1 shows except type-8 messages when the user is not
            // logged in with login type 1; 3 shows unless the login type is 2.
            switch (msgobj.sUtype) {
                case 0://全员
                    showHaveNewMsg(msgobj);
                    break;
                case 1://普通顾客
                    if(msgobj.sType == 8 && (!ManageData.mConfigObject.bIsLogin || ManageData.mConfigObject.iLoginType != 1)){
                        return;//类型8的消息只在普通顾客登陆时提示
                    }
                    showHaveNewMsg(msgobj);
                    break;
                case 2://商家 /所有子账号
                    showHaveNewMsg(msgobj);
                    break;
                case 3://商家子账号
                    if(ManageData.mConfigObject.iLoginType != 2){//非商家登陆时提示
                        showHaveNewMsg(msgobj);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 处理推送单个用的消息
     * @param msgobj
     */
    private void checkShowMsg_3(MsgObject msgobj){
        if(msgobj != null){
            //当前用户登陆
            if(ManageData.mConfigObject.sLoginId >= 1 && ManageData.mConfigObject.iLoginType == msgobj.sUtype){
                // Commas are added around both sides so only whole ids match: with sUid "12,34",
                // id 34 matches ",34," but id 3 does not match ",3,".
                String uids = "," + msgobj.sUid + ",";
                String uid = "," + ManageData.mConfigObject.sLoginId + ",";
                if(uids.contains(uid)){
                    showHaveNewMsg(msgobj);
                }
            }
        }
    }

    private void showHaveNewMsg(MsgObject msgobj){
        // setMsgActivity returns null for a login type that does not fit and leaves sActivty
        // untouched for unmapped types; either way nothing more happens unless sActivty is set.
        MsgObject object = setMsgActivity(msgobj);
        if(object != null && object.sActivty != null){
            // Vibrates only when a stored next-allowed time exists and has passed; a blank value
            // skips vibration.
            if(!CommonUtil.strIsNull(ManageData.mConfigObject.mLastMsgTime) && System.currentTimeMillis() > Long.valueOf(ManageData.mConfigObject.mLastMsgTime)){//允许振动提醒
                vibrator.vibrate(500);
                long timer = 30 * 1000l;//30秒内不再重复振动提醒
                // Stores the next allowed time as now plus 30000 ms, so pushes within the next 30
                // seconds do not vibrate.
                ManageData.mConfigObject.mLastMsgTime = Common.objectToString(System.currentTimeMillis() + timer);
            }
            // Types 1, 2, 7 and 8 set and save the message flag and notify the more and main
            // screens; types 3 and 4 only notify the business home screen.
            switch (object.sType) {
                case 1:
                case 2:
                case 7:
                case 8:
                    ManageData.mConfigObject.sMessageNum = 1;//有消息
                    ManageData.mConfigObject.save();//保存消息
                    HomeMoreActivity.setNewMsgTurn(object, this);
                    HomeMainActivity.setNewMag(ManageData.mConfigObject.sMessageNum);
                    break;
                case 3:
                case 4:
                    UserBusinessHomeActivity.setHaveInfo();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Static so it can be used without an activity; it writes the target class into msg and
     * returns the same object, or null when the current login type does not fit.
     */
    public static MsgObject setMsgActivity(MsgObject msg){
        if(msg == null){
            msg = null;
        }else{
            // Type 1 needs any login type but 2; type 2 needs login type 1; types 3 and 4 need
            // login type 2; types 7 and 8 open the notice page for everyone.
            switch (msg.sType) {
                case 1:
                    if(ManageData.mConfigObject.iLoginType == 2){
                        msg = null;
                    }else{
                        msg.sActivty = HomeLotteryContentActivity.class;
                    }
                    break;
                case 2:
                    if(ManageData.mConfigObject.iLoginType != 1){
                        msg = null;
                    }else{
                        msg.sActivty = MarketOrderContentActivity.class;
                    }
                    break;
                case 3:
                    if(ManageData.mConfigObject.iLoginType != 2){
                        msg = null;
                    }else{
                        msg.sActivty = SpeakContentActivity.class;
                    }
                    break;
                case 4:
                    if(ManageData.mConfigObject.iLoginType != 2){
                        msg = null;
                    }else{
                        msg.sActivty = UserBusinessNoticeContentActivity.class;
                    }
                    break;
                case 7:
                    msg.sActivty = UserNoticeContentActivity.class;
                    break;
                case 8:
                    msg.sActivty = UserNoticeContentActivity.class;
                    break;
                // Other types are returned with sActivty as it was, which showHaveNewMsg treats as
                // nothing to show when it is null.
                default:
                    break;
            }
        }
        return msg;
    }

    //——————传送消息————START——————————————————————————————————

    /**
     * 分享信息
     * @param title 分享名称
     * @param strContent 分享内容
     * @param filePath 分享图片路径
     */
    protected void BasalShare(String title, String strContent, String filePath){
        // Nothing is shared when the text is blank.
        if(!CommonUtil.isNull(strContent)){
            if (title == null) {
                // A null title gets the fixed default text.
                title = "分享";
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            // With no file path the intent carries plain text; with a path to an existing file it
            // also carries that file's URI as a JPEG stream.
            if(CommonUtil.isNull(filePath)){
	            intent.setType("text/plain");
	        }else{
	        	File file = new File(filePath);
	        	if(file != null && file.exists() && file.isFile()){
	        		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
	        		intent.setType("image/jpeg"); //分享文件
	        	}
	        }
            intent.putExtra(Intent.EXTRA_TEXT, strContent);
            // NEW_TASK lets the chooser start from whatever context this activity is in.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
           	// The chooser shows the title and lets the user pick the target app.
           	startActivity(Intent.createChooser(intent, title));
         }
    }

    /**
     * 分享通城掌上
     * @param title 分享名称
     * @param strContent 分享内容
     * @param filePath 分享图片路径
     */
    protected void ShareForTczss(String title, String strContent, String filePath){
        // A fixed download prompt is appended to the text only when there is no image path.
        strContent= CommonUtil.isNull(filePath)?strContent+"点击下载www.appsite.example同城掌上搜客户端，即可享受会员折扣!":strContent;
    	BasalShare(title, strContent, filePath);
    }

    //—————————滚动广告———————START————————————————————————————————————————

    private void setTurnActivty(){
        // Defaults stay in place if the intent has no extras, because the exception from a null
        // bundle is caught and ignored.
        String id = "0";
        MsgObject msg = null;
        try {
            id   = getIntent().getExtras().getString("id");
            msg = (MsgObject)getIntent().getExtras().getSerializable("msg");
        } catch (Exception e) {}
        // Forwards only when the message names a target activity and an id other than "0" was
        // passed.
        if(msg != null && msg.sActivty != null && !id.equals("0")){
            //跳转到
            Intent intent = new Intent(this, HomeMainActivity.class);
            startActivity(intent);//jump to HomeMain
            // Setting this flag stops later onCreate calls from showing the launch layout again.
            TczssActivity.mStartMain= true;
            try {
                // Waits one second on the calling thread before starting the target activity.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Intent intent1 = new Intent(this, msg.sActivty);
            intent1.putExtra("id", id);
            // Updates the stored record for msg.sId with the value 1 before the target opens.
            PushMsgModel.updateMsg(msg.sId, 1);
            startActivity(intent1);
        }
    }

    /**
     * 设置图片滚动
     * @param imageArr 显示图片
     * @param vp 容器
     * @param context
     */
    public void setImageView(final String[] imageArr,final  CustomViewPager vp, Context context) {
        // Null or empty arrays and a null pager leave the pager unchanged.
        if (imageArr == null || imageArr.length < 1 || vp == null) {
            return;
        }
        this.views = new ArrayList<ImageView>();
        int n = imageArr.length;

        // One ImageView per URL, each with a placeholder background while the image loads
        // asynchronously.
        for(int i = 0; i < n; i++){
            ImageView iv = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            try {
                iv.setBackgroundResource(R.drawable.load_advload);
            } catch (Exception ex) {
            }
            ApplicationUtil.getManageData();
            ManageData.mAsynImageLoader.showImageAsyn(iv, imageArr[i], -2);
            views.add(iv);
        }

        // A single tap opens the full-screen viewer at the current page, clamped into range: with
        // 3 images and a page of 5 it opens index 2.
        vp.setOnSingleTouchListener(new CustomViewPager.OnSingleTouchListener() {
            @Override
            public void onSingleTouch() {
                mCurrpage = vp.getPage();
                if (mCurrpage > imageArr.length - 1) {
                    mCurrpage = imageArr.length-1;
                } else if (mCurrpage < 0) {
                    mCurrpage = 0;
                }
                showImageActivity(imageArr, mCurrpage);
            }
        }, imageArr.length - 1);
        // The counter is 1-based, so page index 0 of 3 shows "1/3"; the layout must contain
        // viewpager_count.
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                ((TextView) findViewById(R.id.viewpager_count)).setText((arg0 + 1)
                        + "/" + imageArr.length);
            }
        });
        // 默认显示第一张图
        ((TextView) findViewById(R.id.viewpager_count)).setText("1" + "/" + imageArr.length);
        // The adapter is set last, after the counter and listeners are in place.
        vp.setAdapter(new ViewPagerAdapter(views));
    }
    //——————————滚动广告———————END———————————————————————————————————————-

    /**
     * 设置图片
     */
    public String[] getImage(String mStrThumb){
        // Returns null for null input, invalid JSON or an empty array; otherwise each element gets
        // a fixed site address put in front of it, and an element that cannot be read leaves a
        // null slot.
        String[] image_return = null;
        JSONArray listary = null;
        if(mStrThumb != null){
            try {
                listary = new JSONArray(mStrThumb);
            } catch (JSONException e) { e.printStackTrace();}
            if(listary != null && listary.length() >= 1){
                String[] image = new String[listary.length()];
                int n = listary.length();
                for(int i = 0; i < n; i++){
                    try {
                        image[i] =  "http://www.appsite.example"+listary.get(i).toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                image_return = image;
            }
        }
        return image_return;
    }

    /**
     * 显示多个图片
     * @param image
     * @param currornum
     */
    public void showImageActivity(String[] image, int currornum) {
        // Each URL becomes a ShowImageObject with empty title and description; the list goes under
        // "data" and the start index under "curror".
        Intent intent = new Intent(this, ImagePagerActivity.class);
        /* 传递Bundl对象 */
        Bundle bundle = new Bundle();
        ShowImageObject item;
        List<ShowImageObject> imgData = new ArrayList<ShowImageObject>();
        int n = image.length;
        for(int i = 0; i < n; i++){
            item = new ShowImageObject();
            item.sTitle = "";
            item.sImg = image[i];
            item.sDescript = "";
            item.isSelfHlep = true;
            imgData.add(item);
        }
        // The cast holds because the list is built as an ArrayList, which is Serializable.
        Serializable serData = (Serializable) imgData;
        bundle.putSerializable("data", serData);
        bundle.putSerializable("curror", currornum);
        /* 把bundle设置给Intent */
        intent.putExtras(bundle);
        /* 启动一个新的Activity */
        startActivity(intent);
    }

    /**
     * Wraps one non-empty URL in a one-element array and opens the viewer at index 0.
     */
    protected void showImage(String image){
        if(image == null || image.length() < 1){
            return;
        }
        String[] images = new String[1];
        images[0] = image;
        this.showImageActivity(images, 0);
    }

    /**
     * For each URL, regexReplace gives the cache key; built-in no-picture images are skipped, and
     * any other cached bitmap is freed, its soft reference cleared and its entry removed.
     */
    protected void clearImage(String[] imageArr){
        if(imageArr == null || imageArr.length < 1){
            return;
        }
        String localpath;
        for(String item:imageArr){
            localpath =  ImgGetUtil.regexReplace(item);
            if(!localpath.contains("static/img/nopic")){//不为而面自带的图片
                SoftReference<Bitmap> rf = ManageData.mAsynImageLoader.getMemroyItem(localpath);//获取缓存图片
                if(rf != null){
                    ImgGetUtil.delBitMap(rf.get());
                    rf.clear();
                    ManageData.mAsynImageLoader.removeMemroyItem(localpath);//删除缓存数据
                }
            }
        }
    }
}
