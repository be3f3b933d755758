package com.huawei.ireader.utils;

/**
 * Stand-in for the host interface of the magazine plugin (outside code that can't be had): the
 * plugin (com.solnorix.mag.Vmag and its engines) gets every byte of a book and reports every state
 * through it. The host implements it.
 */
public interface DataObserver {

	/** Asks for a byte range of the book; the host answers later through Vmag.setPageData(state, n, bytes), n being the first token of pageType ("n,flag"). offset -1 asks the server for part content. */
	void pageData(int state, String pageType, int offset, int size);

	/** Reads a byte range of the book at once; called from background threads. */
	byte[] pagedata2(int offset, int size);

	/** -1 parsing, 0 done, 1 data error, 2 DRM failed, 3 no space or out of memory. */
	void vmagParseMessage(int code);

	void isloading(boolean loading);

	void isloaded(boolean loaded);

	void isInit(boolean init);

	void isJump(boolean jump);

	/** 0 means the page or article is not ordered. */
	int isContentOrdered(int pageNumber);

	void EndOfMag(boolean end);

	void onFling_Vmag(boolean fling);

	void onTouchEvent_Vmag(boolean touch);

	void playVideo(String video);

	/** Decrypts a DRM entry; the result comes back through Vmag.notifyRes. */
	void decrypteContent(byte[] data, String cerId, int state, int pageType);

	/** Decrypts a DRM index entry and returns it. */
	byte[] decrypteContent(byte[] data, String cerId);
}
