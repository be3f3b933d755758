/*
 * Paints a single character with a CustomizeFont, cast to an Android Paint, at a stored left
 * position and baseline shifted by the paint offsets.
 */
package com.neusoft.html.elements.support.graphic;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.neusoft.fontprovider.CustomizeFont;

public class FontObject implements GraphicsObject {
    float descent;
    float left;
    float baseLine;
    char font;
    CustomizeFont paint;
    String mText;

    public FontObject(char font, float left, float baseLine, CustomizeFont paint) {
        this.font = font;
        this.left = left;
        this.baseLine = baseLine;
        // The character becomes a one-character string once here, so each paint reuses it.
        mText = String.valueOf(font);
        this.paint = paint;
    }

    @Override
    public void clear() {
        this.paint = null;
    }

    @Override
    public void paint(float dx, float dy, Canvas canvas) {
        float left = this.left + dx;
        float y = this.baseLine + dy;
        canvas.drawText(mText, left, y, (Paint) paint);
    }

}
