/*
 * Shows the reader's extra settings screen and writes each choice into ReaderPreferences:
 * page-flip mode, screen-off timeout, volume-key page turning, font, the eye-protection toggle and
 * its blue-filter and brightness sliders. onCreate builds everything in initView, which finds each
 * widget, tags the flip buttons with ButtonType values, wires the listeners, seeds the mCurrent
 * fields and then sizes the buttons. onResume checks the widgets that match the stored
 * preferences, and that fires the radio-group listeners, which write those values back. Radio
 * choices are saved at once, while slider drags keep their results in the mCurrent fields until
 * the finger lifts. onDestroy nulls the view fields, so no handler may touch them afterwards.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.screen.ScreenUtil;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.ButtonType;
import com.obletec.bplusc.reader.night.DayAndNight;

/**
 * Every layout, id, drawable, string and dimension is resolved by name at runtime through
 * ResourceConfig, so the names used here must match the resource names exactly.
 */
public class ReaderSettingMoreActivity extends CMActivity {
    
    /**
     * Assigned to this in onCreate before initView runs, because initItemWidth, the touch listener
     * and the toasts all read it.
     */
    Context mContext;
    View mBackLayout;
    Button mBackButton;
    private View mFlipSettingLayout;
    private RadioGroup mFlipModeGroup;
    RadioButton mSimulateMode;
    RadioButton mSmoothMode;
    RadioButton mTranslateMode;
    RadioButton mNoneMode;
    private RadioGroup mBrightGroup;
    private RadioButton mSBright1Mintnute;
    private RadioButton mSBright3Mintnute;
    private RadioButton mSBright4Mintnute;
    private RadioButton mSBright10Mintnute;
    private RadioButton mBrightNeverScreenOff;
    CheckBox mVolumeFlip;
    CheckBox mEyeProtect;
    private SeekBar mBlueFilter;
    private SeekBar mBrightness;
    TextView mBlueFilterPercentView;
    TextView mBrightnessPercentView;

    /**
     * Live eye-protection values set while a slider moves. Each slider combines its own value with
     * the other slider's field (brightness uses mCurrentBlueFilter and the reverse), and
     * onStopTrackingTouch copies them into ReaderPreferences.
     */
    boolean mCurrentEyeProtectionTheme;
    int mCurrentEyeProtectionAlpha;
    int mCurrentEyeProtectionColor;
    int mCurrentBlueFilter;
    int mCurrentBrightness;
    /**
     * Snapshot of the eye-protection preferences taken once in initPreferences; the mCurrent
     * fields start from these same values.
     */
    private boolean mInitPrefEyeProtectionTheme;
    private int mInitPrefEyeProtectionColor;
    private int mInitPrefEyeProtectionAlpha;
    private int mInitPrefBlueFilter;
    private int mInitPrefBrightness;

