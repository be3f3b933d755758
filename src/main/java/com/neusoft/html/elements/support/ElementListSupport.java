/*
 * Builds the child lists that elements hand to layout and drawing. One keeps every LayoutableNode
 * child in document order; the other keeps at most the first HtmlImg child. Both return a new
 * list, which is empty when no child qualifies.
 */
package com.neusoft.html.elements.support;

import com.neusoft.html.elements.presentation.HtmlImg;
import com.neusoft.html.layout.LayoutableNode;
import org.jsoup.nodes.Node;

import java.util.ArrayList;
import java.util.List;

public final class ElementListSupport {

	public static List createListOfLayoutChildren(Node node) {
		List nodes = node.childNodes();
		int nodesSize = nodes.size();
		List childrenToLayout = new ArrayList(nodesSize);
		for (int i = 0; i < nodesSize; i++) {
			Node child = (Node) nodes.get(i);
			if (child instanceof LayoutableNode) {
				childrenToLayout.add((LayoutableNode) child);
			}
		}
		return childrenToLayout;
	}
	
	//数学公式元素只取第一个图片子元素进行布局和绘制
	public static List createMathChildren(Node node) {
		List nodes = node.childNodes();
		int nodesSize = nodes.size();
		List childrenToLayout = new ArrayList();
		for (int i = 0; i < nodesSize; i++) {
			Node child = (Node) nodes.get(i);
			if(child instanceof HtmlImg){
				childrenToLayout.add((LayoutableNode)child);
				// Stopping here means later images are ignored: children [text, img1, img2] yield
				// [img1].
				break;
			}
		}
		return childrenToLayout;
	}
}
