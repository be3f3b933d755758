/*
 * Reports a subscribeContent2 result to the UI handler as message 9, with the numeric code in
 * arg2. For codes 0, 2017 and 2022, when type is BOOK_READER, the response file is parsed into
 * chapter info and then deleted. Every other case sends the parsed response document instead.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.httpservice.http.HttpUtils;
import com.obletec.bplusc.presenter.xmlparser.ChapterInfo2Rsp_XMLDataParser;

public class SubscribeContent2Presenter extends AbsPresenter {
    public enum SUBSCRIBE_TYPE {
        BOOK_READER, LISTENING_BOOK
    }
    /**
     * Set by the caller before the response; if left null it never equals BOOK_READER, so the
     * document branch is taken.
     */
    public SUBSCRIBE_TYPE type;

    public SubscribeContent2Presenter(Context context, Handler uiHandler) {
        super(context, uiHandler);
    }

    @Override
    protected String getReqName() {
        return "subscribeContent2";
    }

    @Override
    public void onResponse(String rs, Bundle extra) {
        if (!mIsUseUIHandler) {
            mUIHandler = null;
        } else if (mUIHandler != null && rs != null) {
            Message msg = Message.obtain();
            msg.arg2 = Integer.parseInt(rs);
            msg.what = 9;

            switch (msg.arg2) {
                case 0:
                case 2017:
                case 2022:
                    if (SUBSCRIBE_TYPE.BOOK_READER.equals(type)) {
                        // The path is read once so the same file is parsed and then deleted.
                        String fileName = getXMLPath();
                        msg.obj = ChapterInfo2Rsp_XMLDataParser.parseChapterInfo(fileName);
                        //解析完毕，删除文件
                        HttpUtils.deleteLocalFile(fileName);
                    } else {
                        msg.obj = getSaxData();
                    }
                    break;
                default:
                    msg.obj = getSaxData();
            }
            mUIHandler.sendMessage(msg);
        }
    }
}
