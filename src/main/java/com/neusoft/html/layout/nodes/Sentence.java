/*
 * Mutable record of where one sentence lies in a page's text, whether it is complete, and its
 * text. clone copies every field into a new instance.
 */
package com.neusoft.html.layout.nodes;

/**
 * 页内的一个句子（用于语音朗读）
 * <br>startIndex: 句首在页文本中的位置；tagIndex: 句末标点的位置；endIndex: 句尾（不含）
 */
public class Sentence implements Cloneable {
	public int startIndex;
	public int tagIndex;
	public int endIndex;
	public boolean complete;
	public String content;

	public Sentence(int startIndex, int tagIndex, int endIndex, boolean complete, String content) {
		this.startIndex = startIndex;
		this.tagIndex = tagIndex;
		this.endIndex = endIndex;
		this.complete = complete;
		this.content = content;
	}

	@Override
	public Sentence clone() {
		// The content String is shared with the copy. Strings are immutable, so the copy's fields
		// can still be changed without touching the original.
		return new Sentence(startIndex, tagIndex, endIndex, complete, content);
	}
}
