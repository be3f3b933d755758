package com.neusoft.html.elements.special;

import org.jsoup.nodes.Attributes;
import org.jsoup.parser.Tag;

/**
 * &lt;title&gt;: kept in the DOM tree, not laid out.
 */
public class HtmlTitle extends AbsInvisibleElement {
	/**
	 * Lower case, as jsoup's HTML parser normalizes tag names to lower case.
	 */
	public static final String ELEMENT = "title";

	public HtmlTitle(Tag tag, String baseUri, Attributes attributes) {
		super(tag, baseUri, attributes);
	}
}
