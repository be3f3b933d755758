/*
 * Holds one chapter's information for chapters that may carry audio. It keeps the chapter's ID,
 * name and resource type, the previous and next chapters with their charge modes, types and
 * prices, purchase and update flags, and content with its MIME type. It also keeps two lists:
 * blocks are added one at a time through addChapterInfoBlock or replaced as a whole, while the
 * stream list is only ever set as a whole. Unlike ChapterInfo2Rsp it has no page data and no clear
 * method.
 */
package com.obletec.bplusc.presenter.model;

import java.util.ArrayList;

public class ChapterInfoRsp {
    //当前章节信息
    private String chapterID; 
    private String chapterName;
    /**
     * Defaults to "1", so a response that never calls setResourceType reports the text-and-audio
     * kind.
     */
    private String resourceType="1"; //1.文本和音频，2.只有音频   


    private String prevChapterID;
    private String prevChapterName;
    private String prevChargeMode;
    private String prevChapterType; //1.文本和音频， 2.只有音频
    /**
     * Public and set directly by callers, with no getter or setter; the same holds for nextPrice,
     * type, orderNum and chapterTotalTime.
     */
    public String prevPrice;//定价

    //后一章节信息
    private String nextChapterID;
    private String nextChapterName;
    private String nextChargeMode;
    private String nextChapterType; //1.文本和音频， 2.只有音频
    public String nextPrice;//定价
    
    //其他信息
    private String isUpdate;
    public int type;//1:BOOK_HAD_BOUGHT 已购买，2：BOOK_NOT_BOUGHT_PLAY_WAP 未购买音频，播放时候做wap链接，3：BOOK_NOT_BOUGHT_DOWNLOAD_{SPEAK_ID} 未购买,下载时候
    
	private String audioBookDescription; //点播描述
    public int orderNum; //用于阅读统计上报
    public int chapterTotalTime; //总时长
    
    private boolean canBookUpdate; //是否为已解约的更新章节，统计更新的时候需要判断更新内容，只要含更新章节的解约书都进行相关的逻辑处理 
	/**
	 * Raw list of ChapterInfoRsp_Block objects; null until the first block is added or a list is
	 * set.
	 */
	private ArrayList mBlockList; //存储该blockList包括的
    /**
     * Raw list with no add method, so it stays null unless setChapterInfoStreamList is called; its
     * element type is not fixed here.
     */
    private ArrayList mStreamList; //存储该streamList包括的

    private String content;
    private String mimeType;
    
    /**
     * 增加ChapterInfoRsp_Block数据
     * @param block
     */
    public void addChapterInfoBlock(ChapterInfoRsp_Block block)
    {
        // A null block is ignored; the list is created lazily on the first add and keeps insertion
        // order.
        if(block!=null)
        {
            if(mBlockList==null)
            {
                mBlockList = new ArrayList();    
            }
            mBlockList.add(block);
        }
    }
    
	public String getAudioBookDescription() {
		return audioBookDescription;
	}

    /**
     * 获取章节ID
     * @return
     */
	public String getChapterID() {
		return chapterID;
	}

    /**
     * 获取ChapterInfoRsp_Block列表
     * @return
     */
    public ArrayList getChapterInfoBlockList()
    {
        // Returns the stored list itself, or null when no block has been added.
        return mBlockList;
    }

    /**
     * 获取其它格式的书籍信息列表
     * @return
     */
	public ArrayList getChapterInfoStreamList() {
		// Returns the stored list itself, or null when none was set.
		return mStreamList;
	}   
    
    /**
     * 获取章节名
     * @return
     */
	public String getChapterName() {
		return chapterName;
	}
    
    /**
     * 获取章节内容
     * @return
     */
    public String getContent()
    {
        return content;
    }
    
	public String getIsUpdate() {
		return isUpdate;
	}

    public String getMIMEType()
    {
        return this.mimeType;
    }
    
    /**
     * 获取下一章节ID
     * @return
     */
    public String getNextChapterID() 
    {
        return nextChapterID;
    }
    
    /**
     * 获取下一章节的name
     * @return
     */
	public String getNextChapterName() {
		return nextChapterName;		
	}

