/*
 * Contract for layout nodes supplied by the caller: they carry text, a background color and span
 * annotations, link back to a parent node, report whether they are block-level, and draw
 * themselves onto an Android Canvas.
 */
package com.neusoft.html.layout.nodes;

import android.graphics.Canvas;

import com.neusoft.html.layout.LayoutableNode;
import com.neusoft.html.view.annotion.SpanAnnotation;

/**
 * 此接口定义自定义孩子结点，由使用方提供孩子结点的具体实现。
 */
public interface CustomizeNode extends LayoutableNode {
	void addSpanAnnotation(SpanAnnotation annotation);

	void draw(Canvas canvas);

	LayoutableNode getParentNode();
	/**
	 * 取文字
	 */
	String getText();
	
	boolean isBlock();
	
	void onDraw(Canvas canvas);

	void setBackground(String color);

	void setParentNode(LayoutableNode parent);

	void setText(String text);
}
