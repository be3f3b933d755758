/*
 * Shows a reader's display-settings panel, including format, background theme, page-flip mode,
 * font size, brightness, eye protection and a "more" row, and reports the user's choices to an
 * observer. Both constructors call init(), which inflates the layout and finds each control by
 * resource name. It tags each button with a ButtonType and attaches listeners that read that tag
 * back to decide what to report. setDisplaySettingValues pushes stored values into the controls,
 * setButtonEnabled dims the font-size buttons, and clear() drops references and children. Format,
 * eye-protection state and the static isUserViewShown flag are written here as side effects of
 * clicks.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.ButtonType;
import com.obletec.bplusc.reader.night.DayAndNight;
import com.obletec.bplusc.reader.widget.AbsScrollableIndicatorBar;
import com.obletec.bplusc.screen.ScreenUtil;

import java.util.Map;

/**
 * Can be built from XML or from code, and both paths run init(), so every control field is set
 * once construction returns.
 */
public class ReaderDisplaySettingView extends RelativeLayout {
   
    /**
     * Used to inflate the layout, to load ReaderPreferences on format clicks and to fetch the
     * pressed drawable for the "more" row; clear() sets it to null.
     */
    Context                                             mContext                                   = null;
    /**
     * Static, so the flag is shared by every instance; only a click on the user-defined format
     * sets it to true, and nothing in this class sets it back.
     */
    public static boolean                               isUserViewShown                            = false;
    
