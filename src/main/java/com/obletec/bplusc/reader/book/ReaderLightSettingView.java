/*
 * Binds a brightness panel: a seek bar for manual screen light, a checkbox that toggles automatic
 * brightness, and an eye-protection toggle. Construction inflates the layout, looks up the views,
 * applies the stored auto-brightness flag, installs the seek bar listener and then the click
 * handlers. Both the checkbox and the start of a seek bar drag go through setIsSystemBrightMode,
 * which updates the screen and the seek bar drawable and sends a broadcast. The seek bar works in
 * an offset range whose values, shifted up by 30, go to the registered scroll observer when a drag
 * ends. The context must be an Activity, because brightness is applied through a cast to it.
 */
package com.obletec.bplusc.reader.book;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.night.DayAndNight;
import com.obletec.bplusc.reader.widget.AbsScrollableIndicatorBar;
import com.obletec.bplusc.screen.ScreenUtil;
import com.obletec.bplusc.view.SeekbarPlus;

public class ReaderLightSettingView extends RelativeLayout {

    /**
     * Used for inflation, toasts, broadcasts and the Activity cast in setIsSystemBrightMode.
     */
    Context mContext;

    private SeekBar mLightSeekBar;

    private CheckBox mAutoBrightness;

    /**
     * Receives the final brightness value at the end of each drag; while it is null, drags only
     * move the seek bar and report nothing.
     */
    AbsScrollableIndicatorBar.ScrollChangedObserver mObserver;

    ImageView mEyeProtection;

    private View mEyeProtectionLayout;

    public ReaderLightSettingView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ReaderLightSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * Order matters: the views must be found before initBrightMode, which writes to the seek bar
     * and the checkbox.
     */
    private void init() {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(ResourceConfig.getLayoutResource("reader_light_setting_layout"), this);
        mLightSeekBar = (SeekBar) findViewById(ResourceConfig.getIdResource("light_control_seekbar"));
        mAutoBrightness = (CheckBox) findViewById(ResourceConfig.getIdResource("bookreader_light"));
        mEyeProtectionLayout = findViewById(ResourceConfig.getIdResource("reader_display_setting_eye_protection_layout"));
        initBrightMode();
        setSeekBarChangeListener();
        initEyeProtection();
        mAutoBrightness.setOnClickListener(mLightingLayoutListener);
    }

    private void initBrightMode() {
        setIsSystemBrightMode(ReaderPreferences.getIsAutoBright());
    }

