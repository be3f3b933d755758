/*
 * Resolves the images of a parsed HTML chapter to files under the app's image directory and makes
 * sure those files exist. Construction writes a placeholder picture once and publishes its path to
 * HtmlViewer. loadImages gives each img a filepath attribute, then either asks the hosting
 * BookReader to fetch missing online images or copies offline images out of a MebService and fills
 * absent width and height from the file's bounds. The context must be a BookReader for the fetch
 * and copy steps, since it is cast to one.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.meb.MebService;
import com.obletec.bplusc.util.BPlusCApp;
import com.obletec.bplusc.util.BitmapUtil;
import com.obletec.bplusc.util.NLog;
import com.obletec.bplusc.util.PhysicalStorage;
import com.neusoft.html.HtmlDocumentRsp;
import com.neusoft.html.HtmlViewer;
import com.neusoft.html.elements.presentation.HtmlImg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class MebAndOnlineContentParser {
    private String mImagPathBody = "";
    private Context mContext;
    public String DefaultImagePath = "";
    
    public MebAndOnlineContentParser(Context context) {
        mContext = context;
        
        mImagPathBody = PhysicalStorage.getImagePath();
        
        DefaultImagePath = mImagPathBody + "default.jpg";
        
        // Written only when absent, and as PNG data despite the .jpg name, since saveBitmap2file
        // always encodes PNG.
        File file = new File(DefaultImagePath);
        if (!file.exists()) {
            saveBitmap2file(createPicFromResource(), DefaultImagePath);
        }

        // Static field, so every HtmlViewer sees the most recently constructed parser's
        // placeholder path.
        HtmlViewer.DefaultImagePath = DefaultImagePath;
    }
    
    /**
     * Builds a transparent width by height ARGB bitmap and centers the picture on it, cropping if
     * the picture is larger: an 80x60 picture on 200x100 lands at (60, 20). Any exception, such as
     * a zero size, yields null.
     */
    private static Bitmap createDefaultBitmap(Bitmap bitmap, int width, int height){
    	Bitmap result = null;
    	try {
    		Bitmap background = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        	Canvas canvas = new Canvas();
        	canvas.setBitmap(background);
        	canvas.save(Canvas.ALL_SAVE_FLAG);
        	canvas.restore();
        	if (null != background) {
    			int bgWidth = background.getWidth();
    			int bgHeight = background.getHeight();
    			int bmpWidth = bitmap.getWidth();
    			int bmpHeight = bitmap.getHeight();
                
    			result = Bitmap.createBitmap(bgWidth, bgHeight, Config.ARGB_8888);
                
    			if (null != result) {
    				Canvas cv = new Canvas(result);
    				cv.drawBitmap(background, 0, 0, null);

    				cv.drawBitmap(bitmap, (bgWidth - bmpWidth) / 2f,
    						(bgHeight - bmpHeight) / 2f,  null);
    			}
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
    }

    /**
     * The extension is everything from the last dot in srcAtt, defaulting to .jpg, so "img/p.png"
     * keeps ".png". Online names are base + srcAtt.hashCode() + ext; offline names put chapterNo
     * in between, so the same src in two chapters gets two files. hashCode can be negative, adding
     * a minus sign to the name.
     */
    private String createImageLocalPath(String bookPath, String chapterNo, String srcAtt, boolean isOnline) {
        String ext = null;
        int i = srcAtt.lastIndexOf(".");
        if (i > -1) {
            ext = srcAtt.substring(i);
        }
        if (ext == null) {
            ext = ".jpg";
        }
        return isOnline ? bookPath + srcAtt.hashCode() + ext : bookPath + chapterNo + srcAtt.hashCode() + ext;
    }
    
    public static Bitmap createPicFromResource(){
        // Screens under 480 pixels wide pass 2 instead of 1 to the resource loader.
        if (BPlusCApp.getScreenWidth() < 480)
            return BitmapUtil.getImgWithResAfterCompress(ResourceConfig.getDrawableResource("compose_default_image"), 2, true, true);
        else
            return BitmapUtil.getImgWithResAfterCompress(ResourceConfig.getDrawableResource("compose_default_image"), 1, true, true);
       
    }
    
    /**
     * The quality value has no effect on PNG output. Returns false on any exception, including a
     * null bitmap or an unwritable path.
     */
    public static boolean saveBitmap2file(Bitmap bmp, String filename) {
        CompressFormat format = Bitmap.CompressFormat.PNG;
        int quality = 100;
        OutputStream stream = null;

        boolean isSuccess = false;

        try {
            stream = new FileOutputStream(filename);
            isSuccess = bmp.compress(format, quality, stream);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        }

        return isSuccess;
    }

    public void cacheOfflineImage(String bookPath, String chapterTitle,
            String itemPkgId, String srcAtt, boolean isOnline,
            MebService mebService) {
        FileOutputStream outputStream = null;
        // An existing file ends the call, so a cached image is never refreshed from the service.
        String imageAbsPath = createImageLocalPath(bookPath, chapterTitle, srcAtt, isOnline);
        File imageFile = new File(imageAbsPath);
        if (true == imageFile.exists()) {
            return;
        }

        ((BookReader) mContext).verifyStorage(true);
        try {
        	byte[] bufferbuf = null;
        	// The resource key is itemPkgId followed by srcAtt. With no service or no bytes back,
        	// no file is created, and the next call tries again.
        	if(mebService != null){
        	    String url = itemPkgId + srcAtt;
        		bufferbuf = mebService.getResources(url);
        	}
            if (null != bufferbuf) {
                outputStream = new FileOutputStream(imageFile, false);
                outputStream.write(bufferbuf);
                outputStream.flush();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (null != outputStream) {
                try {
                    outputStream.close();
                } catch (IOException ioex) {
                    ioex.printStackTrace();
                }
            }
        }
    }

    /**
     * A non-numeric width or height falls back to a 100x100 canvas; a failed render leaves
     * destBitmap null, and saveBitmap2file then returns false.
     */
    public void createDefaultImage(Context context, String destPath, String width, String height) {
        String imageAbsPath = mImagPathBody + destPath;
        Bitmap bitmap = createPicFromResource();
        Bitmap destBitmap = null;
        try {
        	destBitmap = createDefaultBitmap(bitmap, Integer.valueOf(width), Integer.valueOf(height));
		} catch (Exception e) {
			destBitmap = createDefaultBitmap(bitmap, 100, 100);
			e.printStackTrace();
		}
        saveBitmap2file(destBitmap, imageAbsPath);
    }

    public void loadImages(String bookPath, String itemPkgId, HtmlDocumentRsp documentRsp, boolean isOnline, MebService mebService) {

        List<HtmlImg> imageList = documentRsp.mImageList;
        if (imageList != null) {
            for (HtmlImg htmlImg : imageList) {
                String srcAtt = htmlImg.attr("src");
                String imageAbsPath = "";
                if (null != srcAtt) {
                	// mImagPathBody is passed as the base and bookPath as the chapter part of the
                	// local name.
                	imageAbsPath = createImageLocalPath(mImagPathBody, bookPath, srcAtt, isOnline);
                	htmlImg.attr("filepath", imageAbsPath);
                }

                if (isOnline) {
                    File f = new File(imageAbsPath);
                    // Online images are requested only when their file is missing; the fetch
                    // result is only logged.
                    if (!f.exists()) {
                        boolean isOk = ((BookReader) mContext).fetchContentImage(srcAtt);
                        if (isOk) {
                            NLog.i("", "zxc fetchImageFromPortal() chapterId = + " + bookPath + " imageURL =" + srcAtt);
                        }
                    }

                } else {
                    String width = htmlImg.attr("width");
                    String height = htmlImg.attr("height");
                    if (null != srcAtt) {
                        cacheOfflineImage(mImagPathBody, bookPath, itemPkgId, srcAtt, isOnline, mebService);
                    }
                    // A bounds-only decode reads the size without loading pixels; if the file is
                    // missing or cannot be decoded, outWidth and outHeight are -1, and that value
                    // is what gets written.
                    if (null == width || null == height) {
                        Options opts = new Options();
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(imageAbsPath, opts);
                        if (null == width) {
                            htmlImg.attr("width", opts.outWidth + "");
                        }
                        if (null == height) {
                            htmlImg.attr("height", opts.outHeight + "");
                        }
                    }

                }
            }
        }

    }

}
