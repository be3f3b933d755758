/*
 * Base for objects attached to a TextRegion. It holds a from/to index pair and optional text,
 * draws nothing by default, and requires a name, which TextRegion compares against its registered
 * soul names when filtering.
 */
package com.neusoft.html.view.region;

import android.graphics.Canvas;

public abstract class Soul {
    protected static String NAME = "Soul";
    protected int mFromIndex;
    protected String mText;
    protected int mToIndex;

    public Soul() {
    }

    public Soul(int fromIndex, int toIndex) {
        this.mFromIndex = fromIndex;
        this.mToIndex = toIndex;
    }

    public Soul(int fromIndex, int toIndex, String text) {
        this.mFromIndex = fromIndex;
        this.mToIndex = toIndex;
        this.mText = text;
    }

    public void draw(Canvas canvas) {
    }

    public int fromIndex() {
        return this.mFromIndex;
    }

    public abstract String getName();

    public String text() {
        return this.mText;
    }

    public int toIndex() {
        return this.mToIndex;
    }
}
