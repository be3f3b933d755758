/*
 * Callback for fetched resource bytes with their result code, and for decrypted bytes.
 */
package com.obletec.bplusc.reader;

public interface ComicDataObserver {

    public void dataReceived(int result, CommonResData rd, byte[] data);

    public void decryptFinished(int result, byte[] data);
}
