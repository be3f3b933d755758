/*
 * Marks a chapter list's newest chapter, adding public update time, volume name, name, size, ID
 * and download fields.
 */
package com.obletec.bplusc.presenter.model;

public class ChapterListRsp_LastestChapter extends ChapterListRsp_ChapterInfo {
	public  String updateTime;
	public  String volumnName;
	public  String chapterName;
	public  String chapterSize;
	public  String chapterId;
	public  boolean isDownLoad;

	public ChapterListRsp_LastestChapter()
	{	      
		super();
		// 标记为更新章节类型
		this.mChapterInfo_Type = 1;
	}
	
	public void clear()
    {
        chapterId = null;
        chapterName = null;
        updateTime = null;
        volumnName = null;
        chapterSize = null;
    };
    
    public String getChapterID() 
    {
		// Returns this class's public chapterId field, not the value stored through the inherited
		// setChapterID.
		return chapterId;
	}
}
