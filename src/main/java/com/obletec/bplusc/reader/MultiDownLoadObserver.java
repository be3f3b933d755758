package com.obletec.bplusc.reader;

import java.util.List;

/**
 * 
 * <p>
 * 批量下载状态
 * </p>
 */
public interface MultiDownLoadObserver 
{
	/**
	 * 增加所有章节到等待下载状态
	 * @param models
	 */
	void addAllChapter(List models);
	/**
	 * 增加章节到下载列表
	 * @param model
	 */
	void addChapter(DownloadModel model);
	
	/**
	 * 删除下载列表
	 */
	void removeAllChapter();
	/**
	 * 在下载列表中删除某个章节
	 * @param model
	 */
	void removeChapter(DownloadModel model);

}
