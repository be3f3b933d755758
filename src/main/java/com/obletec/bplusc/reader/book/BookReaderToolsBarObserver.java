/*
 * Handles toolbar presses in the reader by acting directly on the BookReader's package-visible
 * fields. Each bottom-bar settings button builds its popup view on first use and caches it on the
 * reader. It refreshes that view only when the view is not already the showing popup, then passes
 * it to the toolbar's switchPopuMenu. The day/night button flips the theme instead. Top-bar
 * buttons close any open popup and then leave the reader, open the chapter list, or ask for login
 * when the network is up. A full-screen change restores the default bottom selection only in
 * portrait.
 */
package com.obletec.bplusc.reader.book;

import android.content.res.Configuration;
import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.httpservice.netstate.NetState;
import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.ButtonType;
import com.obletec.bplusc.reader.ToolsBarObserver;
import com.obletec.bplusc.util.NLog;

/**
 * BookReader的上下工具栏状态监听器
 *
 */
class BookReaderToolsBarObserver implements ToolsBarObserver
{
    /**
     * 外部对象
     */
    final BookReader bookReader;

    /**
     * BookReaderToolsBarObserver构造函数
     *
     */
    BookReaderToolsBarObserver(BookReader reader)
    {
        this.bookReader = reader;
    }

    /**
     * 底栏按钮点击后的回调函数
     * @param buttonType 按钮类型
     * @return NA
     */
    @Override
    public void onBottomBarChecked(final ButtonType buttonType)
    {
        switch (buttonType)
        {
            case PROGRESSBUTTON:
                // Screen width, density and the scroll observer are applied only when the view is
                // first created, not on later presses.
                if(bookReader.mReaderProgressView == null)
                {
                    bookReader.mReaderProgressView = new ReaderProgressView(bookReader.mContext);
                    bookReader.mReaderProgressView.setScreenSize(bookReader.mMetrics.widthPixels, bookReader.mMetrics.density);
                    bookReader.mReaderProgressView.registerScrollableIndicatorBarObserver(bookReader.mScrollIndicatorBarObserver);
                }

                // Cleared on every progress-button press, whether or not the popup opens.
                bookReader.mSettingLightBar = false;
                // The refresh runs only when no popup is showing or a different popup is showing.
                // Pressing the button while its own popup is open therefore leaves the page info
                // and page-change values as they are.
                if (!bookReader.mToolBar.isPopupShowing() || bookReader.mToolBar.getCurPopupTag() != buttonType)
                {
                    bookReader.mReaderProgressView.updateCurPageInfo(bookReader.mScreenDataPageInfo, true, false);
                    // Opening the panel from another state clears both recorded page changes and
                    // disables the reset button.
                    bookReader.mPageChangedByAct = null; 
                    bookReader.mTempPageChangedByAct = null; 
                    bookReader.mReaderProgressView.setRestButtonEnabled(false);
                }

                bookReader.mToolBar.switchPopuMenu(bookReader.mReaderProgressView, buttonType);
                break;

            case FONTSIZE:   //字体
                // Format, line space, flip mode and theme are copied into the view only at
                // creation. Later opens refresh just the font list and font button.
                if(bookReader.mFontSettingView == null)
                {
                    bookReader.mFontSettingView = new ReaderDisplaySettingView(bookReader.mContext);
                    bookReader.mFontSettingView.setDisplaySettingValues(bookReader.mFormatType,
                                                           bookReader.mLineSpace, 
                                                           bookReader.mPageFlipMode, 
                                                           bookReader.mTheme);
                    bookReader.mFontSettingView.setReaderDisplaySettingObserver(bookReader.mDisplaySettingViewObserver);
                    bookReader.mFontSettingView.registerScrollableIndicatorBarObserver(bookReader.mBrightScrollChangedObserver);
                }

                if(!bookReader.mToolBar.isPopupShowing() || bookReader.mToolBar.getCurPopupTag() != buttonType)
                {
                    // The font list is reloaded from TTFManager on each fresh open, so fonts added
                    // since the last open appear.
                    bookReader.mFontSettingView.readerPreferencesFont(TTFManager.getInstance().getFonts());
                    bookReader.updateFontButton();
                    
                }
                bookReader.mToolBar.switchPopuMenu(bookReader.mFontSettingView,buttonType);
                break;
            case DAYMODEBUTTON:
                // The stored flag is read before anything changes, and its inverse goes to both
                // mask and skin. For example, a stored false turns night mask and skin on, then
                // colours are refreshed.
                boolean isNightTheme = ReaderPreferences.getNightTheme();
                //设置是否使用夜间模式
                bookReader.mToolBar.hidePopupMenu();
                bookReader.setNightMask(!isNightTheme);
                bookReader.setNightSkin(!isNightTheme);
                bookReader.refreshByColorChanged();
                break;
            case BRIGHTBUTTON:  //亮度
                if (bookReader.mLightSettingView == null)
                {
                    // Unlike the other popups, this view is built from the reader itself rather
                    // than mContext.
                    bookReader.mLightSettingView = new ReaderLightSettingView(bookReader);
                    bookReader.mLightSettingView
                            .registerScrollableIndicatorBarObserver(bookReader.mBrightScrollChangedObserver);
                }

                if (!bookReader.mToolBar.isPopupShowing() || bookReader.mToolBar.getCurPopupTag() != buttonType)
                {
                    // onResume runs only on a fresh open, not when the light popup is already
                    // showing.
                    bookReader.mLightSettingView.onResume();
                }

                bookReader.mToolBar.switchPopuMenu(bookReader.mLightSettingView, buttonType);
                break;

            default:
                break;
        }
    }

