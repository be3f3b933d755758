/*
 * Creates the nodes of a parsed document. Element classes are registered by the value of their
 * public static ELEMENT field and built reflectively from a lowercased tag name, falling back to
 * the ForeignELement entry for unknown names. Comment, data and text nodes are constructed
 * directly. Each created node is passed to a single static observer, if one is registered, with
 * images, bodies and heads routed to dedicated handlers.
 */
package com.neusoft.html.elements;

import com.neusoft.html.elements.content.semantic.HtmlAnnotation;
import com.neusoft.html.elements.content.semantic.HtmlDataNode;
import com.neusoft.html.elements.presentation.HtmlBody;
import com.neusoft.html.elements.presentation.HtmlDiv;
import com.neusoft.html.elements.presentation.HtmlHead;
import com.neusoft.html.elements.presentation.HtmlHr;
import com.neusoft.html.elements.presentation.HtmlHtml;
import com.neusoft.html.elements.presentation.HtmlImg;
import com.neusoft.html.elements.presentation.HtmlP;
import com.neusoft.html.elements.presentation.HtmlSpan;
import com.neusoft.html.elements.presentation.HtmlTextNode;
import com.neusoft.html.elements.presentation.HtmlVideo;
import com.neusoft.html.elements.presentation.math.MathRoot;
import com.neusoft.html.elements.presentation.HtmlAudio;
import com.neusoft.html.elements.special.HtmlBase;
import com.neusoft.html.elements.special.HtmlBaseFont;
import com.neusoft.html.elements.special.HtmlBgSound;
import com.neusoft.html.elements.special.HtmlLink;
import com.neusoft.html.elements.special.HtmlMeta;
import com.neusoft.html.elements.special.HtmlNoFrames;
import com.neusoft.html.elements.special.HtmlScriptData;
import com.neusoft.html.elements.special.HtmlStyle;
import com.neusoft.html.elements.special.HtmlTitle;
import com.neusoft.html.elements.special.HtmlXmlData;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Comment;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.parser.Tag;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class HtmlElementFactory {
	public static String TAG = HtmlElementFactory.class.getSimpleName();
	/**
	 * Maps each ELEMENT value to the class's (Tag, String, Attributes) constructor. A later class
	 * with the same ELEMENT value replaces an earlier one.
	 */
	private static final Map IMPL_CLASSES = new HashMap();
	static {
		addClass(ForeignELement.class);
		addClass(HtmlBody.class);
		addClass(HtmlHead.class);
		addClass(HtmlHtml.class);
		addClass(HtmlP.class);
		addClass(HtmlSpan.class);
		addClass(HtmlImg.class);
		addClass(HtmlVideo.class);
		addClass(HtmlAudio.class);
		addClass(HtmlDiv.class);
		addClass(HtmlHr.class);
		addClass(MathRoot.class);
		
		addClass(HtmlBaseFont.class);
		addClass(HtmlBase.class);
		addClass(HtmlBgSound.class);
		addClass(HtmlLink.class);
		addClass(HtmlMeta.class);
		addClass(HtmlNoFrames.class);
		addClass(HtmlStyle.class);
		addClass(HtmlTitle.class);
		addClass(HtmlScriptData.class);
		addClass(HtmlXmlData.class);
	}
	private static void addClass(Class clazz) {
		try {
			// Requires a static ELEMENT field and that public constructor. If either is absent,
			// the exception is printed and the class is not registered, so its tags fall back to
			// ForeignELement.
			String element = (String) clazz.getField("ELEMENT").get(null);
			IMPL_CLASSES.put(element, clazz.getConstructor(Tag.class,
					String.class, Attributes.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * A single observer shared by all callers. Registering replaces the previous observer, and
	 * null turns notifications off.
	 */
	private static DocumentObserver mObserver;
	public static Comment createComment(String baseUri, String data) {
		HtmlAnnotation comment = new HtmlAnnotation(baseUri, data);
		if(mObserver != null){
			mObserver.handleComment(comment);
		}
		return comment;
	}

	public static HtmlDataNode createDataNode(String baseUri, String text) {
		HtmlDataNode node = new HtmlDataNode(baseUri, text);
		if(mObserver != null){
			mObserver.handleData(node);
		}
		return node;
	}

	public static TextNode createTextNode(String baseUri, String text) {
		// HtmlTextNode takes the text first and the base URI second, the reverse of this method's
		// parameter order.
		HtmlTextNode textNode = new HtmlTextNode(text, baseUri);
		if(mObserver != null){
			mObserver.handleTextNode(textNode);
		}
		return textNode;
	}

	public static Node elementFromName(Tag tag, String baseUri,
			Attributes attributes) {
		Node result = null;
		if (tag != null) {
			// Lookup uses the lowercased tag name, so a tag named "SPAN" is looked up as "span";
			// registered keys must be lowercase to match.
			Constructor construct = (Constructor) IMPL_CLASSES.get(tag
					.getName().toLowerCase());
			if (construct == null) {
				// If the fallback entry is not registered either, newInstance is called on null.
				// The resulting NullPointerException is caught below and null is returned.
				construct = (Constructor) IMPL_CLASSES.get(ForeignELement.ELEMENT);
			}
			try {
				result = (Node) construct.newInstance(tag, baseUri,
						attributes);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Exactly one handler runs per element, chosen by the first matching type. A null tag
			// or a failed construction skips notification and returns null.
			if(result != null && mObserver != null){
				if(result instanceof HtmlImg){
					mObserver.handleHtmlImg((HtmlImg)result);
				} else if(result instanceof HtmlBody){
					mObserver.handleBody((HtmlBody)result);
				} else if(result instanceof HtmlHead){
					mObserver.handleHead((HtmlHead)result);
				} else {
					mObserver.handleOther(result);
				}
			}
			
		}
		return result;
	}
	public static void registDocumentObserver(DocumentObserver observer){
		HtmlElementFactory.mObserver = observer;
	}
}
