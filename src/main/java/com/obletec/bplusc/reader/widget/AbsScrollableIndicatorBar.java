/*
 * Builds the reader's bottom control bar as an abstract RelativeLayout that inflates one of two
 * layouts and routes its controls to observers. When the context is a BookReader and the
 * light-setting flag is set, it shows the display-setting panel: format, flip-mode and theme radio
 * buttons, a brightness bar and an eye-protection toggle. Otherwise it shows the indicator-bar
 * layout, in either a page-seek mode or a brightness-and-font mode. Each control carries a
 * ButtonType tag, and listeners read that tag to tell a ScrollChangedObserver or
 * readerDisplaySettingObserver what was pressed. mBar points at whichever seek bar is active,
 * subclasses attach its listener through setSeekBarChangeListener at the end of init, and clear
 * and destory drop drawables and view references when the bar is finished.
 */
package com.obletec.bplusc.reader.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.ButtonType;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.night.DayAndNight;

/**
 * Subclasses supply only setSeekBarChangeListener. The mode is fixed at construction by the
 * light-setting flag and the context type, and several methods assume that the views of that mode
 * were found.
 */
public abstract class AbsScrollableIndicatorBar extends RelativeLayout
{
    protected final String TAG = "ScrollableIndicatorBar";

    /*-----------------横竖屏监听的参数----------------*/
    protected int mDispWidth;
    protected float mDensity;

    /*---------------------页码栏设置----------------*/
    protected RelativeLayout mFloatMenuLayout;
    /**
     * Found only in the indicator-bar layout, so it stays null in the display-setting panel. It is
     * resized in page-seek mode and released by destory.
     */
    protected RelativeLayout mBackgroundLayout;
    protected RelativeLayout mSeekbar_layout;
    protected TextView mCurrentTimeTextView;
    protected TextView mTotalTimeTextView;
    protected SeekBar mSeekBar;
    protected LinearLayout mChapter_layout;
    /**
     * Chapter buttons of the indicator-bar layout. setButtonEnabled shows their disabled state
     * through the text color.
     */
    protected Button mPreChapterButton;
    protected Button mNextChapterButton;
    public TextView mTitleView;
    protected ImageView mLine;
    protected RelativeLayout mListening_title_layout;
    public TextView mTitleViewListening;
    protected TextView mPageViewListening;

    protected int mTotalPage;

    /*------------------亮度栏设置----------------------*/
    protected RelativeLayout mLight_seekbar_layout;
    protected TextView mLightText;
    protected ImageView mLightDecrese;
    protected ImageView mLightIncrese;
    /**
     * Brightness bar of the indicator-bar layout. It is the active mBar only in
     * brightness-and-font mode.
     */
    protected SeekBar mLightSeekBar;

    /*---------------------设置栏-------------------------*/
    protected RelativeLayout mReader_Font_layout;
    /**
     * Font-size label. It exists only in the indicator-bar layout, where updateUIResource recolors
     * it.
     */
    protected TextView mFontSizeTextView;
    protected TextView mLightTextView;
    protected ImageButton mDecreaseFontSize;
    protected ImageButton mIncreaseFontSize;
    /**
     * Format radio group of the display-setting panel. Its change listener turns the checked id
     * back into a ButtonType.
     */
    private RadioGroup mFormatGroup;
    RadioButton mStandardFormat; // 标准版式
    RadioButton mCompactFormat; // 紧凑版式
    RadioButton mLooseFormat; // 宽松版式
    private RadioGroup mFlipModeGroup;
    RadioButton mSmoothMode; // 平移
    RadioButton mSimulateMode; // 仿真翻页
    RadioButton mTranslateMode; // 覆盖翻页
    RadioButton mNoneMode; // 无动画翻页
    private RadioButton mWhiteTheme;
    private RadioButton mGreenTheme;
    private RadioButton mSheepSkinTheme;
    private RadioButton mPinkTheme;
    private RadioButton mDarkTheme;

    /**
     * Used for resource lookups and for the BookReader test that picks the layout. clear and
     * destory set it to null, so updateUIResource, setButtonEnabled and adjustTip must not run
     * after either of them.
     */
    protected Context mContext;
    /**
     * Brightness bar of the display-setting panel. It is only assigned in that mode, where it is
     * also the active mBar.
     */
    protected SeekBar mBookReaderLightSeekbar;

    /**
     * Floating label that adjustTip places over the seek bar. updateUIResource sets its
     * background.
     */
    public TextView mTip;
    /**
     * The active seek bar: mBookReaderLightSeekbar in the display-setting panel, mSeekBar in
     * page-seek mode and mLightSeekBar in brightness-and-font mode. adjustTip, lockUI and unlockUI
     * act on whichever one it holds.
     */
    protected SeekBar mBar;
    /**
     * Cached getMax of the active bar, read once in init. It stays 0 in the display-setting panel
     * because that branch never sets it.
     */
    protected int mMax = 0;

    /**
     * Only the first constructor sets this. The XML constructor leaves it false, so a bar inflated
     * from XML always takes the page-seek path.
     */
    protected boolean mIsLightSetting = false;

    /**
     * Receives chapter and font button presses from mButtonListener. It is public and may be null,
     * in which case those clicks do nothing.
     */
    public ScrollChangedObserver mObserver;
    /**
     * Receives format, flip-mode and theme choices from the panel's listeners. It may be null, and
     * the listeners then skip the callback.
     */
    protected readerDisplaySettingObserver mDisplaySettingObserver;

