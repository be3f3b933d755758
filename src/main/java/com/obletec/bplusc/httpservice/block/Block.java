/*
 * Mutable holder for one block: id, type, name, an isMore string and two raw lists, each readable
 * and replaceable through a getter and setter pair.
 */
package com.obletec.bplusc.httpservice.block;

import java.util.ArrayList;

public class Block {
    protected String mStr_blockID = null;
    protected String mStr_blockName = null;
    protected String mStr_blockType = null;

    protected String mStr_isMore = null;
    protected ArrayList mAL_ContentInfoList = null;
    protected ArrayList mAL_ParameterList = null;

    /**
     * The argument order puts type before name, unlike the field order. Every value, nulls
     * included, is stored without a check.
     */
    public Block(String str_block_id, String str_block_type, String str_block_name, String str_ismore, 
            ArrayList al_contentInfo_list, ArrayList al_parameter_list) {
        mStr_blockID = str_block_id;
        mStr_blockName = str_block_name;
        mStr_blockType = str_block_type;
        mStr_isMore = str_ismore;
        // Both lists are kept by reference, not copied, so changes the caller makes to them later
        // show through getContentInfoList and getParameterList.
        mAL_ContentInfoList = al_contentInfo_list;
        mAL_ParameterList = al_parameter_list;
    }

    public String getBlockId() {
        return mStr_blockID;
    }

    public String getBlockName() {
        return mStr_blockName;
    }

    public String getBlockType() {
        return mStr_blockType;
    }

    /**
     * Returns the stored list itself, so a caller that adds to or clears it changes this block.
     */
    public ArrayList getContentInfoList() {
        return mAL_ContentInfoList;
    }

    public String getIsMore() {
        return mStr_isMore;
    }

    public ArrayList getParameterList() {
        return mAL_ParameterList;
    }

    public void setBlockId(String blockId) {
        mStr_blockID = blockId;
    }

    public void setBlockName(String blockName) {
        mStr_blockName = blockName;
    }

    public void setBlockType(String blockType) {
        mStr_blockType = blockType;
    }

    public void setContentInfoList(ArrayList contentInfoList) {
        mAL_ContentInfoList = contentInfoList;
    }

    public void setIsMore(String isMore) {
        mStr_isMore = isMore;
    }

    public void setParameterList(ArrayList parameterList) {
        mAL_ParameterList = parameterList;
    }

}
