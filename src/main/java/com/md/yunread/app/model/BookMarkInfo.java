package com.md.yunread.app.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so changing the fields changes the generated serialization ID.
 */
public class BookMarkInfo implements Serializable {
    /**markId N	String	书签ID（客户端新增无需上传，后端生成）
     recordId N	String	图书ID
     userId N	String	用户ID(客户端无需上传，后台会自行根据session获取)
     position Y	String	图书位置信息（即笔记所在位置，这在阅读器中是唯一的）
     * articleContent Y	String	图书内容（笔记标记部分的内容）
     * curpageNum Y	String	当前页
     * cursection Y	String	当前章
     * addTime Y	String	创建时间
     */
    public String markId;
    public String userId;
    public String recordId;
    public String position;
    public String articleContent;
    public String curpageNum;
    public String cursection;
    public String addTime;

    /**
     * The upload, id, isDelete and isUpdate fields are local bookkeeping and are not in the server
     * field list above.
     */
    public int upload;
    public long id;
    /**
     * A new object starts at 0, which is neither of the listed states -1 and 1.
     */
    public int isDelete; //图书笔记是否删除    -1未与服务器同步，1删除
    public int isUpdate; //图书笔记是否更新
    //0未更新，1已更新

    @Override
    public String toString() {
        return "BookMarkInfo [markId=" + markId + ", userId=" + userId + ", recordId=" + recordId + ", position=" + position
                + ", articleContent=" + articleContent + ", curpageNum=" + curpageNum + ", cursection=" + cursection
                + ", addTime=" + addTime + ", upload=" + upload + ", isDelete="
                + isDelete + ", isUpdate=" + isUpdate + "]";
    }
}
