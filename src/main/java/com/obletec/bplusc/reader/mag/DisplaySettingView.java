/*
 * Builds the reading screen's display-settings panel, with two image buttons for font size and two
 * for brightness. The constructor inflates the layout into this view, finds the four buttons by
 * resource name and tags each with its ButtonType. It then routes their clicks through two shared
 * listeners to the single registered observer. The host enables or dims buttons with
 * setButtonEnabled and can reload their icons with updateUIResource.
 */
package com.obletec.bplusc.reader.mag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.reader.ButtonType;
import com.obletec.bplusc.reader.ui.ResourcesUtil;

/**
 * 处理阅读页面显示设置弹出框
 */
public class DisplaySettingView extends RelativeLayout {

    /**
     * 观察者类
     */
    MagDisplaySettingViewObserver mObserver;

    /**
     * Kept only so init, which runs from the constructor, can reach the inflater service.
     */
    private Context mContext;

    /**
     * 阅读字体减按钮
     */
    private ImageButton mFontDecrease;
    /**
     * 阅读字体加按钮
     */
    private ImageButton mFontIncrease;
    /**
     * 亮度减按钮
     */
    private ImageButton mLightDown;
    /**
     * 亮度加按钮
     */
    private ImageButton mLightUp;

    /**
     * 
     * 构造函数
     */
    public DisplaySettingView(Context context) {
        super(context);
        // Must be assigned before init runs, because init reads mContext to get the inflater.
        this.mContext = context;
        init();
    }

    /**
     * 
     * init初始化各种类
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children to this view, so the
        // findViewById calls below search them.
        inflater.inflate(ResourceConfig.getLayoutResource("mag_display_setting_layout"), this);

        mFontDecrease = (ImageButton) findViewById(ResourceConfig
                .getIdResource("mag_display_setting_decrease_font"));
        mFontIncrease = (ImageButton) findViewById(ResourceConfig
                .getIdResource("mag_display_setting_increase_font"));
        mLightDown = (ImageButton) findViewById(ResourceConfig
                .getIdResource("mag_display_setting_down_light"));
        mLightUp = (ImageButton) findViewById(ResourceConfig.getIdResource("mag_display_setting_up_light"));

        // Each tag tells the shared listener which button was pressed, since the listener casts
        // the tag back to ButtonType and passes it on.
        mFontDecrease.setTag(ButtonType.FONTDECREASE);
        mFontIncrease.setTag(ButtonType.FONTINCREASE);
        mLightDown.setTag(ButtonType.LIGHTDOWN);
        mLightUp.setTag(ButtonType.LIGHTUP);

        // The listener fields are instance initializers, which Java runs right after super() and
        // before the rest of the constructor, so they are already non-null when init runs here.
        mFontDecrease.setOnClickListener(mClickFontListener);
        mFontIncrease.setOnClickListener(mClickFontListener);
        mLightDown.setOnClickListener(mClickLightListener);
        mLightUp.setOnClickListener(mClickLightListener);
        
        // Sets the first icons; without this call the buttons would show only whatever the layout
        // supplies.
        updateUIResource();
    }

    /**
     * 注册监听器
     */
    public void registSettingObserver(MagDisplaySettingViewObserver ob) {
        // Holds one observer. A later call replaces the earlier one, and passing null stops all
        // callbacks.
        this.mObserver = ob;
    }

    /**
     * 字体点击事件
     */
    private OnClickListener mClickFontListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks that happen before an observer is registered are dropped silently.
            if (mObserver != null) {
                mObserver.onCheckFont((ButtonType) v.getTag());
            }
        }
    };

    /**
     * 亮度点击事件
     */
    private OnClickListener mClickLightListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mObserver != null) {
                mObserver.onCheckLight((ButtonType) v.getTag());
            }
        }
    };

    /**
     * 设置控制按钮是否可以用。类型和是否可用
     */
    public void setButtonEnabled(ButtonType fontType, boolean b) {
        // Enabled buttons get full opacity (255) and disabled ones get 62 of 255, about a quarter,
        // so they look dimmed. The alpha is set on the drawable shown at the time of this call.
        // Switching on a null type throws NullPointerException.
        switch (fontType) {
            case FONTDECREASE:
                mFontDecrease.setEnabled(b);
                if (b) {
                    mFontDecrease.getDrawable().setAlpha(255);
                } else {
                    mFontDecrease.getDrawable().setAlpha(62);
                }
                break;
            case FONTINCREASE:
                mFontIncrease.setEnabled(b);
                if (b) {
                    mFontIncrease.getDrawable().setAlpha(255);
                } else {
                    mFontIncrease.getDrawable().setAlpha(62);
                }
                break;
            case LIGHTDOWN:
                mLightDown.setEnabled(b);
                if (b) {
                    mLightDown.getDrawable().setAlpha(255);
                } else {
                    mLightDown.getDrawable().setAlpha(62);
                }
                break;
            case LIGHTUP:
                mLightUp.setEnabled(b);
                if (b) {
                    mLightUp.getDrawable().setAlpha(255);
                } else {
                    mLightUp.getDrawable().setAlpha(62);
                }
                break;
            // Any other ButtonType leaves all four buttons unchanged.
            default:
                break;
        }
    }
    
    /**
     * 更新UI
     */
    public void updateUIResource() {
        // Replaces each button's drawable with a fresh lookup by resource name. Any dimming
        // applied earlier through setButtonEnabled was on the old drawable.
        mFontDecrease.setImageDrawable(ResourcesUtil.getDrawable(ResourceConfig.getDrawableResource("text1")));
        mFontIncrease.setImageDrawable(ResourcesUtil.getDrawable(ResourceConfig.getDrawableResource("text2")));
        mLightDown.setImageDrawable(ResourcesUtil.getDrawable(ResourceConfig.getDrawableResource("light1")));
        mLightUp.setImageDrawable(ResourcesUtil.getDrawable(ResourceConfig.getDrawableResource("light2")));
    }

    /**
     * 
     * MagDisplaySettingViewObserver 观察者类。所有的观察者模式内部类应该实现2个方法，
     * 一个是字体变化的方法，二是亮度变化的方法。
     */
    public interface MagDisplaySettingViewObserver {
        /**
         * 字体变化的方法
         */
        void onCheckFont(ButtonType type);

        /**
         * 亮度变化的方法
         */
        public void onCheckLight(ButtonType fontType);
    }
}
