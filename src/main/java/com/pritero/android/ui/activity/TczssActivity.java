/*
 * Acts as the launch screen. On creation it stores the device id, starts Baidu push work if no
 * binding exists yet, and starts BootReceiver. Once the window first gains focus with a network
 * open, it sends a version query through SystemRunnable, and the reply decides whether the app is
 * entered directly, an optional update is offered, or an update is forced, with an SD-card check
 * before any update dialog. Entering the app runs initMainRunnable on a worker thread, which posts
 * to myHandler to open the guide or the home screen. Downloads run in softWareDownLoadRunnable and
 * report through downHandler. The static fields mStartMain and mVersionObject carry state across
 * instances of this activity.
 */
package com.pritero.android.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushSettings;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.VersionObject;
import com.pritero.android.tools.wifi.BootReceiver;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.SystemRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.Constants;
import com.pritero.android.ui.util.DialogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class TczssActivity extends BaseActivity {
    
    /**
     * Once true, onWindowFocusChanged skips the version check for the rest of the process,
     * including for new instances of this activity, because the field is static.
     */
    public static boolean mStartMain = false;

    /**
     * Message codes: 1 and 2 are read by myHandler to choose the next screen, and 3 to 5 are read
     * by downHandler for download progress and outcome.
     */
    private static final int RESULT_SKIP_MAIN = 1;
    private static final int RESULT_SKIP_GUIDE = 2;
    private static final int RESULT_DOWN_PROGRESS = 3;
    private static final int RESULT_DOWN_SUCCESS = 4;
    private static final int RESULT_DOWN_FAIL = 5;

    private final static String mTag = "TczssActivity";

    /**
     * A new dialog is created each time the user accepts an update, and onDestroy dismisses it if
     * one exists.
     */
    public ProgressDialog mDownProgressBar;

    /**
     * The download thread writes this percentage, and downHandler reads it on the main thread when
     * RESULT_DOWN_PROGRESS arrives.
     */
    private int mProgressNumber = 0;

    private Context mContext = this;

    /**
     * Created on the first checkVersion call and then reused; its mOperation and mCurrorVersion
     * are overwritten before each run.
     */
    private SystemRunnable mSystemRunnable;
    /**
     * Static so the update dialogs and softWareDownLoadRunnable can read the version reply;
     * onDestroy clears it.
     */
    public static VersionObject mVersionObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so any code that BaseActivity.onCreate runs already sees
        // the device id.
        ManageData.mDeviceId = CommonUtil.getDeviceId(this);
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.activity_tczss); 

        String str_key = "api_key";
        
        if (!"http://www.site.example".equals("http://www.site.example")) {
            str_key = "api_key_test";
            PushSettings.enableDebugMode(mApplicationUtil, true);
        }
 
        // Push work starts only when CommonUtil.hasBind reports false, and the key passed is
        // whatever CommonUtil.getMetaValue returns for str_key.
        if (!CommonUtil.hasBind(getApplicationContext())) {  
            PushManager.startWork(getApplicationContext(),
                    0,
                    CommonUtil.getMetaValue(this,
                            str_key));
        }

        BootReceiver.start(getApplicationContext());
    }

    /**
     * Starts the version query in the background and installs the callback that chooses the next
     * step. A failure before the query starts, or any reply that is not an update, falls back to
     * initMainRunnable.
     */
    private void checkVersion() {
        try {

            PackageInfo packageInfo = mApplicationUtil.getPackageManager().getPackageInfo(getPackageName(), 0);
            if (mSystemRunnable == null) {
                mSystemRunnable = new SystemRunnable(new IRefreshUIContainer() {
                    @Override
                    public void refreshUI(Message msg) {
                        // This flag is reset on every reply and is set back to true only in the
                        // branches where the update is not mandatory.
                        ManageData.mConfigObject.showNewBtnImg = false;

                        // The reply counts as an update only when what is 1 and the object is a
                        // non-null VersionObject. Anything else enters the app directly.
                        if (msg != null && msg.what == 1) {
                            mVersionObject = (VersionObject)msg.obj;

                            if (mVersionObject == null) {

                                /* ----------- 无升级模块 ---------- */
                                new Thread(new initMainRunnable()).start();

                            } else {

                                // 如果是本地网络,则不提示升级,直接进入
                                if (CommonUtil.isWifiOrMoblie(mContext) == 1) {

                                    if (!mVersionObject.sMust) { // 非强制升级
                                        ManageData.mConfigObject.showNewBtnImg =  true;
                                    }
                                    /* ----------- 本地网络 -- 无升级模块 ---------- */
                                    new Thread(new initMainRunnable()).start();
                                } else {
                                    // 判断SD卡相关可用性,如果可以,才进行后续
                                    if (!showNoMsg()) {
                                        boolean isupdate = false;

                                        // msg.obj is already known to be non-null here, so
                                        // isupdate equals sMust. For example, sMust true leads to
                                        // softWareUpdate, whose only choices are to download or to
                                        // terminate.
                                        if (msg.obj != null && mVersionObject != null) {
                                            isupdate = mVersionObject.sMust;
                                        }

                                        if (isupdate) {// 是否强制升级
                                            softWareUpdate();
                                        } else {
                                            ManageData.mConfigObject.showNewBtnImg =  true;
                                            softWareUpdateNoNow();
                                        }
                                    }
                                }
                            }
                        } else {
                            /* ----------- 无升级模块 ---------- */
                            new Thread(new initMainRunnable()).start();
                        }
                    }
                });
            }
            mSystemRunnable.mOperation = "version";
            // The version code is sent as a string, so versionCode 12 becomes "12".
            mSystemRunnable.mCurrorVersion = String.valueOf(packageInfo.versionCode);
            new Thread(mSystemRunnable).start();

        } catch (Exception ex) {
            // If the package lookup or the thread start throws, the app is still entered.
            new Thread(new initMainRunnable()).start();
            CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, "checkVersion Error：" + ex.getMessage());
        }
    }

    /**
     * 判断sd卡是否可用
     */
    private boolean showNoMsg() {
        return showNoMsg(false);
    }

    /**
     * 判断sd卡是否可用
     */
    public boolean showNoMsg(boolean forMore) {
        boolean falge = false;
        String title = "";
        String content = "";
        int state = CanUseSdCard();
        switch (state) {
            case 1:
                falge = true;
                title = "下载升级文件失败";
                content = "未检测到存储卡,请检查手机存储卡!";
                if (!forMore) {
                    showDig(title, content);
                } else {
                    showDig(title, content, 1);
                }
                break;
            case 2:
                falge = true;
                title = "创建文件夹失败";
                content = "不能在手机存储卡上创建升级文件，可能存储卡有异常或则已满!";
                if (!forMore) {
                    showDig(title, content);
                }else {
                    showDig(title, content, 1);
                }
                break;
        }

        return falge;
    }

    /**
     * 显示提示框
     */
    private void showDig(String title, String content) {
        showDig(title, content, 0);
    }

    /**
     * 显示提示框
     */
    private void showDig(String title, String content, final int num) {

        DialogUtil.getINTERNAL().showUpdateCancelError(mContext, 0, title, content,
                new DialogInterface.OnClickListener() { // 取消按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (num < 1) {
                            new Thread(new initMainRunnable()).start(); // 进入主页面
                        }
                    }
                }, new DialogInterface.OnClickListener() { // 继续按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (num < 1) {
                            new Thread(new initMainRunnable()).start(); // 进入主页面
                        }
                    }
                });
    }

    /**
     * 导入数据库
     */
    private void importDataBase() {
        String path = "/data/data/com.pritero.android/databases/tczss.db"; // 设置路径
        if (!new File(path).exists()) {
            try {
                InputStream is = this.getBaseContext().getAssets().open("tczss.db"); // 打开assets中的数据库文件
                OutputStream os = new FileOutputStream(path);// 创建一个文件输出流
                byte[] buff = new byte[1024];

                int length = 0;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((length = is.read(buff)) > 0) {
                    os.write(buff, 0, length);
                }
                os.flush();
                is.close();
                os.close();

            } catch (Exception ex) {
                CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, "importDataBase Error：" + ex.getMessage());
            }
        }

        ManageData.mConfigObject.bBuilderDataBase = false;
        ManageData.mConfigObject.save();
    }

    /**
     * 检测语音识别功能是否可用
     */
    private boolean isVoice() {
        boolean result = false;

        PackageManager pm = getPackageManager();
        Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        if (list.size() != 0) {
            // 有可用活动;
            result = true;
        }
        return result;
    }

    /**
     * Created on the main thread, so worker threads can start the next activity through it. It
     * does not finish this activity; onWindowFocusChanged does that once HomeMainActivity.mTabHost
     * is set.
     */
    private Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Intent intent = null;
            switch (msg.what) {
                case RESULT_SKIP_MAIN:
                    intent = new Intent(TczssActivity.this, HomeMainActivity.class);
                    break;
                case RESULT_SKIP_GUIDE:
                    intent = new Intent(TczssActivity.this, TczssGuideLoadActivity.class);
                    break;
            }
            startActivity(intent);
        }

    };

    /**
     * Runs off the main thread and always ends by posting a screen choice to myHandler. On any
     * exception it posts RESULT_SKIP_MAIN.
     */
    class initMainRunnable implements Runnable {
        @Override
        public void run() {
            try {
                Message msg = new Message();

                // 1、初始化数据库
                if (ManageData.mConfigObject.bBuilderDataBase) {
                    importDataBase();
                    // importDataBase has already cleared and saved this flag. The save below
                    // persists it again along with bIsVoice.
                    ManageData.mConfigObject.bBuilderDataBase = false;
                }

                // 2、语音识别功能是否可用
                ManageData.mConfigObject.bIsVoice = isVoice();
                ManageData.mConfigObject.save();
                
                // 3、判断跳转页面
                PackageInfo packageInfo = null;
                try {
                    packageInfo = mApplicationUtil.getPackageManager()
                            .getPackageInfo(getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // 9999 is used when the package info can't be read. For example, with installed
                // versionCode 5 and a stored bStartGuideNum of 4 the guide opens; once the guide
                // stores 5, the next launch goes to HomeMainActivity.
                int code = 9999;
                if (packageInfo != null) {
                    code = packageInfo.versionCode;
                }

                if (code > ManageData.mConfigObject.bStartGuideNum) {
                    // 启动欢迎引导页
                    msg.what = RESULT_SKIP_GUIDE;
                } else {
                    msg.what = RESULT_SKIP_MAIN;
                }

                myHandler.sendMessage(msg);
            } catch (Exception ex) {
                CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, "initMainRunnable Error：" + ex.getMessage());
                myHandler.sendEmptyMessage(RESULT_SKIP_MAIN);
            }
        }

    }

    /**
     * Handles download messages on the main thread, where the progress dialog may be touched. On
     * success it passes Constants.SDCARD_DOWNLOAD_PATH_APK to CommonUtil.insertSoftWare. Both
     * success and failure end by calling mApplicationUtil.onTerminate().
     */
    private Handler downHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RESULT_DOWN_PROGRESS:
                    mDownProgressBar.setProgress(mProgressNumber);
                    break;
                case RESULT_DOWN_SUCCESS:
                    CommonUtil.insertSoftWare(mContext, Constants.SDCARD_DOWNLOAD_PATH_APK);
                    mApplicationUtil.onTerminate();
                    break;
                case RESULT_DOWN_FAIL:
                    mApplicationUtil.ToastShow(mContext, getString(R.string.SoftWare_Update_Abnormalities));
                    mApplicationUtil.onTerminate();
                    break;
            }
        }
    };

    /**
     * 同步,强制升级
     */
    private void softWareUpdate() {

        String msg = getString(R.string.SoftWare_Update_Content);
        msg += " \r\n" + mVersionObject.sDescript;

        DialogUtil.getINTERNAL().showUpdateCancel(mContext, 0, getString(R.string.SoftWare_Update_Title_Wifi), msg,
                new DialogInterface.OnClickListener() { // 现在升级
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        mDownProgressBar = new ProgressDialog(mContext);
                        mDownProgressBar.setTitle(R.string.SoftWare_Update_Download);
                        mDownProgressBar.setMessage(getString(R.string.SoftWare_Update_DownloadMessage));
                        mDownProgressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        // The bar starts at 100 until the first RESULT_DOWN_PROGRESS message
                        // overwrites it with mProgressNumber.
                        mDownProgressBar.setProgress(100);
                        mDownProgressBar.setIndeterminate(false);
                        mDownProgressBar.setCancelable(false);
                        mDownProgressBar.setButton(getString(R.string.Dialog_Button_Cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mApplicationUtil.onTerminate();
                                    }
                                });
                        mDownProgressBar.show();

                        // 下载
                        new Thread(new softWareDownLoadRunnable()).start();
                    }
                }, new DialogInterface.OnClickListener() { // 退出
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mApplicationUtil.onTerminate();
                    }
                });
    }

    /**
     * 异步,软件升级不强制
     */
    private void softWareUpdateNoNow() {
        String msg = getString(R.string.SoftWare_Update_Content);
        msg += " \r\n" + mVersionObject.sDescript;

        DialogUtil.getINTERNAL().showUpdateCancelOrNot(mContext, 0, getString(R.string.SoftWare_Update_Title_Wifi), msg,
                new DialogInterface.OnClickListener() { // 现在升级
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        mDownProgressBar = new ProgressDialog(mContext);
                        mDownProgressBar.setTitle(R.string.SoftWare_Update_Download);
                        mDownProgressBar.setMessage(getString(R.string.SoftWare_Update_DownloadMessage));
                        mDownProgressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        mDownProgressBar.setProgress(100);
                        mDownProgressBar.setIndeterminate(false);
                        mDownProgressBar.setCancelable(false);
                        mDownProgressBar.setButton(getString(R.string.Dialog_Button_Cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mApplicationUtil.onTerminate();
                                    }
                                });
                        mDownProgressBar.show();

                        new Thread(new softWareDownLoadRunnable()).start();
                    }
                }, new DialogInterface.OnClickListener() { // 稍后提示
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new Thread(new initMainRunnable()).start();
                    }
                }, new DialogInterface.OnClickListener() { // 跳过这个版本
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new Thread(new initMainRunnable()).start();
                    }
                });
    }

    /**
     * 下载软件进程
     */
    class softWareDownLoadRunnable implements Runnable {

        URL url;
        HttpURLConnection conn;
        InputStream is;
        FileOutputStream fos;
        File file;// 文件全路径，包括文件名称
        /**
         * 120000 ms, applied to both the connect timeout and the read timeout.
         */
        int timeout = 60 * 1000 * 2;// 设置超时为2分钟
        int length = 0;

        public void run() {
            if (mVersionObject.sUrl != null) {
                try {
                    url = new URL(mVersionObject.sUrl);
                    conn = (HttpURLConnection)url.openConnection();
                    conn.setConnectTimeout(timeout);
                    conn.setReadTimeout(timeout);
                    conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
                    conn.setRequestProperty("Accept", "*/*");
                    conn.setRequestProperty("User-Agent",
                            "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322)");
                    conn.setRequestMethod("GET");
                    conn.connect();

                    // The Content-Length total is the denominator of the progress percentage.
                    length = conn.getContentLength();
                    is = conn.getInputStream();

                    file = new File(Constants.SDCARD_DOWNLOAD_PATH_APK);
                    if (file.exists()) {// 已经存在的文件，删除
                        file.delete();
                    }
                    fos = new FileOutputStream(file);

                    int count = 0;
                    byte buf[] = new byte[1024];
                    int numread;
                    do {

                        numread = is.read(buf);
                        count += numread;
                        // This is a cumulative percentage: with length 2048, the first 1024-byte
                        // read gives 50 and the second gives 100.
                        mProgressNumber = (int)(((float)count / length) * 100);
                        // 更新进度
                        downHandler.sendEmptyMessage(RESULT_DOWN_PROGRESS);

                        // A negative read marks the end of the stream, so success is posted and
                        // the loop ends. Otherwise the bytes just read are appended to the file.
                        if (numread < 0) {
                            // 下载完成
                            downHandler.sendEmptyMessage(RESULT_DOWN_SUCCESS);
                            break;
                        }
                        fos.write(buf, 0, numread);

                    } while (true);

                    fos.close();
                    is.close();
                    conn.disconnect();
                } catch (Exception ex) {
                    CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, "DownLoad Error：" + ex.getMessage());
                    // Closes whatever was opened before the failure; errors while closing are only
                    // printed. Failure is posted in every case.
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                    downHandler.sendEmptyMessage(RESULT_DOWN_FAIL);
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // 正式提交其它页面后注销
        if (HomeMainActivity.mTabHost != null) {
            // Once HomeMainActivity.mTabHost is set, this activity finishes itself on any focus
            // change. The rest of the method still runs.
            finish();
        }

        if (hasFocus && !mStartMain) {
            // 创建SD卡目录
            CommonUtil.builderSdcardDirectory();

            if (!CommonUtil.isOpenNetwork(mContext)) {
                CommonUtil.setNetworkMethod(mContext, mApplicationUtil);

            } else {
                // 测试版本提示
                if (!"http://www.site.example".equals("http://www.site.example")) {
                    mApplicationUtil.ToastShow(mContext, getString(R.string.SoftWare_Update_Use_Beta));
                }

                // 检测版本
                checkVersion();

                mStartMain = true;
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            CommonUtil.exitSoftWare(this, mApplicationUtil);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        if (mDownProgressBar != null) {
            mDownProgressBar.dismiss();
        }
        mVersionObject = null;

        super.onDestroy();
    }
}
