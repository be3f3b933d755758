/*
 * Declares a per-node layout record: a position, content size with margin, border and padding on
 * four sides, a baseline, optional min and max rectangles, and an ordered list of graphics
 * objects. The record links back to its owning LayoutableNode and its MebPageEntry, and a
 * LayoutStage and a dirty flag track layout progress. Callers set the edges and content size, then
 * place the record with moveTo or moveRelative. The size and hit methods read those values back.
 */
package com.neusoft.html.layout;

import com.neusoft.html.elements.support.attributes.PositionType;
import com.neusoft.html.elements.support.graphic.GraphicsObject;
import com.neusoft.html.layout.nodes.BlockContainer;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.html.view.region.Rectangle;

import java.util.List;

public interface LayoutInfo {

    /**
     * Sets an absolute position; in LayoutInfoImpl the min and max rectangles move with it.
     */
    public void moveTo(float x, float y);

    /**
     * Shifts the position by a delta instead of replacing it.
     */
    public void moveRelative(float x, float y);

    /**
     * The index fixes where the object falls among the other graphics objects in the list.
     */
    public void insertGraphicsObject(GraphicsObject graphicsObject, int index);

    public void addGraphicsObject(GraphicsObject graphicsObject);

    public void addBackgroundObject(GraphicsObject backgroundObject);

    public void addGraphicsObjects(List graphicsObjects);

    public float getPosX();

    public float getPosY();

    /**
     * Layout width and height are stored apart from getWidth and getHeight, which LayoutInfoImpl
     * works out from content, margin and border.
     */
    public float getLayoutWidth();

    public float getLayoutHeight();

    public float getWidth();

    public float getHeight();

    public float getContentWidth();

    public float getContentHeight();

    public float getBorderTop();

    public float getBorderBottom();

    public float getBorderLeft();

    public float getBorderRight();

    public float getMarginTop();

    public float getMarginBottom();

    public float getMarginLeft();

    public float getMarginRight();

    public float getPaddingTop();

    public float getPaddingBottom();

    public float getPaddingLeft();

    public float getPaddingRight();

    public LayoutableNode getOwner();

    public MebPageEntry getPageEntry();

    public List getGraphicObjects();

    public char getFakeCharactor();

    public float getElasticSpace();

    public PositionType getPositionType();

    public float getBaseLine();

    public String getText();

    public Rectangle getMaxRectangle();

    public Rectangle getMinRectangle();

    public BlockContainer getBlockContainer();

    public LayoutStage getLayoutStage();

    public void setLayoutWidth(float layoutWidth);

    public void setLayoutHeight(float layoutHeight);

    public void setPosX(float posX);

    public void setPosY(float posY);

    public void setContentHeight(float contentHeight);

    public void setContentWidth(float contentWidth);

    public void setOwner(LayoutableNode owner);

    public void setPageEntry(MebPageEntry pageEntry);

    public void setMargin(float left, float top, float right, float bottom);

    public void setMarginTop(float marginTop);

    public void setMarginBottom(float marginBottom);

    public void setMarginLeft(float marginLeft);

    public void setMarginRight(float marginRight);

    public void setPadding(float left, float top, float right, float bottom);

    public void setPaddingTop(float paddingTop);

    public void setPaddingBottom(float paddingBottom);

    public void setPaddingLeft(float paddingLeft);

    public void setPaddingRight(float paddingRight);

    public void setBorder(float left, float top, float right, float bottom);

    public void setBorderTop(float borderTop);

    public void setBorderBottom(float borderBottom);

    public void setBorderLeft(float borderLeft);

    public void setBorderRight(float borderRight);

    public void setFakeCharactor(char fackCharactor);

    public void setElasticSpace(float elasticSpace);

    public void setPositionType(PositionType positionType);

    public void setBaseLine(float baseLine);

    /**
     * Returns the text just stored; setLayoutStage returns the stored stage the same way.
     */
    public String setText(String text);

    public void setMaxRectangle(Rectangle maxRectangle);

    public void setMinRectangle(Rectangle minRectangle);

    public void clear();

    public boolean isDirty();

    public void setIsDirty(boolean isDirty);

    public LayoutStage setLayoutStage(LayoutStage layoutState);

    public Rectangle createRect();

    /**
     * Returns a copy of the record; LayoutInfoImpl makes a shallow copy.
     */
    public LayoutInfo clone();

    /**
     * Tests an int point against the box, grown by slop on every side.
     */
    public boolean hit(int x, int y, int slop);

    public void setBlockContainer(BlockContainer blockContainer);
}
