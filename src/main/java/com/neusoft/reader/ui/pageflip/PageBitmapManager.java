/*
 * Keeps a two-slot cache of screen-sized page bitmaps, shared through a static instance. Each slot
 * is tagged with the PageIndex it currently holds. getPageBitmap returns the slot already tagged
 * with a page, or else claims a free or non-current slot and creates its bitmap on first use.
 * After a page turn, shift retags the slots so their existing content keeps its new relative
 * index. setSize drops every bitmap when the dimensions change, so later requests allocate at the
 * new size.
 */
package com.neusoft.reader.ui.pageflip;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

public class PageBitmapManager {
	
	/**
	 * getNext and getPrevious step one page in the order PRE, CUR, NEXT and return null past
	 * either end; shift relies on that null to free slots that leave the window.
	 */
	public enum PageIndex {
		PRE_PAGE,
		CUR_PAGE,
		NEXT_PAGE;

		public PageIndex getNext() {
			switch (this) {
			case PRE_PAGE:
				return CUR_PAGE;
			case CUR_PAGE:
				return NEXT_PAGE;
			case NEXT_PAGE:
			default:
				return null;
			}
		}

		public PageIndex getPrevious() {
			switch (this) {
			case CUR_PAGE:
				return PRE_PAGE;
			case NEXT_PAGE:
				return CUR_PAGE;
			case PRE_PAGE:
			default:
				return null;
			}
		}
	}

	/**
	 * 缓存的Bitmap数量
	 */
	private final int SIZE = 2;
	
	/** 单例模式 */
	private static PageBitmapManager mInstance;
	
	private int mWidth;
	private int mHeight;

	/**
	 * Parallel arrays: slot i holds mPageBitmaps[i] for page myIndexes[i]; a null index marks a
	 * free slot whose bitmap may still be reused.
	 */
	private final PageBitmap[] mPageBitmaps = new PageBitmap[SIZE];
	/** 记录每个Bitmap对应的页 */
	private final PageIndex[] myIndexes = new PageIndex[SIZE];

	public PageBitmapManager(int width, int height) {
		
		mWidth = width;
		mHeight = height;
		
		// The newest instance always becomes the shared instance, replacing any earlier one.
		if (mInstance != this) {
            mInstance = null;
        }
        mInstance = this;
	}

	public class PageBitmap {
		Bitmap bitmap;
		boolean hasBorder;
		Object tag;

		public PageBitmap() {
			hasBorder = false;
			try {
				// RGB_565 uses two bytes per pixel, so a 480x800 page takes 768000 bytes; if
				// allocation fails, bitmap stays null.
				bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(bitmap);
				canvas.drawColor(Color.WHITE);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void clear() {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			bitmap = null;
			System.gc();
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		public Object getTag() {
			return tag;
		}

		public boolean hasBorder() {
			return hasBorder;
		}

		public void setHasBorder(boolean hasBorder) {
			this.hasBorder = hasBorder;
		}

		public void setTag(Object tag) {
			this.tag = tag;
		}

	}

	/**
	 * Falls back to a 480x800 manager when none exists or the last one was cleared.
	 */
	public static PageBitmapManager getInstance() {
		if (mInstance == null) {
			mInstance = new PageBitmapManager(480, 800);
		}
		return mInstance;
	}

	/**
	 * Free slots are picked first; otherwise the first slot not holding CUR_PAGE is reused, so the
	 * current page's bitmap is not evicted here.
	 */
	private int getInternalIndex(PageIndex index) {
		for (int i = 0; i < SIZE; ++i) {
			if (myIndexes[i] == null) {
				return i;
			}
		}
		for (int i = 0; i < SIZE; ++i) {
			if (myIndexes[i] != PageIndex.CUR_PAGE) {
				return i;
			}
		}
		throw new RuntimeException("That's impossible");
	}
	
	public void clear() {
		if (mPageBitmaps != null) {
			for (int i = 0; i < SIZE; ++i) {
				PageBitmap pbm = mPageBitmaps[i];
				if (pbm != null) {
					pbm.clear();
				}
				mPageBitmaps[i] = null;
			}
		}
		if (mInstance == this) {
            mInstance = null;
        }
	}

	/**
	 * 请求待用的ViewBitmap
	 * @param index
	 * @return
	 */
	public PageBitmap getPageBitmap(PageIndex index) {
		// Example: with slots tagged CUR and NEXT, asking for PRE_PAGE finds no match, retags the
		// NEXT slot as PRE_PAGE and returns its bitmap, which still shows the former next page
		// until redrawn.
		for (int i = 0; i < SIZE; ++i) {
			if (index == myIndexes[i]) {
				return mPageBitmaps[i];
			}
		}
		int internalId = getInternalIndex(index);
		myIndexes[internalId] = index;
		
		// A slot keeps its bitmap across retagging; only a slot emptied by clear or setSize
		// allocates again.
		if (mPageBitmaps[internalId] == null) {
			mPageBitmaps[internalId] = new PageBitmap();
		}

		return mPageBitmaps[internalId];
	}

	public boolean isEmpty() {
		try {
			if (mPageBitmaps != null) {
				for (int i = 0; i < SIZE; ++i) {
					if (mPageBitmaps[i] != null) {
						return false;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return true;
	}
	
	/**
	 * Only untags the slots; the bitmaps stay allocated and are reused by later requests.
	 */
	public void reset() {
		for (int i = 0; i < SIZE; ++i) {
			myIndexes[i] = null;
		}
	}

	/**
	 * Clears only the tags; the bitmaps and the page mapping are kept.
	 */
	public void resetAllPage() {
		for (int i = 0; i < SIZE; ++i) {
			PageBitmap pbm = mPageBitmaps[i];
			if (pbm != null)
				pbm.setTag(null);
		}
	}
	
	/**
	 * Reset bitmap size, reallocate all bitmaps. <br>
	 * If screen orientation changed, bitmaps also change the size. <br>
	 * @param width
	 * @param height
	 */
	public void setSize(int width, int height) {
		// An unchanged size keeps all bitmaps and their page mapping.
		if (mWidth == width && mHeight == height) {
			return;
		}

		mWidth = width;
		mHeight = height;

		for (int i = 0; i < SIZE; ++i) {
			if (mPageBitmaps[i] != null) {
				mPageBitmaps[i].clear();
			}
			mPageBitmaps[i] = null;
			myIndexes[i] = null;
		}
		System.gc();
	}
	
	/**
	 * 换页后更新每个Bitmap对应的页
	 * @param isNext
	 */
	public void shift(boolean isNext) {
		// Example: after moving forward (isNext true), CUR becomes PRE, NEXT becomes CUR, and a
		// PRE slot becomes null and free.
		for (int i = 0; i < SIZE; ++i) {
			if (myIndexes[i] != null) {
				myIndexes[i] = isNext ? myIndexes[i].getPrevious() : myIndexes[i].getNext();
			}
		}
	}

}
