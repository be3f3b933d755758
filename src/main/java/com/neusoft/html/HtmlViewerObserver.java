package com.neusoft.html;

import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.text.elements.TextParagraph;

/**
 * render for mebtext
 */
public interface HtmlViewerObserver {

	/**
	 * process micro-epub data
	 * @param pageEntry
	 */
	void handlePageEntry(MebPageEntry pageEntry);

	/**
	 * callback for update status <a>HtmlViewer.STATUS_LAYOUT_FINISHED</a>
	 */
	void processStatus(int status);

	/**
	 * feed back need more data to render.
	 */
	TextParagraph needMoreData(boolean nextOrLast);

}
