/*
 * Loads bitmaps for ImageViews in the background, using soft references in memory and image files
 * in storage. loadImageAsyn answers from memory or from a stored file at once; otherwise it queues
 * a Task keyed by path. Worker threads started by start() take tasks from the queue, download each
 * image, update the caches, save the file, and post the Task to a Handler that calls its callback.
 * Workers wait on the runnable's monitor when the queue is empty and are woken by each new task.
 * stop only clears the flag the workers check between batches.
 */
package com.pritero.android.ui.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片异步加载类，分配多个线程来处理线程的请求显示
 */

public class AsynImageLoader {
	private static final String mTag = "AsynImageLoader";
	/**
	 * Number of worker threads each start() call creates.
	 */
	private static final int mStartThreadNumber = 2;
	private ImgGetUtil getimage;
	/**
	 * Maps a path to its in-memory bitmap; a collected entry is reloaded from storage on the next
	 * request.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageMemorymap;
	/**
	 * Index of paths with a stored file, with key and value both the path; it is seeded in the
	 * constructor from the cache directory.
	 */
	private HashMap<String, String> imageCdmap;
	public static String CACHE_DIR = "imgCache";
	
	private boolean isRunning = false;	
	/**
	 * 此类主要定义了图片显示与回调显示的接口
	 */
	public interface ImageCallback {
		public void loadImage(String path, Bitmap bitmap);
	}

	/**
	 * new Handler() binds to the looper of the thread that builds the loader, so callbacks run on
	 * that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Task task = (Task) msg.obj;
			// 显示图片
			task.callback.loadImage(task.path, task.bitmap);
		}
	};
	/**
	 * Runnale线程，运行图片线程
	 */
	public Runnable runnable = new Runnable() {
		@Override
		public void run() {
			while (isRunning) {
				Task task;
				// Workers empty the queue completely before going back to waiting.
				while ((task = pollTask()) != null) {
					// 加载图片
					task.bitmap = ImgGetUtil.getBitmap(task.path);
					// 存入缓存
					synchronized (caches) {
						caches.put(task.path, new SoftReference<Bitmap>(task.bitmap));
					}
					// The memory maps are guarded by the loader's monitor, the same lock held by
					// loadImageAsyn and pollTask.
					synchronized (AsynImageLoader.this) {
					imageMemorymap.put(task.path, new SoftReference<Bitmap>(task.bitmap));
					imageCdmap.put(task.path, task.path);		
					}
					// Saving the file happens outside any lock.
					getimage.saveImage(task.bitmap, task.imagePath, task.imageName);
					if (handler != null) {
						// 发消息给hanlder显示图片
						Message msg = handler.obtainMessage();
						msg.obj = task;						
						handler.sendMessage(msg);
					}					
				}
				// 让其进入等待状态
				synchronized (this) {
					try {
						// Inside this anonymous class, "this" is the runnable, which is the
						// monitor that loadImageAsyn notifies.
						wait();// 等待
					} catch (InterruptedException e) {
						Log.w(mTag, "runnable Error：" + e.getMessage());
					}
				}
			}
		}
	};
	/**
	 * 暂存图片的缓存区
	 */
	private Map<String, SoftReference<Bitmap>> caches = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * 线程的任务队列
	 */
	private List<Task> taskQueue = new ArrayList<Task>();

	/**
	 * 初始化缓存，并读取本地已缓存的图片信息
	 */
	public AsynImageLoader() {
		isRunning = true;
		this.getimage = new ImgGetUtil();
		this.imageMemorymap = new HashMap<String, SoftReference<Bitmap>>();
		this.imageCdmap = new HashMap<String,String>();
		// The map returned by getFileInfo replaces the empty one just created.
		this.imageCdmap = getimage.getFileInfo(Constants.IMG_CACHE_PATH,this.imageCdmap);
	}
	