    /**
     * The five theme items get indices 0..4 in init(), the same numbers the color switch in
     * setDisplaySettingValues maps back to them.
     */
    private ThemeItem                                   mWhiteTheme;
    private ThemeItem                                   mGreenTheme;
    private ThemeItem                                   mSheepSkinTheme;
    private ThemeItem                                   mPinkTheme;
    private ThemeItem                                   mDarkTheme;
    private View                                        mThemeLayout;
    View                                                mMoreLayout;
    private RadioButton                                 mCompactFormat;
    private RadioButton                                 mStandardFormat;
    private RadioButton                                 mLooseFormat;
    private RadioButton                                 mUserDefinedFormat;
    /** 翻页方式按钮，下标为翻页模式值：0无、1仿真、2滑动、3平移 */
    private final RadioButton[]                         mFlipModes                                 = new RadioButton[4];
    /**
     * Receives the brightness value when a drag on the light bar ends.
     */
    private AbsScrollableIndicatorBar.ScrollChangedObserver mLightObserver;
    /**
     * Every listener checks this for null first, so clicks made before registration or after
     * clear() only change the local check state.
     */
    protected ReaderDisplaySettingObserver               mObserver                                  = null;
    private ImageButton                                 mDecreaseFontSize;
    private ImageButton                                 mIncreaseFontSize;
    
    
    /**
     * Shared by both font-size buttons, whose tags are DECREASEBUTTON or INCREASEBUTTON; it only
     * reports the click, and enabling or dimming the buttons is left to setButtonEnabled.
     */
    private View.OnClickListener mButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != mObserver) {
                mObserver.onCheckFontSize((ButtonType) v.getTag());
            }
        }
    };
    
    /** 用户点击"背景"选项中相关按钮的响应函数 */
    private View.OnClickListener mThemeButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The check mark is moved before the observer is told, so the panel shows the new
            // theme even when no observer is set.
            checkThemeSelectedButton((ButtonType) v.getTag());
            if (null != mObserver) {
                mObserver.onCheckTheme((ButtonType) v.getTag());
            }
        }
    };
    
    /**
     * Unchecks all five items and then checks the one matching the type, so at most one stays
     * checked; any non-theme type leaves all five unchecked. The type must be non-null, because a
     * switch on a null enum throws NullPointerException.
     */
    final void checkThemeSelectedButton (ButtonType buttonType) {
        mWhiteTheme.setChecked(false);
        mGreenTheme.setChecked(false);
        mSheepSkinTheme.setChecked(false); 
        mPinkTheme.setChecked(false);
        mDarkTheme.setChecked(false);
        switch (buttonType) {
            case THEMEWHITE:
                mWhiteTheme.setChecked(true);
                break;
            case THEMEGREEN:
                mGreenTheme.setChecked(true);
                break;
            case THEMESHEEPSKIN:
                mSheepSkinTheme.setChecked(true);
                break;
            case THEMEPINK:
                mPinkTheme.setChecked(true);
                break;
            case THEMEDARK:
                mDarkTheme.setChecked(true);
                break;
            default:
                break;
        }
    }
    
    /** 用户点击"翻页方式"选项中相关按钮的响应函数，选中状态由所在的RadioGroup维护 */
    private View.OnClickListener mFlipModeButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (null != mObserver) {
                // The tag is one of FLIPNONE, FLIPSIMULATE, FLIPSMOOTH or FLIPTRANSLATE, set in
                // the loop in init().
                mObserver.onCheckFlipMode((ButtonType) v.getTag());
            }
        }
    };

    private View.OnClickListener mFormatButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The format buttons are checked by hand here, the same way as the theme items.
            checkFormatSelectedButton((ButtonType) v.getTag());            
            ButtonType buttonType=(ButtonType) v.getTag();
            if (null != mObserver) {
                // Choosing user-defined opens that view instead of calling onCheckFormat, so the
                // observer never gets onCheckFormat with FORMATUSERDEFINED.
                if (null != buttonType && buttonType == ButtonType.FORMATUSERDEFINED){
                    isUserViewShown = true;
                    mObserver.showUserDefinedFormatView();
                } else {
                    mObserver.onCheckFormat((ButtonType) v.getTag());
                }                
            }   
        
            // Preferences are loaded and the format is saved whether or not an observer is set;
            // for example, a click on the compact button stores FORMAT_TYPE_COMPACT (1).
            ReaderPreferences.load(mContext);
            switch (buttonType) {
                case FORMATSTANDARD:
                    ReaderPreferences.setReaderFormat(FORMAT_TYPE_STANDARD);
                    break;
                case FORMATCOMPACT:
                    ReaderPreferences.setReaderFormat(FORMAT_TYPE_COMPACT);
                    break;
                case FORMATLOOSE:
                    ReaderPreferences.setReaderFormat(FORMAT_TYPE_LOOSE);
                    break;
                case FORMATUSERDEFINED:
                    ReaderPreferences.setReaderFormat(FORMAT_TYPE_USER_DEFINED);
                    break;
                default:
                    break;
            }           
        }
    };
    
    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(ResourceConfig.getLayoutResource("reader_display_setting_layout"), this);
        
        // The "more" row gets both a click listener and a touch listener further down.
        mMoreLayout = findViewById(ResourceConfig.getIdResource("reader_display_setting_more_layout"));
       
        /** 初始化排版选项的值 */
        mStandardFormat = (RadioButton) findViewById(ResourceConfig.getIdResource("reader_display_setting_format_standard"));
        mCompactFormat = (RadioButton) findViewById(ResourceConfig.getIdResource("reader_display_setting_format_compact"));
        mLooseFormat = (RadioButton) findViewById(ResourceConfig.getIdResource("reader_display_setting_format_loose"));
        mUserDefinedFormat = (RadioButton) findViewById(ResourceConfig.getIdResource("reader_display_setting_format_user_defined"));
       
        /** 初始化背景选项的值    */
        mWhiteTheme = (ThemeItem) findViewById(ResourceConfig.getIdResource("reader_display_setting_theme_white"));
        // These indices match the color values 0..4 that setDisplaySettingValues accepts.
        mWhiteTheme.setTheme(0);
        mGreenTheme = (ThemeItem) findViewById(ResourceConfig.getIdResource("reader_display_setting_theme_green"));
        mGreenTheme.setTheme(1);
        mSheepSkinTheme = (ThemeItem) findViewById(ResourceConfig.getIdResource("reader_display_setting_theme_sheepskin"));
        mSheepSkinTheme.setTheme(2);
        mPinkTheme = (ThemeItem) findViewById(ResourceConfig.getIdResource("reader_display_setting_theme_pink"));
        mPinkTheme.setTheme(3);
        mDarkTheme = (ThemeItem) findViewById(ResourceConfig.getIdResource("reader_display_setting_theme_dark"));
        mDarkTheme.setTheme(4);
        
       
        // The listeners below take no per-button state, so they tell buttons apart by these tags
        // alone.
        mStandardFormat.setTag(ButtonType.FORMATSTANDARD);
        mCompactFormat.setTag(ButtonType.FORMATCOMPACT);
        mLooseFormat.setTag(ButtonType.FORMATLOOSE);
        mUserDefinedFormat.setTag(ButtonType.FORMATUSERDEFINED);
        
        mStandardFormat.setOnClickListener(mFormatButtonClickListener);
        mCompactFormat.setOnClickListener(mFormatButtonClickListener);
        mLooseFormat.setOnClickListener(mFormatButtonClickListener);
        mUserDefinedFormat.setOnClickListener(mFormatButtonClickListener);
        
        mWhiteTheme.setTag(ButtonType.THEMEWHITE);
        mGreenTheme.setTag(ButtonType.THEMEGREEN);
        mSheepSkinTheme.setTag(ButtonType.THEMESHEEPSKIN);
        mPinkTheme.setTag(ButtonType.THEMEPINK);
        mDarkTheme.setTag(ButtonType.THEMEDARK);

        mWhiteTheme.setOnClickListener(mThemeButtonClickListener);
        mGreenTheme.setOnClickListener(mThemeButtonClickListener);
        mSheepSkinTheme.setOnClickListener(mThemeButtonClickListener);
        mPinkTheme.setOnClickListener(mThemeButtonClickListener);
        mDarkTheme.setOnClickListener(mThemeButtonClickListener);
        
        /** 点击更多进入更多设置界面 */
        mMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mObserver != null) {
                    mObserver.gotoMoreSetting();
                }                
            }
        });
        
        // Draws the pressed background on down or move, using the night or day drawable per the
        // saved theme; any other action, such as up or cancel, restores the normal background.
        mMoreLayout.setOnTouchListener(new View.OnTouchListener(){
           
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = 0;
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE){
                    if (ReaderPreferences.getNightTheme()) {
                        action = ResourceConfig.getDrawableResource("tools_bar_icon_bg_pressed_night");
                    } else {
                        action = ResourceConfig.getDrawableResource("tools_bar_icon_bg_pressed");
                    }
                    if (v.equals(mMoreLayout)){
                        mMoreLayout.setBackgroundDrawable(mContext.getResources().getDrawable(action));
                    }
                } else {
                    if (mMoreLayout != null) {
                        mMoreLayout.setBackgroundDrawable(getResources().getDrawable(ResourceConfig.getDrawableResource("reader_more_setting_item_bg")));
                    }
                }              
                // Returning false leaves the event unconsumed, so the click listener set above
                // still fires on release.
                return false;
            }
            
        });
        
        mDecreaseFontSize = (ImageButton) findViewById(ResourceConfig.getIdResource("reader_decrease_font"));
        mIncreaseFontSize = (ImageButton) findViewById(ResourceConfig.getIdResource("reader_increase_font"));
        
        mDecreaseFontSize.setTag(ButtonType.DECREASEBUTTON);
        mIncreaseFontSize.setTag(ButtonType.INCREASEBUTTON);
        
        
        mDecreaseFontSize.setOnClickListener(mButtonListener);
        mIncreaseFontSize.setOnClickListener(mButtonListener);
        
        // These two arrays are parallel and indexed by flip-mode value, matching mFlipModes.
        String[] flipModeIds = { "none", "simulate", "smooth", "translate" };
        ButtonType[] flipModeTypes = { ButtonType.FLIPNONE, ButtonType.FLIPSIMULATE, ButtonType.FLIPSMOOTH, ButtonType.FLIPTRANSLATE };
        // For example, mode 2 finds "reader_display_setting_pagemode_smooth", tags it FLIPSMOOTH
        // and stores it in mFlipModes[2].
        for (int mode = 0; mode < mFlipModes.length; mode++) {
            mFlipModes[mode] = (RadioButton) findViewById(ResourceConfig.getIdResource("reader_display_setting_pagemode_" + flipModeIds[mode]));
            mFlipModes[mode].setTag(flipModeTypes[mode]);
            mFlipModes[mode].setOnClickListener(mFlipModeButtonClickListener);
        }
        
        // The brightness bar runs 0..225 (the layout's max) and is shifted by 30 like the light
        // panel's bar, so real brightness spans 30..255. A drag turns automatic brightness off.
        SeekBar lightSeekBar = (SeekBar) findViewById(ResourceConfig.getIdResource("light_control_seekbar"));
        // For example, a saved value of 130 puts the thumb at progress 100.
        lightSeekBar.setProgress(ReaderPreferences.getNightValue() - 30);
        lightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Left empty, so nothing is reported while the thumb moves; only releasing it applies
            // a brightness.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // Automatic brightness is turned off before the manual value is reported.
                ScreenUtil.setAutoBrightness(false);
                if (mLightObserver != null) {
                    // For example, releasing at progress 0 reports 30, and releasing at 225
                    // reports 255; the first argument is always 0.
                    mLightObserver.notifyScrollChange(0, seekBar.getProgress() + 30);
                }
            }
        });
        
        /** 护眼模式：每次点击按保存的设置切换，图标随之改变 */
        final ImageView eyeProtectionView = (ImageView) findViewById(ResourceConfig.getIdResource("reader_display_setting_eye_protection"));
        // The icon shows the saved state at build time; after that, each click updates it.
        eyeProtectionView.setBackgroundResource(ResourceConfig.getDrawableResource(
                ReaderPreferences.getEyeProtectionTheme() ? "eye_protection_open" : "eye_protection_close"));
        findViewById(ResourceConfig.getIdResource("reader_display_setting_eye_protection_layout")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The new state is the saved preference inverted, not the state of the icon, so
                // the preference is the single source of truth.
                boolean open = !ReaderPreferences.getEyeProtectionTheme();
                if (open) {
                    // The effect is applied through DayAndNight before the new state is saved and
                    // the icon is swapped.
                    DayAndNight.Instance().openEyeProtection();
                } else {
                    DayAndNight.Instance().closeEyeProtection();
                }
                ReaderPreferences.setEyeProtectionTheme(open);
                eyeProtectionView.setBackgroundResource(ResourceConfig.getDrawableResource(open ? "eye_protection_open" : "eye_protection_close"));
            }
        });
    }
    
    /**
     * Drops the observer and context, removes drawables from the font, format and theme controls
     * and nulls those fields, then removes all child views. setDisplaySettingValues,
     * setButtonEnabled and both check methods use these fields, so they must be called before
     * this.
     */
    public void clear() {
        mObserver = null;
        mContext = null;
        if (mDecreaseFontSize != null) {
            mDecreaseFontSize.setBackgroundDrawable(null);
            mDecreaseFontSize.setImageDrawable(null);
            mDecreaseFontSize = null;
        }
        if (mIncreaseFontSize != null) {
            mIncreaseFontSize.setBackgroundDrawable(null);
            mIncreaseFontSize.setImageDrawable(null);
            mIncreaseFontSize = null;
        }
        if (mStandardFormat != null) {
            mStandardFormat.setBackgroundDrawable(null);
            mStandardFormat = null;
        }
        if (mCompactFormat != null) {
            mCompactFormat.setBackgroundDrawable(null);
            mCompactFormat = null;
        }
        if (mLooseFormat != null) {
            mLooseFormat.setBackgroundDrawable(null);
            mLooseFormat = null;
        }
        if (mUserDefinedFormat != null) {
            mUserDefinedFormat.setBackgroundDrawable(null);
            mUserDefinedFormat = null;
        }
        if (mWhiteTheme != null) {
            mWhiteTheme.setBackgroundDrawable(null);
            mWhiteTheme = null;
        }
        if (mGreenTheme != null) {
            mGreenTheme.setBackgroundDrawable(null);
            mGreenTheme = null;
        }
        if (mSheepSkinTheme != null) {
            mSheepSkinTheme.setBackgroundDrawable(null);
            mSheepSkinTheme = null;
        }
        if (mPinkTheme != null) {
            mPinkTheme.setBackgroundDrawable(null);
            mPinkTheme = null;
        }
        if (mDarkTheme != null) {
            mDarkTheme.setBackgroundDrawable(null);
            mDarkTheme = null;
        }
        removeAllViews();
        setBackgroundDrawable(null);
    }

    /** 重置排版、背景设置界面  */
    public void setDisplaySettingValues(final int format, final float lineSpacing, final int backMode, final int color) {   
        
        /** 设置系统排版-紧凑、标准、宽松*/
        switch (format) {
            // -1 means no format was saved, so one is inferred from the line spacing: 1.34 is
            // standard, 1.14 compact and 1.54 loose, and anything else, such as 1.2, counts as
            // user-defined.
            case -1:
                // The tolerance lets a float built from the same literal match exactly as
                // intended.
                if (Math.abs(lineSpacing - 1.34F) < 0.000001) {
                    mStandardFormat.setChecked(true);
                } else if (Math.abs(lineSpacing - 1.14F) < 0.000001) {
                    mCompactFormat.setChecked(true);
                } else if (Math.abs(lineSpacing - 1.54F) < 0.000001){
                    mLooseFormat.setChecked(true);
                } else {
                    mUserDefinedFormat.setChecked(true);
                }
                break;
            // Values 1..4 match the FORMAT_TYPE constants that the format click listener saves.
            case FORMAT_TYPE_COMPACT:
                mCompactFormat.setChecked(true); 
                break;
            case FORMAT_TYPE_STANDARD:
                mStandardFormat.setChecked(true);
                break;
            case FORMAT_TYPE_LOOSE:
                mLooseFormat.setChecked(true);
                break;
            case FORMAT_TYPE_USER_DEFINED:
                mUserDefinedFormat.setChecked(true);
                break;
            // Any other value, such as 0 or 5, is treated as user-defined.
            default:
                mUserDefinedFormat.setChecked(true);
                break;
        }
        
        /** 设置翻页方式；0..3以外的值不选中任何按钮 */
        if (backMode >= 0 && backMode < mFlipModes.length) {
            mFlipModes[backMode].setChecked(true);
        }
        
        /** 设置系统颜色-白色、绿色、羊皮色、粉色、黑色 */
        switch (color) {
            // Values 0..4 match the indices given to the theme items in init(); any other value
            // skips checkThemeSelectedButton and leaves the current theme check unchanged.
            case 0:         
                checkThemeSelectedButton(ButtonType.THEMEWHITE);
                break;
            
            case 1:
                checkThemeSelectedButton(ButtonType.THEMEGREEN);
                break;
                
            case 2:
                checkThemeSelectedButton(ButtonType.THEMESHEEPSKIN);
                break;
            
            case 3:
                checkThemeSelectedButton(ButtonType.THEMEPINK);
                break;
                
            case 4:
                checkThemeSelectedButton(ButtonType.THEMEDARK);
                break;
            default:
                break;
        }
        
    }
    

    public void readerPreferencesFont(Map font) {}
    
    public void resumeSystemFont() {}
    
    /**
     * A disabled button is drawn at alpha 62 of 255, about a quarter opacity, and an enabled one
     * at full 255; types other than the two font buttons are ignored.
     */
    public void setButtonEnabled(ButtonType buttonType, boolean enable) {
        switch (buttonType) {
            case DECREASEBUTTON:
                // The drawable's alpha is set directly, so the dimming follows whatever drawable
                // the button holds at that moment.
                mDecreaseFontSize.setEnabled(enable);
                if (enable) {
                    mDecreaseFontSize.getDrawable().setAlpha(255);
                } else {
                    mDecreaseFontSize.getDrawable().setAlpha(62);
                }
                break;
            case INCREASEBUTTON:
                mIncreaseFontSize.setEnabled(enable);
                if (enable) {
                    mIncreaseFontSize.getDrawable().setAlpha(255);
                } else {
                    mIncreaseFontSize.getDrawable().setAlpha(62);
                }
                break;
            default:                
                break;
        }
    }
    
    public void setReaderDisplaySettingObserver(ReaderDisplaySettingObserver observer) {
        // Replaces any earlier observer; passing null silences every callback.
        mObserver = observer;
    }
    
    /** 亮度条拖动结束时把亮度(30..255)报给observer */
    public void registerScrollableIndicatorBarObserver(AbsScrollableIndicatorBar.ScrollChangedObserver observer) {
        mLightObserver = observer;
    }
    
    /**
     * These values are saved by the format click listener and read back in
     * setDisplaySettingValues, where -1 stands for "infer from line spacing".
     */
    public static final int FORMAT_TYPE_COMPACT = 1; /** 紧凑 */
    public static final int FORMAT_TYPE_STANDARD = 2; /** 标准 */
    public static final int FORMAT_TYPE_LOOSE = 3; /** 宽松 */
    public static final int FORMAT_TYPE_USER_DEFINED = 4; /** 自定义 */
    
    /**
     * The view calls this interface for font size, theme, format, flip mode, the user-defined view
     * and more settings.
     */
    public interface ReaderDisplaySettingObserver {
        /**
         * Called with DECREASEBUTTON or INCREASEBUTTON when a font-size button is clicked.
         */
        public void onCheckFontSize(ButtonType buttonType);
        /**
         * Called after the clicked theme has already been checked in the panel.
         */
        public void onCheckTheme(ButtonType buttonType);
        /**
         * Called only for the standard, compact and loose buttons.
         */
        public void onCheckFormat(ButtonType buttonType);
        /**
         * Receives one of the four flip-mode tags.
         */
        public void onCheckFlipMode(ButtonType buttonType);  
        /**
         * Called, in place of onCheckFormat, when the user-defined format is clicked.
         */
        public void showUserDefinedFormatView();
        /**
         * Called when the "more" row is clicked.
         */
        public void gotoMoreSetting();
        
    }
    
    /**
     * The constructor used for XML inflation; the context is stored before init() because init()
     * needs it.
     */
    public ReaderDisplaySettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();        
    }

    /**
     * The constructor used when building the view from code; it follows the same order as the XML
     * constructor.
     */
    public ReaderDisplaySettingView(Context context) {
        super(context);
        mContext = context;
        init();        
    }
    
  
    /** 用户点击"排版"选项中相关按钮的响应函数 */
    final void checkFormatSelectedButton(ButtonType buttonType) {
        // Clearing all four first leaves only the requested button checked; a non-format type
        // leaves all four unchecked.
        mStandardFormat.setChecked(false);
        mCompactFormat.setChecked(false);
        mLooseFormat.setChecked(false);
        mUserDefinedFormat.setChecked(false);
        switch (buttonType) {
            case FORMATSTANDARD:
                mStandardFormat.setChecked(true);
                break;
            case FORMATCOMPACT:
                mCompactFormat.setChecked(true);
                break;
            case FORMATLOOSE:
                mLooseFormat.setChecked(true);
                break;
            case FORMATUSERDEFINED:
                mUserDefinedFormat.setChecked(true);
                break;
            default:
                break;
        }
    }
}
