/*
 * Keeps one node's layout state in plain fields and does the box arithmetic on them. Width and
 * height add content, margins and borders, and createRect and hit use that size at the stored
 * position. Moves carry the optional min and max rectangles along. Graphics objects share one
 * list, in which addBackgroundObject keeps the background at index 0. clear releases text, owner,
 * rectangles and the list, and marks the record dirty; clone copies the fields shallowly.
 */
package com.neusoft.html.layout;

import com.neusoft.html.elements.support.attributes.PositionType;
import com.neusoft.html.elements.support.graphic.FontObject;
import com.neusoft.html.elements.support.graphic.GraphicsObject;
import com.neusoft.html.layout.nodes.BlockContainer;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.html.view.region.Rectangle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LayoutInfoImpl implements LayoutInfo, Cloneable {

    private float mPosY;

    private float mPosX;

    private float mLayoutWidth;

    private float mLayoutHeight;

    private float mContentHeight;

    private float mContentWidth;

    private float mMarginTop;

    private float mMarginBottom;

    private float mMarginLeft;

    private float mMarginRight;

    private float mPaddingTop;

    private float mPaddingBottom;

    private float mPaddingLeft;

    private float mPaddingRight;

    private float mBorderTop;

    private float mBorderBottom;

    private float mBorderLeft;

    private float mBorderRight;

    private float mBaseLine;

    private LayoutableNode mOwner;

    private MebPageEntry mPageEntry;

    private float mElasticSpace;

    private PositionType mPositionType;

    private char mFakeCharacter;

    private boolean mIsDirty;

    /**
     * A new record starts at the NONE stage.
     */
    private LayoutStage mLayoutStage = LayoutStage.NONE;

    /**
     * Ordered list of graphics objects. It becomes null after clear, and only insertGraphicsObject
     * checks for that.
     */
    private List mGraphicObjects = new ArrayList();

    /**
     * Kept so a later background replaces this one in the list instead of adding a second.
     */
    private GraphicsObject mBackgroundObject;

    private BlockContainer mBlockContainer;

    private Rectangle mMinRectangle;

    private Rectangle mMaxRectangle;

    private String mText;

    /**
     * The height argument covers content plus a bottom margin: heigth 20 and marginHeight 4 give
     * content height 16 and margin bottom 4, so getHeight returns 20 when borders and top margin
     * are zero. The width argument is stored as the x position. The position type stays null here,
     * while the other constructors set NORMAL.
     */
    public LayoutInfoImpl(LayoutableNode owner, char character, float width,
            float contentWidth, float heigth, float marginHeight,
            FontObject graphicObject) {
        mOwner = owner;
        mFakeCharacter = character;
        mContentHeight = heigth - marginHeight;
        mContentWidth = contentWidth;
        mPosX = width;
        mMarginBottom = marginHeight;
        addGraphicsObject(graphicObject);
    }

    public LayoutInfoImpl(MebPageEntry pageEntry) {
        mPositionType = PositionType.NORMAL;
        mPageEntry = pageEntry;
    }

    public LayoutInfoImpl(MebPageEntry pageEntry, LayoutableNode owner) {
        mPositionType = PositionType.NORMAL;
        mOwner = owner;
        mPageEntry = pageEntry;
    }

    public LayoutInfoImpl(LayoutableNode owner) {
        mPositionType = PositionType.NORMAL;
        mOwner = owner;
    }

    /**
     * The rectangles take int values, so fractions are cut toward zero: moveTo(10.7f, 3.2f) passes
     * them 10 and 3, while mPosX and mPosY keep the exact values.
     */
    public void moveTo(float x, float y) {
        mPosX = x;
        mPosY = y;
        if (mMinRectangle != null) {
            mMinRectangle.moveTo((int) x, (int) y);
        }
        if (mMaxRectangle != null) {
            mMaxRectangle.moveTo((int) x, (int) y);
        }

    }

    /**
     * Each delta is cast to int on its own for the rectangles, so two moves by 0.5 advance mPosX
     * by 1 but pass the rectangles 0 both times.
     */
    public void moveRelative(float x, float y) {

        mPosX += x;
        mPosY += y;
        if (mMinRectangle != null) {
            mMinRectangle.moveRelative((int) x, (int) y);
        }
        if (mMaxRectangle != null) {
            mMaxRectangle.moveRelative((int) x, (int) y);
        }
    }

    public void setMargin(float left, float top, float right, float bottom) {
        mMarginLeft = left;
        mMarginTop = top;
        mMarginRight = right;
        mMarginBottom = bottom;

    }

    public void setPadding(float left, float top, float right, float bottom) {
        mPaddingLeft = left;
        mPaddingTop = top;
        mPaddingRight = right;
        mPaddingBottom = bottom;

    }

    public void setBorder(float left, float top, float right, float bottom) {
        mBorderLeft = left;
        mBorderTop = top;
        mBorderRight = right;
        mBorderBottom = bottom;
    }

    public float getPosX() {
        return mPosX;
    }

    public float getPosY() {
        return mPosY;
    }

    public float getContentWidth() {
        return mContentWidth;
    }

    public float getContentHeight() {
        return mContentHeight;
    }

    /**
     * Padding is left out: content width 100, margins 5 and 5 and borders 1 and 1 give 112.
     */
    public float getWidth() {
        return mContentWidth + mMarginLeft + mMarginRight + mBorderLeft
                + mBorderRight;
    }

    /**
     * The same sum taken vertically, again without padding.
     */
    public float getHeight() {
        return mContentHeight + mMarginBottom + mMarginTop + mBorderBottom
                + mBorderTop;
    }

    public float getBorderTop() {
        return mBorderTop;
    }

    public float getBorderBottom() {
        return mBorderBottom;
    }

    public float getBorderLeft() {
        return mBorderLeft;
    }

    public float getBorderRight() {
        return mBorderRight;
    }

    public float getMarginTop() {
        return mMarginTop;
    }

    public float getMarginBottom() {
        return mMarginBottom;
    }

    public float getMarginLeft() {
        return mMarginLeft;
    }

    public float getMarginRight() {
        return mMarginRight;
    }

    public float getPaddingTop() {
        return mPaddingTop;
    }

    public float getPaddingBottom() {
        return mPaddingBottom;
    }

    public float getPaddingLeft() {
        return mPaddingLeft;
    }

    public float getPaddingRight() {
        return mPaddingRight;
    }

    public LayoutableNode getOwner() {
        return mOwner;
    }

    public float getElasticSpace() {
        return mElasticSpace;
    }

    public PositionType getPositionType() {
        return mPositionType;
    }

    public void setPaddingTop(float paddingTop) {
        mPaddingTop = paddingTop;
    }

    public void setPaddingLeft(float paddingLeft) {
        mPaddingLeft = paddingLeft;
    }

    public void setBorderTop(float borderTop) {
        mBorderTop = borderTop;
    }

    public void setBorderBottom(float borderBottom) {
        mBorderBottom = borderBottom;
    }

    public void setBorderLeft(float borderLeft) {
        mBorderLeft = borderLeft;
    }

    public void setBorderRight(float borderRight) {
        mBorderRight = borderRight;
    }

    public void setMarginTop(float marginTop) {
        mMarginTop = marginTop;
    }

    public void setMarginBottom(float marginBottom) {
        mMarginBottom = marginBottom;
    }

    public void setMarginLeft(float marginLeft) {
        mMarginLeft = marginLeft;
    }

    public void setMarginRight(float marginRight) {
        mMarginRight = marginRight;
    }

    public void setPaddingBottom(float paddingBottom) {
        mPaddingBottom = paddingBottom;
    }

    public void setPaddingRight(float paddingRight) {
        mPaddingRight = paddingRight;
    }

    public void setFakeCharactor(char fackCharactor) {
        mFakeCharacter = fackCharactor;
    }

    public void setContentHeight(float contentHeight) {
        mContentHeight = contentHeight;
    }

    public void setContentWidth(float contentWidth) {
        mContentWidth = contentWidth;
    }

    public char getFakeCharactor() {
        return mFakeCharacter;
    }

    public void setPosX(float posX) {
        mPosX = posX;
    }

    public void setPosY(float posY) {
        mPosY = posY;
    }

    public void setOwner(LayoutableNode owner) {
        mOwner = owner;
    }

    public MebPageEntry getPageEntry() {
        return mPageEntry;
    }

    public void setPageEntry(MebPageEntry pageEntry) {
        mPageEntry = pageEntry;
    }

    /**
     * Appends after anything already in the list, background included. The list is null once clear
     * has run, so this fails then.
     */
    public void addGraphicsObject(GraphicsObject graphicsObject) {
        mGraphicObjects.add(graphicsObject);
    }

    public List getGraphicObjects() {
        return mGraphicObjects;
    }

    public void setElasticSpace(float elasticSpace) {
        mElasticSpace = elasticSpace;
    }

    public void setPositionType(PositionType positionType) {
        mPositionType = positionType;
    }

    public float getLayoutHeight() {
        return mLayoutHeight;
    }

    public float getLayoutWidth() {
        return mLayoutWidth;
    }

    public void setLayoutHeight(float layoutHeight) {
        mLayoutHeight = layoutHeight;
    }

    public void setLayoutWidth(float layoutWidth) {
        mLayoutWidth = layoutWidth;
    }

    public float getBaseLine() {
        return mBaseLine;
    }

    public void setBaseLine(float baseLine) {
        mBaseLine = baseLine;
    }

    public String getText() {
        return mText;
    }

    public String setText(String text) {
        mText = text;
        return mText;
    }

    /**
     * Appends all elements in order; clear later casts each one to GraphicsObject.
     */
    public void addGraphicsObjects(List textObjects) {
        mGraphicObjects.addAll(textObjects);

    }

    public Rectangle getMaxRectangle() {
        return mMaxRectangle;
    }

    public Rectangle getMinRectangle() {
        return mMinRectangle;
    }

    public void setMaxRectangle(Rectangle maxRectangle) {
        mMaxRectangle = maxRectangle;
    }

    public void setMinRectangle(Rectangle minRectangle) {
        mMinRectangle = minRectangle;
    }

    /**
     * Each graphics object gets its own clear before the list is emptied and dropped, so a cleared
     * TextObject paints nothing. Page entry, block container and numeric fields are kept.
     * Afterwards getGraphicObjects returns null, and of the add methods only insertGraphicsObject
     * can be called.
     */
    public void clear() {

        mText = null;
        mPositionType = null;
        mOwner = null;

        if (mGraphicObjects != null) {
            Iterator iterator = mGraphicObjects.iterator();
            while (iterator.hasNext()) {
                GraphicsObject object = (GraphicsObject) iterator.next();
                object.clear();
            }
            mGraphicObjects.clear();
            mGraphicObjects = null;
        }

        mMaxRectangle = null;
        mMinRectangle = null;

        // Only setIsDirty resets this flag.
        mIsDirty = true;
    }

    public boolean isDirty() {
        return mIsDirty;
    }

    public void setIsDirty(boolean isDirty) {
        mIsDirty = isDirty;
    }

    public LayoutStage getLayoutStage() {
        return mLayoutStage;
    }

    public LayoutStage setLayoutStage(LayoutStage layoutState) {
        mLayoutStage = layoutState;
        return mLayoutStage;
    }

    /**
     * Uses the top-left position and that position plus getWidth and getHeight, so margins and
     * borders lie inside the rectangle.
     */
    public Rectangle createRect() {

        return new Rectangle(mPosX, mPosY, mPosX + getWidth(), mPosY
                + getHeight());
    }

    /**
     * Object.clone copies field values, so the clone shares the graphics list, rectangles, owner
     * and page entry with this record; adding to one list changes both. The class implements
     * Cloneable, so the catch branch is not reached.
     */
    public LayoutInfo clone() {
        LayoutInfoImpl layoutInfo = null;

        try {
            layoutInfo = (LayoutInfoImpl) super.clone();
        } catch (CloneNotSupportedException e) {

            e.printStackTrace();
        }

        return layoutInfo;
    }

    /**
     * The new object always goes to index 0. On a later call with a non-null object, the previous
     * background is removed first, so only one stays in the list. Passing null removes nothing and
     * inserts null at index 0.
     */
    public void addBackgroundObject(GraphicsObject backgroundObject) {

        if (mBackgroundObject != null) {
            if (backgroundObject != null) {
                mGraphicObjects.remove(mBackgroundObject);
            }
            mBackgroundObject = backgroundObject;
        }

        mBackgroundObject = backgroundObject;
        mGraphicObjects.add(0, mBackgroundObject);
    }

    /**
     * The box spans from the position to the position plus getWidth and getHeight, grown by slop
     * on each side. Left and top edges count as inside, right and bottom as outside. Position (10,
     * 20), width 30, height 10 and slop 2 accept x from 8 to below 42 and y from 18 to below 32.
     * The first two checks reject a grown box of zero or negative size.
     */
    public boolean hit(int x, int y, int slop) {
        float rect_X = mPosX - slop;
        float rect_Right = mPosX + getWidth() + slop;
        float rect_Y = mPosY - slop;
        float rect_Bottom = mPosY + getHeight() + slop;

        return ((rect_X < rect_Right) && (rect_Y < rect_Bottom) && (x >= rect_X)
                && (x < rect_Right) && (y >= rect_Y) && (y < rect_Bottom));
    }

    public void setBlockContainer(BlockContainer blockContainer) {
        mBlockContainer = blockContainer;
    }

    public BlockContainer getBlockContainer() {
        return mBlockContainer;
    }

    /**
     * Does nothing once clear has dropped the list. An index above the list size makes List.add
     * throw IndexOutOfBoundsException.
     */
    public void insertGraphicsObject(GraphicsObject graphicsObject, int index) {
        if (mGraphicObjects != null) {
            mGraphicObjects.add(index, graphicsObject);
        }
    }
}
