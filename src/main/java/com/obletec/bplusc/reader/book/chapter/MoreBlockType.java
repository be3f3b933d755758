package com.obletec.bplusc.reader.book.chapter;

/**
 * Kind of the "more chapters" block of a chapter list page; the pages only hold a field of it.
 */
public enum MoreBlockType {
}
