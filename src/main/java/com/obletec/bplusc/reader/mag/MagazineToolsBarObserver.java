/*
 * Routes taps on the reader's top and bottom toolbars to the reader. Bottom buttons switch the
 * popup for progress, font size or brightness, or flip day/night mode. Top buttons open the
 * abstract page, bookmarks, sharing or the catalog, or end reading. It reads and writes the
 * reader's package fields directly and owns one brightness scroll observer, which it registers on
 * the light setting view when that view is first built. Full-screen change notifications are
 * ignored.
 */
package com.obletec.bplusc.reader.mag;

import android.widget.Toast;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.httpservice.netstate.NetState;
import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.ButtonType;
import com.obletec.bplusc.reader.ToolsBarObserver;
import com.obletec.bplusc.reader.book.ReaderLightSettingView;
import com.obletec.bplusc.reader.night.DayAndNight;
import com.obletec.bplusc.reader.widget.AbsScrollableIndicatorBar;

class MagazineToolsBarObserver implements ToolsBarObserver {
    
    final MagazineReader reader;

    /**
     * Created once in the constructor and registered only on the first light setting view, so
     * brightness changes return to the reader through this object.
     */
    private AbsScrollableIndicatorBar.ScrollChangedObserver mBrightScrollChangedObserver;

    MagazineToolsBarObserver(MagazineReader magazinereader)
    {
        super();
        reader = magazinereader;
        mBrightScrollChangedObserver = new MagazineBrightScrollObserver(this);
    }
    
    @Override
    public void onFullScreenChanged(boolean fullscreenrequested)
    {
        
    }

    @Override
    public void onFullScreenChanged(boolean fullscreenrequested, int delay)
    {
        
    }

    @Override
    public void onBottomBarChecked(final ButtonType tag)
    {

        switch (tag) {
        case PROGRESSBUTTON:
            // The setup runs only when no popup is showing or a different popup is current; a
            // repeated tap while the progress popup is current skips it.
            if (!reader.mToolBar.isPopupShowing() || reader.mToolBar.getCurPopupTag() != tag) {     
                // The reset button is disabled when the current page number equals mResetPage (say
                // both are 5) and enabled on any other page.
                if (reader.mResetPage == reader.mMagazinePlayerView.getCurPageNum()) {
                    reader.mScrollBar.setRestButtonEnabled(false);
                }
                else {
                    reader.mScrollBar.setRestButtonEnabled(true);
                }
            }

            reader.mToolBar.switchPopuMenu(reader.mScrollBar, tag);
            
            break;

        case FONTSIZE:
            if (!reader.mToolBar.isPopupShowing() || reader.mToolBar.getCurPopupTag() != tag) {

                reader.updateFontButton();
                // Night values of 30 or below show as 0 on the font bar's light slider: a value of
                // 25 gives 0, while 45 gives 45.
                if (ReaderPreferences.getNightValue() <= 30) {
                    reader.mFontScrollBar.setLightProgress(0);
                }
                else {
                    reader.mFontScrollBar.setLightProgress(ReaderPreferences.getNightValue());

                }
            }

            reader.mToolBar.switchPopuMenu(reader.mFontScrollBar, tag);
            
            break;

        case DAYMODEBUTTON:
        {
            // The new theme follows the stored preference: day goes to night and night goes to
            // day. After that the popup is hidden and toggleNightMode runs.
            if (ReaderPreferences.getNightTheme() == false) {
                DayAndNight.Instance().night();
            }
            else {
                DayAndNight.Instance().day();
            }
            reader.mToolBar.hidePopupMenu();
            reader.toggleNightMode();
            break;
        }
        case BRIGHTBUTTON:
            // The view is built on the first brightness tap and kept on the reader, so the
            // observer is registered with it only once.
            if (null == reader.mLightSettingView) {
                reader.mLightSettingView = new ReaderLightSettingView(reader);
                reader.mLightSettingView.registerScrollableIndicatorBarObserver(mBrightScrollChangedObserver);
            }

            if (!reader.mToolBar.isPopupShowing() || reader.mToolBar.getCurPopupTag() != tag) {
                // onResume runs only when this tap switches the brightness popup in, matching the
                // guard used for the other popups.
                reader.mLightSettingView.onResume();
            }
            
            reader.mToolBar.switchPopuMenu(reader.mLightSettingView, tag);

            break;
        }
        
    }

    @Override
    public void onTopBarChecked(ButtonType tag, boolean shouldResetToHideTimer)
    {
        // Every top bar button except MOREBUTTON first hides any open popup.
        if (ButtonType.MOREBUTTON != tag) {
            reader.mToolBar.hidePopupMenu();
        }

        switch (tag) {
        
        case ABSTRACTPAGE:
            reader.startAbstractPage();
            break;

        case BOOKMARKBUTTON:
        {
            // Bookmarking needs a connection. When online it goes through
            // LoginManager.requireLogin with the bookmark agent; when offline it shows the network
            // error toast.
            if (NetState.getInstance().isNetWorkConnected()) {
            	LoginManager.requireLogin(reader.mContext, reader.mBookMarkAgent);
            } else {
                Toast.makeText(
                        reader.mContext,
                        reader.getString(ResourceConfig.getStringResource("network_error_hint")), Toast.LENGTH_LONG).show();      
            }     
            break;
        }
        case SHAREBUTTON: {
            if (NetState.getInstance().isNetWorkConnected()) {
                // When online, share only hides the popup a second time; when offline it shows the
                // same network error toast.
                reader.mToolBar.hidePopupMenu();
            } else {
                Toast.makeText(
                        reader.mContext,
                        reader.getString(ResourceConfig.getStringResource("network_error_hint")), Toast.LENGTH_LONG).show();      
            }
            break;
        }
        case LEAVEREADERPAGE: {
            reader.finishRead();
            break;
        }
        case CHAPTERANDBOOKMARK: {
            // Opens the catalog on the player view's vmag, then switches the reader to full
            // screen.
            reader.mMagazinePlayerView.vmag.showCatalog();
            reader.switchToFullScreenMode(true);
            break;
        }
        // Like LEAVEREADERPAGE, MOREBUTTON ends reading through finishRead, and it is the one top
        // bar case that leaves the popup alone.
        case MOREBUTTON: {
            reader.finishRead();
            break;
        }
        default:
            break;
        }
    }

}
