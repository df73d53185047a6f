/*
 * Builds the loader implementation selected by Constants.eAsynImageLoaderDefVersion, returning a
 * new instance on each call.
 */
package com.pritero.android.ui.util.image;

import com.pritero.android.ui.util.Constants;
import com.pritero.android.ui.util.image.v_2_0.AsynImageLoader_2_0;
import com.pritero.android.ui.util.image.v_3_0.AsynImageLoader_3_0;

public abstract class AsynImageLoaderFactory
{
	public enum AsynImageLoaderVersion{
		V_2_0,
		V_3_0
	};
	public static AsynImageLoader createAsynImageLoader(){
		AsynImageLoader mAsynImageLoader = null ;
		if(Constants.eAsynImageLoaderDefVersion == AsynImageLoaderVersion.V_2_0)
		{
			mAsynImageLoader = new AsynImageLoader_2_0();
		}
		
		else if(Constants.eAsynImageLoaderDefVersion == AsynImageLoaderVersion.V_3_0)
		{
			
			mAsynImageLoader = new AsynImageLoader_3_0();
		}
		// Null when the configured version matches neither constant, for example when it is null.
		return mAsynImageLoader;
	}

}
