/*
 * Builds a reader's bottom toolbar: it inflates a named layout, finds eight button-and-container
 * pairs, and sends their taps to a ToolsBarObserver. Each button and its container carry the same
 * ButtonType tag, so a tap on either one runs the same selection logic and then passes that type
 * to the observer. Highlighting works by swapping a button's background between two maps of
 * drawable ids, one for the default look and one for the selected look, with mSelectedTag
 * recording the selected type. A separate touch listener paints a pressed background on a
 * container while a finger is down or moving, and it reads the static
 * ReaderDisplaySettingView.isUserViewShown flag and ReaderPreferences along the way. Enable
 * methods show or hide each pair, and clear releases views, maps and references when the bar is no
 * longer needed.
 */
package com.obletec.bplusc.reader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.book.ReaderDisplaySettingView;

import java.util.HashMap;
import java.util.Map;

public class BottomBar extends RelativeLayout {

    /**
     * Used for every background change and cast to Activity in initView; clear sets it to null.
     */
    Context          mContext;
    
    Button           mProgressButton;

    Button           mCommentButton;

    Button           mShareButton;

    Button           mPlayButton;

    Button           mLightButton;

    Button           mDayModeButton;

    Button           mVoiceButton;

    Button           mFontSizeButton;

    public RelativeLayout   mProgressButtonLayout;

    RelativeLayout   mCommentButtonLayout;

    RelativeLayout   mShareButtonLayout;

    RelativeLayout   mLightButtonLayout;

    RelativeLayout   mDayButtonLayout;

    RelativeLayout   mVoiceButtonLayout;

    public RelativeLayout   mFontSizeButtonLayout;

    /**
     * Receives each click's ButtonType after the highlight has been updated; while null, clicks
     * only change the highlight.
     */
    ToolsBarObserver mObserver;

    private RelativeLayout mBackgroundLayout;

    /**
     * Type whose button currently shows its selected icon, or null when none; checkSelectedButton
     * toggles it and setSelectedButton sets it directly.
     */
    private ButtonType     mSelectedTag;

    private ImageView      mBackgroundLine;

    private LinearLayout   mLinearLayout;
    
    public RelativeLayout   mPlayButtonLayout;
    
    /**
     * Read only by updateUIResource to choose the day-mode icon, and written only through
     * setNightMode while the day button is enabled.
     */
    private boolean         mIsNight;
    
    /**
     * Set by enableButtonDay; while false, setNightMode ignores its argument and mIsNight keeps
     * its previous value.
     */
    private boolean         mDayModeButtonEnabled = false;

    /**
     * Every constructor stores the context before initView, which casts it to Activity to read
     * display metrics, so the bar must be given an Activity context or construction throws
     * ClassCastException.
     */
    public BottomBar(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    /**
     * Form used when the bar is inflated from XML; setup is the same as the one-argument form.
     */
    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    /**
     * Same setup as the other constructors, with a default style passed on to RelativeLayout.
     */
    public BottomBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initView();
    }

