/*
 * Plain holder for one section stored in a ChapterInfoRsp_Block, keeping its content ID and name.
 * clear sets both back to null so the object can be filled again through its setters.
 */
package com.obletec.bplusc.presenter.model;

/**
 * 非flash 章节信息，小节信息
 *
 */
public class ChapterInfoRsp_Content{
	private String contentID;
	private String contentName;
	
	/**
     * 清除信息
     */
    public void clear()
    {
        contentID = null;
        contentName = null;
    }
    
	/**
     * 获取ContentID
     * @return
     */
	public String getContentID()
	{
		return contentID;
	}
	
	/**
     * 获取ContentName
     * @return
     */
	public String getContentName()
	{
		return contentName;
	}
	
	/**
     * 设置contentID
     * @param contentID
     */
	public void setContentID(String contentID)
	{
		this.contentID = contentID;
	}
	
    /**
     * 设置contentName
     * @param contentName
     */
	public void setContentName(String contentName)
	{
		this.contentName = contentName;
	}
}
