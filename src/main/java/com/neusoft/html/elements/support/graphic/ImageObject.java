/*
 * Holds an image file path and a target box, and on every paint decodes the file at a reduced
 * sample size, draws it into the box and recycles it straight away. When the file is absent or
 * cannot be decoded, a default drawable from the app's resources is drawn instead, shrunk to fit
 * and centered, and isWaitBmp records this. Static helpers decode a file at reduced size and
 * recompress a bitmap as JPEG.
 */
package com.neusoft.html.elements.support.graphic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.neusoft.html.HtmlViewer;
import com.neusoft.html.Resource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

public class ImageObject implements GraphicsObject {
    protected Rect dst = new Rect();
    protected Rect src = new Rect();
    public int width, height;
    public int left, top;
    public String path;
    protected Bitmap bmp;

    /**
     * True while the placeholder stands in for the real image; each paint sets it from what it
     * managed to decode.
     */
    public boolean isWaitBmp = true;

    public File file;

    /**
     * This form leaves file null and left and top at zero, so paint always falls back to the
     * default drawable.
     */
    public ImageObject(String path, int width, int height) {
        this.path = path;
        this.width = width;
        this.height = height;
    }

    public ImageObject(String path, int width, int height, int left, int top) {
        // A null or empty path is replaced by the viewer's default image path before the File is
        // built.
        if (path == null || path.length() <= 0)
            path = HtmlViewer.DefaultImagePath;
        this.path = path;
        this.width = width;
        this.height = height;
        this.left = left;
        this.top = top;

        file = new File(path);
    }

    public static Bitmap compressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        // The first loop pass recompresses at 100 again, and each later pass is 10 lower. The loop
        // stops once whole kilobytes are at most 100, so anything under 101 KB passes.
        int options = 100;
        while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;// 每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
        return bitmap;
    }

    /**
     * 返回缩小图片根据解码的宽度和高度来压缩
     *
     * @param imagePath
     *            图片路径
     * @param requestWidth
     *            压缩宽
     * @param requestHeight
     *            压缩高
     * @return 图片
     */
    public static Bitmap getimage(String imagePath, float requestWidth, float requestHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            options.inJustDecodeBounds = false;
            int w = options.outWidth;
            int h = options.outHeight;
            int s = 1;
            // The sample size is the longer side divided by its matching requested size,
            // truncated. For example, a 1600 by 1200 file with a requested width of 400 gives 4.
            // Images smaller than the request keep 1, and any failure returns null.
            if ((w >= h && w >= requestWidth)) {
                s = (int) (options.outWidth / requestWidth);
            } else if ((w <= h && h >= requestHeight)) {
                s = (int) (options.outHeight / requestHeight);
            }

            options.inSampleSize = s > 0 ? s : 1;
            return BitmapFactory.decodeFile(imagePath, options);
        }catch (OutOfMemoryError e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void clear() {
        // After clear, paint finds no file and draws only the default drawable.
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
            bmp = null;
            path = null;
        }

        bmp = null;
        path = null;
        file = null;
    }

    @Override
    public void paint(float dx, float dy, Canvas canvas) {

        if (file != null && file.exists()) {
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
                bmp = null;
            }
            try{
                // getimage can return null without throwing; the fallback below then sets
                // isWaitBmp back to true.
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

            Rect src = new Rect();
            src.set(0, 0, dw, dh);

            Rect dst = new Rect();

            int dstLeft = (int) (left + dx);
            int dstTop = (int) (top + dy);

            // The placeholder keeps its ratio: it is shrunk to the box width, then to the height,
            // and centered. For example, 200 by 100 in a 100 by 100 box becomes 100 by 50, drawn
            // 25 pixels below the box top.
            if (isWaitBmp) {

                int newWidth;
                int newHeight;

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
            } else
                dst.set(dstLeft, dstTop, dstLeft + width, dstTop + height);

            canvas.drawBitmap(bmp, src, dst, null);
            // Recycling right after the draw means every paint decodes again and no pixels stay in
            // memory between frames.
            if (bmp != null && !bmp.isRecycled())
                bmp.recycle();
            bmp = null;
        }

    }

}
