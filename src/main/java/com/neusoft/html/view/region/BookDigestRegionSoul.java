/*
 * Draws an underline along the bottom edge of each rectangle of a book-note digest and keeps the
 * BookNoteAnnotation it belongs to. A TextRegion holding this soul can be paired with a foot-note
 * region through setFootRegion; the constructor does not set that link, so it stays null until the
 * setter is called.
 */
package com.neusoft.html.view.region;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.neusoft.html.view.annotion.BookNoteAnnotation;

public class BookDigestRegionSoul extends Soul {
    public static String NAME = "BookDigestRegionSoul";
    private BookNoteAnnotation mBookNote;
    private Rectangle[] mDigestRects;
    private TextRegion mFootRegion;
    private Paint mPaint;

    public BookDigestRegionSoul(BookNoteAnnotation bookNote, Rectangle[] rects, Paint paint) {
        this.mBookNote = bookNote;
        this.mDigestRects = rects;
        this.mPaint = paint;
    }

    /**
     * Null array entries are skipped, and if there are no rects or no paint, nothing is drawn.
     */
    public void draw(Canvas canvas) {
        if (this.mDigestRects != null && this.mPaint != null) {
            for (int i = 0; i < this.mDigestRects.length; i++) {
                if (this.mDigestRects[i] != null) {
                    Rectangle rect = this.mDigestRects[i];
                    canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, this.mPaint);
                }
            }
        }
    }

    public BookNoteAnnotation getBookNoteAnnotation() {
        return this.mBookNote;
    }

    public TextRegion getFootRegion() {
        return this.mFootRegion;
    }

    public String getName() {
        return NAME;
    }

    public void setFootRegion(TextRegion region) {
        this.mFootRegion = region;
    }
}
