/*
 * Wraps a jsoup data node; the constructor takes baseUri before data.
 */
package com.neusoft.html.elements.content.semantic;

import org.jsoup.nodes.DataNode;

/**
 * script、style等元素中的数据，不参与布局
 */
public class HtmlDataNode extends DataNode {
	public HtmlDataNode(String baseUri, String data) {
		super(data, baseUri);
	}
}
