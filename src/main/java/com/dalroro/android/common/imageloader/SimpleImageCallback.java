/*
 * Shows a loaded drawable in an ImageView or ImageSwitcher, falling back to an error resource when
 * the drawable is null. It also hides an optional progress bar once loading ends, whatever the
 * outcome.
 */
package com.dalroro.android.common.imageloader;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dalroro.android.common.utils.LogCat;

public class SimpleImageCallback implements AsyncImageLoader.OnSetImageCallback<Drawable> {

    private View imageView;
    private ProgressBar progressBar;
    /**
     * Zero means no fallback; only a positive id is applied.
     */
    private int errorIconId;

    public SimpleImageCallback(View imageView) {
        this.imageView = imageView;
    }

    public SimpleImageCallback(View imageView, int errorIconId) {
        this.imageView = imageView;
        this.errorIconId = errorIconId;
    }

    public SimpleImageCallback(View imageView, ProgressBar progressBar) {
        this.imageView = imageView;
        this.progressBar = progressBar;
    }

    public SimpleImageCallback(View imageView, int errorIconId, ProgressBar progressBar) {
        this.imageView = imageView;
        this.errorIconId = errorIconId;
        this.progressBar = progressBar;
    }

    @Override
    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
        // Views that are neither ImageView nor ImageSwitcher are left untouched, but the progress
        // bar is still hidden and completion is still logged.
        if (imageView != null) {
            if (imageView instanceof ImageView) {
                ImageView tmpView = (ImageView) imageView;
                if (imageDrawable != null) {
                    tmpView.setImageDrawable(imageDrawable);
                } else {
                    // A null drawable with no error id leaves whatever image the view already
                    // showed.
                    if (errorIconId > 0) {
                        tmpView.setImageResource(errorIconId);
                    }
                    LogCat.e("loadDrawable", "加载图片失败，url=" + imageUrl);
                }
            } else if (imageView instanceof ImageSwitcher) {
                ImageSwitcher tmpView = (ImageSwitcher) imageView;
                if (imageDrawable != null) {
                    tmpView.setImageDrawable(imageDrawable);
                }else {
                    if (errorIconId > 0) {
                        tmpView.setImageResource(errorIconId);
                    }
                    LogCat.e("loadDrawable", "加载图片失败，url=" + imageUrl);
                }
            }

        }
        // Hidden on both success and failure, so a spinner never outlives the load.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        LogCat.i("Image 加载完成", imageUrl);
    }

    public void setErrorIconId(int errorIconId) {
        this.errorIconId = errorIconId;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }
}
