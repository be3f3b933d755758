/*
 * Image element built from the text of an image tag; the parser fills in its attributes, which are
 * read back through attr. During layout it places a CNImage as the only child of a new LineEntry
 * and passes that line to the container's line breaking. It then registers the image path with the
 * page.
 */
package com.neusoft.text.elements;

import com.neusoft.html.HtmlViewer;
import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutInfoImpl;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.nodes.BlockContainer;
import com.neusoft.html.layout.nodes.LineEntry;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.html.layout.nodes.widget.CNImage;
import org.jsoup.parser.Tag;

import java.util.List;

public class ImageBlock extends AbsTextElement {

    public ImageBlock(String orgText) {
        super(orgText, Tag.valueOf("img"));
    }

    /**
     * A leaf: it has no children to draw or lay out.
     */
    @Override
    public List getChildrenToDraw() {
        return null;
    }

    @Override
    public List getChildrenToLayout() {
        return null;
    }

    protected String getImageClass() {
        return attr("class");
    }

    protected String getImageHeight() {
        return attr("height");
    }

    /**
     * Prefers the filepath attribute and falls back to src when that is null or empty.
     */
    public String getImageLocalPath() {
    	String path = attr("filepath");
        if (path == null || path.length() <= 0) {
            path = getImagePath();
        }
        return path;
    }

    protected String getImagePath() {
        return attr("src");
    }

    protected String getImageWidth() {
        return attr("width");
    }

    @Override
    public boolean isBlockLayoutNode() {
        return true;
    }

    @Override
    public void layoutStageInvariant(MebPageEntry mebPageEntry, LayoutInfo layoutInfo, LayoutStage layoutStage,
                                     LayoutContext layoutContext) {
        BlockContainer blockContainer = layoutInfo.getBlockContainer();
        blockContainer.setIsParaHead(isParaHeadBlock);
        blockContainer.setIsParaEnd(isParaEndBlock);
        String lfilepath = getImageLocalPath();
        // The marker is set before cloning, so the CNImage's layout info carries it.
        layoutInfo.setFakeCharactor('\ue004');//fake character is used for Image identify.
        LayoutInfo newLayoutInfo = layoutInfo.clone();
        CNImage cnImage =
            new CNImage(newLayoutInfo, mebPageEntry);
        cnImage.setLocalPath(lfilepath);
        cnImage.setOffset(mOffset);
        cnImage.setText(mOrgText);
        // The viewer singleton lays out the image before it is wrapped in a line.
        HtmlViewer.getInstance().layoutCustomizeNode(mebPageEntry, cnImage, layoutStage, mLayoutContext);

        LayoutInfo lineLayoutInfo = new LayoutInfoImpl(mebPageEntry);
        LineEntry lineEntry = new LineEntry(lineLayoutInfo, mOffset);
        lineLayoutInfo.setBlockContainer(blockContainer);
        lineEntry.addChild(cnImage);
        if(blockContainer != null) {
        	blockContainer.lineBreaking(mebPageEntry, blockContainer.getLayoutInfo(), blockContainer.getLayoutContext(), this, lineEntry,
        			lineLayoutInfo, true);
        }
        // If line breaking left the line at stage NONE, the line is laid out here in STAGE1 with
        // no context.
        if (LayoutStage.NONE.equals(lineLayoutInfo.getLayoutStage())) {
            lineEntry.layoutStage1(mebPageEntry, lineLayoutInfo, LayoutStage.STAGE1, null);
        }
        mebPageEntry.addImage(lfilepath);
    }
}
