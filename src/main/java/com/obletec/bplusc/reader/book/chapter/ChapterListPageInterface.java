package com.obletec.bplusc.reader.book.chapter;

import com.obletec.bplusc.presenter.model.ChapterListRsp;
import com.obletec.bplusc.reader.ChapterListCallback;

/**
 * Functionality of showing Chapter List Page Interface
 */
public interface ChapterListPageInterface {

    /**
     * Content of references are empty
     * 
     */
    public void clear();

    /**
     * Get the current page index
     * 
     * @return Current page Index
     */
    public int getCurPageIndex();

    /**
     * Get the total number of pages
     * 
     * @return The total page
     */
    public int getTotalPageCount();

    /**
     * Hide Latest Chapter footer view
     * 
     */
    public void hideFooter();

    /**
     * Whether the page view has been scrolled to the top
     * 
     * @return True the top
     */
    public boolean isChildViewTop();

    /**
     * Whether a single page
     * 
     * @return True a single page
     */
    public boolean isSinglePage();

    /**
     * Notify data changes
     * 
     */
    public void notifyDataSetChanged();

    /**
     * Loading list completed
     * 
     * @param errCode
     *            Return code
     */
    public void onLoaded(int errCode);

    /**
     * Reset to the first item
     * 
     */
    public void resetToFirstItem();

    /**
     * Set the call-back function
     * 
     * @param callback
     *            ChapterListCallback
     */
    public void setCallBack(ChapterListCallback callback);

    /**
     * Set content relevant parameters
     * 
     * @param contentType
     *            The type of content
     * @param contentID
     *            content ID
     * @param bigLogo
     *            Big logo of books
     * @param authorName
     *            Name of the authors
     * @param bookName
     *            BookName
     */
    public void setContentParams(String contentType, String contentID, String bigLogo,
            String authorName, String bookName);

    /**
     * Set the current chapter list
     * 
     * @param chapterId
     *            Current chapter ID
     */
    public boolean setCurChapter(String chapterId);

    /**
     * Set the current page index
     * 
     * @param curPageIndex
     *            Current page index
     */
    public void setCurPageIndex(int curPageIndex);

    /**
     * Set the total number of page
     * 
     * @param totalPageCount
     *            Total page count
     */
    public void setTotalPageCount(int totalPageCount);

    /**
     * Update environment to refresh the list
     * 
     * @param chapterListRsp
     *            The chapterList to update the interface
     */
    public void updateData(ChapterListRsp chapterListRsp, boolean isOnline, boolean isFinished,
            boolean isFascicle);

}
