/*
 * Forwards choices from the reader's display-setting panel to the BookReader. Choosing a theme
 * also turns off night skin and mask when the night preference is set. The custom-format view is
 * created once and reused. Each time it opens, it is seeded from the reader's stored percentages,
 * shown as the toolbar's pop-up, and the converted spacings are applied at once.
 */
package com.obletec.bplusc.reader.book;

import android.content.Intent;

import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.ButtonType;

class BookReaderDisplaySettingObserver implements ReaderDisplaySettingView.ReaderDisplaySettingObserver
{
    final BookReader reader;

    BookReaderDisplaySettingObserver(BookReader reader)
    {
        this.reader = reader;
    }

    public void onCheckFontSize(ButtonType buttonType)
    {
        reader.fontButtonChecked(buttonType);
    }

    public void onCheckFormat(ButtonType buttonType)
    {
        reader.formatButtonChecked(buttonType);
    }

    public void onCheckFlipMode(ButtonType buttonType)
    {
        reader.flipModeButtonChecked(buttonType);
    }

    public void onCheckTheme(ButtonType buttonType)
    {
        reader.themeButtonChecked(buttonType);
        // Picking any theme while the night preference is on switches the reader's night skin and
        // mask off.
        if (ReaderPreferences.getNightTheme())
        {
            reader.setNightSkin(false);
            reader.setNightMask(false);
        }
    }

    public void gotoMoreSetting()
    {
        // The intent is built with the reader as its context but started through reader.mContext.
        Intent intent = new Intent(reader, ReaderSettingMoreActivity.class);
        reader.mContext.startActivity(intent);
    }

    public void showUserDefinedFormatView()
    {
        // Created on first use and reused afterwards; later calls only refresh its values and
        // observer.
        if (null == reader.mUserDefinedFormatView)
        {
            reader.mUserDefinedFormatView = new ReaderUserDefinedFormatView(reader.mContext);
        }

        reader.mUserDefinedFormatView.setDefaultSpaceValues(reader.mLinePercent, reader.mParagraphPercent, reader.mVerticalPercent,
                reader.mHorizontalPercent);
        reader.mUserDefinedFormatView.setReaderUserDefinedFormatObserver(reader.mReaderUserDefinedFormatObserver);
        reader.mToolBar.switchPopuMenu(reader.mUserDefinedFormatView, ButtonType.FORMATUSERDEFINED);

        // space types: 0 line, 1 paragraph, 2 vertical, 3 horizontal
        float lineSpace = ReaderUserDefinedFormatView.convertToValue(reader.mContext, ReaderUserDefinedFormatView.USER_DEFINED_LINE,
                reader.mLinePercent);
        float paragraphSpace = ReaderUserDefinedFormatView.convertToValue(reader.mContext, ReaderUserDefinedFormatView.USER_DEFINED_PARAGRAPH,
                reader.mParagraphPercent);
        float verticalSpace = ReaderUserDefinedFormatView.convertToValue(reader.mContext, ReaderUserDefinedFormatView.USER_DEFINED_VERTICAL,
                reader.mVerticalPercent);
        float horizontalSpace = ReaderUserDefinedFormatView.convertToValue(reader.mContext, ReaderUserDefinedFormatView.USER_DEFINED_HORIZONTAL,
                reader.mHorizontalPercent);

        // Applies all four spacings converted from the stored percentages right away, so the page
        // layout matches what the opened view shows.
        reader.setFormatSpace(lineSpace, paragraphSpace, verticalSpace, horizontalSpace);
    }
	
}
