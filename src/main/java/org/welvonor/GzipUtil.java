/*
 * Decompresses a gzip byte array entirely in memory and returns the inflated bytes as a new array.
 */
package org.welvonor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * gzip压缩工具类 
 */
public class GzipUtil {
	
	/** 
	 * gzip解压缩(解压缩后在byte[]中返回) 
	 *  
	 * @param data 
	 *            需要解压缩的数据 
	 * @return 解压缩后的数据 
	 */  
    public static byte[] inflate(byte[] data) {  
    	int count = -1;
        
        InputStream bis = null;
        GZIPInputStream gid = null;
        
        // A 512-byte scratch buffer. The output stream grows as needed, so this size only changes
        // how many reads are made.
        byte[] b = new byte[512];
        
        //创建一个可改变大小的数组，用于存储读取数据 
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        try{ 
	        bis = new ByteArrayInputStream(data);
	        
	        gid = new GZIPInputStream(bis);
	        
	        //循环，读写解压缩数据 
			while ((count = gid.read(b)) != -1) {
				baos.write(b, 0, count);
			} 
        }catch(IOException e){  
            // On a corrupt or truncated stream the error is printed, and the bytes inflated before
            // it are still returned, giving an empty array if the header itself fails.
            e.printStackTrace();  
        }  
        return baos.toByteArray();  
    } 
}
