/*
 * Wraps a jsoup comment; the constructor takes baseUri before data.
 */
package com.neusoft.html.elements.content.semantic;

import org.jsoup.nodes.Comment;

/**
 * HTML注释，不参与布局
 */
public class HtmlAnnotation extends Comment {
	public HtmlAnnotation(String baseUri, String data) {
		super(data, baseUri);
	}
}
