/*
 * Block container added through BlockContainer.addExtraBlock, which records it in the parent's
 * mExtraBlockContainer until the parent's next addBlock call. Only the node offset is set when it
 * is built, so its node length stays 0 unless setNodeLength is called later. Every override simply
 * delegates to BlockContainer, so its placement, height accounting, drawing and line breaking
 * follow the base class unchanged.
 */
package com.neusoft.html.layout.nodes;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.LayoutableNode;

/**
 * 额外块容器，由BlockContainer#addExtraBlock加入，排版行为与BlockContainer一致。
 */

public class ExtraBlockContainer extends BlockContainer {

    /**
     * 构造并设置结点的偏移量。
     * 
     * @param layoutInfo
     *            布局信息
     * @param nodeOffset
     *            结点偏移量
     */
    public ExtraBlockContainer(LayoutInfo layoutInfo, int nodeOffset) {
        super(layoutInfo);
        // Assigned after the super call because that constructor leaves mNodeOffset at 0.
        mNodeOffset = nodeOffset;
    }

    @Override
    public void addBlock(BlockContainer block, LayoutInfo layoutInfo,
            int offset) {
        super.addBlock(block, layoutInfo, offset);
    }

    @Override
    public LayoutableNode endLastBlock(MebPageEntry thePageEntry,
            boolean isPageOver, boolean bLastBlock) {
        return super.endLastBlock(thePageEntry, isPageOver, bLastBlock);
    }

    @Override
    public void layoutStage1(MebPageEntry thePageEntry, LayoutInfo layoutInfo,
            LayoutStage layoutStage, LayoutContext parentContext) {
        super.layoutStage1(thePageEntry, layoutInfo, layoutStage, parentContext);
    }

    @Override
    public void layoutStage2(MebPageEntry thePageEntry, LayoutInfo layoutInfo,
            LayoutContext parentContext) {
        super.layoutStage2(thePageEntry, layoutInfo, parentContext);
    }

    @Override
    public void lineBreaking(MebPageEntry thePage, LayoutInfo layoutInfo,
            LayoutContext parentContext, LayoutableNode unit,
            LineEntry baseLine, LayoutInfo baseLineInfo, boolean bCentered) {
        super.lineBreaking(thePage, layoutInfo, parentContext, unit,
                baseLine, baseLineInfo, bCentered);
    }
}
