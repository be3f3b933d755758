/*
 * Callback interface for scroll offset changes and reader button presses.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.ButtonType;

public interface ScrollChangedObserver {
	public void notifyScrollChange(int x,int y);
	public void notifyButtonPressed(ButtonType type);
}
