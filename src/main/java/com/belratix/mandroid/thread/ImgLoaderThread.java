/*
 * Loads a bitmap for one image URL on a background thread and delivers it to a Handler. It first
 * looks in OfflineDataHandle's SD-card cache under the MD5 of the URL. On a miss it downloads the
 * bytes with HttpURLConnection, saves them to the cache if the cache step worked, and decodes
 * them. The posted Message has what 0 and the bitmap in obj on success, or what -1 and a null obj
 * when no bytes were obtained.
 */
package com.belratix.mandroid.thread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.belratix.mandroid.handle.OfflineDataHandle;
import com.belratix.mandroid.tools.Md5;
import com.belratix.mandroid.tools.TLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.conn.ConnectTimeoutException;

public class ImgLoaderThread implements Runnable {
	private Handler imghandler = null;
	private String imgUrl = "";
	protected OfflineDataHandle offhd = null;
	
	public ImgLoaderThread(Context ctx, String imgUrl, Handler handler) {
		try {
			this.imgUrl = imgUrl;
			this.imghandler = handler;
			// If getInstance throws, offhd stays null; the cache lookup in run then throws, which
			// marks caching as broken, and the image is still downloaded but not saved.
			this.offhd = OfflineDataHandle.getInstance(ctx);
		} catch (Throwable e) {
			TLog.log(e.toString());
		}
	}
	
	@Override
	public void run() {
		try {
			Message msg = new Message();
			Bitmap bm = null;
			byte[] bytesReaded = null;
			String filename = "";
			boolean isCacheFunctionOk = true;
			
			msg.what = -1;
			
			try {
				///生成缓存文件名
				filename = Md5.md5(imgUrl);
				// A digest shorter than 32 characters is not used as a file name, which turns off
				// both the lookup and the later save.
				if (filename.length() >= 32) {
					///读取缓存的图片内容
					bytesReaded = offhd.loadWhenImgCacheInSDCard(filename);
					
					if (bytesReaded != null) {
						bm = BitmapFactory.decodeByteArray(bytesReaded, 0, bytesReaded.length);
						msg.what = 0;
					}
				} else {
					isCacheFunctionOk = false;
				}
			} catch (Throwable e2) {
				///缓存功能不正常
				isCacheFunctionOk = false;
			}
			
			if (!isCacheFunctionOk) {
				TLog.log("cache function is false");
			}
			
			if (bytesReaded == null) {
				URL url;
		        HttpURLConnection conn = null;
		        InputStream is = null;
		        ByteArrayOutputStream baos = null;
		        
		        try {
		        	url = new URL(imgUrl);
		        	conn = (HttpURLConnection) url.openConnection();
		        	is = conn.getInputStream();
		        	baos = new ByteArrayOutputStream(); 
		        	int rc = 0;
		        	byte[] buf = new byte[100];
		        	// Reads in 100-byte chunks until read returns 0 or -1, collecting the whole
		        	// image in memory before decoding.
		        	while ((rc = is.read(buf, 0, 100)) > 0) {
		                baos.write(buf, 0, rc);
		            }
		        	bytesReaded = baos.toByteArray();
		        	
		        	///缓存功能正常
		   			if (isCacheFunctionOk) {
		   				///保存文件
		   				boolean saveFileSucc = offhd.cacheImg2SDCard(filename, bytesReaded);
		   				TLog.log(new StringBuilder("cache image ")
		               	.append((saveFileSucc) ? "success" : "failed...").toString());
		   			}
		   			
		   			// decodeByteArray returns null for data it cannot decode, so the message can
		   			// carry what 0 with a null obj, on this path and on the cache-hit path.
		   			bm = BitmapFactory.decodeByteArray(bytesReaded, 0, bytesReaded.length);
		   			msg.what = 0;
				} catch (ConnectTimeoutException e) {
					TLog.log("请求推荐时ConnectTimeoutException", e);
				} catch (SocketTimeoutException e) {
					TLog.log("请求推荐时SocketTimeoutException", e);
				} catch (IOException e) {
					TLog.log("请求推荐时IOException", e);
				} catch (Throwable e) {
					TLog.log("请求推荐时Exception", e);
				}  finally {
					///关闭连接
					if (baos != null) {
						try {
							baos.close();
						} catch (Throwable e) {
						}
					}
					if (is != null) {
						try {
							is.close();
						} catch (Throwable e) {
						}
					}
					if (conn != null) {
						try {
							conn.disconnect();
						} catch (Throwable e) {
						}
					}
				}
			}
			
			msg.obj = bm;
			imghandler.sendMessage(msg);
		} catch (Throwable e) {
			TLog.log(e.toString());
		}
	}
}
