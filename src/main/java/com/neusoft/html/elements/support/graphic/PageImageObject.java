/*
 * An ImageObject variant that clips all drawing to its box and, when showing the placeholder,
 * first fills the box with the media background color. Decoding, fallback and recycling follow the
 * same steps as in ImageObject. The inherited src and dst rectangles are reused instead of new
 * ones being made on each paint.
 */
package com.neusoft.html.elements.support.graphic;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.neusoft.html.HtmlViewer;
import com.neusoft.html.Resource;

public class PageImageObject extends ImageObject {

    /**
     * As in the parent, this form leaves file null, so only the placeholder is ever drawn.
     */
    public PageImageObject(String path, int width, int height) {
        super(path, width, height);
    }

    public PageImageObject(String path, int width, int height, int left,
            int top) {
        super(path, width, height, left, top);
    }

    @Override
    public void paint(float dx, float dy, Canvas canvas) {

        if (file != null && file.exists()) {
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
                bmp = null;
            }
            try{
                bmp = getimage(path, width, height);
                isWaitBmp = false;
            }catch (OutOfMemoryError e) {
                e.printStackTrace();
                isWaitBmp = true;
                bmp = null;
            }catch (Exception e) {
                e.printStackTrace();
                isWaitBmp = true;
                bmp = null;
            }
        } else {
            isWaitBmp = true;
        }

        if (bmp == null) {
            try{
                isWaitBmp = true;
                bmp = BitmapFactory
                        .decodeResource(
                                HtmlViewer.getInstance().getApplication()
                                        .getResources(),
                                Resource.getDrawable("default_image"));
            }catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (bmp != null && !bmp.isRecycled()) {

            int dw = bmp.getWidth();
            int dh = bmp.getHeight();

            src.set(0, 0, dw, dh);

            int dstLeft = (int) (left + dx);
            int dstTop = (int) (top + dy);

            // Clipping to the box keeps both the background fill and the bitmap inside it; restore
            // removes the clip after drawing.
            canvas.save();
            canvas.clipRect(dstLeft, dstTop, dstLeft + width, dstTop + height);

            if (isWaitBmp) {

                // The color covers the whole clipped box, so the centered placeholder sits on a
                // filled background rather than on the page.
                canvas.drawColor(Resource.getColor("color_media_background"));

                int newWidth;
                int newHeight;

                // The fit is the same as in the parent. For example, a 300 by 300 placeholder in a
                // 150 by 100 box becomes 150 by 150, then 100 by 100, placed 25 pixels in from the
                // left.
                if (dw > width) {

                    newWidth = width;
                    newHeight = dh * width / dw;
                    dw = newWidth;
                    dh = newHeight;
                }
                if (dh > height) {

                    newHeight = height;
                    newWidth = dw * height / dh;
                    dw = newWidth;
                    dh = newHeight;
                }
                int l = dstLeft + (width - dw) / 2;
                int t = dstTop + (height - dh) / 2;

                dst.set(l, t, l + dw, t + dh);
                canvas.drawBitmap(bmp, src, dst, null);
            } else {
                dst.set(dstLeft, dstTop, dstLeft + width, dstTop + height);
                canvas.drawBitmap(bmp, src, dst, null);
            }

            canvas.restore();

            // Recycling after each draw means the next paint decodes the image again.
            if (bmp != null && !bmp.isRecycled())
                bmp.recycle();
            bmp = null;
        }

    }

    @Override
    public void clear() {
        // This matches the parent's clear; any later paint draws only the placeholder.
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
            bmp = null;
            path = null;
        }

        bmp = null;
        path = null;
        file = null;
    }

}
