/*
 * Plays one sound at a time through a single static MediaPlayer shared by all callers. The input
 * stream is copied into a temporary file because the player is given a file path, then prepared
 * and started. stop releases the player, closes isMusic and clears both fields, and a new sound
 * starts only while player is null.
 */
package com.solnorix.Zengine;

import android.media.MediaPlayer;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class MusicPlayer
{
	private static MediaPlayer player = null;
	public static InputStream isMusic;

	public static void playSound1(DataInputStream dm, int isLoop, String type)
	{
			// Stopping first clears player, so the new stream always gets a fresh player.
			stop(); // 先停
		try
		{
			if(isMusic != null)
			{
				isMusic = null;
			}
			isMusic = dm;
			if (player == null && isMusic!=null)
			{
				// The stream is copied in 128-byte reads until read returns zero or -1.
				File temp = File.createTempFile("mediaplayertmp", "temp");
				String tempPath = temp.getAbsolutePath();
				FileOutputStream out = new FileOutputStream(temp);
				BufferedOutputStream bis = new BufferedOutputStream(out);
				byte[] buf = new byte[128];
				for (;;)
				{
					int numread = dm.read(buf);
					if (numread <= 0)
					{
						break;
					}
					bis.write(buf, 0, numread);
				}
				bis.close();
				player = new MediaPlayer();
				player.setDataSource(tempPath);
				player.prepare();
				int loopTime = 1;
				// Looping is enabled only when isLoop is 0.
				if (isLoop == 0)
				{
					loopTime = 999;
				}
				if (loopTime > 1)
				{
					player.setLooping(true);
				}
				else
				{
					player.setLooping(false);
				}
				player.start();
			}
		}
		catch (Exception e)
		{
			System.out.println("12346jjggjf::::::::::::::"+e.toString());

		}
	}

	/**
	 * Plays isMusic the same way. Errors reset the state
	 * through stop. Returns volume unchanged.
	 */
	public static int playSound(int volume, int isLoop, String type)
	{
		try
		{
			// Does nothing while a player already exists, so isMusic must be set and the previous
			// player stopped first.
			if (player == null && isMusic!=null)
			{
				File temp = File.createTempFile("mediaplayertmp", "temp");
				String tempPath = temp.getAbsolutePath();
				FileOutputStream out = new FileOutputStream(temp);
				BufferedOutputStream bis = new BufferedOutputStream(out);
				byte[] buf = new byte[128];
				for (;;)
				{
					int numread = isMusic.read(buf);
					if (numread <= 0)
					{
						break;
					}
					bis.write(buf, 0, numread);
				}
				bis.close();
				player = new MediaPlayer();
				player.setDataSource(tempPath);
				player.prepare();
				int loopTime = 1;
				// Unlike playSound1, looping is turned on here when isLoop is greater than 1, so 2
				// loops and 0 plays once.
				if (isLoop > 1)
				{
					loopTime = 999;
				}
				if (loopTime > 1)
				{
					player.setLooping(true);
				}
				else
				{
					player.setLooping(false);
				}
				player.start();
			}
		}
		catch (Exception e)
		{
			stop();
			System.out.println(e.toString());
		}
		return volume;
	}

	public static void setVolume(int volume)
	{
		if (player != null && player.isPlaying())
		{
			// Volume is read as 0 to 100 and mapped to the player's 0.0 to 1.0 scale, e.g. 50
			// gives 0.5; calls made while not playing are ignored.
			player.setVolume((float) volume/100, (float) volume/100);
		}
	}

	public static void stop()
	{
		try
		{
			if (player != null && player.isPlaying())
			{
				player.stop();
			}
			if (player != null)
			{
				player.release();
			}
			if(isMusic!=null){
				isMusic.close();
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			// Fields are cleared in finally so the next play starts fresh even if stop, release or
			// close threw.
			isMusic = null;
			player = null;
		}
	}

	public static void pause()
	{
		if (player != null && player.isPlaying())
		{
			try
			{
				player.pause();
			}
			catch (Exception e)
			{

			}
		}

	}

	/**
	 * Calls start only while the player is not playing.
	 */
	public static void start()
	{
		if (player != null && !player.isPlaying())
		{
			try
			{
				player.start();
			}
			catch (Exception e)
			{
			}
		}
	}
}
