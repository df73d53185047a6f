/*
 * Holds an image's size, source url, file path and decoded Bitmap. destory frees the bitmap's
 * pixels.
 */
package com.pritero.android.data.object;

import android.graphics.Bitmap;

public class ImageObject
{
	public int Width = 0;
	public int Height = 0;
	public String Url = null;
	public String Path = null;
	public Bitmap ImgBitmap = null;
	
	public void destory()
	{
		// The null and isRecycled checks make repeated calls harmless. After recycling, the bitmap
		// must not be drawn again.
		if(ImgBitmap != null && !ImgBitmap.isRecycled())
		{
			ImgBitmap.recycle();
		}
	}
}
