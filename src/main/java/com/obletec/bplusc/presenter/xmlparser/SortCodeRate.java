/*
 * Orders ChapterInfoRsp_Stream objects by code rate, lowest first, for use in sorting.
 */
package com.obletec.bplusc.presenter.xmlparser;

import com.obletec.bplusc.presenter.model.ChapterInfoRsp_Stream;

import java.util.Comparator;

/**
 * 按码率升序排列流信息.
 */
class SortCodeRate implements Comparator {
    
    @Override
    public int compare(Object object1, Object object2) {
        ChapterInfoRsp_Stream stream1 = (ChapterInfoRsp_Stream) object1;
        ChapterInfoRsp_Stream stream2 = (ChapterInfoRsp_Stream) object2;

        // Rates are compared as integers, so a stream with rate 128 sorts after one with rate 96.
        return Integer.valueOf(stream1.getCodeRate()) > Integer.valueOf(stream2.getCodeRate()) ? 1
                : -1;
    }

}
