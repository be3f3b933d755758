/*
 * Uses the getReloadChapterInfo reply to learn the next chapter and fascicle IDs. On result code 0
 * the response document is parsed into a ChapterInfo2Rsp, and both IDs are copied into the
 * caller-supplied fillRsp. Message 13 with arg1 0 is sent only when a next chapter ID is present.
 * The message carries no object, so the IDs reach the caller only through fillRsp.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.util.XML;
import com.obletec.bplusc.presenter.xmlparser.ReloadChapterInfoRsp_XMLDataParser;
import com.obletec.bplusc.util.StringUtil;

/**
 * Presenter层获取下一章ID接口
 * 该类对应getReloadChapterInfo协议。
 */
public class QueryNextChapterIDPresenter extends AbsPresenter {
    /**
     * 构造方法
     * @param uiHandler UI层传过来的Handler
     */
    public QueryNextChapterIDPresenter(Context context, Handler uiHandler) {
        super(context, uiHandler);
    }
    /**
     * 接收下一章ID和下一分册ID的章节信息对象
     */
    public ChapterInfo2Rsp fillRsp = null;

    @Override
    protected String getReqName() {
        return "getReloadChapterInfo";
    }

    @Override
    public void onResponse(String rs, Bundle extra) {
        if (!mIsUseUIHandler) {
            mUIHandler = null;
        } else if (mUIHandler != null && rs != null) {
            //根据成功标示 则获取并解析xml数据
            boolean enableQuery = (0 == Integer.valueOf(rs));
            // Any code other than 0 returns silently, so the UI gets no message for a failed
            // query.
            if (!enableQuery) {
                return;
            }
            Message msg = Message.obtain();
            XML.Doc xmlDoc = getSaxData();
            //解析xml文档
            ChapterInfo2Rsp rsp = new ReloadChapterInfoRsp_XMLDataParser(xmlDoc).getChapterInfo2Rsp();
            xmlDoc.clear();
            //根据下一章ID是否存在，判断是否刷新 下一章的按钮
            if (fillRsp != null) {
                fillRsp.setNextChapterID(rsp.getNextChapterID());
                fillRsp.setNextFascicleID(rsp.getNextFascicleID());
                
                if (!StringUtil.isNullOrEmpty(rsp.getNextChapterID())) {
                    msg.what = 13;
                    msg.arg1 = 0;
                    mUIHandler.sendMessage(msg);
                }
            }
        }
    }
}