    /**
     * Steps run in a fixed order: views are found, listeners and tags attached, both icon maps
     * filled, and only then does updateUIResource run, because it reads the day-mode entries from
     * those maps.
     */
    private void initView() {
        LayoutInflater layoutInflate = (LayoutInflater) mContext
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // Passing this as the root attaches the inflated children directly to this RelativeLayout,
        // so the findViewById calls below search them.
        layoutInflate.inflate(ResourceConfig.getLayoutResource("bottom_bar"), this);

        mBackgroundLayout = (RelativeLayout) findViewById(ResourceConfig
                .getIdResource("background_layout"));

        mBackgroundLine = (ImageView) findViewById(ResourceConfig.getIdResource("bottombar_line"));

        mLinearLayout = (LinearLayout) findViewById(ResourceConfig.getIdResource("linear_layout"));

        mLightButtonLayout = (RelativeLayout) findViewById(ResourceConfig
                .getIdResource("buttom_light_layout"));

        mFontSizeButtonLayout = (RelativeLayout) findViewById(ResourceConfig
                .getIdResource("buttom_fontsize_layout"));

        mProgressButtonLayout = (RelativeLayout) findViewById(ResourceConfig
                .getIdResource("buttom_progerss_layout"));

        mPlayButtonLayout = (RelativeLayout) findViewById(ResourceConfig
                .getIdResource("buttom_play_layout"));

        mDayButtonLayout = (RelativeLayout) findViewById(ResourceConfig
                .getIdResource("buttom_day_layout"));

        mShareButtonLayout = (RelativeLayout) findViewById(ResourceConfig
                .getIdResource("buttom_share_layout"));

        mCommentButtonLayout = (RelativeLayout) findViewById(ResourceConfig
                .getIdResource("buttom_comment_layout"));

        mVoiceButtonLayout = (RelativeLayout) findViewById(ResourceConfig
                .getIdResource("buttom_voice_layout"));

        mProgressButton = (Button) findViewById(ResourceConfig.getIdResource("button_progerss"));

        mFontSizeButton = (Button) findViewById(ResourceConfig.getIdResource("button_fontsize"));

        mLightButton = (Button) findViewById(ResourceConfig.getIdResource("button_light"));

        mPlayButton = (Button) findViewById(ResourceConfig.getIdResource("button_play"));

        mDayModeButton = (Button) findViewById(ResourceConfig.getIdResource("button_day"));

        mCommentButton = (Button) findViewById(ResourceConfig.getIdResource("button_comment"));

        mShareButton = (Button) findViewById(ResourceConfig.getIdResource("button_share"));

        mVoiceButton = (Button) findViewById(ResourceConfig.getIdResource("button_voice"));

        // mOnClickListener and mTouchListener are field initializers declared further down, but
        // Java runs all field initializers before the constructor body, so both are already
        // non-null here.
        mProgressButton.setOnClickListener(mOnClickListener);
        mFontSizeButton.setOnClickListener(mOnClickListener);
        mLightButton.setOnClickListener(mOnClickListener);
        mPlayButton.setOnClickListener(mOnClickListener);
        mDayModeButton.setOnClickListener(mOnClickListener);
        mCommentButton.setOnClickListener(mOnClickListener);
        mShareButton.setOnClickListener(mOnClickListener);
        mVoiceButton.setOnClickListener(mOnClickListener);

        mProgressButtonLayout.setOnClickListener(mOnClickListener);
        mFontSizeButtonLayout.setOnClickListener(mOnClickListener);
        mLightButtonLayout.setOnClickListener(mOnClickListener);
        mPlayButtonLayout.setOnClickListener(mOnClickListener);
        mDayButtonLayout.setOnClickListener(mOnClickListener);
        mCommentButtonLayout.setOnClickListener(mOnClickListener);
        mShareButtonLayout.setOnClickListener(mOnClickListener);
        mVoiceButtonLayout.setOnClickListener(mOnClickListener);

        // The touch listener goes on both the container and its button because either may receive
        // the press; the handler maps both to the same container's background.
        mProgressButtonLayout.setOnTouchListener(mTouchListener);
        mFontSizeButtonLayout.setOnTouchListener(mTouchListener);
        mPlayButtonLayout.setOnTouchListener(mTouchListener);
        mDayButtonLayout.setOnTouchListener(mTouchListener);
        mCommentButtonLayout.setOnTouchListener(mTouchListener);
        mShareButtonLayout.setOnTouchListener(mTouchListener);
        mLightButtonLayout.setOnTouchListener(mTouchListener);
        mVoiceButtonLayout.setOnTouchListener(mTouchListener);

        mProgressButton.setOnTouchListener(mTouchListener);
        mFontSizeButton.setOnTouchListener(mTouchListener);

        mPlayButton.setOnTouchListener(mTouchListener);
        mDayModeButton.setOnTouchListener(mTouchListener);
        mCommentButton.setOnTouchListener(mTouchListener);
        mShareButton.setOnTouchListener(mTouchListener);
        mLightButton.setOnTouchListener(mTouchListener);
        mVoiceButton.setOnTouchListener(mTouchListener);

        // onClick casts the view's tag to ButtonType, so every view wired to mOnClickListener
        // needs a ButtonType tag, and the container and its button must share one so they trigger
        // the same action.
        mProgressButtonLayout.setTag(ButtonType.PROGRESSBUTTON);
        mFontSizeButtonLayout.setTag(ButtonType.FONTSIZE);
        mLightButtonLayout.setTag(ButtonType.BRIGHTBUTTON);
        mPlayButtonLayout.setTag(ButtonType.PLAYBUTTON);
        mDayButtonLayout.setTag(ButtonType.DAYMODEBUTTON);
        mCommentButtonLayout.setTag(ButtonType.COMMENTBUTTON);
        mShareButtonLayout.setTag(ButtonType.SHAREBUTTON);
        mVoiceButtonLayout.setTag(ButtonType.TTSBUTTON);

        mProgressButton.setTag(ButtonType.PROGRESSBUTTON);
        mFontSizeButton.setTag(ButtonType.FONTSIZE);
        mLightButton.setTag(ButtonType.BRIGHTBUTTON);
        mPlayButton.setTag(ButtonType.PLAYBUTTON);
        mDayModeButton.setTag(ButtonType.DAYMODEBUTTON);
        mCommentButton.setTag(ButtonType.COMMENTBUTTON);
        mShareButton.setTag(ButtonType.SHAREBUTTON);
        mVoiceButton.setTag(ButtonType.TTSBUTTON);

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        bitmapOptions.outWidth = dm.widthPixels;
        bitmapOptions.outHeight = dm.heightPixels;
        // RGB_565 uses half the memory per pixel of ARGB_8888.
        bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;

        // Values are drawable resource ids keyed by ButtonType; DISPLAYBUTTON and FONTSIZE share
        // the setting icons, and COMMENTBUTTON and SHAREBUTTON get no entry, so no method here
        // ever sets an icon for those two buttons.
        mDefaultIcons.put(ButtonType.PROGRESSBUTTON, ResourceConfig
                .getDrawableResource("bottom_bar_progress"));
        mDefaultIcons.put(ButtonType.DISPLAYBUTTON, ResourceConfig
                .getDrawableResource("bottom_bar_setting"));
        mDefaultIcons.put(ButtonType.FONTSIZE, ResourceConfig
                .getDrawableResource("bottom_bar_setting"));
        
        mDefaultIcons.put(ButtonType.PLAYBUTTON, ResourceConfig
                .getDrawableResource("bottom_bar_play"));
        mDefaultIcons.put(ButtonType.DAYMODEBUTTON, ResourceConfig
                .getDrawableResource("bottom_bar_day"));
        mDefaultIcons.put(ButtonType.TTSBUTTON, ResourceConfig
                .getDrawableResource("bottom_bar_voice"));
        mDefaultIcons.put(ButtonType.BRIGHTBUTTON, ResourceConfig
                .getDrawableResource("bottom_bar_light"));

        mSelectedIcons.put(ButtonType.PROGRESSBUTTON, ResourceConfig
                .getDrawableResource("bottom_bar_progress_click"));
        mSelectedIcons.put(ButtonType.DISPLAYBUTTON, ResourceConfig
                .getDrawableResource("bottom_bar_setting_click"));
        mSelectedIcons.put(ButtonType.FONTSIZE, ResourceConfig
                .getDrawableResource("bottom_bar_setting_click"));
        mSelectedIcons.put(ButtonType.PLAYBUTTON, ResourceConfig
                .getDrawableResource("bottom_bar_play_click"));
        // The day-mode entry in the selected map is the night icon: updateUIResource shows it
        // while mIsNight is false, and checkSelectedButton shows it when DAYMODEBUTTON is chosen.
        mSelectedIcons.put(ButtonType.DAYMODEBUTTON, ResourceConfig
                .getDrawableResource("bottom_bar_night"));
        mSelectedIcons.put(ButtonType.TTSBUTTON, ResourceConfig
                .getDrawableResource("bottom_bar_voice_click"));
        mSelectedIcons.put(ButtonType.BRIGHTBUTTON, ResourceConfig
                .getDrawableResource("bottom_bar_light_click"));

        // mIsNight is still false at this point, so the day-mode button starts with the
        // bottom_bar_night icon.
        updateUIResource();
    }

