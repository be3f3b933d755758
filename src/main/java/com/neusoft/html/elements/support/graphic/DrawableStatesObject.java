/*
 * Draws one bitmap chosen by the current state from a map of state keys to drawable resource ids,
 * stretched over a fixed box. Callers register states with addDrawableStatesResId and switch among
 * them with setCurrentState. Each paint decodes the chosen resource from the application's
 * resources, draws it and recycles it at once, so no pixels are held between paints. After clear
 * the map is gone and paint draws nothing.
 */
package com.neusoft.html.elements.support.graphic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.neusoft.html.HtmlViewer;

import java.util.HashMap;
import java.util.Map;

public class DrawableStatesObject implements GraphicsObject{
    public int width;
    protected int height;
    public int left, top;
    protected int mDrawableResId;

    /**
     * Lookups use equals and hashCode, so a state passed to setCurrentState must match a
     * registered key that way.
     */
    protected Map mStateDrawResId = new HashMap();
    protected Object mCurrentState;
    private Paint mPaint;

    public DrawableStatesObject(int left, int top, int width, int height,
            Object currentState) {
        this.width = width;
        this.height = height;
        this.left = left;
        this.top = top;
        mCurrentState = currentState;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    public void addDrawableStatesResId(Object status,Integer resid) {
        mStateDrawResId.put(status, resid);
    }

    @Override
    public void clear() {
        mStateDrawResId.clear();
        mStateDrawResId = null;
    }

    @Override
    public void paint(float dx, float dy, Canvas canvas) {
        // Nothing is drawn when there is no state, the map has been cleared, or the state has no
        // registered id.
        if (mCurrentState != null && mStateDrawResId != null && mStateDrawResId.get(mCurrentState) != null) {
            mDrawableResId = (Integer) mStateDrawResId.get(mCurrentState);
            try {
                Bitmap mBitmap = BitmapFactory.decodeResource(HtmlViewer
                        .getInstance().getApplication().getResources(), mDrawableResId);
                if (mBitmap != null && !mBitmap.isRecycled()) {
                    int rw = mBitmap.getWidth();
                    int rh = mBitmap.getHeight();
                    Rect src = new Rect();
                    src.set(0, 0, rw, rh);
                    Rect dst = new Rect();

                    int dstLeft = (int) (left + dx);
                    int dstTop = (int) (top + dy);

                    // The whole bitmap is scaled to width by height at the offset position,
                    // whatever its own aspect ratio.
                    dst.set(dstLeft, dstTop, width + dstLeft,
                            height + dstTop);
                    canvas.drawBitmap(mBitmap, src, dst, mPaint);
                    mBitmap.recycle();
                    mBitmap = null;
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public void setCurrentState(Object currentState) {
        mCurrentState = currentState;
    }

}
