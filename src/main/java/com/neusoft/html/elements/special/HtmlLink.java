package com.neusoft.html.elements.special;

import org.jsoup.nodes.Attributes;
import org.jsoup.parser.Tag;

/**
 * &lt;link&gt;: kept in the DOM tree, not laid out.
 */
public class HtmlLink extends AbsInvisibleElement {
	/**
	 * Lower case, as jsoup's HTML parser normalizes tag names to lower case.
	 */
	public static final String ELEMENT = "link";

	public HtmlLink(Tag tag, String baseUri, Attributes attributes) {
		super(tag, baseUri, attributes);
	}
}
