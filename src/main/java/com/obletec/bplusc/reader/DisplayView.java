/*
 * A reader bottom-bar panel holding two radio groups, one for display format (mix, big-picture,
 * more-picture) and one for auto-play speed (comfort, slow, close). Each constructor inflates the
 * layout into this view and tags every button with its ButtonType, so the two listener classes can
 * turn a checked id or a clicked view into a ButtonType for the registered DisplayViewObserver. A
 * separate autoPlayState flag is set, toggled and read through the methods here, and the button
 * listeners do not touch it. destory drops the widget references, so it must be called last.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.ResourceConfig;

public class DisplayView extends RelativeLayout {

    // layout
    public LinearLayout mPlayModeLayout;

    public LinearLayout mAutoPlayLayout;

    private RadioGroup mPlayModeGroup;
    
    public boolean autoPlayImageButtonIsSelected;
    
    // group
    public RadioGroup mAutoPlayGroup;

    /**
     * Display-format codes are built by incrementing: MIX_MODE is 0, MORE_PICTURE_MODE is 1 and
     * BIG_PICTURE_MODE is 2.
     */
    public static final int MIX_MODE = 0;

    public static final int MORE_PICTURE_MODE = MIX_MODE + 1;

    public static final int BIG_PICTURE_MODE = MORE_PICTURE_MODE + 1;

    public static final String SETTING_AUTO_PLAY_QUICK = "second2";

    public static final String SETTING_AUTO_PLAY_MEDIUM = "second4";

    public boolean comfortButtonColorIsYellow;

    public boolean slowButtonColorIsYellow;

    // buttons
    RadioButton mixMode;

    /**
     * These buttons are package-private, like mixMode, so that PlayModeChangeListener can read
     * their ButtonType tags.
     */
    RadioButton bigPictureMode;

    RadioButton morePictureMode;

    private RadioButton mComfortMode;

    private RadioButton mSlowMode;

    private RadioButton mCloseMode;

    public TextView mComfortButton;

    public TextView mSlowButton;

    public TextView mCloseButton;
    
    private final boolean PLAY = true;
    
    private final boolean STOP = false;

    public boolean autoPlayState = false;

    /**
     * Stays null until registDisplayViewObserver is called. It is package-private so both
     * listeners can read it, and each listener checks for null before notifying.
     */
    DisplayViewObserver mObserver;

    /**
     * Field initializers run before the rest of every constructor body, so both listeners already
     * exist when initView registers them.
     */
    private RadioGroup.OnCheckedChangeListener mCheckPlayModeChangeListener = new PlayModeChangeListener(this);

    private View.OnClickListener mCheckAutoPlaySpeedButtonClickListener = new AutoPlaySpeedClickListener(this);

    public interface DisplayViewObserver {

        void onCheckPlayMode(ButtonType buttonType);

        void onCheckAutoPlay(ButtonType buttonType);
    }

    public DisplayView(final Context context) {
        super(context);
        initView(context);
    }

    public DisplayView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DisplayView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as the root attaches the layout's views as children, so the
        // findViewById calls below can find them; the layout and every id are resolved by name
        // through ResourceConfig.
        inflater.inflate(ResourceConfig.getLayoutResource("bottombar_display_layout"), this);

        mPlayModeLayout = (LinearLayout) findViewById(ResourceConfig.getIdResource("playmode_layout"));
        mPlayModeGroup = (RadioGroup) findViewById(ResourceConfig.getIdResource("reader_display_setting_format_group"));
        mixMode = (RadioButton) findViewById(ResourceConfig.getIdResource("reader_display_setting_format_standard"));
        bigPictureMode = (RadioButton) findViewById(ResourceConfig
                .getIdResource("reader_display_setting_format_compact"));
        morePictureMode = (RadioButton) findViewById(ResourceConfig
                .getIdResource("reader_display_setting_format_loose"));

        mAutoPlayLayout = (LinearLayout) findViewById(ResourceConfig.getIdResource("autoplay_layout"));
        mAutoPlayGroup = (RadioGroup) findViewById(ResourceConfig.getIdResource("reader_display_setting_pagemode_group"));
        mComfortMode = (RadioButton) findViewById(ResourceConfig.getIdResource("reader_display_setting_pagemode_smooth"));
        mSlowMode = (RadioButton) findViewById(ResourceConfig.getIdResource("reader_display_setting_pagemode_simulate"));
        mCloseMode = (RadioButton) findViewById(ResourceConfig.getIdResource("reader_display_setting_pagemode_translate"));

        // The tags carry each button's ButtonType, and the listeners read it back from the view.
        mixMode.setTag(ButtonType.mixMode);
        bigPictureMode.setTag(ButtonType.bigPictureMode);
        morePictureMode.setTag(ButtonType.morePictureMode);

        mComfortMode.setTag(ButtonType.comfort);
        mSlowMode.setTag(ButtonType.slow);
        mCloseMode.setTag(ButtonType.close);

        // Formats use a checked-change listener on the group, which also fires on programmatic
        // changes. Speeds use click listeners on each button, which fire only on clicks, so the
        // setChecked calls in checkAutoPlayModeSelectedButton do not re-enter the click listener.
        mPlayModeGroup.setOnCheckedChangeListener(mCheckPlayModeChangeListener);

        mComfortMode.setOnClickListener(mCheckAutoPlaySpeedButtonClickListener);
        mSlowMode.setOnClickListener(mCheckAutoPlaySpeedButtonClickListener);
        mCloseMode.setOnClickListener(mCheckAutoPlaySpeedButtonClickListener);
    }

    /**
     * Checks the speed button that matches buttonType and unchecks the other two. Format types
     * match no case and change nothing, and a null buttonType throws NullPointerException at the
     * switch.
     */
    public void checkAutoPlayModeSelectedButton(ButtonType buttonType)
    {
        switch(buttonType)
        {
            case comfort:
                mComfortMode.setChecked(true);
                mSlowMode.setChecked(false);
                mCloseMode.setChecked(false);
                break;
            case slow:
                mSlowMode.setChecked(true);
                mComfortMode.setChecked(false);
                mCloseMode.setChecked(false);
                break;
            case close:
                mCloseMode.setChecked(true);
                mComfortMode.setChecked(false);
                mSlowMode.setChecked(false);
                break;
        }
    }
    
    public void enableAutoPlayButton(boolean enabled) {
    }

    /**
     * Clears both colour flags and the auto-play flag; the buttons' checked states stay as they
     * are.
     */
    public void setInitializeState() {
        comfortButtonColorIsYellow = false;
        slowButtonColorIsYellow = false;
        autoPlayState = false;
    }

    public void setDisplayValues(int displayFormat, String speed) {
    }

    public void registDisplayViewObserver(DisplayViewObserver observer) {
        mObserver = observer;
    }

    /**
     * Clears the flag and then toggles it, so it always ends true: true becomes false and then
     * true, while false stays false and then becomes true.
     */
    public void updateState() {
        if (autoPlayState == true) {
            autoPlayState = false;
        }
        updateAutoPlayState();
    }

    /**
     * The two branches cover both values, so every call inverts autoPlayState.
     */
    public void updateAutoPlayState() {

        if (autoPlayState == true) {
            autoPlayState = false;

        } else if (autoPlayState == false) {
            autoPlayState = true;
        }
    }

    public boolean getAutoPlayButtonState() {
        return autoPlayState;
    }

    /**
     * isPlay is a boxed Boolean, so a null argument throws NullPointerException when it is unboxed
     * in the if.
     */
    public void setAutoPlayState(final Boolean isPlay) {
        if (isPlay) {
            autoPlayState = true;
        } else {
            autoPlayState = false;
        }
    }

    /**
     * Empties the layouts and groups, clears backgrounds and nulls the radio button, group and
     * layout fields. After this, the listeners and checkAutoPlayModeSelectedButton would
     * dereference null fields and throw NullPointerException.
     */
    public void destory() {
        if (mPlayModeLayout != null) {
            mPlayModeLayout.removeAllViews();
            mPlayModeLayout.setBackgroundDrawable(null);
            mPlayModeLayout = null;
        }

        if (mPlayModeGroup != null) {
            mPlayModeGroup.removeAllViews();
            mPlayModeGroup = null;
        }

        if (mixMode != null) {
            mixMode.setBackgroundDrawable(null);
            mixMode = null;
        }

        if (bigPictureMode != null) {
            bigPictureMode.setBackgroundDrawable(null);
            bigPictureMode = null;
        }

        if (morePictureMode != null) {
            morePictureMode.setBackgroundDrawable(null);
            morePictureMode = null;
        }

        if (mAutoPlayLayout != null) {
            mAutoPlayLayout.removeAllViews();
            mAutoPlayLayout.setBackgroundDrawable(null);
            mAutoPlayLayout = null;
        }

        if (mAutoPlayGroup != null) {
            mAutoPlayGroup.removeAllViews();
            mAutoPlayGroup = null;
        }

        if (mComfortMode != null) {
            mComfortMode.setBackgroundDrawable(null);
            mComfortMode = null;
        }

        if (mSlowMode != null) {
            mSlowMode.setBackgroundDrawable(null);
            mSlowMode = null;
        }

        if (mCloseMode != null) {
            mCloseMode.setBackgroundDrawable(null);
            mCloseMode = null;
        }
    }
}
