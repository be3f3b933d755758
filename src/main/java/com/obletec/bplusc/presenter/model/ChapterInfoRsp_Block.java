/*
 * Groups a named block with an ordered, lazily created list of ChapterInfoRsp_Content entries,
 * filled one at a time or set as a whole.
 */
package com.obletec.bplusc.presenter.model;

import java.util.ArrayList;

public class ChapterInfoRsp_Block
{
	private String blockName;
	private ArrayList mContentInfoList;
	
    /**
     * 增加ChapterInfoRsp_Content数据
     * @param contentInfo
     */
    public void addCatalogInfoContent(ChapterInfoRsp_Content contentInfo)
    {
        // A null entry is ignored; the list is created on the first add.
        if(contentInfo!=null)
        {
            if(mContentInfoList==null)
            {
                mContentInfoList = new ArrayList();    
            }
            mContentInfoList.add(contentInfo);
        }
    }
    
	/**
	 * 清除信息
	 */
    public void clear()
    {
        blockName = null;
    	// Only the list is emptied; the entries' own clear is not called. The list is then set to
    	// null, so a later add starts a new one.
    	if(mContentInfoList!=null && !mContentInfoList.isEmpty()){
    		mContentInfoList.clear();
    	}
    	mContentInfoList = null;
    }
	
	/**
     * 获取Section名
     * @return
     */
	public String getBlockName()
	{
		return blockName;
	}
	
	/**
     * 获取ContentInfoList信息
     * @return
     */
    public ArrayList getCatalogInfoContentList()
    {
        return mContentInfoList;
    }

    /**
     * 设置Section的名
     * @param sectionName
     */
	public void setBlockName(String sectionName)
	{
		this.blockName = sectionName;
	}
	
	 /**
     * 设置ContentInfoList信息
     * @param contentInfoList
     */
    public void setCatalogInfoContentList(ArrayList contentInfoList)
    {
        this.mContentInfoList = contentInfoList;
    }
}
