/*
 * Reads files, either the File held in fileC or a path passed in, returning raw streams, byte
 * arrays or a decoded bitmap. Most methods swallow failures and return null instead of throwing.
 * The getArrayByte and getByte methods take a byte range from an already open stream. The plain
 * versions skip i bytes with skip and leave the stream open, while the versions ending in 1 skip
 * by reading in chunks and then close the stream. readFile() also records the file length in
 * fileSize.
 */
package com.solnorix.Zengine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solnorix.mag.F;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ESSAFileEngine {
	/**
	 * Set by readFile() from fileC's length, cast to int.
	 */
	public int fileSize = 0;
	public String downRoot = "";
	/**
	 * The file most instance methods read; it stays null after the no-argument constructor until
	 * assigned.
	 */
	public File fileC = null;

	public ESSAFileEngine() {
	}

	public ESSAFileEngine(File fileC) {
		this.fileC = fileC;
	}

	public ESSAFileEngine(String fileC) {
		this.fileC = new File(fileC);
	}
	/**
	 * Only drops the reference; no stream is held here to close.
	 */
	public void colesFile()
	{
			try {
				fileC = null;				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
	}
	/**
	 * Opens name directly and returns null if that fails.
	 */
	public InputStream fileWrite(String name, DataInputStream otn,int offSet,int fileSize) {
		InputStream tempm = null;
		try {
			tempm=new FileInputStream(name);
		} catch (Exception e) {
		}
		return tempm;
	}

	/**
	 * Returns an array of exactly dataSize bytes filled by one read call; bytes not delivered by
	 * that call stay zero, and any failure returns null.
	 */
	public byte[] readFile(String fileName, int dataSize) {
		byte[] data = null;
		try {
			data = new byte[dataSize];
			FileInputStream fIn = new FileInputStream(fileName);
			fIn.read(data);
		} catch (SecurityException e) {
			data = null;
		} catch (Exception e) {
			data = null;
		}
		return data;
	}

	public File getFileConnection(String filePath) {
		File fcon = null;
		try {
			fcon = new File(filePath);
		} catch (SecurityException e) {
		} catch (Exception e) {
		}
		return fcon;
	}

	/**
	 * Wraps fileC in a DataInputStream that the caller must close; the result is null if the file
	 * cannot be opened.
	 */
	public DataInputStream readFilePath() {
		DataInputStream in = null;
		boolean bo = false;
		try {
			FileInputStream fIn = new FileInputStream(fileC);
			in = new DataInputStream(fIn);
		} catch (Exception e) {
			in = null;
			if (bo) {
				try {
					in.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return in;
	}
	public InputStream readFile() {
		boolean bo = false;
		InputStream fPath = null;
		try {
			// fileSize is updated before opening, so it reflects fileC even when opening then
			// fails.
			fileSize = (int) fileC.length();
			fPath=new FileInputStream(fileC);
		} catch (Exception e) {
			fPath = null;
			if (bo) {
				try {
					fPath.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return fPath;
	}
	/**
	 * The flag only selects this overload. The file is decoded into a bitmap and the stream is
	 * closed in finally, with any failure giving null.
	 */
	public Bitmap readFile(boolean b) {
		Bitmap img = null;
		InputStream is = null;
		try {
			is = new FileInputStream(fileC);
			img = BitmapFactory.decodeStream(is);
		} catch (SecurityException e) {
			img = null;
		} catch (Exception e) {
			img = null;
		} finally {
			try {
				is.close();
			} catch (Exception e) {
			}
		}
		return img;
	}
	/**
	 * Skips i bytes and reads up to j bytes into a new stream. Null input returns null, and the
	 * caller keeps ownership of tem.
	 */
	public ByteArrayInputStream getArrayByte(InputStream tem, int i, int j) {
		ByteArrayInputStream m = null;
		F.println("end ====" + j);
		if (tem == null) {
			m = null;
		} else {
			byte[] temp = null;
			long l = i;
			try {
				tem.skip(l);
				temp = new byte[j];
				tem.read(temp);
			} catch (IOException e) {
				e.printStackTrace();
			}
			m = new ByteArrayInputStream(temp);
		}
		return m;
	}
	public ByteArrayInputStream getArrayByte1(InputStream tem, int i, int j) {
		ByteArrayInputStream m = null;
		if (tem == null) {
			m = null;
		} else {
			int tempI = 0;
			if (i > 0) {
				// 分块跳过前 i 个字节
				loop: while (tempI < i) {
					// Skips by reading in 50240-byte blocks: for i = 120000 it reads two full
					// blocks (tempI = 100480) and then the remaining 19520 bytes. An i of 50240 or
					// less is read in one go.
					if (i > 50240) {
						if (i - tempI > 50240) {
							byte[] temp = new byte[50240];
							try {
								tem.read(temp);
							} catch (IOException e) {
								e.printStackTrace();
							}
							tempI = tempI + 50240;
						} else {
							byte[] temp = new byte[i - tempI];
							try {
								tem.read(temp);
							} catch (IOException e) {
								e.printStackTrace();
							}
							break loop;
						}
					} else {
						byte[] temp = new byte[i];
						try {
							tem.read(temp);
						} catch (IOException e) {
							e.printStackTrace();
						}
						break loop;
					}
				}
			}
			// Reads up to j bytes of the range and then closes tem, so the caller cannot reuse the
			// stream.
			byte[] tempCover = new byte[j];
			try {
				tem.read(tempCover);
				m = new ByteArrayInputStream(tempCover);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (tem != null)
					try {
						tem.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
		return m;
	}
	/**
	 * Same range read as getArrayByte, but it returns the array and leaves tem open.
	 */
	public byte[] getByte(InputStream tem, int i, int j) {
		byte[] temp = null;
		F.println("end ====" + j);
		if (tem == null) {
			temp = null;
		} else {
			long l = i;
			try {
				tem.skip(l);
				temp = new byte[j];
				tem.read(temp);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return temp;
	}

	public byte[] getByte1(InputStream tem, int i, int j) {
		byte[] tempCover = null;
		if (tem == null) {
			tempCover = null;
		} else {
			int tempI = 0;
			if (i > 0) {
				// 分块跳过前 i 个字节
				loop: while (tempI < i) {
					// Same chunked skip as in getArrayByte1.
					if (i > 50240) {
						if (i - tempI > 50240) {
							byte[] temp = new byte[50240];
							try {
								tem.read(temp);
							} catch (IOException e) {
								e.printStackTrace();
							}
							tempI = tempI + 50240;
						} else {
							byte[] temp = new byte[i - tempI];
							try {
								tem.read(temp);
							} catch (IOException e) {
								e.printStackTrace();
							}
							break loop;
						}
					} else {
						byte[] temp = new byte[i];
						try {
							tem.read(temp);
						} catch (IOException e) {
							e.printStackTrace();
						}
						break loop;
					}
				}
			}
			tempCover = new byte[j];
			try {
				tem.read(tempCover);
			} catch (IOException e) {
				// A read failure yields null; the stream is closed either way.
				tempCover = null;
				e.printStackTrace();
			} finally {
				if (tem != null) {
					try {
						tem.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return tempCover;
	}
}