    /**
     * 顶栏按钮点击后的回调函数
     * @param buttonType 按钮类型
     * @param isfullScreen 是否打开全屏
     * @return NA
     */
    @Override
    public void onTopBarChecked(final ButtonType buttonType, final boolean isfullScreen)
    {
        switch (buttonType)
        {
            // Ends reading the same way as the back button, but without first hiding an open
            // popup.
            case MOREBUTTON:
                bookReader.finishRead();
                break;
            case CHAPTERANDBOOKMARK: // 目录和书签控件
                // The list is made visible before the smooth scroll, so it is already shown while
                // the layout moves to its right bound.
                bookReader.mChapterListView.setVisibility(View.VISIBLE);
                if (bookReader.mToolBar.isPopupShowing())
                {
                    bookReader.mToolBar.hidePopupMenu();
                }
                bookReader.mScrollLayout.scrollSmoothlyToRightBound();
                break;
            case BOOKMARKBUTTON:
                if (bookReader.mToolBar.isPopupShowing())
                {
                    bookReader.mToolBar.hidePopupMenu();
                }

                // Login is requested only when the network is connected; otherwise a long toast
                // shows the "network_error_hint" string and nothing else happens.
                if (NetState.getInstance().isNetWorkConnected())
                {
                    LoginManager.requireLogin(bookReader, bookReader.mCommentAgent);
                }
                else
                {
                    Toast.makeText(bookReader.mContext,
                            bookReader.getString(ResourceConfig.getStringResource("network_error_hint")),
                            Toast.LENGTH_LONG).show();
                    NLog.d("zh.d", "4");
                }
                break;
            case LEAVEREADERPAGE: // 返回
                if (bookReader.mToolBar.isPopupShowing())
                {
                    bookReader.mToolBar.hidePopupMenu();
                }

                // Any open popup is hidden before finishRead is called.
                bookReader.finishRead();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFullScreenChanged(boolean b){
    	
    }
    /**
     * 全屏改变回调函数
     * @param isFullScreen 是否全屏
     * @param screenOrientation 屏幕方向Configuration.ORIENTATION_PORTRAIT  Configuration.ORIENTATION_LANDSCAPE
     * @return NA
     */
    @Override
    public void onFullScreenChanged(boolean isFullScreen, int screenOrientation)
    {
    	//全屏改变且竖屏时
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT)
        {
            // Only leaving full screen in portrait selects the progress button; entering full
            // screen, or any change in landscape, does nothing.
            if (!isFullScreen)
            {
                bookReader.setDefaultBottomChecked(ButtonType.PROGRESSBUTTON);
            }
        }
    }
}
