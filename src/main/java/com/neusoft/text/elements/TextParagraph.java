package com.neusoft.text.elements;

/**
 * One paragraph's text with its byte position in the source and flags saying whether it starts or
 * ends a whole paragraph.
 */
public class TextParagraph {

    /**
     * Byte offset and length stay 0 unless the three-argument constructor is used.
     */
    private int mByteLength = 0;
    private int mByteOffset = 0;
    private String mContent = "";
    private boolean mIsToParaEnd;
    private boolean mIsFromParaHead;
	private int mOffsetInParagraph;

    /**
     * Constructor.
     * @param content the content of the paragraph
     */
    public TextParagraph(String content) {
        mContent = content;
    }

    public TextParagraph(String content, int offset, int length) {
        mContent = content;
        mByteOffset = offset;
        mByteLength = length;
    }

    /**
     * To get the paragraph length
     * @return the length of the paragraph
     */
    public int byteLength() {
        return mByteLength;
    }

    /**
     * To get the offset of the paragraph.
     * @return the offset of this paragraph
     */
    public int byteOffset() {
        return mByteOffset;
    }

    /**
     * To get the content of the paragraph.
     * @return the content of the paragraph
     */
    public String getContent() {
        return mContent;
    }

    /**
     * When true, the first text block parsed from this content is marked as a paragraph head.
     */
    public boolean getIsFromParaHead() {
        return mIsFromParaHead;
    }

    /**
     * When true, the final text block is marked as a paragraph end.
     */
    public boolean getIsToParaEnd() {
        return mIsToParaEnd;
    }

    public int getOffsetInParagraph() {
		return mOffsetInParagraph;
	}

    /**
     * To set the content of the paragraph
     * @param content
     * the content of the paragraph
     */
    public void setContent(String content) {
        mContent = content;
    }

    public void setIsFromParaHead(boolean isFromParaHead) {
        this.mIsFromParaHead = isFromParaHead;
    }

    public void setIsToParaEnd(boolean isToParaEnd) {
        this.mIsToParaEnd = isToParaEnd;
    }

    public void setOffsetInParagraph(int offsetInParagraph) {
		this.mOffsetInParagraph = offsetInParagraph;
	}

    @Override
    public String toString() {
        StringBuilder lOutput =
            new StringBuilder().append("ParagraphEntry[").append("mContent = ").append(mContent)
                .append(", mIsFromParaHead = ").append(mIsFromParaHead).append(", mIsToParaEnd = ").append(mIsToParaEnd)
                .append("]");

        return lOutput.toString();
    }
}
