/*
 * Draws a book-note's bitmap with its top-left corner at the left and top of a given rectangle,
 * and keeps the BookNoteAnnotation it belongs to. The matching digest region is linked afterwards
 * through setDigestRegion and is null until then, mirroring the foot-region link kept by
 * BookDigestRegionSoul.
 */
package com.neusoft.html.view.region;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.neusoft.html.view.annotion.BookNoteAnnotation;

public class FootNoteRegionSoul extends Soul {
    public static String NAME = "FootNoteRegionSoul";
    private BookNoteAnnotation mBookNote;
    private TextRegion mDigestRegion;
    private Bitmap mFootBitmap;
    private Rectangle mFootRect;
    private Paint mPaint;

    public FootNoteRegionSoul(BookNoteAnnotation bookNote, Bitmap footBitmap, Rectangle footRect, Paint paint) {
        this.mBookNote = bookNote;
        this.mFootBitmap = footBitmap;
        this.mFootRect = footRect;
        this.mPaint = paint;
    }

    public void draw(Canvas canvas) {
        // A recycled bitmap cannot be drawn, so it is skipped, as is a missing bitmap or
        // rectangle.
        if (this.mFootBitmap != null && !this.mFootBitmap.isRecycled() && this.mFootRect != null) {
            canvas.drawBitmap(this.mFootBitmap, this.mFootRect.left, this.mFootRect.top, this.mPaint);
        }
    }

    public BookNoteAnnotation getBookNoteAnnotation() {
        return this.mBookNote;
    }

    public TextRegion getDigestRegion() {
        return this.mDigestRegion;
    }

    public String getName() {
        return NAME;
    }

    public void setDigestRegion(TextRegion region) {
        this.mDigestRegion = region;
    }
}
