/*
 * Reads a local file's bytes for the VMagReader interface, as a whole-file buffered stream, as a
 * byte array for a range, or as a range copied to a temporary file and reopened as a stream. Each
 * range read opens a fresh stream, skips to the offset, then fills through readData, so no stream
 * position is shared between calls.
 */
package viva.vmag.parser;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * @brief vmag文件阅读器(file类型)
 * @comments 1.本地加载方式定义在此类
 * 2.file 的 InputStream需要注意游标移动
 * 3. 要使用inputStream，需要注意createTmpFile
 */
public class FileVMagReader implements VMagReader {
	
	/**
	 * 本地文件
	 */
	File file;
	
	public FileVMagReader(File file){
		this.file = file;
	}

	/**
	 * Returns a new buffered stream over the whole file, or null when the file is null or cannot
	 * be opened; the caller must close it.
	 */
	public InputStream getInputStream() {
		InputStream bis = null;
		if(file != null){
			try {
				FileInputStream fis = new FileInputStream(file);
				bis = new BufferedInputStream(fis);
			} catch (IOException e) {
				bis = null;;
			}
		}
		return bis;
	}

	/**
	 * 将文件offset处起的lenght个字节复制到临时文件，返回临时文件的输入流
	 */
	public InputStream getInputStream(int offset, int lenght) {
		FileInputStream stream = null;
		if(file != null){
			FileInputStream fis = null;
			FileOutputStream fos = null;
			File tmpFile = null;
			try {
				fis = new FileInputStream(file);
				fis.skip(offset);
				tmpFile = File.createTempFile(String.valueOf(System.currentTimeMillis()), null);
				fos = new FileOutputStream(tmpFile);
				// Ranges up to 10240 bytes are read in one call; longer ones are read in
				// 10240-byte chunks, so 25000 bytes go as 10240, 10240, then 4520.
				if(lenght <= 1024 * 10){
					byte[] data = readData(fis, lenght);
					fos.write(data);
				}else{
					int len = 1024 * 10 ;
					int count = 0;
					while( count < lenght){
						byte[] data = readData(fis, Math.min(len, lenght - count));
						fos.write(data);
						count += len;
					}
				}
				fos.flush();
				fos.close();
				fis.close();
				// The temporary file is reopened before the finally block deletes it; stream stays
				// null if any step throws.
				stream = new FileInputStream(tmpFile);
			} catch (IOException e) {

			} finally {
				closeQuietly(fos);
				closeQuietly(fis);
				if(tmpFile != null){
					tmpFile.delete();
				}
			}
		}
		return stream;
		
	}

	public byte[] getBytes(int offset, int length) {
		byte[] data = null;
		// A negative offset or a length of zero or less returns null without opening the file.
		if(file != null && offset >= 0 && length > 0){
			try {
				FileInputStream fis = new FileInputStream(file);
				BufferedInputStream bis = new BufferedInputStream(fis);
				data = getBytes(bis, offset, length);
				fis.close();
				bis.close();
			} catch (IOException e) {
				data = null;
			}
		}
		return data;
	}
	
	
	/**
	 * 跳过offset个字节后读取length个字节
	 */
	private byte[] getBytes(InputStream bis,int offset,int length){
		byte[] data = null;
		try {
			if(offset > 0){
				long skip =0;
				long count =0;
				do{
					// skip may pass fewer bytes than asked, so it repeats until offset bytes are
					// passed.
					skip = bis.skip(offset - count);
					count += skip;
				}while (skip >=0 && count < offset);
			}
			data = readData(bis, length);
		} catch (IOException e) {
		}
		return data;
	}
	
	/**
	 * Ignores null and any IOException, so cleanup cannot replace the result already computed.
	 */
	private static void closeQuietly(Closeable c){
		if(c != null){
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	private byte[] readData(InputStream bis,int length) throws IOException{
		int count = 0;
		int len =0;
		byte[] data = new byte[length];
		do{
			// read may return fewer bytes than requested, so it loops until length bytes are
			// filled or read returns -1 at end of stream.
			len = bis.read(data, count, length - count);			
			count += len;
		}while(len >= 0 && count < length);
		return data;
	}
}