    /**
     * 获取下一章节的ChapterType
     * @return 1.文本和音频， 2.只有音频
     */
	public String getNextChapterType()
    {
        return nextChapterType;
    }

    /**
     * 获取下一章节的ChargeMode
     * @return
     */
    public String getNextChargeMode() 
    {
        return nextChargeMode;
    }
    
	/**
     * 获取上一章节ID
     * @return
     */
    public String getPrevChapterID() 
    {
        return prevChapterID;
    }
    
    /**
     * 获取上一章节的name
     * @return
     */
	public String getPrevChapterName() {
		return prevChapterName;
	}

    /**
     * 获取上一章节的ChapterType
     * @return 1.文本和音频， 2.只有音频
     */
	public String getPrevChapterType()
    {
        return prevChapterType;
    }

    /**
     * 获取上一章节的ChargeMode
     * @return
     */
    public String getPrevChargeMode() 
    {
        return prevChargeMode;
    }

    public String getResourceType()
    {
        return resourceType;
    }
 
	public boolean isCanBookUpdate() {
		return canBookUpdate;
	}
 
    public void setAudioBookDescription(String audioBookDescription) {
		this.audioBookDescription = audioBookDescription;
	}
    
    public void setCanBookUpdate(boolean canBookUpdate) {
		this.canBookUpdate = canBookUpdate;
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
     * 设置ChapterInfoRsp_Block列表
     * @param blockList
     */
    public void setChapterInfoBlockList(ArrayList blockList)
    {
        // Stores the given list itself, so later calls to addChapterInfoBlock append to that same
        // list; passing null makes the next add start a new one.
        this.mBlockList = blockList;
    }

    /**
     * 设置ChapterInfoStreamList
     * @param streamList
     */
	public void setChapterInfoStreamList(ArrayList streamList) {
		// Stores the given list reference without copying it.
		this.mStreamList = streamList;
	}

    /**
     * 设置章节名
     * @param chapterName
     */
	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

    /**
     * 设置章节内容
     * @param content
     */
    public void setContent(String content)
    {
         this.content = content;
    }
    
	public void setIsUpdate(String isUpdate) {
		this.isUpdate = isUpdate;
	}

    public void setMIMEType(String mimeType)
    {
        this.mimeType=mimeType;
    }
    
    /**
     * 设置下一章节的ID
     * @param nextChapterID
     */
    public void setNextChapterID(String nextChapterID) 
    {
        this.nextChapterID =nextChapterID;
    }

    /**
     * 设置下一章节的name
     * @param nextChapterName
     */
    public void setNextChapterName(String nextChapterName) 
    {
        this.nextChapterName = nextChapterName;
    }

    /**
     * 设置下一章节的ChapterType
     * @param nextChapterType
     */
    public void setNextChapterType(String nextChapterType) 
    {
        this.nextChapterType = nextChapterType;
    }
 
    /**
     * 设置下一章节的ChargeMode
     * @param nextChargeMode
     */
    public void setNextChargeMode(String nextChargeMode) 
    {
        this.nextChargeMode = nextChargeMode;
    }

    /**
     * 设置上一章节的ID
     * @param prevChapterID
     */
    public void setPrevChapterID(String prevChapterID) 
    {
        this.prevChapterID = prevChapterID;
    }

    /**
     * 设置上一章节的name
     * @param prevChapterName
     */
    public void setPrevChapterName(String prevChapterName) 
    {
        this.prevChapterName = prevChapterName;
    }

    /**
     * 设置上一章节的ChapterType
     * @param prevChapterType
     */
    public void setPrevChapterType(String prevChapterType) 
    {
        this.prevChapterType = prevChapterType;
    }

    /**
     * 设置上一章节的ChargeMode
     * @param prevChargeMode
     */
    public void setPrevChargeMode(String prevChargeMode) 
    {
        this.prevChargeMode = prevChargeMode;
    }
    
  
    /**
     * Any string is accepted; nothing here limits it to the two values named on the field.
     */
    public void setResourceType(String resourceType)
    {
        this.resourceType=resourceType;
    }
}
