/*
 * Receives a loaded url and its task, whose bitmap the implementation applies to the task's view.
 */
package com.pritero.android.ui.util.image.v_2_0;

public interface IAsynImageLoader_2_0_IMAGE_CALL {
	void loadImage(String url, AsynImageLoader_2_0_TASK task);
}
