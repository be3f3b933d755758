/*
 * Extends the reader's ChapterInfo with a chapter-list entry: ID, name, size, a type value and a
 * downloaded flag, all held in this class's own fields. The two-argument constructor passes the
 * chapter type and file path to ChapterInfo and also uses the path as the chapter name.
 */
package com.obletec.bplusc.presenter.model;

import com.obletec.bplusc.reader.ChapterInfo;

public class ChapterListRsp_ChapterInfo extends ChapterInfo
{
	private int type; //书籍类型 0：免费，1：收费，2：彩云
    private String chapterID;
    private String chapterName;
	private String chapterSize;
	private boolean isDownLoaded;

    /**
     * 获取章节ID
     * @return
     */
    public String getChapterID() {
		return chapterID;
	}

	/**
     * 获取章节类型
     * @return
     */
	public int getChapterInfoType()
	{
		// Only calls the ChapterInfo version, so the result is whatever that class returns.
		return super.getChapterInfoType();
	}
		
	/**
     * 获取章节名
     * @return
     */
	public String getChapterName()
	{
		return chapterName;
	}

	/**
	 * 获取章节大小
     * @return
	 */
	public String getChapterSize()
	{
		return chapterSize;
	}
	
	public int getType() {
		return type;
	}
	
	/**
     * 判断本地是否有该章节内容
     * @return
     */
    public boolean isDownLoaded()
    {
        return isDownLoaded;
    }

    /**
     * 构造方法
     */
	public ChapterListRsp_ChapterInfo ()
	{
        super();
	}

    /**
     * 构造方法
     */
	public ChapterListRsp_ChapterInfo (int chapterType,String filePath)
	{
	    super(chapterType,filePath);
	    // The file path doubles as the name until setChapterName replaces it.
	    chapterName = filePath;
	}
    
    /**
     * 设置章节ID
     * @param chapterID
     */
    public void setChapterID(String chapterID) 
    {
        this.chapterID = chapterID;
    }
    
    /**
     * 设置章节名字
     * @param chapterFilePath
     */
    public void setChapterName(String chapterFilePath) 
    {
        this.chapterName = chapterFilePath;
    }
    
	/**
	 * 设置章节大小
	 * @param chapterSize
	 */
	public void setChapterSize(String chapterSize)
	{
		this.chapterSize = chapterSize;
	}

	/**
     * 设置本地是否有该章节内容
     * @param downLoaded
     */
    public void setDownLoaded(boolean downLoaded)
    {
        this.isDownLoaded = downLoaded;
    }
	
	public void setType(int type) {
		this.type = type;
	}
}
