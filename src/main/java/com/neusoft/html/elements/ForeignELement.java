/*
 * Generic element for tag names with no registered class; the factory falls back to its ELEMENT
 * key.
 */
package com.neusoft.html.elements;

import org.jsoup.nodes.Attributes;
import org.jsoup.parser.Tag;

public class ForeignELement extends AbsHtmlElement {
	public static final String ELEMENT = "null";

	public ForeignELement(Tag tag, String baseUri) {
		super(tag, baseUri);
	}

	public ForeignELement(Tag tag, String baseUri, Attributes attributes) {
		super(tag, baseUri, attributes);
	}

}
