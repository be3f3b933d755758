/*
 * Error-dialog callback that acts only for request code 2: a retry resends the chapter info
 * request and a decline exits the reader, while any other code does nothing either way.
 */
package com.obletec.bplusc.reader.mag;

import com.obletec.bplusc.login.ErrorDialogCallback;

class MagazineChapterInfoRetryCallback implements ErrorDialogCallback {

    /**
     * Fixed at construction; it selects which action resendRequest takes for both answers.
     */
    private final int         request;
    final MagazineReader reader;

    MagazineChapterInfoRetryCallback(MagazineReader reader, int request) {
        this.reader = reader;
        this.request = request;
    }

    @Override
    public void resendRequest(boolean isRetry) {

        if (isRetry) {
            switch (request) {

            case 2:
                reader.sendGetChapterInfoRequest();
                break;

            default:
                break;

            }
        } else {
            switch (request) {

            case 2:
                reader.onExitFromReader();
                break;

            default:
                break;

            }
        }

    }
}
