/*
 * Lays out an audio player as a white-bordered box whose height is 0.157 of its width. Inside it
 * are a quality button, a play/pause button, a seek bar and two time labels. setLayoutInformation
 * creates and places these children relative to the box, so it must run before any method that
 * touches them. layoutStage1 then sizes the box and labels the quality button. Clicks and seek
 * events go to the EventCallback together with the chosen MediaUrl, and the host reports back
 * through setAudioTime and setAudioQuality. setData picks the source that matches the data's src.
 */
package com.neusoft.html.layout.nodes.widget;

import android.graphics.Color;
import android.view.Gravity;

import com.neusoft.html.Resource;
import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.elements.support.graphic.StrokeRectObject;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutInfoImpl;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.html.layout.nodes.widget.interactive.EventCallback;
import com.neusoft.html.layout.nodes.widget.interactive.MediaData;
import com.neusoft.html.layout.nodes.widget.interactive.MediaQuality;

public class CNAudio extends CNView {
    /**
     * Height as a fraction of width: a width of 600 gives a height of 94.2.
     */
    private final static float WH_RATIO = 0.157f;
    private CNTextView mCurrentTimeView;
    CNButton mPlayButton;
    CNButton mQualityButton;
    private CNSeekBar mSeekBar;
    private CNTextView mTotalTimeView;

    private MediaData mData = new MediaData();
    private MediaQuality[] mQualities = null;

    /**
     * The source chosen for playback. setData and setAudioQuality replace it, and the click and
     * seek handlers pass it to the callback.
     */
    MediaData.MediaUrl mMediaUrl = new MediaData.MediaUrl();

    private int mTotalTime = 100;
    private int mCurrentTime = 0;

