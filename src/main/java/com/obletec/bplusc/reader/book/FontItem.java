/*
 * A font choice tile that shows a font-name image and an install label. The constructor stores a
 * position (left, centre or right) and a font type, then initView picks a pair of background
 * drawables by position and a pair of name images by type. In each pair, index 0 is the unselected
 * resource and index 1 the selected one. setChecked shows one side of both pairs, and setInstalled
 * toggles the label.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.ResourceConfig;

public class FontItem extends RelativeLayout {

    /**
     * Used to inflate the layout and to resolve drawables each time setChecked runs.
     */
    private Context mContext;
    
    //背景资源[未选中，选中]
    public int[] mBackground = new int[2];
    
    //字体样式图片
    private ImageView mFontNameImage;
    
    //字体位置
    private int mPositionType;
    
    //是否已安装字体
    private boolean mIsInstalled;
    
    //文字用于显示是否已安装
    private TextView mInstallText;
    
    //字体类型
    private int mFontType;
    
    /**
     * Position values choose the background pair; a value outside these three leaves both
     * background IDs at 0.
     */
    public static final int POSITION_LEFT = 0;
    public static final int POSITION_CENTER = 1;
    public static final int POSITION_RIGHT = 2;
    
    /**
     * Font types choose the name-image pair; any other value leaves both image IDs at 0.
     */
    public static final int FONT_DEFALUT = 0;
    public static final int FONT_SONG = 1;
    public static final int FONT_KAI = 2;
    public static final int FONT_ROUND = 3;
    
    //字体状态[未选中，选中]
    public int[] mFontImages = new int[2];
    
    /**
     * Stores the last state given to setChecked.
     */
    private boolean mIsChecked;
    

    /**
     * initView reads the position and type, so both are stored before it runs.
     */
    public FontItem(Context context, int position, int type) {
        super(context);
        mContext = context;
        mPositionType = position;        
        mFontType = type;
        initView();
    }
    
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        int resid = ResourceConfig.getLayoutResource("font_item_layout");
        inflater.inflate(resid, this);        
        mInstallText = (TextView) findViewById(ResourceConfig.getIdResource("font_item_install_text"));
        mFontNameImage = (ImageView) findViewById(ResourceConfig.getIdResource("font_item_name_image"));
       
        // Index 0 takes the unselected resource and index 1 the selected one.
        switch (mPositionType) {
            case POSITION_LEFT:
                mBackground[0] = ResourceConfig.getDrawableResource("left_uncelected");
                mBackground[1] = ResourceConfig.getDrawableResource("left_selected");
                break;
            case POSITION_CENTER:
                mBackground[0] = ResourceConfig.getDrawableResource("center_unslected");
                mBackground[1] = ResourceConfig.getDrawableResource("center_slected");
               break;
            case POSITION_RIGHT:
                mBackground[0] = ResourceConfig.getDrawableResource("right_unselected");
                mBackground[1] = ResourceConfig.getDrawableResource("right_selected");
                break;
            default:
                break;
        }
        
        switch (mFontType) {
            case FONT_DEFALUT:
                mFontImages[0] = ResourceConfig.getDrawableResource("font_default_unclick");
                mFontImages[1] = ResourceConfig.getDrawableResource("font_default_clicked");
                break;
            case FONT_SONG:
                mFontImages[0] = ResourceConfig.getDrawableResource("font_song_unclick");
                mFontImages[1] = ResourceConfig.getDrawableResource("font_song_clicked");
                break;
            case FONT_KAI:
                mFontImages[0] = ResourceConfig.getDrawableResource("font_kai_unclick");
                mFontImages[1] = ResourceConfig.getDrawableResource("font_kai_clicked");
                break;
            case FONT_ROUND:
                mFontImages[0] = ResourceConfig.getDrawableResource("font_round_unclick");
                mFontImages[1] = ResourceConfig.getDrawableResource("font_round_clicked");
                break;
            default:
                break;
        }   
    }
    
    /**
     * Needs a valid position and type, because a resource ID left at 0 makes Resources.getDrawable
     * throw NotFoundException. No drawable is set until this method is first called.
     */
    public void setChecked(boolean isChecked) {
        mIsChecked = isChecked;
        if (mIsChecked) {
            setBackgroundDrawable(mContext.getResources().getDrawable(mBackground[1]));
            mFontNameImage.setImageDrawable(mContext.getResources().getDrawable(mFontImages[1]));
        } else {
            setBackgroundDrawable(mContext.getResources().getDrawable(mBackground[0]));
            mFontNameImage.setImageDrawable(mContext.getResources().getDrawable(mFontImages[0]));
        }
    }
    
    /**
     * The label is removed for installed fonts (GONE, so it takes no space) and shown otherwise.
     */
    public void setInstalled(boolean isInstalled) {
        mIsInstalled = isInstalled;
        if (mIsInstalled) {
            mInstallText.setVisibility(View.GONE);
        } else {
            mInstallText.setVisibility(View.VISIBLE);
        }
    }
    
}
