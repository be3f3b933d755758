/*
 * Extends RectF with an optional LayoutInfo tag and with hit-testing and distance helpers for
 * finding the rectangle nearest a point. Each distance is the gap from the point to the
 * rectangle's edge along one axis, and it is zero when the point lies within that axis's span.
 */
package com.neusoft.html.view.region;

import android.graphics.RectF;

import com.neusoft.html.layout.LayoutInfo;

public class Rectangle extends RectF {
    public LayoutInfo mTag;

    public Rectangle() {
    }

    public Rectangle(float _left, float _top, float _right, float _bottom) {
        this.left = _left;
        this.right = _right;
        this.top = _top;
        this.bottom = _bottom;
    }

    public Rectangle(LayoutInfo t) {
        this.mTag = t;
    }

    /**
     * Copies only the four coordinates; mTag of the new rectangle stays null.
     */
    public Rectangle(Rectangle r) {
        this.left = r.left;
        this.right = r.right;
        this.top = r.top;
        this.bottom = r.bottom;
    }

    /**
     * Picks the rectangle with the smaller vertical gap and uses the horizontal gap only on a tie;
     * on a full tie r1 wins. Example: for point (10,10), r1 spanning y 0..5 has a gap of 5 and r2
     * spanning y 20..30 has a gap of 10, so r1 is chosen even if r2 covers x = 10.
     */
    public static Rectangle closestYPriority(Rectangle r1, Rectangle r2, float x, float y) {
        float distYR1;
        float distXR1;
        float distXR2;
        float distYR2 = 0.0f;
        if (r1.left > x) {
            distXR1 = r1.left - x;
        } else if (r1.right < x) {
            distXR1 = x - r1.right;
        } else {
            distXR1 = 0.0f;
        }
        if (r1.top > y) {
            distYR1 = r1.top - y;
        } else if (r1.bottom < y) {
            distYR1 = y - r1.bottom;
        } else {
            distYR1 = 0.0f;
        }
        if (r2.left > x) {
            distXR2 = r2.left - x;
        } else if (r2.right < x) {
            distXR2 = x - r2.right;
        } else {
            distXR2 = 0.0f;
        }
        if (r2.top > y) {
            distYR2 = r2.top - y;
        } else if (r2.bottom < y) {
            distYR2 = y - r2.bottom;
        }
        if (distYR1 != distYR2) {
            if (distYR2 < distYR1) {
                return r2;
            }
        } else if (distXR2 < distXR1) {
            return r2;
        }
        return r1;
    }

    /**
     * Uses the same ordering as closestYPriority and returns true when this rectangle is at least
     * as close as r. The gaps are truncated to int first, so vertical gaps of 2.3 and 2.9 count as
     * equal and the horizontal gap decides.
     */
    public boolean closerThanRectYPriority(Rectangle r, float x, float y) {
        float f = 0.0f;
        int xR = (int) (this.left > x ? this.left - x : this.right < x ? x - this.right : 0.0f);
        int yR = (int) (this.top > y ? this.top - y : this.bottom < y ? y - this.bottom : 0.0f);
        int xP = (int) (r.left > x ? r.left - x : r.right < x ? x - r.right : 0.0f);
        if (r.top > y) {
            f = r.top - y;
        } else if (r.bottom < y) {
            f = y - r.bottom;
        }
        int yP = (int) f;
        if (yR != yP) {
            if (yP < yR) {
                return false;
            }
        } else if (xP < xR) {
            return false;
        }
        return true;
    }

    public Rectangle closestXPriority(Rectangle r1, Rectangle r2, float x, float y) {
        return null;
    }

    /**
     * Half-open: the right and bottom edges lie outside, and an empty or inverted rectangle
     * contains nothing.
     */
    public boolean contains(float x, float y) {
        return this.left < this.right && this.top < this.bottom && x >= this.left && x < this.right && y >= this.top && y < this.bottom;
    }

    /**
     * Returns the larger of the two axis gaps, each truncated to int; for a point 3.7 to the right
     * and 8.2 below, the result is 8.
     */
    public int distanceTo(float x, float y) {
        float yDist;
        int xInt = (int) (this.left > x ? this.left - x : this.right < x ? x - this.right : 0.0f);
        if (this.top > y) {
            yDist = this.top - y;
        } else if (this.bottom < y) {
            yDist = y - this.bottom;
        } else {
            yDist = 0.0f;
        }
        int yInt = (int) yDist;
        return Math.min(Integer.MAX_VALUE, Math.max(xInt, yInt));
    }

    public int distanceToX(float x) {
        return Math.min(Integer.MAX_VALUE, (int) (this.left > x ? this.left - x : this.right < x ? x - this.right : 0.0f));
    }

    public int distanceToY(float y) {
        return Math.min(Integer.MAX_VALUE, (int) (this.top > y ? this.top - y : this.bottom < y ? y - this.bottom : 0.0f));
    }

    public void moveRelative(float dx, float dy) {
        this.left += dx;
        this.right += dx;
        this.top += dy;
        this.bottom += dy;
    }

    /**
     * Shifts the rectangle so its left-top corner lands on (x, y) while keeping its size;
     * (2,3,12,8) moved to (0,0) becomes (0,0,10,5).
     */
    public void moveTo(float x, float y) {
        moveRelative(x - this.left, y - this.top);
    }

    public void set(float _left, float _top, float _right, float _bottom) {
        this.left = _left;
        this.right = _right;
        this.top = _top;
        this.bottom = _bottom;
    }
}
