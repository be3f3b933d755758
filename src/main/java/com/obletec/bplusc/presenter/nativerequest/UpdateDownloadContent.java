package com.obletec.bplusc.presenter.nativerequest;

/**
 * 客户端升级包下载请求, 下载地址由Bundle的url给出 (same request as the plug-in download)
 */
public class UpdateDownloadContent extends PlugInDownloadContent {

	/**
	 * Adds nothing. The url, headers and download record all come from
	 * PlugInDownloadContent.setRequestParams.
	 */
	private static final long serialVersionUID = 1L;
}