    /**
     * The icon mirrors the stored eye-protection preference; each click flips that preference,
     * tells DayAndNight, swaps the icon and shows a toast, so icon and preference stay in step.
     */
    private void initEyeProtection(){
        mEyeProtection = (ImageView) findViewById(ResourceConfig.getIdResource("reader_display_setting_eye_protection"));
        if (ReaderPreferences.getEyeProtectionTheme()) {
            mEyeProtection.setBackgroundResource(ResourceConfig.getDrawableResource("eye_protection_open"));
        } else {
            mEyeProtection.setBackgroundResource(ResourceConfig.getDrawableResource("eye_protection_close"));
        }

        mEyeProtectionLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ReaderPreferences.getEyeProtectionTheme()) {
                    DayAndNight.Instance().closeEyeProtection();
                    ReaderPreferences.setEyeProtectionTheme(false);
                    mEyeProtection.setBackgroundResource(ResourceConfig.getDrawableResource("eye_protection_close"));
                    Toast.makeText(mContext, ResourceConfig.getStringResource("eye_protection_close"),
                            Toast.LENGTH_SHORT).show();
                } else {
                    DayAndNight.Instance().openEyeProtection();
                    ReaderPreferences.setEyeProtectionTheme(true);
                    mEyeProtection.setBackgroundResource(ResourceConfig.getDrawableResource("eye_protection_open"));
                    Toast.makeText(mContext, ResourceConfig.getStringResource("eye_protection_open"),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        mEyeProtectionLayout.setOnLongClickListener(new OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
                // consume long clicks without further action
                return true;
            }
        });
    }

    /**
     * Switches between system (auto) and manual brightness and sets the
     * matching light seek bar drawable.
     */
    final void setIsSystemBrightMode(boolean flag) {
        // Resets the thumb to the stored night value before the mode changes, so the bar shows the
        // saved manual level in both modes.
        setProgress(ReaderPreferences.getNightValue());

        ScreenUtil.setAutoBrightness(flag);
        mAutoBrightness.setSelected(flag);
        if (flag) {
            // Auto mode gets its own drawable so the bar looks different while the system controls
            // brightness.
            SeekbarPlus.setProgressDrawableWithBounds(mLightSeekBar, ResourceConfig.getDrawableResource("paper_reader_toolbarsystem_seekbar"));
            ScreenUtil.applyBrightness((Activity)mContext,true);
        } else {
            SeekbarPlus.setProgressDrawableWithBounds(mLightSeekBar,ResourceConfig.getDrawableResource("paper_reader_toolbar_seekbar"));
            ScreenUtil.applyBrightness((Activity)mContext,false);
        }
        // Sent on every mode change, including the one made during construction and the one at
        // each drag start, with the new mode in the ISAUTOBRIGHT extra.
        Intent intent = new Intent("pdf_broadcast_receivercom.ixmerex.sdk");
        intent.putExtra("ISAUTOBRIGHT", flag);
        mContext.sendBroadcast(intent);
    }

    private void setSeekBarChangeListener() {
        // The range 0..225 is the brightness range 30..255 shifted down by 30, so the lowest value
        // reported is 30; for example a thumb at 100 means a brightness of 130.
        mLightSeekBar.setMax(255-30);
        mLightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // light progress
            int mProgress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only user moves are tracked; programmatic setProgress calls leave mProgress
                    // unchanged.
                    mProgress = progress + 30;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touching the bar always switches to manual mode first, which also resets the
                // thumb to the stored value and sends the broadcast.
                setIsSystemBrightMode(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar SeekBar) {
                // Recomputed from the final thumb position instead of trusting the last
                // onProgressChanged value.
                mProgress = SeekBar.getProgress() + 30;

                if (mObserver != null) {
                    // The first argument is always 0; the second carries the brightness in
                    // 30..255.
                    mObserver.notifyScrollChange(0, mProgress);
                }
            }
        });
    }
    
    final void switchBrightMode() {
        // Inverts the stored auto flag, so each toggle depends on ReaderPreferences holding the
        // current mode.
        setIsSystemBrightMode(!ReaderPreferences.getIsAutoBright());
    }

    private OnClickListener mLightingLayoutListener = new OnClickListener() {
        public void onClick(View paramView) {
            switchBrightMode();
        }
    };

    /**
     * Drops the references; after this, any call that touches the seek bar or checkbox, such as
     * setProgress or onResume, throws NullPointerException.
     */
    public void clear() {
        mLightSeekBar = null;
        mAutoBrightness = null;
        mObserver = null;
    }

    /**
     * Sets the checked state here, while setIsSystemBrightMode sets the selected state, so both
     * reflect the stored flag before brightness and the eye icon are reapplied.
     */
    public void onResume() {
        if (ReaderPreferences.getIsAutoBright()) {
            mAutoBrightness.setChecked(true);
        } else {
            mAutoBrightness.setChecked(false);
        }

        initBrightMode();
        if (ReaderPreferences.getEyeProtectionTheme()) {
            mEyeProtection.setBackgroundResource(ResourceConfig.getDrawableResource("eye_protection_open"));
        } else {
            mEyeProtection.setBackgroundResource(ResourceConfig.getDrawableResource("eye_protection_close"));
        }
    }

    /**
     * Save an observer that can be used for callback
     * 
     * @param observer
     *            AbsScrollableIndicatorBar.ScrollChangedObserver the observer
     */
    public void registerScrollableIndicatorBarObserver(AbsScrollableIndicatorBar.ScrollChangedObserver observer) {
        mObserver = observer;
    }

    /**
     * Takes a brightness in 30..255 and shifts it into the bar's range, e.g. 130 becomes 100.
     */
    public void setProgress(int progress) {
        mLightSeekBar.setProgress(progress - 30);
    }
}
