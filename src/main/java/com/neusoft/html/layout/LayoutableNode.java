/*
 * Declares the node side of layout. A node lists its children to lay out and to draw, and holds a
 * LayoutInfo record, whose getOwner refers back to a node. It takes part in two layout stages,
 * line breaking, and updates from laid-out children, all against a MebPageEntry and a
 * LayoutContext. It also carries an offset, a content length, a tag object, and hit testing on int
 * coordinates.
 */
package com.neusoft.html.layout;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.layout.nodes.LineEntry;
import com.neusoft.html.layout.nodes.MebPageEntry;

import java.util.List;

public interface LayoutableNode {

    public boolean hit(int x, int y);

    public List getChildrenToLayout();

    public LayoutContext applyStyleAttributes(LayoutContext ctx);

    public Object getTag();

    public void setTag(Object tag);

    public LayoutableNode getParentLayoutNode();

    public LayoutInfo getLayoutInfo();

    public LayoutableNode getNextNode(int state);

    public int getOffset();

    public void setOffset(int offset);

    public int getContentLength();

    public void setContentLength(int contentLength);

    public boolean setLayoutInformation(MebPageEntry htmlPage, LayoutInfo info,
            LayoutContext outside);

    /**
     * Receives the child node and its LayoutInfo together with a boolean state, beside the node's
     * own record and context.
     */
    public void setChildLayoutInformation(MebPageEntry htmlPage,
            LayoutInfo info, LayoutContext outside, LayoutableNode childNode,
            LayoutInfo childInfo, boolean returnState);

    public void layoutStage1(MebPageEntry htmlPage, LayoutInfo info,
            LayoutStage state, LayoutContext outside);

    public void layoutStage2(MebPageEntry htmlPage, LayoutInfo info,
            LayoutContext outside);

    public void lineBreaking(MebPageEntry htmlPage, LayoutInfo info,
            LayoutContext context, LayoutableNode childNode,
            LineEntry lineEntry, LayoutInfo childLayoutInfo,
            boolean childState);

    public void updateFromLayoutedChild(MebPageEntry htmlPage,
            LayoutInfo layoutInfo, LayoutContext context,
            LayoutableNode childNode, LayoutInfo childLayoutInfo);

    /**
     * Shifts laid-out content by an x and y offset, bounded by fromY and toY and two flags for the
     * first and end children, and reports the outcome as a RemoveResult.
     */
    public RemoveResult moveRelative(MebPageEntry htmlPage, float offsetX,
            float offsetY, float fromY, float toY, boolean moveFirstChildren,
            boolean moveEndChildren);

    public void setLayoutInfo(LayoutInfo layoutInfo);

    public float caculateBottomElasticSpace();

    public LayoutContext getLayoutContext();

    public void clear();

    public boolean isBlockLayoutNode();

    public List getChildrenToDraw();

    public List pickUpUnitNodes();

    public int getNodeMebOffset();

    public int getNodeMebLength();

    /**
     * Takes the running offset and length and whether this is the last child node, and returns an
     * int length.
     */
    public int caculateNodeLenght(int currentOffset, int curentLenght,
            boolean isLastChildNode);
}
