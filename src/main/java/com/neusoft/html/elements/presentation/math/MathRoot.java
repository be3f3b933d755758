/*
 * Models the math element: layout and drawing both see only its first image child, so a formula is
 * laid out and drawn as one picture. Each call builds a new list through ElementListSupport.
 */
package com.neusoft.html.elements.presentation.math;

import com.neusoft.html.elements.AbsHtmlElement;
import com.neusoft.html.elements.support.ElementListSupport;
import org.jsoup.nodes.Attributes;
import org.jsoup.parser.Tag;

import java.util.List;

public class MathRoot extends AbsHtmlElement {

	public final static String ELEMENT = "math";

	public MathRoot(Tag tag, String baseUri) {
		super(tag, baseUri);
		
	}

	public MathRoot(Tag tag, String baseUri, Attributes attributes) {
		super(tag, baseUri, attributes);
		
	}

	@Override
	public List getChildrenToDraw() {
		return ElementListSupport.createMathChildren(this);	//创建包含一个图片元素的列表
	}

	@Override
	public List getChildrenToLayout() {
		return ElementListSupport.createMathChildren(this);	//创建包含一个图片元素的列表
	}

}
