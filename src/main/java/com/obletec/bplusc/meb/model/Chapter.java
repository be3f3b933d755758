/*
 * Holds one chapter's book and volume identity, neighbouring chapter links, raw content and page
 * list, and orders chapters by playOrder through compareTo.
 */
package com.obletec.bplusc.meb.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class Chapter implements Comparable {
	/**
	 * 书Id
	 */
	public String bookId;
   
	/**
	 * 卷Id
	 */
	public String volumnID;
	
	/**
	 * 卷名
	 */
	public String volumnName;
	
	/**
	 * 书名
	 */
	public String bookName;
	
	/**
	 * 章节Id
	 */
	public String chapterId;
	
	/**
	 * 章节名称
	 */
	public String chapterName;
	
	public int orderNum;
	
	/**
	 * 章节顺序，用于排序，-1表示不参与比较
	 */
	public int playOrder;
	
	/**
	 * 章节title
	 */
	public String title;
	
	/**
	 * 总页数
	 */
	public int totalPages;
    
	/**
	 * 上一章节的名称
	 */
    public String previousChapterName;
    
    /**
     * 上一章节的Id
     */
    public String previousChapterId;
    
    /**
     * 下一章节的名称
     */
    public String nextChapterName;
    
    /**
     * 下一章节的Id
     */
    public String nextChapterId;
    
    /**
     * 章节类型
     */
    public String chapterType;
    
    public byte[] content;
    
    /**
     * 页内容的列表
     */
    public Vector pages = new Vector();
    
    /**
     * Starts as an empty list, so it is not null on a new Chapter.
     */
    public List catalogouImageLists = new ArrayList();
    
    public String catalogueImagePath;
    
    public boolean isLatest;
    
    /**
     * true - 表示章内有视频
     */
    public String videoflag;
    
    public String catalogueDescription;
    
    /**
     * The raw Comparable entry point casts its argument to Chapter, so any other type throws
     * ClassCastException, and then hands over to the typed overload.
     */
    @Override
	public int compareTo(Object paramT) {
    	Chapter rightSide = (Chapter) paramT;
		return compareTo(rightSide);
	}

	public int compareTo(Chapter rightSide) {
    	// Equal values, or -1 on either side, give 0; otherwise the larger playOrder sorts later.
    	// For example, 3 against 5 gives -1, 5 against 3 gives 1, and 4 against -1 gives 0.
    	if(playOrder == rightSide.playOrder || playOrder == -1 || rightSide.playOrder == -1) {
    		return 0;
    	} else if (playOrder > rightSide.playOrder) {
    		return 1;
    	}else {
    		return -1;
    	}
    	
    }
}
