/*
 * Interface for views that can be shown, hidden, queried for visibility and given an integer type.
 */
package com.md.yunread.app.view.citypickerview;

public interface CanShow {
		void show();
		void hide();
		boolean isShow();
		void setType(int type);
}
