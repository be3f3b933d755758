package com.obletec.bplusc.database.form;

/**
 * 系统书签数据
 *
 */
public class SystemBookmarkInfo extends BookmarkInfo{
	
	/**
     * 标记书签是否加入书架
	 */
	public int addToBookshelf;
	
	/**
	 * 是否有更新
	 */
	public int isUpdate;
	
	/**
	 * 书签所在文件夹ID
	 */
	public String folderID;

}