    /**
     * Resolves resId to a drawable through the context's Resources and replaces the view's whole
     * background; callers unbox the id from an icon map, so a key with no entry would throw
     * NullPointerException before this runs.
     */
    private void setViewBackground(View view, int resId) {
        view.setBackgroundDrawable(mContext.getResources().getDrawable(resId));
    }

    /**
     * Toggles the selection: tapping a new type selects it, and tapping the selected type again
     * clears it. The one exception is FONTSIZE while ReaderDisplaySettingView.isUserViewShown is
     * true. Example: FONTSIZE is selected and the flag is true; a tap on FONTSIZE keeps it
     * selected and sets the flag to false; a second tap then sets mSelectedTag to null.
     */
    public void checkSelectedButton(ButtonType tag) {
        // The five tracked icons go back to their default look first, so a highlight left on any
        // of them is removed before the new choice is drawn; the comment, share and day-mode icons
        // are not reset here.
        resetTags();

        if (mSelectedTag == tag) {
            if(tag == ButtonType.FONTSIZE && ReaderDisplaySettingView.isUserViewShown == true) {
                ReaderDisplaySettingView.isUserViewShown = false;
                mSelectedTag = tag;
            }else if(tag == ButtonType.FONTSIZE) {
                  mSelectedTag = null;
            }else {
                mSelectedTag = null;
            }
        } else {
            // Choosing a different type always clears the static isUserViewShown flag on
            // ReaderDisplaySettingView.
            ReaderDisplaySettingView.isUserViewShown = false;
            mSelectedTag = tag;
        }

        // tag is non-null whenever mSelectedTag is, because mSelectedTag was just set to tag or to
        // null, so the switch never receives null.
        if (mSelectedTag != null) {
            // COMMENTBUTTON, SHAREBUTTON and DISPLAYBUTTON fall through to default, so they can be
            // recorded in mSelectedTag without any icon changing.
            switch (tag) {
            case PROGRESSBUTTON:
                setViewBackground(mProgressButton,
                        (Integer) mSelectedIcons.get(tag));
                break;
            case FONTSIZE:
                setViewBackground(mFontSizeButton,
                        (Integer) mSelectedIcons.get(tag));
                break;
            case BRIGHTBUTTON:
                setViewBackground(mLightButton,
                        (Integer) mSelectedIcons.get(tag));
                break;
            case PLAYBUTTON:
                setViewBackground(mPlayButton,
                        (Integer) mSelectedIcons.get(tag));
                break;
            case TTSBUTTON:
                setViewBackground(mVoiceButton,
                        (Integer) mSelectedIcons.get(tag));
                break;
            case DAYMODEBUTTON:
                setViewBackground(mDayModeButton,
                        (Integer) mSelectedIcons.get(tag));
                break;
            default:
                break;
            }
        }
    }