    /**
     * Gives the back area a pressed background while a finger is down or moving on either the
     * button or the layout, using the night drawable when the night theme is on; any other action,
     * such as up or cancel, removes it. Returning false leaves the event unconsumed, so the click
     * listener still runs and calls finish().
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN
                    || event.getAction() == MotionEvent.ACTION_MOVE) {
                int textMenuBack = ResourceConfig
                        .getDrawableResource("tools_bar_icon_bg_pressed");
                if (ReaderPreferences.getNightTheme()) {
                    textMenuBack = ResourceConfig
                            .getDrawableResource("tools_bar_icon_bg_pressed_night");
                }
                if (view == mBackButton || view == mBackLayout) {
                    mBackLayout.setBackgroundDrawable(mContext
                            .getResources().getDrawable(textMenuBack));
                }
            } else {
                if (mBackLayout != null) {
                    mBackLayout.setBackgroundDrawable(null);
                }
            }
            return false;
        }

    };

    private View.OnClickListener mBackOnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            finish();
        }
    };

    /**
     * Matches the checked radio id to its button and reads the ButtonType tag set in initView, so
     * the saved mode comes from the tag, not from the id itself.
     */
    private RadioGroup.OnCheckedChangeListener mCheckFlipModeChangeListener = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            ButtonType bt = null;
            if (checkedId == ResourceConfig
                    .getIdResource("reader_display_setting_pagemode_simulate")) {
                bt = (ButtonType) mSimulateMode.getTag();
            } else if (checkedId == ResourceConfig
                    .getIdResource("reader_display_setting_pagemode_translate")) {
                bt = (ButtonType) mTranslateMode.getTag();
            } else if (checkedId == ResourceConfig
                    .getIdResource("reader_display_setting_pagemode_none")) {
                bt = (ButtonType) mNoneMode.getTag();
            } else if (checkedId == ResourceConfig
                    .getIdResource("reader_display_setting_pagemode_smooth")) {
                bt = (ButtonType) mSmoothMode.getTag();
            }
            flipModeButtonChecked(bt);
        }
    };

    /**
     * Starts from the stored timeout, so an unrecognised id saves the current value again. The
     * first button means never (Integer.MAX_VALUE) and the other four give 60000, 180000, 300000
     * and 600000. Every change is saved and applied through setScreenOffTime.
     */
    private RadioGroup.OnCheckedChangeListener mCheckScreenOffChangeListener = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int value = ReaderPreferences.getScreenOffTimeout();
            if (checkedId == ResourceConfig
                    .getIdResource("reader_setting_bright1_btn")) {
                value = Integer.MAX_VALUE;
            } else if (checkedId == ResourceConfig
                    .getIdResource("reader_setting_bright2_btn")) {
                value = 60000;
            } else if (checkedId == ResourceConfig
                    .getIdResource("reader_setting_bright3_btn")) {
                value = 180000;
            } else if (checkedId == ResourceConfig
                    .getIdResource("reader_setting_bright4_btn")) {
                value = 300000;
            } else if (checkedId == ResourceConfig
                    .getIdResource("reader_setting_bright5_btn")) {
                value = 600000;
            }
            setScreenOffTime(value);
        }
    };
    
    /**
     * Toggles on the stored preference rather than on the checkbox, which Android has already
     * flipped by the time onClick runs, then forces the box to match. For example, with true
     * stored, eye protection is closed, the box is unticked, false is saved and the close toast is
     * shown.
     */
    public View.OnClickListener mEyeProtectClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (ReaderPreferences.getEyeProtectionTheme()) {
                DayAndNight.Instance().closeEyeProtection();
                mEyeProtect.setChecked(false);
                ReaderPreferences.setEyeProtectionTheme(false);
                ReaderPreferences.save();
                Toast.makeText(mContext, ResourceConfig.getStringResource("eye_protection_close"), Toast.LENGTH_SHORT).show();
            } else {
                DayAndNight.Instance().openEyeProtection();
                mEyeProtect.setChecked(true);
                ReaderPreferences.setEyeProtectionTheme(true);
                ReaderPreferences.save();
                Toast.makeText(mContext, ResourceConfig.getStringResource("eye_protection_open"), Toast.LENGTH_SHORT).show();
            }
        }       
    };
    
    /**
     * Same pattern as the eye-protection toggle: the saved flag decides the new state, and the
     * checkbox is set to agree with it before saving.
     */
    public View.OnClickListener mVolumeFlipClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            if (ReaderPreferences.getSoundButtonFlipPage()) {
                mVolumeFlip.setChecked(false);
                ReaderPreferences.setSoundButtonFlipPage(false);
                ReaderPreferences.save();
            } else {
                mVolumeFlip.setChecked(true);
                ReaderPreferences.setSoundButtonFlipPage(true);
                ReaderPreferences.save();
            }          
        }
    };
    
    /**
     * Expects the clicked view to be a FontItem whose tag is a ButtonType. Any exception from the
     * casts or from saving is printed and swallowed, and then nothing is stored.
     */
    private View.OnClickListener mCheckFontChangeListener = new View.OnClickListener() {

        public void onClick(View v) {
            try {
                FontItem ft = (FontItem)v;
                ft.setChecked(true);
                ButtonType bt = (ButtonType)v.getTag();
                fontStyleButtonChecked(bt);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
        }
    };
  
    
    /**
     * requestWindowFeature has to run before setContentView, because the window rejects feature
     * requests once content is set. mContext is assigned before initView because initItemWidth
     * reads resources through it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        //设置窗体的内容
        setContentView(ResourceConfig.getLayoutResource("reader_setting_more_layout"));
        mContext = this;

        initView();

        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("PLUGIN_UNZIP_COMPLETEDcom.ixmerex.sdk");
      
     }

    
    /**
     * clear() runs after super.onDestroy(); from then on every view field is null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        clear();
    }
    
    /**
     * Re-reads the preferences on every resume and pushes them into the widgets. Checking a radio
     * button here fires its group listener whenever the selection moves, so the flip mode is saved
     * again and the timeout is saved and reapplied.
     */
    @Override
    public void onResume() {
         super.onResume();    
         if ( ReaderPreferences.getSoundButtonFlipPage()) {
              mVolumeFlip.setChecked(true);
         }
         else{
              mVolumeFlip.setChecked(false);         
         }
         if ( ReaderPreferences.getEyeProtectionTheme()) {
             mEyeProtect.setChecked(true);
         }
         else {
             mEyeProtect.setChecked(false);
         }    
         
        int flipMode = ReaderPreferences.getFlippingMode();
        setFlipModeValues(flipMode);
        readerPreferencesFont();
        preferenceScreenOffTime();
    }
    
    /**
     * Neither return value is kept, so only side effects of these two calls, if any, matter here.
     */
    public void readerPreferencesFont(){
        TTFManager.getInstance().getFonts();
        ReaderPreferences.getDefaultFont();
    }
    
    /**
     * Inverse of flipModeButtonChecked: 0 none, 1 simulate, 2 smooth, 3 translate. Any other
     * stored value checks nothing and leaves the group's selection as it was.
     */
    public void setFlipModeValues(int mode) {
        switch (mode) {
            case 0:
                mNoneMode.setChecked(true);
                break;
            case 1:
                mSimulateMode.setChecked(true);
                break;
            case 2:
                mSmoothMode.setChecked(true);
                break;
            case 3:
                mTranslateMode.setChecked(true);
                break;
            default:
                break;
        }
    }
    
    /**
     * A null path returns false without touching TTFManager; otherwise the answer comes from
     * TTFManager.queryTTFFile.
     */
    private boolean queryTTFFile(String fontPath) {
        if (fontPath != null) {
            TTFManager mTTFManager = TTFManager.getInstance();
            return mTTFManager.queryTTFFile(fontPath);
        }
        return false;
    }
  
  
    /**
     * Resets both sliders and the stored eye-protection values to fixed defaults (blue filter 40,
     * brightness 30). setProgress runs the slider listeners first, when the value actually
     * changes, so any alpha and colour they store are then overwritten by the two constants
     * written here. Nothing here calls ReaderPreferences.save().
     */
    final void backToEyeProtectDefault(){
        mBlueFilter.setProgress(40);
        mBrightness.setProgress(30);
        int defaultAlpha = 0x4D000000;
        int defaultColor = 0x1AFF3000;
        ReaderPreferences.setEyeProtectionColorAlpha(defaultAlpha);
        ReaderPreferences.setEyeProtectionColorColor(defaultColor);
        ReaderPreferences.setEyeProtectionBlueFilter(40);
        ReaderPreferences.setEyeProtectionBrightness(30);
    }
    
    /**
     * Turns the tag into the stored mode number, starting from 3, and saves at once. Example:
     * tapping the smooth button gives FLIPSMOOTH, so 2 is stored and setFlipModeValues later maps
     * 2 back to mSmoothMode.
     */
    final void flipModeButtonChecked(ButtonType bt) {
        int mode = 3;
        switch (bt) {
            case FLIPSMOOTH:
                mode = 2;
                break;
            case FLIPSIMULATE:
                mode = 1;
                break;
            case FLIPTRANSLATE:
                mode = 3;
                break;
            case FLIPNONE:
                mode = 0;
                break;

        }

        ReaderPreferences.setFlippingMode(mode);
        ReaderPreferences.save();
    }

    /**
     * Maps the tag to a font name, starting from the system style "normal". The system style is
     * stored without a lookup. A named font is stored only when queryTTFFile finds it; otherwise
     * the earlier default font stays.
     */
    final void fontStyleButtonChecked(ButtonType bt) {
        String fontStyle = "normal";
        switch (bt) {
            case FONTSYSTEM:
                fontStyle = "normal";
                break;
            case FONTSONGDYNASTY:
                fontStyle = "汉仪书宋二K Regular";
                break;
            case FONTPRINTED:
                fontStyle = "汉仪楷体K Regular";
                break;
            case FONTGROUP:
                fontStyle = "羿创优圆K Regular";
                break;
        }
        if (fontStyle == "normal" || queryTTFFile(fontStyle)) {  
            ReaderPreferences.setDefaultFont(fontStyle);
            ReaderPreferences.save();
        }
    }

    /**
     * Checks the button that matches the stored timeout. Integer.MAX_VALUE and -1 both select
     * never, and any unlisted value falls back to the 60000 button. Because checking fires
     * mCheckScreenOffChangeListener when the selection changes, a stored -1 is saved again as
     * Integer.MAX_VALUE, and 120000, for example, as 60000.
     */
    private void preferenceScreenOffTime() {
        int screenOffTimeout = ReaderPreferences.getScreenOffTimeout();
        switch (screenOffTimeout) {
            case Integer.MAX_VALUE:
            case -1:
                mBrightNeverScreenOff.setChecked(true);
                break;
            case 60000:
                mSBright1Mintnute.setChecked(true);
                break;
            case 180000:
                mSBright3Mintnute.setChecked(true);
                break;
            case 300000:
                mSBright4Mintnute.setChecked(true);
                break;
            case 600000:
                mSBright10Mintnute.setChecked(true);
                break;
            default:
                mSBright1Mintnute.setChecked(true);
                break;
        }
    }

    /**
     * Saves first, then applies the value through ScreenUtil with the activity context.
     */
    final void setScreenOffTime(int value) {
        ReaderPreferences.setScreenOffTimeout(value);
        ReaderPreferences.save();
        ScreenUtil.setScreenOffTime(mContext,value);
    }

    private void initFontItems() {
        
    }

    /**
     * Splits the screen width, less the left margin counted once for each side, into four
     * flip-mode slots and five timeout slots. Example: 1080 px wide with a 40 px margin leaves
     * 1000, giving 250 px per flip button and 200 px per timeout button; integer division drops
     * any remainder. It edits LayoutParams in place during onCreate, before the first layout pass,
     * so the widths take effect without requestLayout().
     */
    private void initItemWidth(){
        int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        int paper_left_margin = mContext.getResources().getDimensionPixelSize(
                ResourceConfig.getDimenResource("mnPaper_light_marginLeft"));
        screenWidth = screenWidth - 2 * paper_left_margin;
        mSmoothMode.getLayoutParams().width = screenWidth/4;
        mSimulateMode.getLayoutParams().width = screenWidth/4;
        mTranslateMode.getLayoutParams().width = screenWidth/4;
        mNoneMode.getLayoutParams().width = screenWidth/4;
        
        mBrightNeverScreenOff.getLayoutParams().width = screenWidth / 5;
        mSBright1Mintnute.getLayoutParams().width = screenWidth / 5;
        mSBright3Mintnute.getLayoutParams().width = screenWidth / 5;
        mSBright4Mintnute.getLayoutParams().width = screenWidth / 5;
        mSBright10Mintnute.getLayoutParams().width = screenWidth / 5;
    }

    /**
     * Runs before the slider setup, so the slider listeners start from the stored blue filter and
     * brightness when they combine the two.
     */
    private void initPreferences() {
        mInitPrefEyeProtectionTheme = ReaderPreferences.getEyeProtectionTheme();
        mInitPrefEyeProtectionColor = ReaderPreferences.getEyeProtectionColorColor();
        mInitPrefEyeProtectionAlpha = ReaderPreferences.getEyeProtectionColorAlpha();
        mInitPrefBlueFilter = ReaderPreferences.getEyeProtectionBlueFilter();
        mInitPrefBrightness = ReaderPreferences.getEyeProtectionBrightness();
        mCurrentEyeProtectionTheme = mInitPrefEyeProtectionTheme;
        mCurrentEyeProtectionColor = mInitPrefEyeProtectionColor;
        mCurrentEyeProtectionAlpha = mInitPrefEyeProtectionAlpha;
        mCurrentBlueFilter = mInitPrefBlueFilter;
        mCurrentBrightness = mInitPrefBrightness;
    }

    /**
     * Finds and wires every widget, then runs the helpers in a fixed order: preferences before
     * sliders, and widths last because that step needs every radio button already found.
     */
    private void initView() {
        mBackButton = (Button) findViewById(ResourceConfig
                .getIdResource("back_layout_button"));
        mBackLayout = findViewById(ResourceConfig
                .getIdResource("back_layout"));
        
        mBackLayout.setOnClickListener(mBackOnClickListener);
        mBackButton.setOnClickListener(mBackOnClickListener);
        mBackButton.setOnTouchListener(mTouchListener);
        mBackLayout.setOnTouchListener(mTouchListener);
        
        mFlipSettingLayout = findViewById(ResourceConfig
                .getIdResource("reader_setting_flip_layout"));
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
        // mCheckFlipModeChangeListener reads these tags back, so they must be set before any flip
        // button is checked.
        mSimulateMode.setTag(ButtonType.FLIPSIMULATE);
        mSmoothMode.setTag(ButtonType.FLIPSMOOTH);
        mTranslateMode.setTag(ButtonType.FLIPTRANSLATE);
        mNoneMode.setTag(ButtonType.FLIPNONE);
        mFlipModeGroup.setOnCheckedChangeListener(mCheckFlipModeChangeListener);

        mBrightGroup = (RadioGroup) findViewById(ResourceConfig
                .getIdResource("reader_setting_bright_group"));
        // The first button of the timeout group is the never option, so each id number runs one
        // ahead of the field name: bright2_btn is the 60000 button.
        mBrightNeverScreenOff = (RadioButton) findViewById(ResourceConfig
                .getIdResource("reader_setting_bright1_btn"));
        mSBright1Mintnute = (RadioButton) findViewById(ResourceConfig
                .getIdResource("reader_setting_bright2_btn"));
        mSBright3Mintnute = (RadioButton) findViewById(ResourceConfig
                .getIdResource("reader_setting_bright3_btn"));
        mSBright4Mintnute = (RadioButton) findViewById(ResourceConfig
                .getIdResource("reader_setting_bright4_btn"));
        mSBright10Mintnute = (RadioButton) findViewById(ResourceConfig
                .getIdResource("reader_setting_bright5_btn"));

        mBrightGroup
                .setOnCheckedChangeListener(mCheckScreenOffChangeListener);
        
        mVolumeFlip = (CheckBox) findViewById(ResourceConfig
                .getIdResource("volume_flip_checkbox"));
        mVolumeFlip.setOnClickListener(mVolumeFlipClickListener);
        
        mEyeProtect = (CheckBox) findViewById(ResourceConfig
                .getIdResource("eyeprotect_checkbox"));
        mEyeProtect.setOnClickListener(mEyeProtectClickListener);         
              
        initPreferences();
        eyeProtectionBlueFilterSetting();
        eyeProtectionBrightnessSetting();
        defaultSetting();
        initItemWidth();
    }
    
    /**
     * Clicking the default_Setting row resets the eye-protection sliders and stored values through
     * backToEyeProtectDefault.
     */
    private void defaultSetting(){
        RelativeLayout layout = (RelativeLayout) findViewById(ResourceConfig
                .getIdResource("default_Setting"));
        layout.setOnClickListener(new View.OnClickListener() {          
            public void onClick(View v) {             
               backToEyeProtectDefault();              
            }
        });    
    }
    
    /**
     * Sets the starting progress and label before attaching the listener, so loading the stored
     * value does not run onProgressChanged.
     */
    private void eyeProtectionBlueFilterSetting(){
        mBlueFilterPercentView = (TextView)this.findViewById(ResourceConfig
                .getIdResource("eye_protection_blue_filter_percent"));
        mBlueFilter = (SeekBar)  findViewById(ResourceConfig
                .getIdResource("eye_protection_setting_seekbar_blue_filter"));
        int blueFilter = ReaderPreferences.getEyeProtectionBlueFilter();
        mBlueFilter.setProgress(blueFilter);
        mBlueFilterPercentView.setText((new StringBuilder().append(blueFilter)
                .append("%")).toString());
        mBlueFilter.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekbar, int progress, boolean isFromUser) {  
                mCurrentBlueFilter = progress;
                mBlueFilterPercentView.setText((new StringBuilder().append(progress).append("%")).toString());
                // A programmatic change while eye protection is off takes the colour from this
                // slider alone and writes it straight to preferences. A user drag, or any change
                // while eye protection is on, combines the value with mCurrentBrightness, ticks
                // the checkbox and marks the theme on; those results wait in the fields until
                // onStopTrackingTouch.
                if (!isFromUser && !ReaderPreferences.getEyeProtectionTheme()) {
                    mCurrentEyeProtectionColor = DayAndNight.Instance().getBlueFilterColor(progress);
                    ReaderPreferences.setEyeProtectionColorColor(mCurrentEyeProtectionColor);
                } else {
                    mCurrentEyeProtectionColor = DayAndNight.Instance().updateEyeProtectionColor(progress, mCurrentBrightness);
                    mEyeProtect.setChecked(true);
                    mCurrentEyeProtectionTheme = true;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {
                // Writes the pending theme, blue filter and colour when the finger lifts; no
                // save() call follows here.
                ReaderPreferences.setEyeProtectionTheme(mCurrentEyeProtectionTheme);
                ReaderPreferences.setEyeProtectionBlueFilter(mCurrentBlueFilter);
                ReaderPreferences.setEyeProtectionColorColor(mCurrentEyeProtectionColor);
            }                            
                    
        });
}
    
    
   /**
    * Mirrors the blue-filter setup for the brightness slider: it sets progress and label before
    * attaching the listener, and it yields an alpha instead of a colour.
    */
   private void eyeProtectionBrightnessSetting(){
    mBrightnessPercentView = (TextView)this.findViewById(ResourceConfig
            .getIdResource("eye_protection_brightness_percent"));
    mBrightness = (SeekBar)  findViewById(ResourceConfig
            .getIdResource("eye_protection_setting_seekbar_brightness"));
    int brightNess = ReaderPreferences.getEyeProtectionBrightness();
    mBrightness.setProgress(brightNess);
    mBrightnessPercentView.setText((new StringBuilder().append(brightNess)
            .append("%")).toString());
    mBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekbar, int progress, boolean isFromUser) {
            mCurrentBrightness = progress;
            mBrightnessPercentView.setText((new StringBuilder().append(progress).append("%")).toString());
            // A programmatic change with eye protection off stores the alpha from this slider
            // alone; otherwise the alpha also depends on mCurrentBlueFilter and waits for
            // onStopTrackingTouch.
            if (!isFromUser && !ReaderPreferences.getEyeProtectionTheme()) {
                mCurrentEyeProtectionAlpha = DayAndNight.Instance().getBrightnessColor(progress);
                ReaderPreferences.setEyeProtectionColorAlpha(mCurrentEyeProtectionAlpha);
            } else {
                mCurrentEyeProtectionAlpha = DayAndNight.Instance().updateEyeProtectionAlpha(progress, mCurrentBlueFilter);
                mCurrentEyeProtectionTheme = true;
                mEyeProtect.setChecked(true);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekbar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekbar) {
            ReaderPreferences.setEyeProtectionTheme(mCurrentEyeProtectionTheme);
            ReaderPreferences.setEyeProtectionBrightness(mCurrentBrightness);
            ReaderPreferences.setEyeProtectionColorAlpha(mCurrentEyeProtectionAlpha);
        }                            
                
    });  
} 
    
    /**
     * Measures a view on its own: missing layout params default to match-parent width and
     * wrap-content height. The width spec comes from a zero, unspecified parent spec, so a fixed
     * pixel width is measured exactly and other widths are unconstrained. A positive height is
     * exact, while zero or the negative wrap and match constants are unspecified.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int height = p.height;
        int childHeightSpec;
        if (height > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(height,
                    View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Drops the references to the context and every widget; the mCurrent and mInitPref values are
     * left as they are.
     */
    public void clear() {
        mContext = null;
        mBackLayout = null;
        mBackButton = null;
        mFlipSettingLayout = null;
        mFlipModeGroup = null;
        mSmoothMode = null;
        mSimulateMode = null;
        mTranslateMode = null;
        mNoneMode = null;
        mBrightGroup = null;
        mBrightNeverScreenOff = null;
        mSBright1Mintnute = null;
        mSBright3Mintnute = null;
        mSBright4Mintnute = null;
        mSBright10Mintnute = null;
        mVolumeFlip = null;
        mEyeProtect = null;
        mBlueFilter = null;
        mBrightness = null;
        mBlueFilterPercentView = null;
        mBrightnessPercentView = null;
    }
    
    
}
