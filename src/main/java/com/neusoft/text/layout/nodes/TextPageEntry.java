/*
 * Page entry for plain text that derives its text, offset and length from the unit nodes given by
 * pickUpUnitNodes. getSequenceCharacters renumbers those nodes with running offsets from zero and
 * keeps the Character ones. getOrgText joins the nodes' text and caches it. After the parent
 * layout, layoutStage2 sets this entry's offset and length from the first and last node in
 * mUnitNodes. Byte start and end positions are only stored for callers.
 */
package com.neusoft.text.layout.nodes;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutableNode;
import com.neusoft.html.layout.nodes.Character;
import com.neusoft.html.layout.nodes.CustomizeNode;
import com.neusoft.html.layout.nodes.MebPageEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * 文本页面元素
 * 
 */
public class TextPageEntry extends MebPageEntry
{
    private int mByteStartInData;
    private int mByteEndInData;
    private String mOrgText;
    public TextPageEntry(LayoutInfo info, LayoutContext context)
    {
        super(info, context);
    }

    @Override
    public boolean isBlockEnd(int offset)
    {
        // TODO 需要判断是否为段尾
        return false;
    }
    
    public int getByteEndInData()
    {
        return mByteEndInData;
    }

    public int getByteStartInData()
    {
        return mByteStartInData;
    }

    public String getOrgText()
    {
        // Empty cached text counts as unset, so nodes whose text is all empty are rejoined on
        // every call.
        if (mOrgText == null || mOrgText.length() <= 0)
        {
            mUnitNodes = pickUpUnitNodes();
    
            StringBuffer buffer = new StringBuffer("");
            for(LayoutableNode textNode: (List<LayoutableNode>) mUnitNodes)
            {
                // Every unit node must be a CustomizeNode, or this cast throws ClassCastException.
                buffer.append(((CustomizeNode)textNode).getText());
            }
            
            mOrgText = buffer.toString();
        }
        
        return mOrgText;
    }
    
    @Override
    public void layoutStage2(MebPageEntry parentBlock, LayoutInfo info, LayoutContext context)
    {
        super.layoutStage2(parentBlock, info, context);
        
        if (mUnitNodes != null && mUnitNodes.size() > 0)
        {                             
            if (mUnitNodes == null || mUnitNodes.size() <= 0)
            {
                return ;
            }
               
            // 以首尾单元节点确定本页的偏移和内容长度
            LayoutableNode unitNodeHead = (LayoutableNode) mUnitNodes.get(0);
            LayoutableNode unitNodeTail = (LayoutableNode) mUnitNodes.get(mUnitNodes.size() - 1);
            
            setOffset(unitNodeHead.getOffset());
            
            // Example: head offset 10, tail offset 40 and tail length 3 give end 43 and a content
            // length of 33.
            int end = unitNodeTail.getOffset() + unitNodeTail.getContentLength();
            setContentLength(end - unitNodeHead.getOffset());        
        }
        
    }
    
    @Override
    public List getSequenceCharacters()
    {
        // The list is rebuilt whenever it is null or empty, so a page with no Character nodes
        // rebuilds it on each call.
        if (mCharacters == null || mCharacters.size() <= 0)
        {
            mCharacters = new ArrayList();
            mUnitNodes = pickUpUnitNodes();
            
            int offset = 0;
            for(LayoutableNode ref : (List<LayoutableNode>) mUnitNodes)
            {
                // Offsets restart at zero here; nodes of lengths 1, 2 and 1 get offsets 0, 1 and
                // 3, and layoutStage2 later reads these offsets.
                ref.setOffset(offset);
                offset += ref.getContentLength();
                
                if (ref instanceof Character)
                {
                    mCharacters.add((Character)ref);
                }
            }
        }
        
        return mCharacters;
    }
    
    public void setByteEndInData(int byteEndInData)
    {
        mByteEndInData = byteEndInData;
    }
    
    public void setByteStartInData(int byteStartInData)
    {
        mByteStartInData = byteStartInData;
    }

}