    /**
     * 音频加载
     */
    private boolean mIsAudioLoaded = false;

    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(CNView view) {

            // The callback receives the current source and the fixed three-slot quality array.
            if (view == mQualityButton) {
                if (mEventCallback != null) {
                    mEventCallback.changeAudioQuality(CNAudio.this, mMediaUrl, getQualities());
                }
            } else if (view == mPlayButton) {

                // 切换播放状态
                switch (mAudioState) {
                case 2:
                    mAudioState = 1;
                    break;
                case 3:
                    mAudioState = 4;
                    break;
                default:
                    mAudioState = 3;
                    break;
                }
                // 更新按钮状态
                if (mAudioState == 4 || mAudioState == 1) {
                    mPlayButton.setChecked(true);
                } else if (mAudioState == 3) {
                    mPlayButton.setChecked(false);
                }

                if (mEventCallback != null) {
                    mEventCallback.playAudio(CNAudio.this, mMediaUrl, mAudioState);
                    // The whole widget rectangle is redrawn after the callback learns the new
                    // state.
                    mEventCallback.invalidate(mLayoutInfo.createRect());
                }

            }
        }
    };

    private CNSeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new CNSeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(CNSeekBar SeekBar, int progress, boolean fromUser) {
            // The last argument marks the phase: 0 when a touch starts, 1 when progress changes, 2
            // when it stops. Only this phase passes fromUser through; start and stop always pass
            // true.
            if (mEventCallback != null) {
                mEventCallback.onAudioProgressChanged(CNAudio.this, mMediaUrl.mUrl, progress,
                        fromUser, 1);
            }
        }

        @Override
        public void onStartTrackingTouch(CNSeekBar SeekBar, int progress) {
            if (mEventCallback != null) {
                mEventCallback.onAudioProgressChanged(CNAudio.this, mMediaUrl.mUrl, progress, true,
                        0);
            }
        }

        @Override
        public void onStopTrackingTouch(CNSeekBar SeekBar, int progress) {
            if (mEventCallback != null) {
                mEventCallback.onAudioProgressChanged(CNAudio.this, mMediaUrl.mUrl, progress, true,
                        2);
            }
        }
    };

    int mAudioState = 2;

    public CNAudio(LayoutInfo layoutInfo, EventCallback cellback) {
        super(layoutInfo, cellback);
    }

    /**
     * The array always has length 3 with fixed slots: MEDIUM at 0, HIGH at 1, LOW at 2. A missing
     * quality leaves null in its slot. It is computed only once.
     */
    final MediaQuality[] getQualities() {
        if (mQualities == null) {
            mQualities = new MediaQuality[3];
            if (mData.findQualityResource(MediaQuality.MEDIUM) != null) {
                mQualities[0] = MediaQuality.MEDIUM;
            }
            if (mData.findQualityResource(MediaQuality.HIGH) != null) {
                mQualities[1] = MediaQuality.HIGH;
            }
            if (mData.findQualityResource(MediaQuality.LOW) != null) {
                mQualities[2] = MediaQuality.LOW;
            }
        }
        return mQualities;
    }

    private void refreshQualityDrawable() {
        // 根据当前数据源Url中的质量信息更新按钮显示
        MediaQuality quality = MediaQuality.MEDIUM;
        if (mMediaUrl != null) {
            quality = mMediaUrl.mQuality;
        }
        switch (quality) {
        case HIGH:
            mQualityButton.setText("高清");
            break;
        case LOW:
            mQualityButton.setText("流畅");
            break;
        case MEDIUM:
            mQualityButton.setText("标清");
            break;
        default:
            break;
        }
    }

    @Override
    public void layoutStage1(MebPageEntry ownerView, LayoutInfo layoutInfo,
            LayoutStage nextStage, LayoutContext context) {
        float contentWidth = layoutInfo.getLayoutWidth();
        // For example, a width of 600 gives a height of 94.2. The border is inserted at index 0,
        // ahead of the graphics objects already on this node.
        float contentHeight = contentWidth * WH_RATIO;
        layoutInfo.setContentWidth(contentWidth);
        layoutInfo.setContentHeight(contentHeight);
        // 白色边框矩形
        layoutInfo.insertGraphicsObject(new StrokeRectObject(0, 0, contentWidth, contentHeight,
                Color.WHITE), 0);

        layoutInfo.setLayoutStage(nextStage);
        refreshQualityDrawable();

    }

    public void setAudioQuality(MediaQuality quality) {
        if (mData != null) {
            MediaData.MediaUrl mediaData = mData.findQualityResource(quality);
            // The comparison is by reference. Only a different source causes relabelling and a
            // redraw.
            if (mediaData != mMediaUrl) {
                mMediaUrl = mediaData;
                refreshQualityDrawable();
                if (mEventCallback != null) {
                    mEventCallback.invalidate(mLayoutInfo.createRect());
                }
            }
        }
    }

    public void setAudioTime(String strTotalTime, String strCurrentTime, int currentTime,
            boolean audioState) {
        // The labels start invisible and are shown on the first time update.
        if (!mTotalTimeView.isVisible() || !mCurrentTimeView.isVisible()) {
            mTotalTimeView.setVisibility(VISIBLE);
            mCurrentTimeView.setVisibility(VISIBLE);
        }
        if (mTotalTimeView != null) {
            mTotalTimeView.setText(strTotalTime);
        }
        if (mCurrentTimeView != null) {
            mCurrentTimeView.setText(strCurrentTime);
        }
        if (mSeekBar != null) {
            mSeekBar.setProgress(currentTime);
        }

        if (mPlayButton != null) {
            mPlayButton.setChecked(audioState);
        }

    }

    public void setData(MediaData data) {
        mData = data;
        // 匹配与src对应的数据源
        mMediaUrl = MediaData.matchResource(mData, data.src);
        if (mMediaUrl == null) {
            mMediaUrl = new MediaData.MediaUrl();
        }

        if (mLayoutInfo != null && mLayoutInfo.getLayoutStage() != LayoutStage.NONE) {
            refreshQualityDrawable();
        }
    }

    @Override
    public boolean setLayoutInformation(MebPageEntry ownerView, LayoutInfo roof,
            LayoutContext layoutContext) {

        // Clearing first means a repeated layout rebuilds the child widgets instead of adding a
        // second set.
        mChildrenNodes.clear();
        float curnodePos_x = 0.0F, curnodePos_y = 0.0F;
        curnodePos_x = roof.getPosX();
        curnodePos_y = roof.getPosY();
        float contentWidth = roof.getLayoutWidth();
        float contentHeight = contentWidth * WH_RATIO;

        // 添加清晰度选择按钮；
        LayoutInfo qualityButtonLayoutinfo = new LayoutInfoImpl(
                ownerView);
        mQualityButton = new CNButton(qualityButtonLayoutinfo,
                (EventCallback) ownerView);
        mQualityButton.setOnClickListener(mOnClickListener);
        mQualityButton.setText("高清");
        mChildrenNodes.add(mQualityButton);

        // The quality button sits at 80% of the width and 0.18 of the height below the top; the
        // width variable is reused after the Y offset. For a 600-wide box it starts 480 across and
        // 16.956 down, and is 98.4 by 63.114.
        float QualityButton_pos_x = curnodePos_x + contentWidth * 0.8f;
        float QualityButton_pos_y = curnodePos_y;
        float QualityButton_width = contentHeight * 0.18f;
        QualityButton_pos_y += QualityButton_width;

        QualityButton_width = contentWidth * 0.164f;
        float QualityButton_height = contentHeight * 0.67f;

        qualityButtonLayoutinfo.setPosX(QualityButton_pos_x);
        qualityButtonLayoutinfo.setPosY(QualityButton_pos_y);
        qualityButtonLayoutinfo.setLayoutWidth(QualityButton_width);
        qualityButtonLayoutinfo.setLayoutHeight(QualityButton_height);

        // The play button's height is half the box height and it is centred vertically, but its
        // laid-out width is 0.0725 of the box width. For 600 it starts 19.68 across and 23.55
        // down, and is 43.5 by 47.1.
        float playButtonWidth = contentHeight * 0.5f;
        float playButtonHeight = playButtonWidth;
        float playButtonPos_x = curnodePos_x + contentWidth * 0.0328f;
        float playButtonPos_y = curnodePos_y + (contentHeight - playButtonHeight) / 2;

        // 添加播放/暂停按钮
        LayoutInfo playButtonLayoutinfo = new LayoutInfoImpl(ownerView);
        mPlayButton = new CNButton(playButtonLayoutinfo, (EventCallback) ownerView);
        mPlayButton.setOnClickListener(mOnClickListener);
        mPlayButton.setText(null);
        mPlayButton.setCheckStateResId(Resource.getDrawable("audio_play_release"),
                Resource.getDrawable("audio_pause_release"));

        mChildrenNodes.add(mPlayButton);

        playButtonLayoutinfo.setPosX(playButtonPos_x);
        playButtonLayoutinfo.setPosY(playButtonPos_y);
        playButtonLayoutinfo.setLayoutWidth(contentWidth * 0.0725f);
        playButtonLayoutinfo.setLayoutHeight(playButtonHeight);

        // 添加进度条
        float SeekBarPos_x = playButtonPos_x + playButtonWidth + contentWidth
                * 0.015f;
        float SeekBarHeight = contentHeight * 0.45f;
        float SeekBarPos_y = curnodePos_y + (contentHeight - SeekBarHeight) / 2;
        float SeekBarWidth = contentWidth * 0.64f;
        LayoutInfo barLayoutinfo = new LayoutInfoImpl(ownerView);
        mSeekBar = new CNSeekBar(barLayoutinfo, (EventCallback) ownerView);
        mSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

        mChildrenNodes.add(mSeekBar);

        barLayoutinfo.setPosX(SeekBarPos_x);
        barLayoutinfo.setPosY(SeekBarPos_y);
        barLayoutinfo.setLayoutWidth(SeekBarWidth);
        barLayoutinfo.setLayoutHeight(SeekBarHeight);

        // Both labels share one box covering 19/20 of the bar width, shifted right by 1/20 of that
        // width. Left and right gravity put the current time at the left and the total at the
        // right. For a 384-wide bar the box starts 18.24 past the bar and is 364.8 by 37.68, at
        // the top.
        float totalTimeWidth = SeekBarWidth / 20.0f;
        float currentTimeWidth = SeekBarWidth - totalTimeWidth;
        float timeViewPos_x = SeekBarPos_x + currentTimeWidth / 20.0f;
        float timeViewHeight = contentHeight * 0.4f;
        float timeViewPos_y = curnodePos_y;

        // 添加当前播放时间
        LayoutInfo ctimeLayoutinfo = new LayoutInfoImpl(ownerView);
        mCurrentTimeView = new CNTextView(ctimeLayoutinfo, (EventCallback) ownerView);
        mCurrentTimeView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mCurrentTimeView.setTextSize(11);
        mCurrentTimeView.setText("00:00");
        // The placeholder text stays hidden until setAudioTime makes the label visible.
        mCurrentTimeView.setVisibility(INVISIBLE);

        mChildrenNodes.add(mCurrentTimeView);

        ctimeLayoutinfo.setPosX(timeViewPos_x);
        ctimeLayoutinfo.setPosY(timeViewPos_y);
        ctimeLayoutinfo.setLayoutWidth(currentTimeWidth);
        ctimeLayoutinfo.setLayoutHeight(timeViewHeight);

        // 添加总时长文本
        LayoutInfo totimeLayoutinfo = new LayoutInfoImpl(ownerView);
        mTotalTimeView = new CNTextView(totimeLayoutinfo, (EventCallback) ownerView);
        mTotalTimeView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        mTotalTimeView.setTextSize(11);
        mTotalTimeView.setText("03:25");
        mTotalTimeView.setVisibility(INVISIBLE);
        mChildrenNodes.add(mTotalTimeView);

        totimeLayoutinfo.setPosX(timeViewPos_x);
        totimeLayoutinfo.setPosY(timeViewPos_y);
        totimeLayoutinfo.setLayoutWidth(currentTimeWidth);
        totimeLayoutinfo.setLayoutHeight(timeViewHeight);// 高度与时间文本的相同
        return true;
    }

}
