/*
 * Works out the size and placement of an image inside a maximum box, then wraps the result in an
 * ImageObject or a PageImageObject. The size comes from the width and height attributes when both
 * are given, and otherwise from the file's decoded bounds. It is then shrunk in proportion to fit
 * the box, and the scale type decides the final size and the left and top offsets inside the box.
 * The two factory methods run the same steps and differ only in the class they return.
 */
package com.neusoft.html.elements.support.graphic;

import android.graphics.BitmapFactory;

import com.neusoft.html.layout.nodes.widget.interactive.ScaleType;

public class GraphicHelper {

    public static void createBoardLineObjs() {}

    public static void createUnderLineObjs() {}

    public static ImageObject createImageObject(String src, String width, String height,
            float maxWidth, float maxHeight, ScaleType scaleType) {
        int w = 1, h = 1, left = 0, top = 0;
        // Both attributes must be non-empty to be used. A parse failure in either leaves the size
        // at 1 by 1, since height is parsed first and width keeps its starting value.
        if (width != null && height != null && width.length() > 0 && height.length() > 0) {
            try {
                h = Integer.parseInt(height);
                w = Integer.parseInt(width);
            } catch (Exception e) {
                h = 1;
            }

        } else {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Only the header is read, so the dimensions are filled in without decoding any
                // pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(src, options);
                w = options.outWidth;
                h = options.outHeight;
            } catch (Exception e) {
            }
        }
        // Width is fitted first, then height, each keeping the ratio. For example, 800 by 600 in a
        // 400 by 400 box becomes 400 by 300, and the height step then does nothing.
        if (w > maxWidth) {
            h = (int) (maxWidth * h / w);
            w = (int) maxWidth;
        }
        if (h > maxHeight) {
            w = (int) (maxHeight * w / h);
            h = (int) maxHeight;
        }

        if (scaleType != null) {
            switch (scaleType) {
            case CENTER: // 居中显示
                left = (int) (maxWidth - w) / 2;

                break;

            case FIT_CENTER: // 居中显示，宽或者高至少有一个填满容器

                // Scaling by the smaller of the two ratios makes one side fill the box, and this
                // can enlarge as well as shrink. For example, 200 by 100 in 400 by 400 gives
                // ratios 2 and 4, so the width becomes 400, the height 200, left 0 and top 100.
                float rWidth = 1.0f * maxWidth / w;
                float rHeight = 1.0f * maxHeight / h;

                if (rHeight < rWidth) {
                    h = (int) maxHeight;
                    w = (int) (w * rHeight);

                } else {
                    w = (int) maxWidth;
                    h = (int) (rWidth * h);
                }
                left = (int) (maxWidth - w) / 2;
                top = (int) (maxHeight - h) / 2;
                break;

            case ALIGN_RIGHT:// 右对齐
                left = (int) maxWidth - w;
                break;

            case ALIGN_LEFT:// 左对齐
                left = 0;
                break;

            // Stretches the image to the box exactly, ignoring its ratio.
            case FILL:// 填满

                w = (int) maxWidth;
                h = (int) maxHeight;
                left = 0;
                top = 0;
                break;

            default:
                left = 0;
                break;
            }
        } else {

            // Without a scale type the image sits at the top left of the box.
            left = 0;
        }

        return new ImageObject(src, w, h, left, top);

    }

    public static ImageObject createPageImageObject(String src, String width, String height,
            float maxWidth, float maxHeight, ScaleType scaleType) {
        int w = 1, h = 1, left = 0, top = 0;
        if (width != null && height != null && width.length() > 0 && height.length() > 0) {
            try {
                h = Integer.parseInt(height);
                w = Integer.parseInt(width);
            } catch (Exception e) {
                h = 1;
            }

        } else {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(src, options);
                w = options.outWidth;
                h = options.outHeight;
            } catch (Exception e) {
            }
        }
        if (w > maxWidth) {
            h = (int) (maxWidth * h / w);
            w = (int) maxWidth;
        }
        if (h > maxHeight) {
            w = (int) (maxHeight * w / h);
            h = (int) maxHeight;
        }

        if (scaleType != null) {
            switch (scaleType) {
            case CENTER: // 居中显示
                left = (int) (maxWidth - w) / 2;

                break;

            case FIT_CENTER: // 居中显示，宽或者高至少有一个填满容器

                float rWidth = 1.0f * maxWidth / w;
                float rHeight = 1.0f * maxHeight / h;

                if (rHeight < rWidth) {
                    h = (int) maxHeight;
                    w = (int) (w * rHeight);

                } else {
                    w = (int) maxWidth;
                    h = (int) (rWidth * h);
                }
                left = (int) (maxWidth - w) / 2;
                top = (int) (maxHeight - h) / 2;
                break;

            case ALIGN_RIGHT:// 右对齐
                left = (int) maxWidth - w;
                break;

            case ALIGN_LEFT:// 左对齐
                left = 0;
                break;

            case FILL:// 填满

                w = (int) maxWidth;
                h = (int) maxHeight;
                left = 0;
                top = 0;
                break;

            default:
                left = 0;
                break;
            }
        } else {

            left = 0;
        }

        return new PageImageObject(src, w, h, left, top);

    }

}
