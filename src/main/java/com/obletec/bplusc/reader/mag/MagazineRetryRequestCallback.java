/*
 * Error-dialog callback whose request code, fixed at construction, decides what a retry resends:
 * code 10 resends the subscribe request, code 2 the chapter info request, and any other code does
 * nothing.
 */
package com.obletec.bplusc.reader.mag;

import com.obletec.bplusc.login.ErrorDialogCallback;

class MagazineRetryRequestCallback implements ErrorDialogCallback {

    private final int         request;
    final MagazineReader reader;

    MagazineRetryRequestCallback(MagazineReader reader, int request) {
        this.reader = reader;
        this.request = request;
    }

    @Override
    public void resendRequest(boolean isRetry) {

        if( isRetry ) {
            switch( request )
            {
            //重新发送4.0订阅请求
            case 10:
                reader.sendSubscribeContent4Request();
                break;
            //重新发送获取章节列表接口
            case 2:
                reader.sendGetChapterInfoRequest();
                break;
            default:
                return;
            }
        }else {
            // A decline finishes the reader for every request code, whereas a retry ignores
            // unknown codes.
            reader.finish();
        }
        
    }
}
