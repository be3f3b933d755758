package com.neusoft.html.elements.special;

import org.jsoup.nodes.Attributes;
import org.jsoup.parser.Tag;

/**
 * &lt;script&gt;: kept in the DOM tree, not laid out.
 */
public class HtmlScriptData extends AbsInvisibleElement {
	/**
	 * The class is named ScriptData, but the tag is script, in lower case as jsoup gives it.
	 */
	public static final String ELEMENT = "script";

	public HtmlScriptData(Tag tag, String baseUri, Attributes attributes) {
		super(tag, baseUri, attributes);
	}
}