    /**
     * Shared by the chapter and font-size buttons. The view's tag, set in init, decides which
     * ButtonType is reported, so a tag of any other type would make the cast throw.
     */
    private OnClickListener mButtonListener = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            if (mObserver != null)
            {
                // An untagged view casts to null, and the observer then receives null.
                mObserver.notifyButtonPressed((ButtonType) v.getTag());
            }
        }
    };

    /**
     * Programmatic constructor. The flag, together with the context type, picks the layout. The
     * bar fills the parent's width at content height, centred horizontally, using FrameLayout
     * params.
     */
    public AbsScrollableIndicatorBar(Context context, boolean isLightSetting)
    {
        super(context);
        mContext = context;
        mIsLightSetting = isLightSetting;
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        // init runs only after every field initializer, so the listeners declared near the end of
        // the class are already non-null when init attaches them.
        init();
    }

    /**
     * Used when inflated from XML. mIsLightSetting stays false, so init always sets up page-seek
     * mode, and the layout params come from the XML.
     */
    public AbsScrollableIndicatorBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * Inflates the layout for the current mode into this view and binds that layout's views. It
     * then tags each control with its ButtonType, attaches listeners, hands the seek-bar listener
     * to the subclass and applies colors. Views absent from the chosen layout stay null, and later
     * methods depend on that split.
     */
    private void init()
    {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The display-setting panel needs both conditions. A light-setting bar outside a
        // BookReader falls through to the indicator-bar layout in brightness-and-font mode.
        if (mContext instanceof BookReader && mIsLightSetting)
        {
            inflater.inflate(ResourceConfig.getLayoutResource("reader_display_setting_layout"), this);

            mFormatGroup = (RadioGroup) findViewById(ResourceConfig
                    .getIdResource("reader_display_setting_format_group"));
            mStandardFormat = (RadioButton) findViewById(ResourceConfig
                    .getIdResource("reader_display_setting_format_standard"));
            mCompactFormat = (RadioButton) findViewById(ResourceConfig
                    .getIdResource("reader_display_setting_format_compact"));
            mLooseFormat = (RadioButton) findViewById(ResourceConfig
                    .getIdResource("reader_display_setting_format_loose"));
            
            mFlipModeGroup = (RadioGroup) findViewById(ResourceConfig
                  .getIdResource("reader_display_setting_pagemode_group"));
            mSmoothMode = (RadioButton) findViewById(ResourceConfig
                    .getIdResource("reader_display_setting_pagemode_smooth"));
            mSimulateMode = (RadioButton) findViewById(ResourceConfig
                    .getIdResource("reader_display_setting_pagemode_simulate"));
            mTranslateMode = (RadioButton) findViewById(ResourceConfig
                    .getIdResource("reader_display_setting_pagemode_translate"));
            mNoneMode = (RadioButton) findViewById(ResourceConfig
                    .getIdResource("reader_display_setting_pagemode_none"));
            
            mWhiteTheme = (RadioButton) findViewById(ResourceConfig.getIdResource("reader_display_setting_theme_white"));
            mGreenTheme = (RadioButton) findViewById(ResourceConfig.getIdResource("reader_display_setting_theme_green"));
            mSheepSkinTheme = (RadioButton) findViewById(ResourceConfig.getIdResource("reader_display_setting_theme_sheepskin"));
            mPinkTheme = (RadioButton) findViewById(ResourceConfig.getIdResource("reader_display_setting_theme_pink"));
            mDarkTheme = (RadioButton) findViewById(ResourceConfig.getIdResource("reader_display_setting_theme_dark"));

            mLight_seekbar_layout = (RelativeLayout) findViewById(ResourceConfig
                    .getIdResource("reader_light_seekbar_layout"));
            mLightText = (TextView) findViewById(ResourceConfig.getIdResource("bookreader_light"));
            mLightDecrese = (ImageView) findViewById(ResourceConfig.getIdResource("decrease_light"));
            mLightIncrese = (ImageView) findViewById(ResourceConfig.getIdResource("increase_light"));
            mBookReaderLightSeekbar = (SeekBar) findViewById(ResourceConfig.getIdResource("light_control_seekbar"));
            // In this panel the brightness bar is the active bar. mMax is not set here and stays
            // 0.
            mBar = mBookReaderLightSeekbar;
            // The equality test applies this padding on one platform level only. The same block
            // repeats in each branch for that branch's bar.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1)
            {
                mBar.setPadding((int) getResources().getDimension(ResourceConfig.getDimenResource("seek_bar_padding_left")), 0, (int) getResources()
                        .getDimension(ResourceConfig.getDimenResource("seek_bar_padding_right")), 0);
            }
            
            // Tags are set before the group and click listeners are attached, since each listener
            // maps a click or checked id back to a ButtonType through getTag.
            mStandardFormat.setTag(ButtonType.FORMATSTANDARD);
            mCompactFormat.setTag(ButtonType.FORMATCOMPACT);
            mLooseFormat.setTag(ButtonType.FORMATLOOSE);
            
            mSimulateMode.setTag(ButtonType.FLIPSIMULATE);
            mSmoothMode.setTag(ButtonType.FLIPSMOOTH);
            mTranslateMode.setTag(ButtonType.FLIPTRANSLATE);
            mNoneMode.setTag(ButtonType.FLIPNONE);
            
            mWhiteTheme.setTag(ButtonType.THEMEWHITE);
            mGreenTheme.setTag(ButtonType.THEMEGREEN);
            mSheepSkinTheme.setTag(ButtonType.THEMESHEEPSKIN);
            mPinkTheme.setTag(ButtonType.THEMEPINK);
            mDarkTheme.setTag(ButtonType.THEMEDARK);
            
            // Format and flip mode use RadioGroup change callbacks. Each theme button has its own
            // click listener, and checkThemeSelectedButton keeps a single theme checked.
            mFormatGroup.setOnCheckedChangeListener(mCheckFormatChangeListener);
            mFlipModeGroup.setOnCheckedChangeListener(mCheckFlipModeChangeListener);
            mWhiteTheme.setOnClickListener(mThemeButtonClickListener);
            mGreenTheme.setOnClickListener(mThemeButtonClickListener);
            mSheepSkinTheme.setOnClickListener(mThemeButtonClickListener);
            mPinkTheme.setOnClickListener(mThemeButtonClickListener);
            mDarkTheme.setOnClickListener(mThemeButtonClickListener);

            final LinearLayout eyeProtectionLayout = (LinearLayout) findViewById(
                    ResourceConfig.getIdResource("reader_display_setting_eye_protection_layout"));
            final ImageView eyeProtectionView = (ImageView) findViewById(
                    ResourceConfig.getIdResource("reader_display_setting_eye_protection"));

            // The toggle's icon is seeded from the stored preference, so it matches the saved
            // state each time the panel is built.
            if (ReaderPreferences.getEyeProtectionTheme()) {
                eyeProtectionView.setBackgroundResource(ResourceConfig.getDrawableResource("eye_protection_open"));
            } else {
                eyeProtectionView.setBackgroundResource(ResourceConfig.getDrawableResource("eye_protection_close"));
            }
            // Each click re-reads the preference rather than the icon. It applies or removes eye
            // protection through DayAndNight, stores the new value and swaps the icon, keeping the
            // stored flag, the effect and the icon in step.
            eyeProtectionLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {

                    if (ReaderPreferences.getEyeProtectionTheme()) {
                        DayAndNight.Instance().closeEyeProtection();
                        ReaderPreferences.setEyeProtectionTheme(false);
                        eyeProtectionView.setBackgroundResource(ResourceConfig.getDrawableResource("eye_protection_close"));

                    } else {
                        DayAndNight.Instance().openEyeProtection();
                        ReaderPreferences.setEyeProtectionTheme(true);
                        eyeProtectionView.setBackgroundResource(ResourceConfig.getDrawableResource("eye_protection_open"));
                    }
                }
            });

        }
        else
        {
            // Both remaining cases share this layout. Every view is looked up here, and the flag
            // below decides which sections show.
            inflater.inflate(ResourceConfig.getLayoutResource("scrollable_indicatorbar"), this);
            mFloatMenuLayout = (RelativeLayout) findViewById(ResourceConfig.getIdResource("floatmenulayout"));
            mBackgroundLayout = (RelativeLayout) findViewById(ResourceConfig.getIdResource("background_layout"));
            mSeekbar_layout = (RelativeLayout) findViewById(ResourceConfig.getIdResource("seekbar_layout"));
            mCurrentTimeTextView = (TextView) findViewById(ResourceConfig.getIdResource("currenttime"));
            mTotalTimeTextView = (TextView) findViewById(ResourceConfig.getIdResource("totaltime"));
            mSeekBar = (SeekBar) findViewById(ResourceConfig.getIdResource("seek_control_panel_seekbar"));
            mLight_seekbar_layout = (RelativeLayout) findViewById(ResourceConfig
                    .getIdResource("reader_light_seekbar_layout"));
            mLightText = (TextView) findViewById(ResourceConfig.getIdResource("bookreader_light"));
            mLightDecrese = (ImageView) findViewById(ResourceConfig.getIdResource("decrease_light"));
            mLightIncrese = (ImageView) findViewById(ResourceConfig.getIdResource("increase_light"));
            mLightSeekBar = (SeekBar) findViewById(ResourceConfig.getIdResource("light_control_seekbar"));
            mChapter_layout = (LinearLayout) findViewById(ResourceConfig.getIdResource("localbook_indicatorbar_title"));
            mPreChapterButton = (Button) findViewById(ResourceConfig.getIdResource("prechapter_button"));
            mNextChapterButton = (Button) findViewById(ResourceConfig.getIdResource("nextchapter_button"));
            mTitleView = (TextView) findViewById(ResourceConfig.getIdResource("title_text"));
            mLine = (ImageView) findViewById(ResourceConfig.getIdResource("bottombar_line_h"));

            mListening_title_layout = (RelativeLayout) findViewById(ResourceConfig.getIdResource("listening_indicatorbar_title"));
            mTitleViewListening = (TextView) findViewById(ResourceConfig.getIdResource("title_text_listening"));
            mPageViewListening = (TextView) findViewById(ResourceConfig.getIdResource("page_text_listening"));

            mReader_Font_layout = (RelativeLayout) findViewById(ResourceConfig
                    .getIdResource("reader_display_font_layout"));
            mFontSizeTextView = (TextView) findViewById(ResourceConfig.getIdResource("bookreader_font_size"));
            // Looks up the same id as mLightText, so both fields refer to one view.
            mLightTextView = (TextView) findViewById(ResourceConfig.getIdResource("bookreader_light"));
            mDecreaseFontSize = (ImageButton) findViewById(ResourceConfig.getIdResource("reader_decrease_font"));
            mIncreaseFontSize = (ImageButton) findViewById(ResourceConfig.getIdResource("reader_increase_font"));
            mTip = (TextView) findViewById(ResourceConfig.getIdResource("seekbar_tips_text"));

            // Page-seek mode shows the seek bar, the chapter buttons and the divider, and hides
            // the brightness, font and listening sections.
            if (!mIsLightSetting)
            {
                ViewGroup.LayoutParams layoutParams = mBackgroundLayout.getLayoutParams();
                // The height is the scrollbar height minus half the button height, since only the
                // second term is divided. For example, 120 and 40 give 120 - 20 = 100, and the
                // cast drops any fraction.
                layoutParams.height = (int) (getResources().getDimension(
                        ResourceConfig.getDimenResource("comic_reader_scrollbar_height")) - getResources()
                        .getDimension(ResourceConfig.getDimenResource("reader_scrollbar_button_height")) / 2F);
                mBackgroundLayout.setLayoutParams(layoutParams);
                mSeekbar_layout.setVisibility(View.VISIBLE);
                mChapter_layout.setVisibility(View.VISIBLE);
                mLine.setVisibility(View.VISIBLE);
                mLight_seekbar_layout.setVisibility(View.GONE);
                mReader_Font_layout.setVisibility(View.GONE);
                mListening_title_layout.setVisibility(View.GONE);

                // The page seek bar becomes the active bar, and its maximum is cached in mMax.
                mBar = mSeekBar;
                mMax = mBar.getMax();

                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1)
                {
                    mBar.setPadding((int) getResources().getDimension(ResourceConfig.getDimenResource("seek_bar_padding_left")), 0, (int) getResources()
                            .getDimension(ResourceConfig.getDimenResource("seek_bar_padding_right")), 0);
                }
                // The chapter buttons are tagged and wired only in this mode. They report
                // PREBUTTON and NEXTBUTTON through mButtonListener.
                mPreChapterButton.setTag(ButtonType.PREBUTTON);
                mNextChapterButton.setTag(ButtonType.NEXTBUTTON);
                mNextChapterButton.setOnClickListener(mButtonListener);
                mPreChapterButton.setOnClickListener(mButtonListener);
            }
            else
            {
                // Brightness-and-font mode. Only the float menu layout is null-checked here; the
                // other views are dereferenced directly and must exist in the layout.
                if(mFloatMenuLayout != null)
                {
                    // A separate dimension for this mode replaces the layout's own height.
                    ViewGroup.LayoutParams layoutParams = mFloatMenuLayout.getLayoutParams();
                    layoutParams.height = (int) (getResources().getDimension(
                            ResourceConfig.getDimenResource("comic_reader_scrollbar_height_lighting")));
                    mFloatMenuLayout.setLayoutParams(layoutParams);
                }
                mSeekbar_layout.setVisibility(View.GONE);
                mChapter_layout.setVisibility(View.GONE);
                mLine.setVisibility(View.GONE);
                mLight_seekbar_layout.setVisibility(View.VISIBLE);
                mReader_Font_layout.setVisibility(View.VISIBLE);
                mListening_title_layout.setVisibility(View.GONE);

                // The brightness bar of this layout becomes the active bar.
                mBar = mLightSeekBar;
                mMax = mBar.getMax();

                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1)
                {
                    mBar.setPadding((int) getResources().getDimension(ResourceConfig.getDimenResource("seek_bar_padding_left")), 0, (int) getResources()
                            .getDimension(ResourceConfig.getDimenResource("seek_bar_padding_right")), 0);
                }
                // The font buttons share mButtonListener with the chapter buttons and are told
                // apart only by these tags.
                mDecreaseFontSize.setTag(ButtonType.DECREASEBUTTON);
                mIncreaseFontSize.setTag(ButtonType.INCREASEBUTTON);
                mDecreaseFontSize.setOnClickListener(mButtonListener);
                mIncreaseFontSize.setOnClickListener(mButtonListener);
            }
        }
        
        // Runs the subclass hook while this constructor is still executing. The subclass's own
        // fields are not yet initialized, so the hook can rely only on state set up in this class,
        // such as mBar.
        setSeekBarChangeListener(mIsLightSetting);
        // Applies colors after binding. It does nothing for the display-setting panel, where those
        // views were never found.
        updateUIResource();
    }

    /**
     * Replaces any earlier observer. Pass null to stop button callbacks.
     */
    public void registerScrollableIndicatorBarObserver(ScrollChangedObserver observer)
    {
        mObserver = observer;
    }

    /**
     * 注册设置按钮的监听事件
     * 
     * @param observer
     */
    public void registerDisplaySettingObserver(readerDisplaySettingObserver observer)
    {
        // Only one observer is kept, so a later call replaces the earlier one.
        mDisplaySettingObserver = observer;
    }

    /**
     * Stores the display width that adjustTip uses as its right bound, so this must be called
     * before adjustTip. The density is stored alongside it.
     */
    public void setScreenSize(int width, float density)
    {
        mDispWidth = width;
        mDensity = density;
    }

    /**
     * 设置页码、章节标题、字体大小颜色...等资源
     */
    public void updateUIResource()
    {
        // This test mirrors the branch choice in init. In the display-setting panel these views
        // are null, so the method does nothing there. The title, chapter and font-size texts all
        // share one color resource.
        if (!mIsLightSetting || !(mContext instanceof BookReader))
        {
            mTitleView.setTextColor(mContext.getResources().getColor(
                    ResourceConfig.getColorResource("bookreader_title_color")));
            mTip.setBackgroundDrawable(mContext.getResources().getDrawable(
                    ResourceConfig.getDrawableResource("tip")));
            mPreChapterButton.setTextColor(mContext.getResources().getColor(
                    ResourceConfig.getColorResource("bookreader_title_color")));
            mNextChapterButton.setTextColor(mContext.getResources().getColor(
                    ResourceConfig.getColorResource("bookreader_title_color")));
            mFontSizeTextView.setTextColor(mContext.getResources().getColor(
                    ResourceConfig.getColorResource("bookreader_title_color")));
        }
    }

    /**
     * Null-checked because the title view exists only in the indicator-bar layout and is nulled by
     * clear and destory.
     */
    public void setTitle(String title)
    {
        if (mTitleView != null)
        {
            mTitleView.setText(title);
        }
    }
    
    /**
     * Sets the text of the listening title, which init keeps hidden in both indicator-bar modes.
     * The view is null in the display-setting panel.
     */
    public void setTitleListening(String title)
    {
        if (mTitleViewListening != null)
        {
            mTitleViewListening.setText(title);
        }
    }

    /**
     * Only makes a chapter button visible, never hides it. The call is ignored when the
     * light-setting flag is set, and any other type falls to the default case.
     */
    public void setButtonVisiable(ButtonType type)
    {
        if (!mIsLightSetting)
        {
            switch (type)
            {
                case NEXTBUTTON:
                    mNextChapterButton.setVisibility(View.VISIBLE);
                    break;
                case PREBUTTON:
                    mPreChapterButton.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    public void setTotalPageCount(int count)
    {
        mTotalPage = count;
    }

    public void setRestButtonEnabled(boolean enable)
    {
        setButtonEnabled(ButtonType.RESETBUTTON, enable);
    }

    // 下一章，上一章，字体大小加减
    public void setButtonEnabled(ButtonType flg, boolean enable)
    {
        // Enabling restores the title color. Disabling tints chapter text white at alpha 50 of
        // 255, and fades the font buttons' drawables from alpha 255 to 62. Types without a case
        // are ignored. The named button must exist in the current layout, so this does not apply
        // to the display-setting panel.
        switch (flg)
        {
            case NEXTBUTTON:
                mNextChapterButton.setEnabled(enable);
                if(enable)
                {
                    mNextChapterButton.setTextColor(mContext.getResources().getColor(
                            ResourceConfig.getColorResource("bookreader_title_color")));
                }
                else
                {
                    mNextChapterButton.setTextColor(Color.argb(50, 255, 255, 255));
                }
                break;
            case PREBUTTON:
                mPreChapterButton.setEnabled(enable);
                if(enable)
                {
                    mPreChapterButton.setTextColor(mContext.getResources().getColor(
                            ResourceConfig.getColorResource("bookreader_title_color")));
                }
                else
                {
                    mPreChapterButton.setTextColor(Color.argb(50, 255, 255, 255));
                }
                break;
            case DECREASEBUTTON:
                mDecreaseFontSize.setEnabled(enable);
                if (enable)
                {
                    mDecreaseFontSize.getDrawable().setAlpha(255);
                }
                else
                { // 设置不可用
                    mDecreaseFontSize.getDrawable().setAlpha(62);
                }
                break;
            case INCREASEBUTTON:
                mIncreaseFontSize.setEnabled(enable);
                if (enable)
                {
                    mIncreaseFontSize.getDrawable().setAlpha(255);
                }
                else
                {
                    mIncreaseFontSize.getDrawable().setAlpha(62);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Moves the tip label so it is centred over the thumb position for progress data, shifted by
     * offset_pixel and kept within the display width. It maps progress to pixels across the bar
     * width minus the left padding counted on both sides, then subtracts half the tip width. It
     * only runs outside the display-setting panel.
     */
    public final void adjustTip(int data, int offset_pixel)
    {
        if (!mIsLightSetting || !(mContext instanceof BookReader))
        {
            int leftPadding = Math.round(mBar.getPaddingLeft());
            
            // 减去左右的padding的有效范围
            int seekBarWidth = mBar.getWidth() - (leftPadding) * 2;
            // Multiplying before dividing keeps the integer result precise, and a bar maximum of 0
            // would throw ArithmeticException. Example: width 500 and padding 20 give 460 usable
            // pixels, and data 50 of max 100 gives an offset of 230.
            int offset = seekBarWidth * data / mBar.getMax();
            int tipWidth = mTip.getWidth();
            // Continuing the example with a 60-pixel tip and offset_pixel 0: left = 20 + 230 - 30
            // + 0 = 220.
            int left = leftPadding + offset - tipWidth / 2 + offset_pixel;
            // The right bound keeps the whole tip on screen. With a display width of 480 it is
            // 420, so 220 is kept. If setScreenSize was never called, the width is 0 and the bound
            // is negative.
            int maxLeft = this.mDispWidth - tipWidth;
            // The left clamp runs first, then the right one, so when both apply the right bound
            // decides.
            if (left < 0)
            {/* 减padding是的位置修正 */
                left = 0;
            }
            if (left > maxLeft)
            {
                left = maxLeft;
            }

            // Only the left margin changes. The other margins are copied from the current params.
            final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTip.getLayoutParams();
            lp.setMargins(left, lp.topMargin, lp.rightMargin, lp.bottomMargin);
            mTip.setLayoutParams(lp);
            // The same params are set again from the view's message queue, after the current pass
            // is handled, so the margin is applied once more.
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    mTip.setLayoutParams(lp);
                }
            });
        }
    }

    /**
     * Final teardown. The observers, context and tip are dropped first. Each view field then has
     * its drawables detached and is nulled, with null checks because only one layout's views were
     * found. Last, this layout's children and background go. Afterwards, no method that touches a
     * view or mContext may be called.
     */
    public void clear()
    {
        mTip = null;
        mObserver = null;
        mDisplaySettingObserver = null;
        mContext = null;
        if (mSeekbar_layout != null)
        {
            mSeekbar_layout.removeAllViews();
            mSeekbar_layout.setBackgroundDrawable(null);
            mSeekbar_layout = null;
        }
        mCurrentTimeTextView = null;
        mTotalTimeTextView = null;
        if (mSeekBar != null)
        {
            mSeekBar.setProgressDrawable(null);
            mSeekBar.setBackgroundDrawable(null);
            mSeekBar = null;
        }
        if (mLight_seekbar_layout != null)
        {
            mLight_seekbar_layout.removeAllViews();
            mLight_seekbar_layout.setBackgroundDrawable(null);
            mLight_seekbar_layout = null;
        }
        mLightText = null;
        if (mLightDecrese != null)
        {
            mLightDecrese.setImageDrawable(null);
            mLightDecrese.setBackgroundDrawable(null);
            mLightDecrese = null;
        }
        if (mLightIncrese != null)
        {
            mLightIncrese.setImageDrawable(null);
            mLightIncrese.setBackgroundDrawable(null);
            mLightIncrese = null;
        }
        if (mLightSeekBar != null)
        {
            mLightSeekBar.setProgressDrawable(null);
            mLightSeekBar.setBackgroundDrawable(null);
            mLightSeekBar = null;
        }
        // mBar aliases mSeekBar, mLightSeekBar or mBookReaderLightSeekbar, so clearing its
        // drawables repeats work done on that same bar. Nulling it drops the alias.
        if (mBar != null)
        {
            mBar.setBackgroundDrawable(null);
            mBar.setProgressDrawable(null);
            mBar = null;
        }
        if (mChapter_layout != null)
        {
            mChapter_layout.removeAllViews();
            mChapter_layout.setBackgroundDrawable(null);
            mChapter_layout = null;
        }
        if (mPreChapterButton != null)
        {
            mPreChapterButton.setBackgroundDrawable(null);
            mPreChapterButton = null;
        }
        if (mNextChapterButton != null)
        {
            mNextChapterButton.setBackgroundDrawable(null);
            mNextChapterButton = null;
        }
        mTitleView = null;
        if (mLine != null)
        {
            mLine.setImageDrawable(null);
            mLine.setBackgroundDrawable(null);
            mLine = null;
        }

        if (mListening_title_layout != null)
        {
            mListening_title_layout.removeAllViews();
            mListening_title_layout.setBackgroundDrawable(null);
            mListening_title_layout = null;
        }
        mTitleViewListening = null;
        mPageViewListening = null;

        if (mReader_Font_layout != null)
        {
            mReader_Font_layout.removeAllViews();
            mReader_Font_layout.setBackgroundDrawable(null);
            mReader_Font_layout = null;
        }
        mFontSizeTextView = null;
        mLightTextView = null;
        if (mDecreaseFontSize != null)
        {
            mDecreaseFontSize.setBackgroundDrawable(null);
            mDecreaseFontSize.setImageDrawable(null);
            mDecreaseFontSize = null;
        }
        if (mIncreaseFontSize != null)
        {
            mIncreaseFontSize.setBackgroundDrawable(null);
            mIncreaseFontSize.setImageDrawable(null);
            mIncreaseFontSize = null;
        }

        if (mFormatGroup != null)
        {
            mFormatGroup.removeAllViews();
            mFormatGroup.setBackgroundDrawable(null);
            mFormatGroup = null;
        }
        if (mStandardFormat != null)
        {
            mStandardFormat.setBackgroundDrawable(null);
            mStandardFormat = null;
        }
        if (mCompactFormat != null)
        {
            mCompactFormat.setBackgroundDrawable(null);
            mCompactFormat = null;
        }
        if (mLooseFormat != null)
        {
            mLooseFormat.setBackgroundDrawable(null);
            mLooseFormat = null;
        }
        if (mFlipModeGroup != null)
        {
            mFlipModeGroup.removeAllViews();
            mFlipModeGroup.setBackgroundDrawable(null);
            mFlipModeGroup = null;
        }
        if (mSmoothMode != null)
        {
            mSmoothMode.setBackgroundDrawable(null);
            mSmoothMode = null;
        }
        if (mSimulateMode != null)
        {
            mSimulateMode.setBackgroundDrawable(null);
            mSimulateMode = null;
        }
        if (mTranslateMode != null)
        {
            mTranslateMode.setBackgroundDrawable(null);
            mTranslateMode = null;
        }
        if (mNoneMode != null)
        {
            mNoneMode.setBackgroundDrawable(null);
            mNoneMode = null;
        }
        if (mWhiteTheme != null)
        {
            mWhiteTheme.setBackgroundDrawable(null);
            mWhiteTheme = null;
        }
        if (mGreenTheme != null)
        {
            mGreenTheme.setBackgroundDrawable(null);
            mGreenTheme = null;
        }
        if (mSheepSkinTheme != null)
        {
            mSheepSkinTheme.setBackgroundDrawable(null);
            mSheepSkinTheme = null;
        }
        if (mPinkTheme != null)
        {
            mPinkTheme.setBackgroundDrawable(null);
            mPinkTheme = null;
        }
        if (mDarkTheme != null)
        {
            mDarkTheme.setBackgroundDrawable(null);
            mDarkTheme = null;
        }

        if (mBookReaderLightSeekbar != null)
        {
            mBookReaderLightSeekbar.setProgressDrawable(null);
            mBookReaderLightSeekbar.setBackgroundDrawable(null);
            mBookReaderLightSeekbar = null;
        }

        // Removing the children last detaches the inflated tree from this layout after its parts
        // were emptied.
        removeAllViews();
        this.setBackgroundDrawable(null);
    }

    /**
     * Alternative teardown that releases only the views of the mode chosen in init, using the same
     * context-and-flag test. That test reads mContext, so if clear ran first the else branch runs.
     * Unlike clear, it keeps both observers and clears only backgrounds, leaving progress and
     * image drawables in place.
     */
    public void destory()
    {
        if (mContext instanceof BookReader && mIsLightSetting)
        {
            if (mFormatGroup != null)
            {
                mFormatGroup.removeAllViews();
                mFormatGroup = null;
            }
            if (mStandardFormat != null)
            {
                mStandardFormat.setBackgroundDrawable(null);
                mStandardFormat = null;
            }
            if (mCompactFormat != null)
            {
                mCompactFormat.setBackgroundDrawable(null);
                mCompactFormat = null;
            }
            if (mLooseFormat != null)
            {
                mLooseFormat.setBackgroundDrawable(null);
                mLooseFormat = null;
            }
            if (mFlipModeGroup != null)
            {
                mFlipModeGroup.removeAllViews();
                mFlipModeGroup = null;
            }
            if (mSmoothMode != null)
            {
                mSmoothMode.setBackgroundDrawable(null);
                mSmoothMode = null;
            }
            if (mSimulateMode != null)
            {
                mSimulateMode.setBackgroundDrawable(null);
                mSimulateMode = null;
            }
            if (mTranslateMode != null)
            {
                mTranslateMode.setBackgroundDrawable(null);
                mTranslateMode = null;
            }
            if (mNoneMode != null)
            {
                mNoneMode.setBackgroundDrawable(null);
                mNoneMode = null;
            }
            if (mWhiteTheme != null)
            {
                mWhiteTheme.setBackgroundDrawable(null);
                mWhiteTheme = null;
            }
            if (mGreenTheme != null)
            {
                mGreenTheme.setBackgroundDrawable(null);
                mGreenTheme = null;
            }
            if (mSheepSkinTheme != null)
            {
                mSheepSkinTheme.setBackgroundDrawable(null);
                mSheepSkinTheme = null;
            }
            if (mPinkTheme != null)
            {
                mPinkTheme.setBackgroundDrawable(null);
                mPinkTheme = null;
            }
            if (mDarkTheme != null)
            {
                mDarkTheme.setBackgroundDrawable(null);
                mDarkTheme = null;
            }
            if (mLight_seekbar_layout != null)
            {
                mLight_seekbar_layout.removeAllViews();
                mLight_seekbar_layout.setBackgroundDrawable(null);
                mLight_seekbar_layout = null;
            }
            mLightText = null;
            if (mLightDecrese != null)
            {
                mLightDecrese.setBackgroundDrawable(null);
                mLightDecrese = null;
            }
            if (mLightIncrese != null)
            {
                mLightIncrese.setBackgroundDrawable(null);
                mLightIncrese = null;
            }
            if (mBookReaderLightSeekbar != null)
            {
                mBookReaderLightSeekbar.setBackgroundDrawable(null);
                mBookReaderLightSeekbar = null;
            }
            // Only the alias is dropped, since the bar it pointed to was handled just above.
            if (mBar != null)
            {
                mBar = null;
            }
        }
        else
        {
            // Indicator-bar layout in either mode. Every view of that layout is released,
            // whichever sections were visible.
            if (mBackgroundLayout != null)
            {
                mBackgroundLayout.removeAllViews();
                mBackgroundLayout.setBackgroundDrawable(null);
                mBackgroundLayout = null;
            }
            if (mSeekbar_layout != null)
            {
                mSeekbar_layout.removeAllViews();
                mSeekbar_layout.setBackgroundDrawable(null);
                mSeekbar_layout = null;
            }
            mCurrentTimeTextView = null;
            mTotalTimeTextView = null;
            if (mSeekBar != null)
            {
                mSeekBar.setBackgroundDrawable(null);
                mSeekBar = null;
            }
            if (mLight_seekbar_layout != null)
            {
                mLight_seekbar_layout.removeAllViews();
                mLight_seekbar_layout.setBackgroundDrawable(null);
                mLight_seekbar_layout = null;
            }
            mLightText = null;
            if (mLightDecrese != null)
            {
                mLightDecrese.setBackgroundDrawable(null);
                mLightDecrese = null;
            }
            if (mLightIncrese != null)
            {
                mLightIncrese.setBackgroundDrawable(null);
                mLightIncrese = null;
            }
            if (mLightSeekBar != null)
            {
                mLightSeekBar.setBackgroundDrawable(null);
                mLightSeekBar = null;
            }
            if (mChapter_layout != null)
            {
                mChapter_layout.removeAllViews();
                mChapter_layout.setBackgroundDrawable(null);
                mChapter_layout = null;
            }
            mPreChapterButton = null;
            mNextChapterButton = null;
            mTitleView = null;
            if (mLine != null)
            {
                mLine.setBackgroundDrawable(null);
                mLine = null;
            }

            if (mListening_title_layout != null)
            {
                mListening_title_layout.removeAllViews();
                mListening_title_layout.setBackgroundDrawable(null);
                mListening_title_layout = null;
            }
            mTitleViewListening = null;
            mPageViewListening = null;

            if (mReader_Font_layout != null)
            {
                mReader_Font_layout.removeAllViews();
                mReader_Font_layout.setBackgroundDrawable(null);
                mReader_Font_layout = null;
            }
            mFontSizeTextView = null;
            mLightTextView = null;
            if (mDecreaseFontSize != null)
            {
                mDecreaseFontSize.setBackgroundDrawable(null);
                mDecreaseFontSize = null;
            }
            if (mIncreaseFontSize != null)
            {
                mIncreaseFontSize.setBackgroundDrawable(null);
                mIncreaseFontSize = null;
            }
            if (mTip != null)
            {
                mTip.setBackgroundDrawable(null);
                mTip = null;
            }

            if (mBar != null)
            {
                mBar = null;
            }

            if (mFloatMenuLayout != null)
            {
                mFloatMenuLayout.removeAllViews();
                mFloatMenuLayout.setBackgroundDrawable(null);
                mFloatMenuLayout = null;
            }
        }
        // Cleared last because the branch test above reads it.
        mContext = null;
    }

    /**
     * Called once from init with the light-setting flag, after mBar has been assigned for the
     * chosen mode.
     */
    protected abstract void setSeekBarChangeListener(boolean setting_mode);

    /**
     * Disables the active bar and both chapter buttons. The chapter buttons are null in the
     * display-setting panel, so lockUI and unlockUI are for the indicator-bar layout only.
     */
    protected void lockUI()
    {
        mBar.setEnabled(false);
        mPreChapterButton.setEnabled(false);
        mNextChapterButton.setEnabled(false);
    }

    /**
     * Re-enables the bar and both chapter buttons regardless of what setButtonEnabled last set. It
     * leaves their text colors as they were.
     */
    protected void unlockUI()
    {
        mBar.setEnabled(true);
        mPreChapterButton.setEnabled(true);
        mNextChapterButton.setEnabled(true);
    }

    /**
     * Callback for the indicator-bar layout. notifyButtonPressed receives the ButtonType tag of a
     * clicked chapter or font button.
     */
    public interface ScrollChangedObserver
    {

        void notifyButtonPressed(ButtonType flg);

        void notifyScrollChange(int index, int max);
    }

    /**
     * Callback for the display-setting panel, with one method per control group. Each method
     * receives the ButtonType tag of the chosen button, or null when the checked id matches none.
     */
    public interface readerDisplaySettingObserver
    {
        void onCheckFormat(ButtonType type);
        void onCheckFlipMode(ButtonType type);
        void onCheckTheme(ButtonType type);
    }

    /**
     * Maps the checked id to the matching button's tag by comparing it against the resource ids
     * used in init.
     */
    private RadioGroup.OnCheckedChangeListener mCheckFormatChangeListener = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            // Starts as null. An id that matches none of the three, such as -1 when the group's
            // check is cleared, is passed to the observer as null.
            ButtonType type = null;
            if (checkedId == ResourceConfig.getIdResource("reader_display_setting_format_standard"))
            {
                type = (ButtonType) mStandardFormat.getTag();
            }
            else if (checkedId == ResourceConfig.getIdResource("reader_display_setting_format_compact"))
            {
                type = (ButtonType) mCompactFormat.getTag();
            }
            else if (checkedId == ResourceConfig.getIdResource("reader_display_setting_format_loose"))
            {
                type = (ButtonType) mLooseFormat.getTag();
            }

            if (mDisplaySettingObserver != null)
            {
                mDisplaySettingObserver.onCheckFormat(type);
            }
        }
    };
    
    /**
     * Same mapping as the format listener, covering the four flip modes. An unmatched id likewise
     * reaches onCheckFlipMode as null.
     */
    private RadioGroup.OnCheckedChangeListener mCheckFlipModeChangeListener = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            ButtonType type = null;
            if (checkedId == ResourceConfig.getIdResource("reader_display_setting_pagemode_simulate"))
            {
                type = (ButtonType) mSimulateMode.getTag();
            }
            else if (checkedId == ResourceConfig.getIdResource("reader_display_setting_pagemode_translate"))
            {
                type = (ButtonType) mTranslateMode.getTag();
            }
            else if (checkedId == ResourceConfig.getIdResource("reader_display_setting_pagemode_none"))
            {
                type = (ButtonType) mNoneMode.getTag();
            }
            else if (checkedId == ResourceConfig.getIdResource("reader_display_setting_pagemode_smooth"))
            {
                type = (ButtonType) mSmoothMode.getTag();
            }
            if (mDisplaySettingObserver != null)
            {
                mDisplaySettingObserver.onCheckFlipMode(type);
            }
        }
    };
    
    /**
     * Checks the clicked theme in the view first, then tells the observer, so the panel already
     * shows the new choice when the callback runs.
     */
    private OnClickListener mThemeButtonClickListener = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            checkThemeSelectedButton((ButtonType) v.getTag());
            if (mDisplaySettingObserver != null)
            {
                mDisplaySettingObserver.onCheckTheme((ButtonType) v.getTag());
            }
        }
    };
    
    /**
     * Makes the given theme the only checked one of the five buttons. Any non-theme type leaves
     * them all unchanged, and a null type throws NullPointerException at the switch. The theme
     * views exist only in the display-setting panel.
     */
    final void checkThemeSelectedButton(ButtonType type)
    {
        switch (type)
        {
            case THEMEWHITE:
                mWhiteTheme.setChecked(true);
                mGreenTheme.setChecked(false);
                mSheepSkinTheme.setChecked(false);
                mPinkTheme.setChecked(false);
                mDarkTheme.setChecked(false);
                break;
            case THEMEGREEN:
                mWhiteTheme.setChecked(false);
                mGreenTheme.setChecked(true);
                mSheepSkinTheme.setChecked(false);
                mPinkTheme.setChecked(false);
                mDarkTheme.setChecked(false);
                break;
            case THEMESHEEPSKIN:
                mWhiteTheme.setChecked(false);
                mGreenTheme.setChecked(false);
                mSheepSkinTheme.setChecked(true);
                mPinkTheme.setChecked(false);
                mDarkTheme.setChecked(false);
                break;
            case THEMEPINK:
                mWhiteTheme.setChecked(false);
                mGreenTheme.setChecked(false);
                mSheepSkinTheme.setChecked(false);
                mPinkTheme.setChecked(true);
                mDarkTheme.setChecked(false);
                break;
            case THEMEDARK:
                mWhiteTheme.setChecked(false);
                mGreenTheme.setChecked(false);
                mSheepSkinTheme.setChecked(false);
                mPinkTheme.setChecked(false);
                mDarkTheme.setChecked(true);
                break;
            default:
                break;
        }
    
    }
    
}
