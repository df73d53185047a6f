/*
 * Shows a three-page image guide in a ViewPager, with a row of page-indicator dots beneath it.
 * Leaving the guide, by tapping the last page or the gon_into_home text, stores the current
 * versionCode in bStartGuideNum so TczssActivity routes to the home screen until the version code
 * exceeds it. It then clears HomeMainActivity.mIsRefreshLocation, sends a shortcut request, opens
 * HomeMainActivity, finishes, and tries to create the image cache folder.
 */
package com.pritero.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.ui.util.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TczssGuideLoadActivity extends BaseActivity {

    private Context mContext = this;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.activity_tczss_guide_load);
        
        guideLoad(); 
    }
    
    /**
     * Builds one full-size ImageView per entry in iResources, so adding a drawable adds both a
     * page and an indicator dot. Only the last page gets a click handler.
     */
    private void guideLoad() {
        ViewPager pager = (ViewPager) findViewById(R.id.guide_content);

        final List<View> pagerViews = new ArrayList<View>();

        final int[] iResources = { 
                R.drawable.guide_bg_0,
                R.drawable.guide_bg_1,
                R.drawable.guide_bg_2 };

        final int iCount = iResources.length;

        for (int i = 0; i < iCount; i++) {
            ImageView img = new ImageView(mContext);
            img.setImageResource(iResources[i]);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            
            img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

            if (i == (iCount - 1)) {
                // 最后一页点击进入主页
               img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        
                        PackageInfo packageInfo = null;
                        try {
                            packageInfo = mApplicationUtil.getPackageManager()
                                    .getPackageInfo(getPackageName(), 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        if (packageInfo != null) { 
                            // If the package info can't be read, the old value is kept but still
                            // saved, so the guide may show again on the next launch.
                            ManageData.mConfigObject.bStartGuideNum = packageInfo.versionCode;
                        }
                        ManageData.mConfigObject.save();
                        HomeMainActivity.mIsRefreshLocation = false;

                        Intent intent = new Intent(TczssGuideLoadActivity.this, HomeMainActivity.class);
                        TczssGuideLoadActivity.this.createShortCut();
                        startActivity(intent);
                        finish();
                        
                        // 创建图片缓存文件夹
                        try {
                            File file = new File(Constants.IMG_CACHE_PATH);
                            // mkdir creates only the final folder and reports failure through its
                            // return value, which is ignored here. The catch only absorbs
                            // exceptions.
                            file.mkdir();
                        } catch (Exception ex) { 

                        }
                    }
                }); 
            }

            pagerViews.add(img);
        }

        LinearLayout layout = (LinearLayout) findViewById(R.id.guide_page);
        // Index 0 starts as the selected dot (guide_btn_1) and the others use guide_btn_0. Every
        // dot after the first gets 10 px of left padding.
        final ImageView[] pageImgs = new ImageView[iCount];

        for (int i = 0; i < iCount; i++) {
            pageImgs[i] = new ImageView(mContext);
            int iResource = R.drawable.guide_btn_0;
            if (i == 0) {
                iResource = R.drawable.guide_btn_1;
            }
            pageImgs[i].setImageDrawable(getResources()
                    .getDrawable(iResource));

            if (i > 0) {
                pageImgs[i].setPadding(10, 0, 0, 0);
            }

            layout.addView(pageImgs[i]);
        }

        // All pages stay in pagerViews, and the same view objects are added and removed, so
        // isViewFromObject can compare by identity.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() { 
                return pagerViews.size();
            }

            public Object instantiateItem(ViewGroup container, int position) {
                ((ViewPager) container).addView(pagerViews.get(position));
                return pagerViews.get(position);
            }

            public void destroyItem(ViewGroup container, int position,
                    Object object) {
                ((ViewPager) container).removeView(pagerViews.get(position));
            }
        });

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int arg0) { 
                 
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) { 
                
            }

            // Redraws every dot on each selection. For example, selecting page 2 sets dot 2 to
            // guide_btn_1 and dots 0 and 1 to guide_btn_0.
            public void onPageSelected(int page) {
                for (int i = 0; i < iCount; i++) {
                    int iResource = R.drawable.guide_btn_0;
                    if (page == i) {
                        iResource = R.drawable.guide_btn_1;
                    }  
                    pageImgs[i].setImageDrawable(getResources().getDrawable(
                            iResource));
                }
            }
        });
        
        // 初绑定事件
        initClick();
    }
    
    /**
     * Runs the same exit steps as the last-page click, for the gon_into_home text.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.gon_into_home:
                    PackageInfo packageInfo = null;
                    try {
                        packageInfo = mApplicationUtil.getPackageManager()
                                .getPackageInfo(getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (packageInfo != null) { 
                        ManageData.mConfigObject.bStartGuideNum = packageInfo.versionCode;
                    }
                    ManageData.mConfigObject.save();
                    
                    HomeMainActivity.mIsRefreshLocation = false;

                    Intent intent = new Intent(TczssGuideLoadActivity.this, HomeMainActivity.class);
                    createShortCut();
                    startActivity(intent);
                    finish();
                    
                    // 创建图片缓存文件夹
                    try {
                        File file = new File(Constants.IMG_CACHE_PATH);
                        file.mkdir();
                    } catch (Exception ex) { 

                    }
                    
                    break;
            }
        }
    };
    
    private void initClick() {
        TextView mGoInBtn = (TextView)findViewById(R.id.gon_into_home);

        mGoInBtn.setOnClickListener(onClick);
    }
    
    /**
     * 创建一个快捷方式
     */
    public void createShortCut()
    {
        Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 不允许重复创建,
        shortcutintent.putExtra("duplicate", false);
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                mContext.getString(R.string.App_Name));

        Parcelable icon = Intent.ShortcutIconResource.fromContext(
                mContext, R.drawable.logo);
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        // 点击快捷方式的操作
        Intent intent3 = new Intent(this,TczssActivity.class);
        intent3.setAction(Intent.ACTION_MAIN);
        intent3.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent3); 
        // 发送广播
        sendBroadcast(shortcutintent);
    }
}
