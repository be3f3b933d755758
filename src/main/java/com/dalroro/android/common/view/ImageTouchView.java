/*
 * An ImageView that loads one image by URL through AsyncImageLoader, scales it to a set width and
 * lets it be dragged, sliding back inside the screen when released. setImageURL first shows the
 * default drawable. It then takes the bitmap from the loader's return value or, later, from the
 * callback. Both paths resize the bitmap, display it, recycle the source and evict it from the
 * loader cache. Touch handling saves the frame at the first touch, moves the frame by pointer
 * deltas while bigCount is non-zero, and on release lays the view out again against screenW and
 * screenH.
 */
package com.dalroro.android.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dalroro.android.common.R;
import com.dalroro.android.common.imageloader.AsyncImageLoader;

@Deprecated
public class ImageTouchView extends ImageView {
	private float scale = 0.8f;
	/**
	 * Last pointer position during a drag; each move shifts the frame by the difference from it,
	 * then stores the new position.
	 */
	private float beforeX;
	private float beforeY;
	private float afterX;
	private float afterY;

	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	/**
	 * Flags for setScale: BIGGER grows the frame, SMALLER restores the bounds saved at the first
	 * touch.
	 */
	static final int BIGGER = 3;
	static final int SMALLER = 4;
	private TranslateAnimation trans; // 位移动画。
	
	private ProgressBar progressBar;
	
	private Bitmap currentBitmap;
	private Context context;
	private  String currentUrl;
	
	private AsyncImageLoader imageLoader;
	
	private Drawable defDrawable;
	int countClick = 0;
	long firstTime = 0;
	
	/**
	 * Screen size that ACTION_UP keeps the view inside; the AttributeSet constructor leaves both
	 * at 0 until setScreenWH is called.
	 */
	private int screenW,screenH;
	
	int bigCount =0;
	/**
	 * 0 until the first touch, after which the four saved bounds stay fixed for setScale's SMALLER
	 * case.
	 */
	int initLocaction =0;
	int topLocation,bottomLocation,leftLocation,rightLocation;

	private int imagepxH;
	/**
	 * Target width used by resizeImage; imagepxH is only stored.
	 */
	int imagepxW;
	 
	
	public ImageTouchView(Context context, int w,int h) {
		super(context);
		this.setPadding(0, 0, 0, 0);
		screenW=w;
		screenH=h;
		this.context=context;
		
		defDrawable = getResources().getDrawable(R.drawable.bg_photo_deafult);
	}
	public ImageTouchView(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.context=context;
		defDrawable = getResources().getDrawable(R.drawable.bg_photo_deafult);
	}
	public void setScreenWH(int w,int h){
		this.screenW=w;
		this.screenH=h;
	}

	/**
	 * Recycles the current bitmap but keeps the reference, so the view must not draw it again;
	 * clearBtimap makes a second destroy a no-op.
	 */
	public void destroy(){
		countClick=0;
		firstTime=0;
		defDrawable=null;
		clearBtimap(currentBitmap);
	}
	
	public boolean onTouchEvent(MotionEvent event) {
			
			if(initLocaction==0){
	        	// Both differences are zero, so the saved bounds are the view's frame at the first
	        	// touch.
	        	int moveX = (int)(event.getX() - event.getX());
				int moveY = (int)(event.getY() - event.getY());
				
	    		leftLocation=this.getLeft()+moveX;
	    		topLocation=this.getTop()+moveY;
	    		rightLocation=this.getRight()+moveX;
	    		bottomLocation=this.getBottom()+moveY;
	    		initLocaction=1;
	        }
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				// The image moves by the pointer delta since the last move event, only while
				// bigCount is non-zero.
				if(bigCount!=0){
					afterX = event.getX();
					afterY = event.getY();
					
					setLocation((int)(afterX - beforeX), (int)(afterY - beforeY));
					beforeX = afterX;
					beforeY = afterY;
				}
				
				break;
			case MotionEvent.ACTION_UP:
				
				int ll = 0;
				int aa = 0;
				// Vertical snap comes first: the top is clamped to 0, or the bottom to screenH,
				// and aa holds the old offset from the new place. Example: screenH 800, height
				// 600, top 300 gives bottom 900, aa 100 and a new top of 200.
				if((this.getHeight()<=screenH)||(this.getTop()<0)){
					if (this.getTop() < 0) {
						ll = this.getTop();
						this.layout(this.getLeft(), 0, this.getRight(), 0
								+ this.getHeight());
						aa = ll - this.getTop();
					} else if (this.getBottom() > screenH) {

						aa = this.getHeight() - screenH + this.getTop();
						this.layout(this.getLeft(), screenH - this.getHeight(),
								this.getRight(), screenH);

					}
				}
				int cc = 0;
				// This runs after the vertical layout, so getTop and getBottom here are already
				// clamped. Only views no wider than the screen are clamped; cc is the old left
				// when it was negative, or the overflow past screenW.
				if(this.getWidth()<=screenW){
					if (this.getLeft() < 0) {
						cc = this.getLeft();
						this.layout(0, this.getTop(), 0+ this.getWidth(), this.getBottom());
						
					} else if (this.getRight() > screenW) {
						cc = this.getWidth() -  screenW+ this.getLeft();
						this.layout(screenW - this.getWidth(), this.getTop(),
								screenW, this.getBottom());
					}
				}
				
				if (cc != 0 || aa != 0) {

					// The frame is already in its final place; the animation starts at the old
					// offset (cc, aa) and ends at 0, so the image glides back instead of jumping.
					trans = new TranslateAnimation(cc, 0, aa, 0);
					trans.setDuration(500);
					this.startAnimation(trans);// 开始位移动画

				}
				
				break;
			default:
				break;
			}
			
