package com.neusoft.html.elements.special;

import com.neusoft.html.parser.nodes.Attributes;
import com.neusoft.html.parser.nodes.Document;
import com.neusoft.html.parser.nodes.Element;
import com.neusoft.html.parser.tree.Tag;

/**
 * This element doesn't render, but keeps its content in the DOM tree.
 */
public class AbsInvisibleElement extends Element {

	public AbsInvisibleElement(Tag tag, String baseUri, Attributes attributes) {
		super(tag, baseUri, attributes);
	}

	/**
	 * Left empty so this element writes neither an opening nor a closing tag to the HTML output.
	 */
	@Override
	public void outerHtmlHead(StringBuilder accum, int depth,
			Document.OutputSettings out) {
	};

	@Override
	public void outerHtmlTail(StringBuilder accum, int depth,
			Document.OutputSettings out) {
	}

	/**
	 * Returns the serialized HTML, so its text follows the empty head and tail above.
	 */
	@Override
	public String toString() {
		return this.outerHtml();
	}
}
