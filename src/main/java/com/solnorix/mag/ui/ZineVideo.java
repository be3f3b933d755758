/*
 * Describes one video resource of a page: its file path, the offset and size of the video within
 * that file, and a MIME play type, all given to the constructor. The constructor also registers
 * this object with the page as its listener. paint and run do nothing. tmpFile copies a stream
 * into a new temporary file and returns that file's absolute path.
 */
package com.solnorix.mag.ui;

import android.graphics.Canvas;
import android.widget.VideoView;

import com.solnorix.mag.Page;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ZineVideo extends ZineFather  implements ZineListener{
	
	private String filePath = null;
	private int videoOffset = 0;
	private int videoSize = 0;
	
	
	DataInputStream in		= null;
	ByteArrayInputStream  byteIn 	= null;
	boolean isRead1or2 = true;
	/**
	 * 100*1024 = 102400 bytes.
	 */
	int bufferSize = 100*1024;
	
	private boolean videoOver = false;
	
	Page page = null;
	VideoView p1 = null;
	VideoView p2 = null;
	String playType = "video/mpeg";
	int jumpIndex = 0;	
	int bufferIndex =0;
	byte buffer[] = null;
	int aa = 0;
	
	/**
	 * 视频资源
	 */
	public ZineVideo(Page page,String str,int videoOffset, int videoSize,String playType){
		this.playType = playType;
		this.page = page;
		this.filePath = str;
		this.videoOffset = videoOffset;
		this.videoSize = videoSize;
		// Registers this instance on the page passed in, so a null page throws
		// NullPointerException here.
		this.page.setZineLitener(this);
	}

	@Override
	public void paint(Canvas g) {

	}

	@Override
	public void run() {
		
	}
	
	/**
	 * Copies inn into a temp file in 128-byte chunks until read returns 0 or -1. inn itself is
	 * left open, while closing the buffered stream also closes the file stream.
	 */
	public String tmpFile( DataInputStream inn ){
		String tmpFilePathName = "";
		try {
			File f = File.createTempFile("videoplayertmp", "temp");
			tmpFilePathName = f.getAbsolutePath();
			FileOutputStream o = new FileOutputStream(f);
			BufferedOutputStream bis = new BufferedOutputStream(o);
			byte[] buf = new byte[128];
			int numread = 0;
			while ((numread = inn.read(buf)) > 0) {
				bis.write(buf, 0, numread);
			}
			bis.close();
		} catch (Exception e) {
			// Any failure while creating the file or copying into it yields an empty path string
			// instead of an exception.
			tmpFilePathName = "";
		}
		return tmpFilePathName;
	}

}
