/*
 * Callbacks a page implements for its widget nodes. Every method except invalidate passes the node
 * that raised it, along with the media URL, note content or note key, and the screen rectangle
 * where one applies.
 */
package com.neusoft.html.layout.nodes.widget.interactive;

import com.neusoft.html.layout.nodes.widget.CNAudio;
import com.neusoft.html.layout.nodes.widget.CNButton;
import com.neusoft.html.layout.nodes.widget.CNImage;
import com.neusoft.html.layout.nodes.widget.CNNoteButton;
import com.neusoft.html.layout.nodes.widget.CNVideo;
import com.neusoft.html.view.region.Rectangle;

/**
 * 页面控件的事件回调（由页面实现）
 */
public interface EventCallback {
	void playAudio(CNAudio node, MediaData.MediaUrl url, int state);

	void changeAudioQuality(CNAudio node, MediaData.MediaUrl url, MediaQuality[] qualities);

	void changeVideoQuality(CNVideo node, MediaData.MediaUrl url);

	void playVideo(CNVideo node, MediaData.MediaUrl url, int position);

	/**
	 * @param phase 0 开始拖动，1 进度变化，2 结束拖动
	 */
	void onAudioProgressChanged(CNAudio node, String url, int progress, boolean fromUser, int phase);

	/**
	 * The only method with no node: it repaints the given rectangle.
	 */
	void invalidate(Rectangle rect);

	void showZoomedImage(CNImage node, String path, Rectangle rect);

	void showNote(CNNoteButton node, String content, Rectangle rect);

	void showBookNote(CNButton button, String noteKey, Rectangle rect);
}
