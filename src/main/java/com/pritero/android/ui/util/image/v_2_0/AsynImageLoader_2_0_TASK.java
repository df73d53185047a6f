package com.pritero.android.ui.util.image.v_2_0;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * One request for one view; number counts failed attempts, index must match the view tag for the
 * result to show.
 */
public class AsynImageLoader_2_0_TASK {
	Bitmap bitmap; // 待加载图片
	String path; // 源地址
	String imagePath; // 图片路径
	String imageName; // 图片名称
	ImageView imgView;
	int index; //标示
	IAsynImageLoader_2_0_IMAGE_CALL callback; // 回调函数
	int number = 0; // 下载错误次数
}
