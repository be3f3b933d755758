package com.md.yunread.app.model;

import java.io.Serializable;

/**
 * Same layout as BookMarkInfo, plus noteContent, booktitle and bookwriter. No serialVersionUID is
 * declared.
 */
public class BookNoteInfo implements Serializable{
    /**noteId Y	String		笔记ID（客户端新增无需上传，后端生成）
     * userId N	String	用户ID(客户端无需上传，后台会自行根据session获取)
     * recordId Y	String	图书ID
     * position Y	String	图书位置信息（即笔记所在位置，这在阅读器中是唯一的）
     * articleContent Y	String	图书内容（笔记标记部分的内容）
     * noteContent Y	String	笔记内容
     * curpageNum Y	String	当前页
     * cursection Y	String	当前章
     * addTime Y	String	创建时间
     * booktitle Y	String	书名
     * bookwriter Y	String	作者
     */
    public String noteId;
    public String userId;
    public String recordId;
    public String position;
    public String articleContent;
    public String noteContent;
    public String curpageNum;
    public String cursection;
    public String addTime;
    public int upload;

    public String booktitle;
    public String bookwriter;
    public long id;
    /**
     * Defaults to 0, which differs from both listed states, -1 and 1.
     */
    public int isDelete; //图书笔记是否删除    -1未与服务器同步，1删除
    public int isUpdate; //图书笔记是否更新

    //0未更新，1已更新


    @Override
    public String toString() {
        return "BookNoteInfo [noteId=" + noteId + ", userId=" + userId + ", recordId=" + recordId + ", position=" + position
                + ", articleContent=" + articleContent + ", noteContent=" + noteContent + ", curpageNum=" + curpageNum
                + ", cursection=" + cursection + ", addTime=" + addTime + ", upload=" + upload + ", booktitle=" + booktitle
                + ", bookwriter=" + bookwriter + ", isDelete=" + isDelete + ", isUpdate=" + isUpdate + "]";
    }
}
