/*
 * Plain text run with no children. Its layout marks the container with the paragraph head and end
 * flags, hands its original text and offset to TextHelper.textLayout, then sets the layout stage
 * to STAGE1.
 */
package com.neusoft.text.elements;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.elements.support.text.TextHelper;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.LayoutableNode;
import com.neusoft.html.layout.nodes.BlockContainer;
import com.neusoft.html.layout.nodes.LineEntry;
import com.neusoft.html.layout.nodes.MebPageEntry;
import org.jsoup.parser.Tag;

import java.util.List;

public class TextBlock extends AbsTextElement {

    public TextBlock(String text) {
        super(text, Tag.valueOf("text"));
    }

    /**
     * The flags are set after this(text), which leaves both false.
     */
    public TextBlock(String text, boolean isParaHeadBlock, boolean isParaEndBlock) {
        this(text);
        this.isParaEndBlock = isParaEndBlock;
        this.isParaHeadBlock = isParaHeadBlock;
    }

    @Override
    public List getChildrenToDraw() {
        return null;
    }

    @Override
    public List getChildrenToLayout() {
        return null;
    }

    /**
     * Returns null when the parent is absent or is not a LayoutableNode.
     */
    public LayoutableNode getParentLayoutNode() {
        if (parent() instanceof LayoutableNode)
            return (LayoutableNode)parent();

        return null;
    }

    public boolean isBlockLayoutNode() {
        return true;
    }

    @Override
    public void layoutStageInvariant(MebPageEntry mebPageEntry, LayoutInfo layoutInfo, LayoutStage layoutStage,
                                     LayoutContext layoutContext) {
        BlockContainer blockContainer = layoutInfo.getBlockContainer();
        blockContainer.setIsParaHead(isParaHeadBlock);
        blockContainer.setIsParaEnd(isParaEndBlock);
        TextHelper.textLayout(this, layoutInfo, mOffset);

        layoutInfo.setLayoutStage(LayoutStage.STAGE1);
    }

    /**
     * These methods are empty, so a text block does no line breaking or child layout of its own
     * and these calls have no effect.
     */
    public void lineBreaking(MebPageEntry pPage, LayoutInfo childLayoutInfo, LayoutContext layoutContext,
                             LayoutableNode pNode, LineEntry pLineEntry, LayoutInfo pLayoutInfo, boolean spaceIgnore) {
    }

    public void setChildLayoutInformation(MebPageEntry pPage, LayoutInfo pLayoutInfo, LayoutContext pLayoutContext,
                                          LayoutableNode pNode, LayoutInfo childLayoutInfo, boolean isCFLow) {
    }

    /**
     * Returns the source text, because the superclass was given an empty text.
     */
    public String text() {
        return getOrgText();
    }

    public void updateFromLayoutedChild(MebPageEntry pPage, LayoutInfo pLayoutInfo, LayoutContext pLayoutContext,
                                        LayoutableNode pNode, LayoutInfo childLayoutInfo) {
    }
}
