/*
 * Holds a URL with a type code, slots for a drawable or a bitmap, and a state that starts at zero.
 */
package com.dalroro.android.common.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

class LoadResult {
    public final static int TYPEDRAWABLE = 1;
    public final static int TYPEBITMAP = 2;
    String url;
    Drawable drawable;
    Bitmap bitmap;
    int type;
    int state = 0;

    LoadResult(String url, int type) {
        this.url = url;
        this.type = type;
    }
}
