/*
 * Receives each node as the parse builds it, with one method each for comments, script or style
 * data, text, images, body and head, and handleOther for any other node.
 */
package com.neusoft.html.elements;

import com.neusoft.html.elements.content.semantic.HtmlDataNode;
import com.neusoft.html.elements.presentation.HtmlBody;
import com.neusoft.html.elements.presentation.HtmlHead;
import com.neusoft.html.elements.presentation.HtmlImg;
import com.neusoft.html.elements.presentation.HtmlTextNode;
import org.jsoup.nodes.Comment;
import org.jsoup.nodes.Node;

/**
 * 解析时HtmlElementFactory每创建一个节点就通知观察者
 */
public interface DocumentObserver {
	void handleComment(Comment comment);

	void handleData(HtmlDataNode data);

	void handleTextNode(HtmlTextNode text);

	void handleHtmlImg(HtmlImg img);

	void handleBody(HtmlBody body);

	void handleHead(HtmlHead head);

	void handleOther(Node node);
}
