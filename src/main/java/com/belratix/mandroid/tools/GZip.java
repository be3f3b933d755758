/*
 * Compresses text from a stream into an in-memory GZIP buffer and expands GZIP data back into a
 * byte buffer. The compressing path decodes characters with the given charset and re-encodes them
 * with the same charset before compression; the expanding path works on raw bytes.
 */
package com.belratix.mandroid.tools;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZip {
	/** 
	  * 将输入流中的文本内容压缩成GZIP 
	  *  
	  * @param is 
	  * @param isCharset 
	  * @return 压缩后的数据
	  * @throws IOException 
	  */ 
	 public static ByteArrayOutputStream gzipCompressWriter(InputStream is, String isCharset) throws IOException { 
		 ByteArrayOutputStream baos = null;
		 try {
			 BufferedReader in = new BufferedReader(new InputStreamReader(is, isCharset));
		    baos = new ByteArrayOutputStream();
	       BufferedOutputStream out = new BufferedOutputStream(new GZIPOutputStream(baos));
	       OutputStreamWriter writer = new OutputStreamWriter(out, isCharset);
		     int c;
	       // Copies one character at a time through the writer into the GZIP stream.
	       while ((c = in.read()) != -1) { writer.write(c); }
	       in.close();
	       // Closing the writer flushes and finishes the GZIP stream, so baos holds complete
	       // compressed data only after this call.
	       writer.close();
		 } catch (Throwable e) {
			 TLog.log(e.toString()+"GZip异常");
			 // Non-IO failures are wrapped so callers only need to handle IOException.
			 if (e instanceof IOException) throw (IOException) e;
			 throw new IOException(e.toString());
		 }
	   return baos; 
	 }
	/** 
	 * 解压已经压缩的gzip流 
	 *  
	 * @param is 
	 * @param isCharset 
	 * @return 解压后的数据
	 * @throws IOException 
	 */ 
	public static ByteArrayOutputStream gzipCompressReader(InputStream is, String isCharset) throws IOException { 
		int len;
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		GZIPInputStream gis = new GZIPInputStream(is);
		 // Reads up to 1024 bytes at a time until the stream reports end or no bytes.
		 while((len = gis.read(buffer))>0)
		 {
			 baos.write(buffer, 0, len);
		 }
		 baos.close();
		 gis.close();
	  return baos; 
	 }
}
