/*
 * Block container for a paragraph piece, with two flags recording whether it starts at the
 * paragraph head and ends at the paragraph end.
 */
package com.neusoft.text.layout.nodes;

import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.nodes.BlockContainer;

public class ParagraphBlock extends BlockContainer
{
    public ParagraphBlock(LayoutInfo info)
    {
        super(info);
    }

    public void setParaParams(boolean isFromParaHead, boolean isToParaEnd)
    {
        this.isFromParaHead = isFromParaHead;
        this.isToParaEnd = isToParaEnd;
    }

}
