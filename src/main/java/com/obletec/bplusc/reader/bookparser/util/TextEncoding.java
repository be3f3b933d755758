/*
 * Charset names returned by FileUtil.getEncoding; the one called ANSI names GBK.
 */
package com.obletec.bplusc.reader.bookparser.util;

public class TextEncoding {
	public final static String UNICODE = "UTF-16LE", UTF8 = "UTF-8",
			ANSI = "GBK", UNICODEBE = "UTF-16BE";
}
