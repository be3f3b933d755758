package com.neusoft.html.elements.special;

import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;

/**
 * This element doesn't render, but keeps its content in the DOM tree.
 */
public class AbsInvisibleElement extends Element {

	public AbsInvisibleElement(Tag tag, String baseUri, Attributes attributes) {
		super(tag, baseUri, attributes);
	}

	/**
	 * Returns the serialized content without this element's own opening and closing tags.
	 */
	@Override
	public String toString() {
		return this.html();
	}
}
