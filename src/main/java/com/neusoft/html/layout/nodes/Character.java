/*
 * Leaf layout node for one character: its content length is fixed at 1, it reports itself as not
 * block-level, and its first layout stage does nothing.
 */
package com.neusoft.html.layout.nodes;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;

/**
 * 字符(char)节点
 */
public class Character extends AbsCustomizeEntry {

	public Character(LayoutInfo layoutInfo) {
		super(layoutInfo);
		mContentLength = 1;
	}

	/**
	 * Set after construction; until then it holds char's default zero value.
	 */
	private char character;

	public char getCharacter() {
		return character;
	}

	public void setCharacter(char character) {
		this.character = character;
	}

	@Override
	public boolean isBlockLayoutNode() {
		return false;
	}

	@Override
	public void layoutStage1(MebPageEntry thePageEntry, LayoutInfo layoutInfo,
			LayoutStage layoutStage, LayoutContext parentContext) {
		// NOP
		
	}
}
