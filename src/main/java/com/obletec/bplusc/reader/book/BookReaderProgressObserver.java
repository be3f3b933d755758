/*
 * Handles the buttons and seek bar of the reader's progress panel. Next moves one page from the
 * cover, otherwise one chapter. Previous resets the position and goes back a chapter. Reset
 * returns to the cached offset after seek-bar changes, and the size buttons change the font.
 * Seek-bar moves either set brightness or seek within the chapter, caching the offset beforehand.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.ButtonType;
import com.obletec.bplusc.reader.compose.CoverPageInfo;

class BookReaderProgressObserver implements ScrollChangedObserver
{
    final BookReader reader;

    BookReaderProgressObserver(BookReader reader)
    {
        this.reader = reader;
    }

    public void notifyButtonPressed(ButtonType buttonType)
    {
        // Records which control caused the change before any of the cases run.
        reader.mTempPageChangedByAct = buttonType;
        switch (buttonType)
        {
        case NEXTBUTTON:
            if (reader.mScreenDataPageInfo != null && reader.mScreenDataPageInfo instanceof CoverPageInfo)
            {
                reader.nextPage();
            }
            else
            {
                reader.gotoNextChapter();
            }
            if (reader.mToolBar != null)
            {
                reader.mToolBar.showChapterPop();
            }
            break;
        case PREBUTTON:
            // Zeroes the target page and character offset and sets mReadDirection to 1 before
            // going to the previous chapter.
            reader.mToDisplayPageIndex = 0;
            reader.mCharacterOffset = 0;
            reader.mReadDirection = 1;

            reader.gotoPrevChapter();

            if (reader.mToolBar != null)
            {
                reader.mToolBar.showChapterPop();
            }
            break;
        case RESETBUTTON:
            // Restores only after a seek-bar change, using the offset cached in notifyScrollChange
            // before seeking began.
            if (ButtonType.SEEKBAR == reader.mPageChangedByAct)
            {
                reader.seekToPageByOffset(reader.mOffsetCache.getMebOffset(), false, true);
            }
            break;
        case DECREASEBUTTON:
        case INCREASEBUTTON:
            reader.fontButtonChecked(buttonType);
            break;
        default:
            break;
        }
    }

    public void notifyScrollChange(int argNewIndexRatio, int seekbarToPercentage)
    {
        // mSettingLightBar makes the same bar control brightness instead of the reading position.
        if (!reader.mSettingLightBar)
        {
            if (reader.mScreenDataPageInfo != null
                    && reader.mScreenDataPageInfo instanceof CoverPageInfo)
            {
                // On the cover page the bar only refreshes the page info and returns, so the
                // chapter pop-up is not shown.
                reader.mReaderProgressView.updateCurPageInfo(reader.mScreenDataPageInfo, true, false);
                return;
            }
            else
            {
                // The offset is cached only when the last change was not from the seek bar, so
                // successive seeks keep the offset from before the first one.
                if (ButtonType.SEEKBAR != reader.mPageChangedByAct && reader.mScreenDataPageInfo != null)
                {
                    reader.mOffsetCache = reader.mScreenDataPageInfo.getOffset();
                }
                reader.mTempPageChangedByAct = ButtonType.SEEKBAR;

                reader.seekToPageByPercentInChapter(seekbarToPercentage);
            }
        }
        else
        {
            reader.lightButtonChecked(seekbarToPercentage);
        }

        if (reader.mToolBar != null)
        {
            reader.mToolBar.showChapterPop();
        }
    }
	
}
