/*
 * Creates one shared ResourceToolImpl on the first call and returns it on every later call. The
 * context of later calls is ignored, and a null context falls back to BaseApplication.
 */
package com.dalroro.android.common.resource;

import android.content.Context;

/**
 * 
 *	 ResourceTool创建工厂
 */
public class ResourceFactory {
	private static ResourceTool resourceTool;
	private static Object lock = new Object();
	
	public static ResourceTool getResourceTool(Context context){
		if(resourceTool==null){
			synchronized (lock) {
				if(resourceTool==null){
					resourceTool = new ResourceToolImpl(context);
				}
			}
		}
		return resourceTool;
	}
}
