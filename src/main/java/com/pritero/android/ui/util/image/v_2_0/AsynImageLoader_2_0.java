/*
 * Loads images into ImageViews from a memory cache of soft references, from files on the SD card,
 * or from the network. A request goes through loadImageAsyn, which either hands a cached bitmap to
 * its callback at once or puts a task on a shared queue. The threads started by start() download,
 * save and index each queued image, then post the task to a Handler. The Handler gives the bitmap
 * to the task's callback and replays waiting requests for the same url. All caches and queues are
 * static, so every instance shares them.
 */
package com.pritero.android.ui.util.image.v_2_0;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.pritero.android.R;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.Constants;
import com.pritero.android.ui.util.ImgGetUtil;
import com.pritero.android.ui.util.image.AsynImageLoader;
import com.pritero.util.Common;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class AsynImageLoader_2_0 extends AsynImageLoader {

	/**
	 * Maps a cache key from ImgGetUtil.regexReplace(url) to its source url for images saved on the
	 * SD card; filled by the constructor from the cache folder and by the workers after each save.
	 */
	public static ConcurrentHashMap<String, String> SDMAP_INDEX = new ConcurrentHashMap<String, String>(); // 已下载的图片索引

	public static ConcurrentHashMap<String, SoftReference<Bitmap>> SDMAP_IMAGE = new ConcurrentHashMap<String, SoftReference<Bitmap>>(); // 缓存管理

	private static LinkedBlockingQueue<AsynImageLoader_2_0_TASK> TaskQueue = new LinkedBlockingQueue<AsynImageLoader_2_0_TASK>(); // 任务队列

	/**
	 * Every request that needed a download, mapped to its url; only the first request for a url is
	 * queued, and the rest wait here until the Handler sees that url finish.
	 */
	public static ConcurrentHashMap<AsynImageLoader_2_0_TASK, String> Task2 = new ConcurrentHashMap<AsynImageLoader_2_0_TASK, String>();

	/**
	 * Incremented on each loadImageAsyn call and written to the view's tag, so only the latest
	 * request for a view may set its image.
	 */
	private static int IndexID = 0;

	public AsynImageLoader_2_0() {
		ImgGetUtil.getFileList(Constants.IMG_CACHE_PATH, SDMAP_INDEX, 0); // 初始化文件列表
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {// 通知加载完毕，插入一个更新消息
			synchronized (Task2) {
				AsynImageLoader_2_0_TASK task = (AsynImageLoader_2_0_TASK) msg.obj;

				Iterator<Map.Entry<AsynImageLoader_2_0_TASK, String>> iterator = Task2.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<AsynImageLoader_2_0_TASK, String> entry = (Map.Entry<AsynImageLoader_2_0_TASK, String>) iterator.next();
					AsynImageLoader_2_0_TASK tk = entry.getKey();
					// Drops every waiting request for the finished url; one whose view still
					// carries its index is replayed through loadImageAsyn, which can now find the
					// bitmap in memory, while the finished task is served by the call below.
					if (task.path.equals(entry.getValue())) {
						Task2.remove(tk);

						if (tk != task) {
							if (tk.index == Common.objectToInteger(tk.imgView.getTag(R.id.image_load_helper))) {
								CommonUtil.systemOutLog(CommonUtil.LogType.w, "AsynImageLoader", "加载 Task2 ," + tk.path);
								loadImageAsyn(tk.imgView, tk.path, tk.callback);
							}
						}
					}
				}
				task.callback.loadImage(task.path, task);
			}
		}
	};

	@Override
	public void start() {
		// Each call starts three more endless workers, all taking from the same TaskQueue.
		for (int i = 0; i < 3; i++) // 开启加载线程
			new Thread(runnable).start();
	}

	@Override
	public void stop() {
	};

	@Override
	public void clearAll() {
		clearMemroy();
		Task2.clear();
		// 强制回收
		System.gc();
		System.runFinalization();
	}

	@Override
	public void clearMemroy() {
		// 遍历缓存列表，清空每一个
		Iterator<String> itr = SDMAP_IMAGE.keySet().iterator(); // 遍历缓存
		while (itr.hasNext()) {
			// Clearing a soft reference drops only this map's hold on the bitmap; once the map is
			// emptied, later loads of indexed images go through state 2 and the SD card.
			SoftReference<Bitmap> rf = SDMAP_IMAGE.get(itr.next()); // 遍历每一个保存图片的引用
			if (rf != null) {
				Bitmap bitmap = rf.get(); // 软引用，回收堆上的图片
				if (bitmap != null) {
					rf.clear();
				}
			}
		}
		SDMAP_IMAGE.clear(); // 清空缓存
	}

	@Override
	public void showImageAsyn(ImageView imageView, String url, int dftRid, int animation) {
		if (BaseActivity.ListIsScroll)// 滚动的时候不允许加载图片
			return;

		if (imageView == null || (CommonUtil.strIsNull(url)) || url.equalsIgnoreCase("false")) {
			if (imageView != null)
				imageView.setTag(R.id.image_load_helper, -1);
			return;
		}

		imageView.setVisibility(ImageView.VISIBLE);
		loadImageAsyn(imageView, url, getImageCallback(imageView, dftRid));
	}

	@Override
	public void showImageAsyn(ImageView imageView, String url, int dftRid) {
		showImageAsyn(imageView, url, dftRid, 0);
	}

	@Override
	public void showImageAsyn(ImageView imageView, String url) {
		showImageAsyn(imageView, url, 0, 0);
	}

	@Override
	public int getMemroySize() {
		return SDMAP_IMAGE.size();
	}

	@Override
	public SoftReference<Bitmap> getMemroyItem(String key) {
		return SDMAP_IMAGE.get(key);
	}

	@Override
	public void removeMemroyItem(String key) {
		SDMAP_IMAGE.remove(key);
	}

	public Runnable runnable = new Runnable() { // 异步加载图片线程
		public void run() {
			AsynImageLoader_2_0_TASK task = null;
			while (true) {
				try {
					{
						task = TaskQueue.take(); // 取出任务队列中的头一个任务
						if (task != null && task.path != null) {
							// number counts failures: each failure below increments it and
							// re-queues the task, so after three failures the task is dropped
							// here, along with every waiting request for its url.
							if (task.number >= 3) // 加载失败三次，放弃
							{
								CommonUtil.systemOutLog(CommonUtil.LogType.w, "AsynImageLoader", "下载错误超过最大次数 " + task.path);
								synchronized (Task2) {
									Task2.values().removeAll(Collections.singleton(task.path));
								}
								continue;
							}

							task.bitmap = ImgGetUtil.downloadBitmap(task.path);
							if (task.bitmap == null) {
								CommonUtil.systemOutLog(CommonUtil.LogType.w, "AsynImageLoader", "下载错误 " + task.path);
								task.number++;
								TaskQueue.add(task);
								continue;
							}

							String path = ImgGetUtil.regexReplace(task.path);
							if (path == null) {
								CommonUtil.systemOutLog(CommonUtil.LogType.w, "AsynImageLoader", "路径错误 " + task.path);
								task.number++;
								TaskQueue.add(task);
								continue;
							}

							if (!ImgGetUtil.saveImage(task.bitmap, task.imagePath, task.imageName)) // 保存到SDCard
							{
								CommonUtil.systemOutLog(CommonUtil.LogType.w, "AsynImageLoader", "保存错误 " + task.path);
								task.number++;
								TaskQueue.add(task);
								continue;
							}

							// The bitmap is indexed and cached only after the save succeeds.
							SDMAP_INDEX.put(path, task.path);
							SDMAP_IMAGE.put(path, new SoftReference<Bitmap>(task.bitmap)); // 保存到引用列表

							System.out.println("图片线程加载");

							if (handler != null) {
								Message msg = handler.obtainMessage();
								msg.obj = task;
								handler.sendMessage(msg);
							}
						}
					}
				} catch (Exception e) {
					// The loop goes on to the next task, and the task that threw is not re-queued.
					e.printStackTrace();
				}
			}
		}
	};

	private void loadImageAsyn(ImageView imageView, String url, IAsynImageLoader_2_0_IMAGE_CALL callback) {

		boolean Reacquire = false; // 重新进入队列标记

		// 地址为空时使用默认图片地址
		if (url == null || url == "")
			url = "http://static.example/static/img/nopic_96x72.png";

		AsynImageLoader_2_0_TASK task = new AsynImageLoader_2_0_TASK();
		task.imageName = ImgGetUtil.getImageName(url);
		task.index = IndexID++;
		task.imgView = imageView;
		task.callback = callback;
		imageView.setTag(R.id.image_load_helper, task.index);

		// An address that getImageName cannot parse is replaced by the placeholder image address.
		if (task.imageName == null) { // 路径无效
			url = "http://static.example/static/img/nopic_96x72.png";
			task.imageName = ImgGetUtil.getImageName(url);
		}
		task.imagePath = ImgGetUtil.getFilePath(url);
		task.path = url;

		int LoadState = 0; // 加载状态 1、从内存加载，2、从SD卡加载，0、从网络加载
		String localpath = ImgGetUtil.regexReplace(url);

		// Example: a url saved earlier but evicted from memory is only in SDMAP_INDEX, giving
		// state 2; a url never saved is in neither map, giving state 0.
		if (SDMAP_INDEX.containsKey(localpath) && SDMAP_IMAGE.containsKey(localpath)) {
			LoadState = 1;
		}
		if (SDMAP_INDEX.containsKey(localpath) && !SDMAP_IMAGE.containsKey(localpath)) {
			LoadState = 2;
		}

		switch (LoadState) {
			case 1: { // 保存在内存列表中
				SoftReference<Bitmap> rf = SDMAP_IMAGE.get(localpath);
				task.bitmap = rf != null ? rf.get() : null;
				if (ImgGetUtil.IsBitMap(task.bitmap) == false) {
					SDMAP_IMAGE.remove(localpath); // 从内存中删除
					Reacquire = true;
				} else {
					callback.loadImage(url, task);
				}
			}
				break;
			case 2: { // 保存在SD卡中
				task.bitmap = ImgGetUtil.getCdcardImage(task.imageName, task.imagePath);
				if (task.bitmap == null) {
					SDMAP_INDEX.remove(localpath); // 从SD中删除
					Reacquire = true;
				} else {
					SDMAP_IMAGE.put(localpath, new SoftReference<Bitmap>(task.bitmap));
					callback.loadImage(url, task);
				}
			}
				break;
			default:
				Reacquire = true;
				break;
		}

		if (Reacquire) {
			// The task is recorded in Task2 even when it is not queued, so the Handler can replay
			// it once the queued task for the same url finishes.
			if (needCreateNewTask(task)) {
				CommonUtil.systemOutLog(CommonUtil.LogType.w, "AsynImageLoader", "new Task ," + url);
				TaskQueue.add(task);
			}
		}
	}

	private boolean needCreateNewTask(AsynImageLoader_2_0_TASK task) {
		boolean isCreate = true;
		// ConcurrentHashMap.contains tests values, so this asks whether any recorded task already
		// has this url.
		if (Task2.contains(task.path))
			isCreate = false;
		Task2.put(task, task.path);
		return isCreate;
	}

	private IAsynImageLoader_2_0_IMAGE_CALL getImageCallback(final ImageView imageView, final int dftRid) {
		IAsynImageLoader_2_0_IMAGE_CALL callback = new IAsynImageLoader_2_0_IMAGE_CALL() {
			@Override
			public void loadImage(String url, AsynImageLoader_2_0_TASK task) {
				// Ignores results for a view that has since been given a newer request.
				if(task.index ==  Common.objectToInteger((Integer) task.imgView.getTag(R.id.image_load_helper))) {
					// dftRid -2 puts the bitmap in the background; a positive dftRid with no
					// bitmap shows that resource instead, while dftRid <= 0 always takes the
					// bitmap branch.
					if ((url != null && task.bitmap != null) || dftRid <= 0) {
						switch (dftRid) {
							case -2: {

								ImgGetUtil.setBitmapBackView(task.bitmap, imageView);
							}
							break;
							default:
								ImgGetUtil.setBitmapImageView(task.bitmap, imageView);
								break;
						}
					} else {
						imageView.setImageResource(dftRid);
					}
				}
			}
		};
		return callback;
	}
}
