/*
 * Plain holder for a saved reading position: chapter size, section name and ID, and an int
 * position.
 */
package com.obletec.bplusc.presenter.model;

public class ChapterListRsp_Bookmark 
{
    private String chapterSize;
    private String catalogName; //小节名
    private String catalogID; 
    private int position;
    
    public void clear()
    {
        // Only the three strings are reset; position keeps its value.
        chapterSize = null;
        catalogName = null;
        catalogID = null;
    };
    
    public String getCatalogID()
	{
		return catalogID;
	}
    
	public String getCatalogName()
	{
		return catalogName;
	}
	
	public String getChapterSize() 
	{
		return chapterSize;
	}
	
	public int getPosition()
	{
		return position;
	}
	
    public void setCatalogID(String catalogID)
    {
        this.catalogID = catalogID;
    }
    
    public void setCatalogName(String catalogName) 
	{
		this.catalogName = catalogName;
	}
	
	public void setChapterSize(String chapterSize) 
	{
		this.chapterSize = chapterSize;
	}
	
	public void setPosition(int position) 
	{
		this.position = position;
	}
}
