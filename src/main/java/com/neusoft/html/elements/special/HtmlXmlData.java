package com.neusoft.html.elements.special;

import org.jsoup.nodes.Attributes;
import org.jsoup.parser.Tag;

/**
 * &lt;xml&gt;: kept in the DOM tree, not laid out.
 */
public class HtmlXmlData extends AbsInvisibleElement {
	/**
	 * The class is named XmlData; the tag is xml, in lower case as jsoup gives it.
	 */
	public static final String ELEMENT = "xml";

	public HtmlXmlData(Tag tag, String baseUri, Attributes attributes) {
		super(tag, baseUri, attributes);
	}
}