    /**
     * Tears the bar down: it drops backgrounds, removes child views, and sets views, icon maps,
     * observer and context to null. Each field is null-checked first, so a second call does not
     * throw. After this, resetTags, checkSelectedButton and the touch handler's pressed path would
     * dereference null fields, so this should be the last call made on the bar.
     */
    public void clear() {
        mContext = null;

        if (mProgressButton != null) {
            mProgressButton.setBackgroundDrawable(null);
            mProgressButton = null;
        }
        if (mDayModeButton != null) {
            mDayModeButton.setBackgroundDrawable(null);
            mDayModeButton = null;
        }
        if (mVoiceButton != null) {
            mVoiceButton.setBackgroundDrawable(null);
            mVoiceButton = null;
        }
        if (mFontSizeButton != null) {
            mFontSizeButton.setBackgroundDrawable(null);
            mFontSizeButton = null;
        }
        if (mPlayButton != null) {
            mPlayButton.setBackgroundDrawable(null);
            mPlayButton = null;
        }
        if (mShareButton != null) {
            mShareButton.setBackgroundDrawable(null);
            mShareButton = null;
        }
        if (mCommentButton != null) {
            mCommentButton.setBackgroundDrawable(null);
            mCommentButton = null;
        }

        if (mProgressButtonLayout != null) {
            mProgressButtonLayout.removeAllViews();
            mProgressButtonLayout.setBackgroundDrawable(null);
            mProgressButtonLayout = null;
        }
        if (mDayButtonLayout != null) {
            mDayButtonLayout.removeAllViews();
            mDayButtonLayout.setBackgroundDrawable(null);
            mDayButtonLayout = null;
        }
        if (mVoiceButtonLayout != null) {
            mVoiceButtonLayout.removeAllViews();
            mVoiceButtonLayout.setBackgroundDrawable(null);
            mVoiceButtonLayout = null;
        }
        if (mFontSizeButtonLayout != null) {
            mFontSizeButtonLayout.removeAllViews();
            mFontSizeButtonLayout.setBackgroundDrawable(null);
            mFontSizeButtonLayout = null;
        }
        if (mLightButtonLayout != null) {
            mLightButtonLayout.removeAllViews();
            mLightButtonLayout.setBackgroundDrawable(null);
            mLightButtonLayout = null;
        }
        if (mPlayButtonLayout != null) {
            mPlayButtonLayout.removeAllViews();
            mPlayButtonLayout.setBackgroundDrawable(null);
            mPlayButtonLayout = null;
        }
        if (mShareButtonLayout != null) {
            mShareButtonLayout.removeAllViews();
            mShareButtonLayout.setBackgroundDrawable(null);
            mShareButtonLayout = null;
        }
        if (mCommentButtonLayout != null) {
            mCommentButtonLayout.removeAllViews();
            mCommentButtonLayout.setBackgroundDrawable(null);
            mCommentButtonLayout = null;
        }
        if (mBackgroundLine != null) {
            mBackgroundLine.setBackgroundDrawable(null);
            mBackgroundLine = null;
        }

        // With the observer gone, any click that still arrives only runs checkSelectedButton.
        mObserver = null;

        if (mLinearLayout != null) {
            mLinearLayout.removeAllViews();
            mLinearLayout.setBackgroundDrawable(null);
            mLinearLayout = null;
        }
        if (mBackgroundLayout != null) {
            mBackgroundLayout.removeAllViews();
            mBackgroundLayout.setBackgroundDrawable(null);
            mBackgroundLayout = null;
        }

        mSelectedTag = null;

        if(mDefaultIcons != null ) {
            mDefaultIcons.clear();
            mDefaultIcons = null;  
        }
        
        if(mSelectedIcons != null ) {
            mSelectedIcons.clear();
            mSelectedIcons = null;
        }

        // Finally detaches whatever children remain directly under this view, including the
        // inflated root.
        this.removeAllViews();
        this.setBackgroundDrawable(null);
    }

