/*
 * Holds a book's chapter list: author and speaker details, logos and description, a bookmark, the
 * latest chapter, a lazily built list of volume entries, and the total and download record counts.
 * Volumes are appended with addVolumnInfo, or the list is replaced with setVolumnInfoList. clear
 * tears the object down.
 */
package com.obletec.bplusc.presenter.model;

import java.util.ArrayList;

public class ChapterListRsp {
	private String authorID;
	private String authorName;
	private String bigLogo;
	private String smallLogo;
	private String description;
	private String speakerID;
	
	private ChapterListRsp_Bookmark mBookmark;
    /**
     * Raw list of ChapterListRsp_VolumnInfo entries, null until the first add or a set.
     */
    private ArrayList mVolumnInfoList;
    private ChapterListRsp_LastestChapter mLastestChapter;
    private int totalRecordCount;
	private int downloadRecordCount;//彩云中下载的个数
	
	
	public void addVolumnInfo(ChapterListRsp_VolumnInfo volumnInfo)
    {
        // A null volume is ignored; the list is created on the first add and keeps insertion
        // order.
        if(volumnInfo!=null)
        {
            if(mVolumnInfoList==null)
            {
                mVolumnInfoList = new ArrayList();
            }
            mVolumnInfoList.add(volumnInfo);
        }
    }
    
    public void clear()
    {
        // The bookmark and latest chapter are cleared through their own clear methods before being
        // dropped.
        if(mBookmark!=null)
        {
        	mBookmark.clear();
        	mBookmark = null;
        }
        if(mLastestChapter!=null)
        {
        	mLastestChapter.clear();
        	mLastestChapter = null;
        }
        if(mVolumnInfoList!=null)
        {
        	// The volume list is emptied and dropped without calling anything on its entries.
        	mVolumnInfoList.clear();
        	mVolumnInfoList = null;
        }
        
        // The text fields are reset too, but totalRecordCount and downloadRecordCount keep their
        // values.
        authorID = null;
        speakerID = null;
        authorName = null;
        smallLogo = null;
        bigLogo = null;
        description = null;
    }
    
    public String getAuthorID()
	{
		return authorID;
	}

	public String getAuthorName() 
	{
		return authorName;
	}

	public String getBigLogo()
	{
		return bigLogo;
	}

	public ChapterListRsp_Bookmark getBookmark() 
	{
		return mBookmark;
	}

	public String getDescription() 
	{
		return description;
	}
	
	  public int getDownloadRecordCount() {
			return downloadRecordCount;
		}

	public ChapterListRsp_LastestChapter getLastestChapter() 
	{
		return mLastestChapter;
	}

	public String getSmallLogo()
	{
		return smallLogo;
	}
	
	public String getSpeakerID()
	{
		return speakerID;
	}
    public int getTotalRecordCount() {
		return totalRecordCount;
	}
	
    public ArrayList getVolumnInfoList()
    {
        // Returns the stored list itself, or null before any volume is added or set.
        return mVolumnInfoList;
    }
    
    public void setAuthorID(String authorID) 
    {
        this.authorID = authorID;
    }

    public void setAuthorName(String authorName) 
    {
        this.authorName = authorName;
    }

    public void setBigLogo(String bigLogo) 
    {
        this.bigLogo = bigLogo;
    }

    public void setBookmark(ChapterListRsp_Bookmark mBookmark) 
    {
        this.mBookmark = mBookmark;
    }

    public void setDescription(String description) 
    {
        this.description = description;
    }

    public void setDownloadRecordCount(int downloadRecordCount) {
		this.downloadRecordCount = downloadRecordCount;
	}

    public void setLastestChapter(ChapterListRsp_LastestChapter mLastestChapter)
    {
        this.mLastestChapter = mLastestChapter;
    }

    public void setSmallLogo(String smallLogo) 
    {
        this.smallLogo = smallLogo;
    }

    public void setSpeakerID(String speakerID) {
		this.speakerID = speakerID;
	}

    public void setTotalRecordCount(int totalRecordCount) {
		this.totalRecordCount = totalRecordCount;
	}
    
    /**
     * 设置VolumnInfoList信息
     * @param mVolumnInfoList
     */
    public void setVolumnInfoList(ArrayList mVolumnInfoList)
    {
        this.mVolumnInfoList = mVolumnInfoList;
    }
}
