/*
 * Runs forever: every five minutes it clears the shared image loader's memory when its size
 * exceeds 30, then requests garbage collection and finalization.
 */
package com.pritero.android.data;

/**
 * 内存管理线程
 * 
 *
 */
public class ManageMemery implements Runnable {

	@Override
	public void run() {
		while (true) {
			try {
				if (ManageData.mAsynImageLoader.getMemroySize() > 30)
					ManageData.mAsynImageLoader.clearMemroy();

				System.gc();
				System.runFinalization();
				Thread.sleep(300000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
