package com.neusoft.html.parser.tree;

import com.neusoft.html.elements.HtmlElementFactory;

import org.jsoup.nodes.Comment;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

/**
 * HTML parser: jsoup parses the text, then the tree is built again through HtmlElementFactory, so
 * every node is the layoutable element class its tag maps to and the factory's observer sees it.
 */
public class Parser {
	private org.jsoup.parser.Parser mParser = org.jsoup.parser.Parser.htmlParser();

	public static Parser htmlParser() {
		return new Parser();
	}

	public Document parseInput(String html, String baseUri) {
		Document parsed = mParser.parseInput(html, baseUri);
		// A fresh Document, so every node in the result comes from the factory; the jsoup tree is
		// left behind.
		Document result = new Document(baseUri);
		for (Node child : parsed.childNodes()) {
			Node node = convert(child, baseUri);
			if (node != null) {
				result.appendChild(node);
			}
		}
		return result;
	}

	/**
	 * Doctype and xml declaration nodes give null and are left out.
	 */
	private static Node convert(Node node, String baseUri) {
		if (node instanceof Element) {
			Element element = (Element) node;
			// Attributes are copied so the new element does not share them with the jsoup tree.
			Node result = HtmlElementFactory.elementFromName(element.tag(), baseUri,
					element.attributes().clone());
			// A non-Element from the factory gets no children, so that subtree is dropped.
			if (result instanceof Element) {
				for (Node child : element.childNodes()) {
					Node converted = convert(child, baseUri);
					if (converted != null) {
						((Element) result).appendChild(converted);
					}
				}
			}
			return result;
		}
		if (node instanceof TextNode) {
			// getWholeText keeps whitespace as it is, unnormalized.
			return HtmlElementFactory.createTextNode(baseUri, ((TextNode) node).getWholeText());
		}
		if (node instanceof DataNode) {
			return HtmlElementFactory.createDataNode(baseUri, ((DataNode) node).getWholeData());
		}
		if (node instanceof Comment) {
			return HtmlElementFactory.createComment(baseUri, ((Comment) node).getData());
		}
		return null;
	}

	public void clear() {
		// parseInput must not be called after this.
		mParser = null;
	}
}
