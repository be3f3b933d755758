/*
 * Paragraph type used by the composer, passing text and optional start and end offsets straight to
 * TextParagraph.
 */
package com.obletec.bplusc.reader.compose;

import com.neusoft.text.elements.TextParagraph;

public class ParagraphEntry extends TextParagraph {

	public ParagraphEntry(String str) {
		super(str);
	}

	public ParagraphEntry(String str, int startOffset, int endOffset) {
		super(str, startOffset, endOffset);
	}

}
