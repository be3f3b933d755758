/*
 * Base text element for the html layout. setLayoutInformation decides whether the element is laid
 * out on the current page; for block nodes it wraps the element in a new ParagraphBlock inside the
 * current container. layoutStage1 then runs the hook layoutStageInvariant, closes the container's
 * previous block, lays the container out and copies its size into this element's layout info.
 * isParaHeadBlock and isParaEndBlock are set from outside and read by subclasses during layout.
 */
package com.neusoft.text.elements;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.context.Parameter;
import com.neusoft.html.elements.AbsHtmlElement;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.nodes.BlockContainer;
import com.neusoft.html.layout.nodes.MebPageEntry;
import org.jsoup.nodes.Attributes;
import org.jsoup.parser.Tag;
import com.neusoft.text.layout.nodes.ParagraphBlock;

public class AbsTextElement extends AbsHtmlElement {

    protected boolean isParaEndBlock;
    protected boolean isParaHeadBlock;
    protected String mOrgText;

    /**
     * Keeps the source text in mOrgText and passes an empty text to the superclass; subclasses
     * read it back through getOrgText.
     */
    public AbsTextElement(String pOrgText, Tag pTag) {
        super(pTag, "");
        this.mOrgText = pOrgText;
    }

    public AbsTextElement(Tag pTagBlocks, String pText) {
        super(pTagBlocks, pText);
        mObjectTag = this;
    }

    public AbsTextElement(Tag pTagBlocks, String pText, Attributes pAttrframes) {
        super(pTagBlocks, pText, pAttrframes);
        mObjectTag = this;
    }

    public void clear() {
        super.clear();
    }

    public String getOrgText() {
        return mOrgText;
    }

    public void layoutStage1(MebPageEntry pPage, LayoutInfo pLayoutInfo, LayoutStage pStage, LayoutContext pLayoutContext) {
        layoutStageInvariant(pPage, pLayoutInfo, pStage, pLayoutContext);
        if(isBlockLayoutNode()) {
            // Here getBlockContainer returns the ParagraphBlock installed by setLayoutInformation.
            // The content height takes the container's full height, not its content height.
            BlockContainer lBlockContainer = pLayoutInfo.getBlockContainer();
            lBlockContainer.endLastBlock(pPage, true, true);
            LayoutInfo lBlockLayoutInfo = lBlockContainer.getLayoutInfo();
            lBlockContainer.layoutStage1(pPage, lBlockLayoutInfo, LayoutStage.STAGE1, pLayoutContext);
            pLayoutInfo.setContentWidth(lBlockLayoutInfo.getContentWidth());
            pLayoutInfo.setContentHeight(lBlockLayoutInfo.getHeight());
        }
    }

    /**
     * Empty hook: subclasses add their lines to the container here, before layoutStage1 lays that
     * container out.
     */
    public void layoutStageInvariant(MebPageEntry mebPageEntry, LayoutInfo layoutInfo, LayoutStage layoutStage,
                                        LayoutContext layoutContext) {
    }

    public void setIsParaEndBlock(boolean isParaEndBlock) {
        this.isParaEndBlock = isParaEndBlock;
    }

    public void setIsParaHeadBlock(boolean isParaHeadBlock) {
        this.isParaHeadBlock = isParaHeadBlock;
    }

    public boolean setLayoutInformation(MebPageEntry pPage, LayoutInfo pLayoutInfo, LayoutContext pLayoutContext) {
        // Both context parameters must hold Float values, or the casts fail.
        pLayoutInfo.setLayoutWidth(((Float)pLayoutContext.getParameter(Parameter.LAYOUT_WIDTH).getValue())
                                           .floatValue());
        pLayoutInfo.setLayoutHeight(((Float)pLayoutContext
                                                    .getParameter(Parameter.LAYOUT_HEIGHT).getValue()).floatValue());
        BlockContainer lBlockContainer = pLayoutInfo.getBlockContainer();
        if(isBlockLayoutNode()) {
            // A missing container falls back to the page itself.
            if(lBlockContainer == null) {
                lBlockContainer = pPage;
            }
            lBlockContainer.endLastBlock(pPage, true, true);
            lBlockContainer.resetParaParams();
            int lChildOffset = mOffset;
            // With the page's layout order flag set, an element that ends at or before the page's
            // chapter offset is skipped, and one that straddles it starts at the page offset.
            // Offset 100 and length 50 with the page at 120 give 120; with the page at 150 the
            // method returns false.
            if(pPage.getLayoutOrder()) {
                int lChildEndOffset = this.mOffset + mContentLength;
                if(lChildEndOffset <= pPage.getOffsetInChapter()) {
                    return false;
                } else {
                    lChildOffset = Math.max(this.mOffset, pPage.getOffsetInChapter());
                }
            }
            if(mContentLength == 0) {
                return false;
            }
            // This element's info now points at the new paragraph, and the paragraph's clone
            // points back to the outer container, so later layout of this element fills the
            // paragraph.
            LayoutInfo lNewLayoutInfo = pLayoutInfo.clone();
            ParagraphBlock lParagraphBlock = new ParagraphBlock(lNewLayoutInfo);
            lParagraphBlock.applyStyleAttributes(pLayoutContext);
            pLayoutInfo.setBlockContainer(lParagraphBlock);
            lNewLayoutInfo.setBlockContainer(lBlockContainer);
            lBlockContainer.addBlock(lParagraphBlock, lNewLayoutInfo, lChildOffset);
        } else if(lBlockContainer == null) {
            pLayoutInfo.setBlockContainer(pPage);
        }
        return true;
    }
}