	/**
	 * 开启线程加载图片
	 */
	public void start() {
		// Each call adds two more threads that share the same queue and flag.
		for (int i = 0; i < mStartThreadNumber; i++) {
			new Thread(runnable).start();
		}
	}
	/**
	 * 清除图片缓存(将Map清零)
	 */
	public void clear() {
		// Only the index of stored files is emptied; memory entries and the files stay, so paths
		// not held in memory are downloaded again.
		imageCdmap.clear();
	}
	/**
	 * 结束线程
	 */
	public void stop() {
		// Workers leave their loop only after waking from wait and seeing false.
		isRunning = false;
	}
	/*
	 * 每个图片加载有一个ImageView，唯一标识*/
	public void showImageAsyn(ImageView imageView,final String url,int resId) {
		// The tag records the url this view now wants; the callback compares against it, so a
		// reused view ignores an older result.
		imageView.setTag(url);
		// 加载图片
		Bitmap bitmap = loadImageAsyn(url, getImageCallback(imageView, resId));
		// null means the image was queued for download, so the placeholder is shown meanwhile.
		if (bitmap == null) {
			imageView.setImageResource(resId);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}
	
	/**
	 * 加载图片（如果已加载过，则直接返回，否则开启线程执行加载）
	 */
	public synchronized Bitmap loadImageAsyn(String path, ImageCallback callback) {
		Task task = new Task();
		task.imageName = getimage.getImageName(path);
		// An empty image name falls back to the storage path of a default placeholder image.
		if(!"".equals(task.imageName)){
			task.imagePath= getimage.getFilePath(path);// 本地保存路径
		}else task.imagePath= getimage.getFilePath("http://www.image-portal.example/static/img/nopic_200x150.png");// 缺省图片地址
		
		Bitmap bitmap = null;
		// Three cases: memory hit, stored-file hit, or queued download.
		if(imageMemorymap.containsKey(path)){
			SoftReference<Bitmap> rf = imageMemorymap.get(path);
			task.bitmap = (Bitmap) rf.get();
			// The soft reference was cleared, so the bitmap is reread from storage and cached
			// again.
			if(task.bitmap == null){// 若内存已经被收回了,把它从内存中去掉了
				imageMemorymap.remove(path);
				task.bitmap = getimage.getCdcardImage(task.imageName, task.imagePath);
				imageMemorymap.put(path, new SoftReference<Bitmap>(task.bitmap));
			}			
			Log.i(mTag,"return image in cache"+path);
			// The callback runs synchronously and the bitmap is also returned, so showImageAsyn
			// sets it on the view a second time.
			callback.loadImage(path, task.bitmap);// 显示图片	
			bitmap = task.bitmap;
		}else if(imageCdmap.containsKey(path)){
			task.bitmap = getimage.getCdcardImage(task.imageName, task.imagePath);
			imageMemorymap.put(path, new SoftReference<Bitmap>(task.bitmap));
			callback.loadImage(path, task.bitmap);// 显示图片
			bitmap = task.bitmap;
		}else {
			// path must be set before indexOf, because Task.equals compares paths.
			task.path = path;
			task.callback = callback;
			Log.i(mTag,"new Task ," + path);
			int index = taskQueue.indexOf(task);
			// For a path already queued, the callbacks are chained, so two views asking for the
			// same url are both updated by one download.
			if(index >= 0) {
				final Task queued = taskQueue.get(index);
				final ImageCallback previous = queued.callback;
				final ImageCallback next = callback;
				queued.callback = new ImageCallback() {
					@Override
					public void loadImage(String p, Bitmap b) {
						previous.loadImage(p, b);
						next.loadImage(p, b);
					}
				};
			} else {// 避免重复添加
				taskQueue.add(task);
				// 唤醒一个线程
				synchronized (runnable) {
					// Wakes one waiting worker for the newly added task.
					runnable.notify();
				}
			}			
		}
		
		return bitmap;
	}

	/**
	 * 获取回调接口
	 */
	private ImageCallback getImageCallback(ImageView imageView,final int resId) {
		return new ImageCallback() {
			@Override
			public void loadImage(String path, Bitmap bitmap) {
				// The tag must not be null here, because toString is called on it.
				if (path.equals(imageView.getTag().toString())) {
					imageView.setImageBitmap(bitmap);					
				} else {
					imageView.setImageResource(resId);
				}
			}
		};
	}
	private synchronized Task pollTask() {
		// Takes tasks first in, first out, under the loader's lock.
		return taskQueue.isEmpty() ? null : taskQueue.remove(0);
	}
	/**
	 * 将图片加入缓存(已存在则不覆盖)
	 */
	public void addImageCache(String imgSrc,Bitmap bitmap){
		synchronized(caches){
			// An existing entry for the path is kept, not overwritten.
			if(!caches.containsKey(imgSrc)){
				caches.put(imgSrc, new SoftReference<Bitmap>(bitmap));
			}			
		}
	}
	/**
	 * 封装加载图片信息的task类，里面包括了图片的imagePath，imageName，Bitmap
	 * callback
	 */
	class Task {
		/**
		 * 图片下载路径
		 */
		String path; 
		Bitmap bitmap;
		ImageCallback callback;
		String imagePath;// cdcard上的路径
		String imageName;// cdcard上的图片保存的名字
		@Override
		public boolean equals(Object obj) {
			// Used through taskQueue.indexOf; two tasks are equal when their download paths match.
			Task task = (Task) obj;
			return task.path.equals(this.path);
		}
	}
}
