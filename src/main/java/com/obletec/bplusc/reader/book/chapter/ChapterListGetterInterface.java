/*
 * Declares the contract for loading a book's chapter list, with separate loading of the remaining
 * chapters and a refresh of the cached list. It also defines shared integer codes for load states
 * and load kinds, and default record counts.
 */
package com.obletec.bplusc.reader.book.chapter;

import com.obletec.bplusc.presenter.model.ChapterListRsp;

public interface ChapterListGetterInterface {
	
	public static final int LOAD_START = 0;
    public static final int LOAD_SUCCESS = LOAD_START + 1;
    public static final int LOAD_FAILED = LOAD_SUCCESS + 1;
    /**
     * LOAD_FAILED + 2 evaluates to 4, so 3 is skipped; the codes from here run 4 to 7 and never
     * overlap 0 to 2.
     */
    public static final int LOAD_ALL_CHAPTER = LOAD_FAILED + 2;
    public static final int LOAD_REMAIN_CHAPTER = LOAD_ALL_CHAPTER + 1;
    public static final int LOAD_MEB_CHAPTER = LOAD_REMAIN_CHAPTER + 1;
    public static final int REFRESH_CHAPTER = LOAD_MEB_CHAPTER + 1;

    public static final int DEFAULT_RECORD_NUM = 100;
    /**
     * Counts are plain ints: 100 and 20000.
     */
    public static final int MAX_DEFAULT_RECORD_NUM = 20000;
 
    
    public ChapterListRsp getChapterListRsp(boolean isVip, int loadType, int startIndex);

    public void clear();

    public boolean isChapterListLoaded();

    public boolean isChapterListLoading();

    public int getTotalRecordCount();

    public ChapterListRsp saveRemainChapterList();

    public boolean isLoadMoreAction();
    
    public void setCallBack(ChapterListGetterCallBack callBack);
    
    public void sendGetRemainChapterList(boolean isVip);
    
    public boolean isRemainChapterLoaded();
    
    public boolean isRemainChapterLoading();

    /**
     * 判断是否刷新章节缓存
     */
    public boolean isFreshing();

    public void refresh();

    public void cancelFreshing();
    
}
