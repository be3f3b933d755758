/*
 * Holds the playback settings for one audio element. run passes the static Volume, the loop flag
 * set through setLoop and musicType to MusicPlayer.playSound, and paint draws nothing.
 */
package com.solnorix.mag.ui;

import android.graphics.Canvas;

import com.solnorix.Zengine.MusicPlayer;

public class ZineMusic extends ZineFather implements ZineListener{
	int iDelay;
	byte iIsLoop;
	public int id = 0;
	public byte cmd = 0;
	public String musicType = "audio/mpeg";
	/**
	 * Static, so a single volume value is shared by every instance.
	 */
	public static int Volume = 100;
	/**
	 * 音频
	 */
	public ZineMusic(){}
	@Override
	public void paint(Canvas g) {

	}
	@Override
	public void run() {
		MusicPlayer.playSound(Volume, iIsLoop, musicType);
	}
	public void setLoop(byte iIsLoop) {
		this.iIsLoop = iIsLoop;
	}
	public void setDelay(int iDelay) {
		this.iDelay = iDelay;
	}


}
