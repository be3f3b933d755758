/*
 * Fills a Resource subclass with the app's drawables, a media background color and three custom
 * font mappings, picking smaller note icons on low-resolution screens. The constructor records the
 * screen's display metrics and stores itself as the shared instance, which getInstance creates
 * lazily. setMediaNight later switches the media background color between white and grey.
 */
package com.obletec.bplusc.reader.book;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.obletec.bplusc.app.ResourceConfig;
import com.neusoft.html.Resource;

public class ReaderResource extends Resource{ 
    /**
     * Set by every constructor call, so a directly constructed instance replaces the one
     * getInstance returns.
     */
    private static ReaderResource mInstance = null;
    private DisplayMetrics mDisplayMetrics = null;
    
    public ReaderResource(Activity activity) {
        mInstance       = this;
        mDisplayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
    }
    
    /**
     * Creates the instance on the first call only; later calls ignore the activity argument.
     */
    public static ReaderResource getInstance(Activity activity) {
        if (null == mInstance) {
            mInstance = new ReaderResource(activity);
        }
        
        return mInstance;
    }
    
    /**
     * Maps resource keys onto app resources; several pressed and released keys share one drawable.
     */
    @Override
    protected void initResource() {
        setDrawable("radio_unchecked",         ResourceConfig.getDrawableResource("radiobutton_not_checked"));
        setDrawable("radio_checked",           ResourceConfig.getDrawableResource("radiobutton_checked"));
        setDrawable("button_pressed",          ResourceConfig.getDrawableResource("compose_button_normal1"));
        setDrawable("button_release",          ResourceConfig.getDrawableResource("compose_button_normal1"));
        setDrawable("default_image",           ResourceConfig.getDrawableResource("compose_default_image"));
        setDrawable("video_release",           ResourceConfig.getDrawableResource("compose_video_play"));
        setDrawable("video_pressed",           ResourceConfig.getDrawableResource("compose_video_play"));
        setDrawable("audio_play_pressed",      ResourceConfig.getDrawableResource("compose_audio_pasue"));
        setDrawable("audio_play_release",      ResourceConfig.getDrawableResource("compose_audio_pasue"));
        setDrawable("audio_pause_pressed",     ResourceConfig.getDrawableResource("compose_audio_play"));
        setDrawable("audio_pause_release",     ResourceConfig.getDrawableResource("compose_audio_play"));
        setDrawable("audio_seekbar_thumb",     ResourceConfig.getDrawableResource("compose_seekbar_thumb1"));
        setColor("color_media_background",     0xffffffff);
        setCustomFont("宋体", "汉仪书宋二K Regular");
        setCustomFont("楷体", "汉仪楷体K Regular");
        setCustomFont("圆体", "羿创优圆K Regular");
        
        // Screens with at most 240*640 = 153600 pixels use the low icons: 240x320 (76800) does,
        // 480x800 (384000) does not; null metrics fall to the normal icons.
        if (null != mDisplayMetrics && mDisplayMetrics.heightPixels * mDisplayMetrics.widthPixels <= 240*640) {
            setDrawable("note_release",        ResourceConfig.getDrawableResource("compose_note_icon_low"));
            setDrawable("note_pressed",        ResourceConfig.getDrawableResource("compose_note_icon_low"));
        } else {
            setDrawable("note_release",        ResourceConfig.getDrawableResource("compose_note_icon"));
            setDrawable("note_pressed",        ResourceConfig.getDrawableResource("compose_note_icon"));
        }
    }

    /**
     * Night uses grey 0xffC7C7C7 for media backgrounds, while day restores the white set in
     * initResource.
     */
    public void setMediaNight(boolean night) {
        if (night) {
            setColor("color_media_background",     0xffC7C7C7);
        } else {
            setColor("color_media_background",     0xffffffff);
        }
    }
}
