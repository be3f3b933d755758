/*
 * Callbacks SeekControlPanel makes for chapter buttons and finished drags, passing the new then
 * the previous page.
 */
package com.obletec.bplusc.reader.widget;

public interface SeekControlPanelListener
{
	void gotoPrevChapter();
	
	void gotoNextChapter();
	
	void seekToPage(int newPage, int oldPage);
}
