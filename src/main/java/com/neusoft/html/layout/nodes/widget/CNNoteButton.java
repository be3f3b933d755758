/*
 * A note button: a click asks the event callback to show the stored note content at the node's
 * rectangle, and the hit test accepts touches within a density-scaled distance of the node.
 */
package com.neusoft.html.layout.nodes.widget;

import com.neusoft.html.HtmlViewer;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.nodes.widget.interactive.EventCallback;

/**
 * 注记按钮
 */
public class CNNoteButton extends CNButton {
	/**
	 * Base distance 10, multiplied by screen density in the constructor and truncated to int by
	 * the compound assignment; density 1.5 gives 15.
	 */
	private int MAX_DISTANCE = 10;
	NoteData mData = new NoteData();

	public CNNoteButton(LayoutInfo layoutInfo, EventCallback callback) {
		super(layoutInfo, callback);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(CNView view) {
				if (mEventCallback != null && mLayoutInfo != null) {
					mEventCallback.showNote(CNNoteButton.this, mData.noteContent, mLayoutInfo.createRect());
				}
			}
		});
		MAX_DISTANCE *= HtmlViewer.getInstance().getDensity();
	}

	@Override
	public boolean hit(int x, int y) {
		return mLayoutInfo != null && mLayoutInfo.hit(x, y, MAX_DISTANCE);
	}

	/**
	 * The click listener reads mData when clicked, so the last data set here is what gets shown.
	 */
	public void setData(NoteData data) {
		mData = data;
	}

	public static class NoteData {
		public String noteContent;
		public String title;
	}
}