    /**
     * Raw map from ButtonType to the drawable id for each button's unselected look; reads cast the
     * value to Integer.
     */
    private Map mDefaultIcons = new HashMap();

    /**
     * Same keys as mDefaultIcons, holding the highlighted look.
     */
    private Map mSelectedIcons = new HashMap();

    /**
     * Clears any highlight without notifying the observer. Trace: mSelectedTag becomes null, then
     * checkSelectedButton(null) resets the five icons, finds null equal to null, takes the final
     * else branch and leaves mSelectedTag null, so no selected icon is drawn and isUserViewShown
     * is left unchanged.
     */
    public void dimisMenu() {
        mSelectedTag = null;
        checkSelectedButton(mSelectedTag);
    }
    
    // 设置SetOnTouchListener
    private OnTouchListener mTouchListener = new OnTouchListener() {

        // Gives pressed feedback on containers rather than buttons: DOWN and MOVE paint the
        // pressed drawable on the matching container, and every other action, such as UP or
        // CANCEL, clears the background of all eight containers. Returning false leaves the event
        // unconsumed, so the view's own click handling and mOnClickListener still run.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN
                    || event.getAction() == MotionEvent.ACTION_MOVE) {

                int resID = ResourceConfig.getDrawableResource("tools_bar_icon_bg_pressed");
                // The night variant is picked from the stored preference on each press, not from
                // mIsNight, so it follows the reader theme even while the day button is disabled.
                if(ReaderPreferences.getNightTheme()) {
                    resID = ResourceConfig.getDrawableResource("tools_bar_icon_bg_pressed_night");
                }else {
                    resID = ResourceConfig.getDrawableResource("tools_bar_icon_bg_pressed");
                }
                // A match on either the button or its container means a press on the inner button
                // highlights the surrounding container.
                if (v.equals(mProgressButton) || v.equals(mProgressButtonLayout)) {
                    mProgressButtonLayout.setBackgroundDrawable(mContext.getResources().getDrawable(resID));
                } else if (v.equals(mFontSizeButton) 
                        || v.equals(mFontSizeButtonLayout)) {
                    mFontSizeButtonLayout.setBackgroundDrawable(mContext.getResources().getDrawable(resID));
                } else if (v.equals(mPlayButton) || v.equals(mPlayButtonLayout)) {
                    mPlayButtonLayout.setBackgroundDrawable(mContext.getResources().getDrawable(resID));
                } else if (v.equals(mDayModeButton) || v.equals(mDayButtonLayout)) {
                    mDayButtonLayout.setBackgroundDrawable(mContext.getResources().getDrawable(resID));
                } else if (v.equals(mCommentButton) || v.equals(mCommentButtonLayout)) {
                    mCommentButtonLayout.setBackgroundDrawable(mContext.getResources().getDrawable(resID));
                } else if (v.equals(mShareButton) || v.equals(mShareButtonLayout)) {
                    mShareButtonLayout.setBackgroundDrawable(mContext.getResources().getDrawable(resID));
                } else if (v.equals(mVoiceButton) || v.equals(mVoiceButtonLayout)) {
                    mVoiceButtonLayout.setBackgroundDrawable(mContext.getResources().getDrawable(resID));
                } else if (v.equals(mLightButton) || v.equals(mLightButtonLayout)) {
                    mLightButtonLayout.setBackgroundDrawable(mContext.getResources().getDrawable(resID));
                }
            } else {
                // Each container is null-checked here because clear nulls these fields while this
                // listener object remains attached.
                if (mProgressButtonLayout != null) {
                    mProgressButtonLayout.setBackgroundDrawable(null);
                }
                if (mFontSizeButtonLayout != null) {
                    mFontSizeButtonLayout.setBackgroundDrawable(null);
                }
                if (mPlayButtonLayout != null) {
                    mPlayButtonLayout.setBackgroundDrawable(null);
                }
                if (mDayButtonLayout != null) {
                    mDayButtonLayout.setBackgroundDrawable(null);
                }
                if (mCommentButtonLayout != null) {
                    mCommentButtonLayout.setBackgroundDrawable(null);
                }
                if (mShareButtonLayout != null) {
                    mShareButtonLayout.setBackgroundDrawable(null);
                }
                if (mVoiceButtonLayout != null) {
                    mVoiceButtonLayout.setBackgroundDrawable(null);
                }
                if (mLightButtonLayout != null) {
                    mLightButtonLayout.setBackgroundDrawable(null);
                }
            }
            return false;
        }
    };

    /**
     * Shared by all sixteen clickable views, the eight buttons and their eight containers; the
     * ButtonType tag decides the action.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {

        public void onClick(View v) {
            ButtonType tag = (ButtonType) v.getTag();
            // The highlight is updated before the observer runs, and the observer receives the
            // tapped type even when this tap deselected it, so the callback by itself does not
            // tell selecting from deselecting.
            checkSelectedButton(tag);
            if (mObserver != null) {
                mObserver.onBottomBarChecked(tag);
            }
        }

    };

    /**
     * Replaces any earlier observer; passing null stops the notifications.
     */
    public void setBottomBarObserver(ToolsBarObserver observer) {
        mObserver = observer;
    }

    /**
     * Restores the default icon on the progress, font-size, play, voice and light buttons only;
     * the day-mode icon is set by updateUIResource, enableButtonDay and the DAYMODEBUTTON case of
     * the selection methods.
     */
    public void resetTags() {
        setViewBackground(mProgressButton, (Integer) mDefaultIcons
                .get(ButtonType.PROGRESSBUTTON));
        setViewBackground(mFontSizeButton, (Integer)mDefaultIcons
                .get(ButtonType.FONTSIZE));
        setViewBackground(mPlayButton, (Integer) mDefaultIcons
                .get(ButtonType.PLAYBUTTON));
        setViewBackground(mVoiceButton, (Integer) mDefaultIcons
                .get(ButtonType.TTSBUTTON));
        setViewBackground(mLightButton, (Integer) mDefaultIcons
                .get(ButtonType.BRIGHTBUTTON));
    }

    /**
     * Selects without toggling: if the type is already the current one it returns early, and null
     * clears the five tracked icons. Unlike checkSelectedButton, it neither notifies the observer
     * nor changes isUserViewShown.
     */
    public void setSelectedButton(ButtonType buttonType) {

        if (mSelectedTag == buttonType) {
            return;
        }
        resetTags();
        mSelectedTag = buttonType;
        if (mSelectedTag != null) {
            // buttonType equals mSelectedTag here, so the null check above keeps the switch from
            // receiving null.
            switch (buttonType) {
            case PROGRESSBUTTON:
                setViewBackground(mProgressButton, (Integer) mSelectedIcons
                        .get(buttonType));
                break;
            case FONTSIZE:
                setViewBackground(mFontSizeButton, (Integer) mSelectedIcons
                        .get(buttonType));
                break;
            case BRIGHTBUTTON:
                setViewBackground(mLightButton, (Integer) mSelectedIcons
                        .get(buttonType));
                break;
            case PLAYBUTTON:
                setViewBackground(mPlayButton, (Integer) mSelectedIcons
                        .get(buttonType));
                break;
            case TTSBUTTON:
                setViewBackground(mVoiceButton, (Integer) mSelectedIcons
                        .get(buttonType));
                break;
            case DAYMODEBUTTON:
                setViewBackground(mDayModeButton, (Integer) mSelectedIcons
                        .get(buttonType));
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * Sets only the day-mode icon from mIsNight: true shows the default bottom_bar_day drawable,
     * and false shows the selected-map bottom_bar_night drawable. setNightMode does not call this,
     * so a mode change appears only after this method runs.
     */
    public void updateUIResource() {
        if (mIsNight) {
            setViewBackground(mDayModeButton, (Integer) mDefaultIcons
                    .get(ButtonType.DAYMODEBUTTON));
        } else {
            setViewBackground(mDayModeButton, (Integer) mSelectedIcons
                    .get(ButtonType.DAYMODEBUTTON));
        }
    }

    /**
     * Ignored while the day button is disabled. Example: after enableButtonDay(false), a call to
     * setNightMode(true) leaves mIsNight false, and updateUIResource keeps the night icon.
     */
    public void setNightMode(boolean b) {
        if(mDayModeButtonEnabled) {
            mIsNight = b;
        }
    }

    /**
     * 是否显示“进度”按钮
     * 
     * @param enable
     */
    public void enableProgressButton(boolean enable) {
        // GONE, unlike INVISIBLE, removes the view from layout so it takes no space; the container
        // and its button are switched together.
        if (enable) {
            mProgressButtonLayout.setVisibility(View.VISIBLE);
            mProgressButton.setVisibility(View.VISIBLE);
        } else {
            mProgressButtonLayout.setVisibility(View.GONE);
            mProgressButton.setVisibility(View.GONE);
        }
    }

    /**
     * 是否显示"设置"（字体大小）按钮
     * 
     * @param enable
     */
    public void enableFontSizeButton(boolean enable) {
        // Hiding this pair does not reset mSelectedTag or isUserViewShown, so a hidden font-size
        // button can stay recorded as selected.
        if (enable) {
            mFontSizeButtonLayout.setVisibility(View.VISIBLE);
            mFontSizeButton.setVisibility(View.VISIBLE);
        } else {
            mFontSizeButtonLayout.setVisibility(View.GONE);
            mFontSizeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Show or hide the light button
     * 
     * @param enable
     */
    public void enableLightButton(boolean enable) {
        // Same pattern as the progress pair: the container and its button are toggled together.
        if (enable) {
            mLightButtonLayout.setVisibility(View.VISIBLE);
            mLightButton.setVisibility(View.VISIBLE);
        } else {
            mLightButtonLayout.setVisibility(View.GONE);
            mLightButton.setVisibility(View.GONE);
        }

    }

    /**
     * Hiding the play pair leaves its icon as it was, so a hidden play button keeps any highlight
     * it had when shown again.
     */
    public void enablePlayButton(boolean enable) {
        if (enable) {
            mPlayButtonLayout.setVisibility(View.VISIBLE);
            mPlayButton.setVisibility(View.VISIBLE);
        } else {
            mPlayButtonLayout.setVisibility(View.GONE);
            mPlayButton.setVisibility(View.GONE);
        }
    }

    /**
     * The button is switched before its container here, the reverse of the other pairs; both end
     * in the same state.
     */
    public void enableCommentButton(boolean enable) {
        if (enable) {
            mCommentButton.setVisibility(View.VISIBLE);
            mCommentButtonLayout.setVisibility(View.VISIBLE);
        } else {
            mCommentButton.setVisibility(View.GONE);
            mCommentButtonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same GONE and VISIBLE toggle for the share pair, which has no icon entry in either map.
     */
    public void enableShareButton(boolean enable) {
        if (enable) {
            mShareButton.setVisibility(View.VISIBLE);
            mShareButtonLayout.setVisibility(View.VISIBLE);
        } else {
            mShareButton.setVisibility(View.GONE);
            mShareButtonLayout.setVisibility(View.GONE);
        }

    }
    
    public void enableDisplayButton(boolean enable) {
    }
    
    public void enableMoreButton(boolean enable) {
    }
    
    /**
     * Also controls setNightMode through mDayModeButtonEnabled. Enabling sets the bottom_bar_day
     * icon directly without checking mIsNight, so the icon can differ from what updateUIResource
     * would pick until that method runs again. Disabling leaves mIsNight at its last value.
     */
    public void enableButtonDay(boolean enable) {
        mDayModeButtonEnabled = enable;
        if (enable) {
            mDayModeButton.setBackgroundResource(ResourceConfig.getDrawableResource("bottom_bar_day"));
            mDayModeButton.setVisibility(View.VISIBLE);
            mDayButtonLayout.setVisibility(View.VISIBLE);
        } else {
            mDayModeButton.setVisibility(View.GONE);
            mDayButtonLayout.setVisibility(View.GONE);
        }
    }
    
    public void enableTTSButton(boolean enable) {
        if (enable) {
            mVoiceButtonLayout.setVisibility(View.GONE);
            mVoiceButton.setVisibility(View.GONE);
        } else {
            mVoiceButtonLayout.setVisibility(View.GONE);
            mVoiceButton.setVisibility(View.GONE);
        }
    }
}
