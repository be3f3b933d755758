/*
 * Bundles a LoadResult with a Handler, both set through the constructor.
 */
package com.dalroro.android.common.imageloader;

import android.os.Handler;

/**
 * 回调信息实体类
 */
class ImageCallbackBean {

	LoadResult loadResult;

	Handler handler;

	ImageCallbackBean(LoadResult loadResult, Handler handler) {
		this.loadResult = loadResult;
		this.handler = handler;
	}
}
