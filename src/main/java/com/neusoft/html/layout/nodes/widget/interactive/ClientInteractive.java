/*
 * Interface the reader client implements to carry out page requests: redrawing a page, audio and
 * video playback and quality changes, audio progress, zoomed images, notes and book notes. The
 * image and note methods also take the on-screen Rectangle concerned, and the two book-note
 * methods return a boolean result.
 */
package com.neusoft.html.layout.nodes.widget.interactive;

import com.neusoft.html.view.annotion.BookNoteAnnotation;
import com.neusoft.html.view.region.Rectangle;
import com.neusoft.reader.page.PageModel;

/**
 * 页面与阅读器客户端的交互：刷新页面、播放音视频、显示图片、注释、笔记
 */
public interface ClientInteractive {
	void invalidatePage(PageModel page);

	void playAudio(MediaData.MediaUrl url, int state);

	void changeAudioQuality(MediaData.MediaUrl url, MediaQuality[] qualities);

	void changeVideoQuality(MediaData.MediaUrl url);

	void playVideo(MediaData.MediaUrl url, int position);

	void onAudioProgressChanged(String url, int progress, boolean complete, int phase);

	void showZoomedImage(String path, Rectangle rect);

	void showNote(String content, Rectangle rect);

	boolean showBookNote(BookNoteAnnotation annotation, Rectangle rect);

	boolean operateBookNote(BookNoteAnnotation annotation, Rectangle rect);
}