		return true;
	}

	/**
	 * BIGGER widens each side by temp times the current size, so temp 0.1 on a 200 px wide frame
	 * adds 20 px on the left and 20 px on the right.
	 */
	private void setScale(float temp, int flag) {
		if (flag == BIGGER) {
			this.setFrame(this.getLeft() - (int) (this.getWidth() * temp),
					this.getTop() - (int) (this.getHeight() * temp),
					this.getRight() + (int) (this.getWidth() * temp),
					this.getBottom() + (int) (this.getHeight() * temp));
		} else if (flag == SMALLER) {

			this.setFrame(leftLocation, topLocation, rightLocation, bottomLocation);
		}
	}

	private void setLocation(int x, int y) {
		this.setFrame(this.getLeft() + x, this.getTop() + y, this.getRight()
				+ x, this.getBottom() + y);
	}
	
	///////////////加载图片////
	
	/**
	 * 设置图片加载器
	 * @param imageLoader
	 */
	public void setImageLoader(Context context,int imageH,int imageW,AsyncImageLoader imageLoader) {
		if(context!=null){
			this.context=context;
		}
		this.imageLoader = imageLoader;
		
		this.imagepxH = imageH;
		this.imagepxW = imageW;
	}
	
	/**
	 * 默认图片，图片没加载前显示
	 * @param defDrawable
	 */
	public void setDefDrawable(Drawable defDrawable) {
		this.defDrawable = defDrawable;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}
	/**
	 * 进度条，显示加载过程
	 * @param progressBar
	 */
	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}


	/**
	 * 设置图片地址
	 * @param url
	 */
	public void setImageURL(String url) {
		// currentUrl is set before loading so the callback can tell whether its result is still
		// wanted.
		currentUrl = url;
		setImageDrawable(defDrawable);

		// The previous bitmap is recycled only after the default drawable has replaced it on
		// screen.
		if (currentBitmap != null) {
			clearBtimap(currentBitmap);
			currentBitmap = null;
		}

		if (TextUtils.isEmpty(url))
			return;

		if (progressBar != null)
			progressBar.setVisibility(View.VISIBLE);

		if (imageLoader == null)
			imageLoader = AsyncImageLoader.getInstance(context);

		// 已缓存时直接返回图片
		
		Bitmap tempBitmap = imageLoader.loadBitmap(context, url, 1, new AsyncImageLoader.OnSetImageCallback<Bitmap>() {
					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						// A result for an older URL is recycled and evicted, so it is neither
						// shown nor kept in the cache.
						if (!imageUrl.equals(currentUrl)) {
							clearBtimap(bitmap);
							imageLoader.removeCacheImage(imageUrl);
							return;
						}

						if (bitmap == null || bitmap.isRecycled())
							return;
						
						currentBitmap = resizeImage(bitmap);
						setImageBitmap(currentBitmap);

						if (progressBar != null)
							progressBar.setVisibility(View.GONE);
						// resizeImage has already recycled the source, so this call does nothing;
						// removing it from the cache keeps the loader from holding a recycled
						// bitmap.
						clearBtimap(bitmap);
						imageLoader.removeCacheImage(imageUrl);
					}
		});

		if (tempBitmap == null || tempBitmap.isRecycled())
			return;
		currentBitmap = resizeImage(tempBitmap);
		
		setImageBitmap(currentBitmap);

		if (progressBar != null)
			progressBar.setVisibility(View.GONE);
		clearBtimap(tempBitmap);
		imageLoader.removeCacheImage(url);
	}

	/**
	 * Scales to width imagepxW (the source width while setImageLoader has not set it) and keeps
	 * the aspect ratio. For a 400x300 source and imagepxW 200, newHeight is 150. A width of 0
	 * would divide by zero. The source bitmap is recycled here, so callers must not draw it
	 * afterwards.
	 */
	Bitmap resizeImage(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int newWidth = imagepxW > 0 ? imagepxW : width;
		int newHeight = newWidth*height/width;
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
		// An identity matrix gives back the source itself, which is recycled below.
		if (resizedBitmap == bitmap)
			resizedBitmap = bitmap.copy(bitmap.getConfig(), false);
		clearBtimap(bitmap);
		return resizedBitmap;
	}
	
	/**
	 * Null and already recycled bitmaps are ignored, so the same bitmap may be passed more than
	 * once; each recycle is followed by a request for garbage collection.
	 */
	private void clearBtimap(Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled())
			return;
		bitmap.recycle();
		System.gc();
	}
}
