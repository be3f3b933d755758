package com.obletec.bplusc.util;

/**
 * Generates an id from the current system time.
 */
public class IdGen {
    public static int obtain() {
        // The cast keeps only the low 32 bits of the millisecond clock, so the result can be
        // negative. Two calls in the same millisecond return the same value.
        return (int) System.currentTimeMillis();
    }
}
