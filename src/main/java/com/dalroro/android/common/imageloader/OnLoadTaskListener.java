/*
 * Callback pair for a finished load, receiving the result, which ImageLoadTask passes as null on
 * failure, and the URL requested.
 */
package com.dalroro.android.common.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface OnLoadTaskListener {
    void onLoaded(Drawable drawable, String imageUrl);
    void onBitmapLoaded(Bitmap bitmap, String imageUrl);

}
