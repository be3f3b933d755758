/*
 * Handles the result of an image download for the reader and redraws the page bitmaps that show
 * that image. The image url comes from the message's data bundle; a missing or empty url is logged
 * and ignored, and otherwise the url is removed from mContentImageList. On success (arg1 0), the
 * file name derived from the url is matched against the screen's page info and the cached page
 * bitmaps, and any that contain it are drawn again. Nothing runs once the reader is finished or
 * mContentImageHandler is cleared.
 */
package com.obletec.bplusc.reader.book;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.reader.compose.PageInfo;
import com.obletec.bplusc.util.NLog;
import com.obletec.bplusc.util.PhysicalStorage;
import com.neusoft.reader.ui.pageflip.PageBitmapManager;

class ChapterImageHandler extends Handler
{
    final BookReader bookReader;

    ChapterImageHandler(BookReader bookReader)
    {
        super();
        this.bookReader = bookReader;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (this.bookReader.mContentImageHandler != null
                && bookReader.mIsFinished == false)
        {
            Bundle chapterImageBundle = msg.getData();
            String url;
            // A message without data yields an empty url, which the check below treats as an
            // error.
            if (chapterImageBundle == null)
            {
                url = "";
            }
            else
            {
                url = chapterImageBundle.getString("url");
            }
            NLog.i(this.bookReader.TAG, "zxc mChapterImageHandler.handleMessage() url = " + url);
            
            if (url == null || url.equals(""))
            {
                NLog.e(this.bookReader.TAG, "BookReader.processGetResourcesResult(), error url");
            }
            else
            {
                // The url is removed from the pending list before arg1 is checked, so failed
                // downloads are removed too.
                if (this.bookReader.mContentImageList != null
                        && this.bookReader.mContentImageList.contains(url))
                {
                    this.bookReader.mContentImageList.remove(url);
                }
                // Redraws only on success and only when every object used below exists.
                if (msg.arg1 == 0
                        && this.bookReader.mScreenDataPageInfo != null
                        && PageBitmapManager.getInstance() != null
                        && this.bookReader.mPageFlipWidget != null
                        && this.bookReader.mCntDisplayView != null)
                {
                    // Pages are matched by the image name PhysicalStorage derives from the url,
                    // not by the url itself.
                    String imageName = PhysicalStorage.getImageName(url);

                    // During a turn, the current page is drawn from the bitmap at mPageIndex and
                    // the CUR_PAGE tag is checked. When idle, the current page is laid out and
                    // shown again and the NEXT_PAGE bitmap is redrawn.
                    if (this.bookReader.mPageFlipWidget != null
                            && !this.bookReader.mPageFlipWidget
                                    .isTurnedFinished())
                    {
                        // 当前页
                        if (this.bookReader.mScreenDataPageInfo
                                .isNeedToUpdateImage(imageName))
                        {
                            // During a turn, the current screen is repainted into the bitmap at
                            // mPageIndex without laying it out again.
                            this.bookReader.mCntDisplayView.drawCurPageBitmap(
                                    PageBitmapManager.getInstance()
                                                        .getPageBitmap(
                                                                this.bookReader.mPageIndex),
                                    true);
                        }

                        // topleft , bottomleft
                        PageInfo pageInfo = (PageInfo) PageBitmapManager.getInstance()
                                .getPageBitmap(
                                        PageBitmapManager.PageIndex.CUR_PAGE).getTag();
                        // The CUR_PAGE bitmap's tag holds the PageInfo it was drawn from; a null
                        // tag means there is nothing to redraw.
                        if (pageInfo != null && pageInfo.isNeedToUpdateImage(imageName))
                        {
                            this.bookReader.mCntDisplayView
                                    .drawPageBitmap(
                                            PageBitmapManager
                                                    .getInstance()
                                                    .getPageBitmap(
                                                            PageBitmapManager.PageIndex.CUR_PAGE),
                                            pageInfo, true);
                        }
                    }
                    else
                    {
                        // 当前页: laid out again, since it was laid out before the image's size
                        // was known
                        if (this.bookReader.mScreenDataPageInfo
                                .isNeedToUpdateImage(imageName))
                        {
                            this.bookReader.refreshCurrentScreen();
                        }

                        // next , topright , bottomright
                        PageInfo pageInfo = (PageInfo) PageBitmapManager.getInstance()
                                .getPageBitmap(
                                        PageBitmapManager.PageIndex.NEXT_PAGE).getTag();
                        // The NEXT_PAGE bitmap is redrawn in place so it shows the image when
                        // turned to.
                        if (pageInfo != null
                                && pageInfo.isNeedToUpdateImage(imageName))
                        {
                            this.bookReader.mCntDisplayView
                                    .drawPageBitmap(
                                            PageBitmapManager
                                                    .getInstance()
                                                    .getPageBitmap(
                                                            PageBitmapManager.PageIndex.NEXT_PAGE),
                                            pageInfo, true);
                        }
                    }
                }
            }
        }
    }
}
