/*
 * Models one magazine page as a Vector of ZineFather elements that paint1 draws, plus a button
 * cursor that touch handling moves. pointRelease hit-tests a touch against the zine's button
 * rectangles. A touch on the selected button marks an action, and a touch on any other button
 * selects it, after which setButtonType loads that button's background from the ESSA file.
 * actionButton resolves a button's resource through the zine's hashtable and then opens the
 * MagText activity, swaps the element list for one image or video, plays a short audio clip, or
 * jumps to another page number. Touch and key handling do nothing while isLo is true, and both
 * constructors set it to true.
 */
package com.solnorix.mag;

import android.content.Intent;
import android.graphics.Canvas;
import android.media.MediaPlayer;

import com.solnorix.Zengine.ESSAFileEngine;
import com.solnorix.Zengine.MusicPlayer;
import com.solnorix.mag.ui.Zine;
import com.solnorix.mag.ui.ZineButton;
import com.solnorix.mag.ui.ZineColor;
import com.solnorix.mag.ui.ZineFather;
import com.solnorix.mag.ui.ZineImage;
import com.solnorix.mag.ui.ZineInfo;
import com.solnorix.mag.ui.ZineListener;
import com.solnorix.mag.ui.ZineMusic;
import com.solnorix.mag.ui.ZineResource;
import com.solnorix.mag.ui.ZineVideo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class Page{

	ZineColor iBackgroundColor;// 页面背景颜色
	ZineResource iBackground;// 页面背景
	ZineMusic iBackgroundMusic;// 页面背景音乐
	/**
	 * Request codes count down from 99, so Vmag_type is 98 and Get_PartContent is 97.
	 */
	public static final int First_Request = 99;
	public static final int Vmag_type = First_Request - 1;

	public static final int Get_PartContent = Vmag_type - 1;// 杂志局部下载
 
	/**
	 * Content type codes count up from 100, from Type_Index at 101 to Type_VmagPage_Text at 106.
	 */
	public static final int Type_Header = 100;
	public static final int Type_Index = Type_Header + 1;
	public static final int Type_VmagPge = Type_Index + 1;
	public static final int Type_VmagActionContent = Type_VmagPge + 1;

	public static final int Type_VmagPage = Type_VmagActionContent + 1;

	public static final int Type_VmagPage_Image = Type_VmagPage + 1;
	public static final int Type_VmagPage_Text = Type_VmagPage_Image + 1;

	public static final int Type_Catalog = 6101;
	public static final int TYPE_Catalog_ReadAhead = 6102;

	/**
	 * Action command codes used by actionButton and getShowText: 8001 to 8006 for media, 8011 and
	 * 8012 for URLs, 8021 and 8022 for calls, 8031 for HTTP GET, and 8101 to 8103 for page moves.
	 * The instance fields still work as case labels because each is a final int set from a
	 * constant expression.
	 */
	public static final int AC_TEXT = 8001; // 文章
	public final int AC_PICTURE = AC_TEXT + 1; // 图片
	public final int AC_VIDEO = AC_PICTURE + 1; // 视频
	public final int AC_AUDIO = AC_VIDEO + 1; // 音频
	public final int AC_CSRTOON = AC_AUDIO + 1; // 动画
	public final int AC_FLASH = AC_CSRTOON + 1; // FLASH

	public final int AC_URL = 8011; // URL打开方式
	public final int AC_URL_SYSTEM = AC_URL + 1; // URL系统浏览器打开方式
	public final int AC_CALL = 8021; // 用户呼叫客服
	public final int AC_VIVACALL = AC_CALL + 1; // VIVA呼叫
	public final int AC_HTTP_GET = 8031; // HTTP GET发送

	public final int AC_JUMP = 8101; // 页码跳转
	public final int AC_UP = AC_JUMP + 1; // 向上翻页
	public final int AC_DOWN = AC_UP + 1; // 向下翻页
	
	/**
	 * Static, so the previous and next page numbers are shared by every Page instance.
	 */
	public static int iPrevPage = -1;// 上一页
	public static int iNextPage = -1;// 下一页
	/**
	 * Current page number; init sets it and firstPage to the zine's first page id, and an AC_JUMP
	 * action overwrites it.
	 */
	int noncePage = 0;
	int firstPage = 0;

	/**
	 * Zero-based position among the page's buttons; pointRelease moves it and AC_JUMP resets it to
	 * 0.
	 */
	int buttonIndex = 0;// 按钮游标
	/**
	 * Set by pointRelease on a second touch of the selected button; while true, touches skip
	 * hit-testing and keyReleased may forward keys to a picture.
	 */
	boolean isAction = false;
	Zine zine = null;
	String fileName;
	String filePath;
	public ESSAFileEngine essa = null;

	Vector veZine = null;
	/**
	 * Last element paint1 visited; getShowText, outRect, keyReleased and pointRelease read its
	 * type, while getButton and setButtonType use their own local of the same name.
	 */
	ZineFather fther = null;

	int[][] movePageWH = { { 240, 320, 50, 70 }, { 240, 320, 93, 248 },
			{ 190, 320, 92, 320 }, { 100, 320, 78, 320 }, { 31, 320, 27, 320 } };

	int keyCode = 0;
	public static int showPage = 0;
	boolean isThreadOver = false;
	public static int pageNumTime = 0;
	public static boolean isPageRL = true;
	private ZineInfo zineInfo = null;
	private boolean isMusic = false;
	/**
	 * Both constructors open an ESSAFileEngine on the given path and set isLo, which keeps
	 * pointRelease and keyReleased inactive; the second one also records a page number in pageN.
	 */
	public Page(String file, Vmag1 vmag) {
		filePath = file;
		this.vmag = vmag;
		isPageRL = false;
		essa = new ESSAFileEngine(filePath);
		isLo = true;
	}
	
	public Page(String file, Vmag1 vmag,int page){
		this.pageN = page;
		filePath = file;
		this.vmag = vmag;
		isPageRL = false;
		essa = new ESSAFileEngine(filePath);
		isLo = true;
	}
	
	public boolean getAction() {
		return isAction;
	}

	public static int maxTime = 30;
	public void playPageSound() {
	}

	public void start() {

	}

	private MediaPlayer player = null;
	public Thread thread = null;

	/**
	 * Copies the starting page, file name and file path from the zine's ZineInfo. A zine without
	 * ZineInfo is dropped and false is returned; with no zine at all nothing changes and the
	 * result is true. essa is not reopened, so it keeps the constructor's path.
	 */
	public boolean init() {
		if(zine != null){
			if(zine.zineInfo ==null){
				isInitOk = false;
				zine= null;
				return false;
			}
			zineInfo = zine.zineInfo;
			firstPage = noncePage = zineInfo.iFirstPageId;
			fileName = zineInfo.fileName;
			filePath = zineInfo.filePath;
		}
		return true;
	}	
	
	int pageN = 0;

	/**
	 * Draws in two passes so type-9003 elements are painted beneath the others, and any exception
	 * stops drawing silently. When the list is not empty and nothing throws, fther ends on its
	 * last element.
	 */
	public void paint1(Canvas g) {
		System.out.println("-----");
		try{
		if (veZine != null) {
			int i = 0;
			// 先绘制类型 9003 的元素，再绘制其余元素
			for (i = 0; i < veZine.size(); i++) {
				fther = (ZineFather) veZine.elementAt(i);
				if (fther.getType() == 9003) {
					fther.paint(g);
				}
			}
			for (i = 0; i < veZine.size(); i++) {
				fther = (ZineFather) veZine.elementAt(i);
				if (fther.getType() != 9003) {
					fther.paint(g);
				}
			}
		}
		}catch(Exception e){		}
	}

	/**
	 * Runs a button's command; a null button only clears isAction. For resource commands the
	 * button's resource id keys the zine hashtable, whose int[] value holds a content code at
	 * index 0 and a further resource id at index 1.
	 */
	public void actionButton(ZineButton button) {
		if (button == null) {
			isAction = false;
			return;
		}
		switch (button.getActionCmd()) {
		case AC_TEXT:
			int[] tmp4 = (int[]) zine.getHashtable().get(
					new Integer(button.getActionResId()));
			ZineResource zineR = zine.getZineCommandR(tmp4[1],
					zine.getHashtable(), filePath, true);
			if (zineR != null) {
				byte[] strA = new byte[zineR.getSize()];
				try {
					zineR.getIn().read(strA);
				} catch (IOException e1) {
					System.out.println("actionButtonErr===" + e1.toString());
				}
				// The buffer is sized from the resource. Codes 1000 and 1200 decode it as UTF-8
				// and pass it to the MagText activity under the extra textC, while 1100, 1110,
				// 1400 and 1410 only clear isAction.
				switch (tmp4[0]) {
				case 1000:// MagText
					isAction = false;
					Intent t = new Intent(vmag.cont, MagText.class);
					try {
						t.putExtra("textC", new String(strA, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					vmag.cont.startActivity(t);
					break;
				case 1110:
					isAction = false;
					break;
					
	
				case 1100:
					isAction = false;
					break;
					
					
				case 1200:// MagText
					isAction = false;
					Intent it = new Intent(vmag.cont, MagText.class);
					try {
						it.putExtra("textC", new String(strA, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					vmag.cont.startActivity(it);
					
					break;
		case 1400:
					isAction = false;

					break;
				case 1410:
					isAction = false;
					break;
				default:
					break;
				}
			}

			break;
		case AC_PICTURE:
			// Replaces the page's elements with one ZineImage built from the resource's bytes.
			// isAction is left as it was, so keyReleased can forward keys to this image while the
			// action stays active.
			if (veZine != null) {
				veZine.removeAllElements();
				veZine = null;
			}
			veZine = new Vector();
			
			System.out.println("Action ====Morry==" + Runtime.getRuntime().freeMemory()/1024);
			zineR = zine.getZineCommandR_A(button.getActionResId(),zine.getHashtable(), filePath, true);
						
			if (zineR != null){
			ZineImage zImg = new ZineImage();
			zImg.setType(AC_PICTURE);
			zImg.setImg(zineR.getByte());
			System.gc();
			veZine.addElement(zImg);
			}
			break;
		case AC_VIDEO:
			int[] tmpV4 = (int[]) zine.getHashtable().get(
					new Integer(button.getActionResId()));
			ZineResource zineRT = zine.getZineCommandR(tmpV4[1],
					zine.getHashtable(), filePath, false);
			if (zineRT != null) {
				ZineVideo zineVideo = null;
				// Code 4000 opens the resource's offset and size inside the magazine file as 3GPP
				// video and 4001 as MPEG; 4002 clears isAction and returns without touching the
				// element list.
				switch (tmpV4[0]) {
				case 4000: // .3gp
					System.out.println("zineOFF===---==="+zineRT.getOffset());
					System.out.println("zineR===---==="+zineRT.getSize());
					zineVideo = new ZineVideo(this, filePath,
							zineRT.getOffset(), zineRT.getSize(),
							"video/3gpp");
					break;
				case 4001: // .mpg
					zineVideo = new ZineVideo(this, filePath,
							zineRT.getOffset(), zineRT.getSize(),
							"video/mpeg");
					break;
					
					case 4002:
						isAction = false;
					return;
				}
				// The video becomes the page's only element.
				veZine = null;
				veZine = new Vector();
				veZine.addElement(zineVideo);
				start();
			}

			break;
		case AC_AUDIO:
			int[] tmpA4 = (int[]) zine.getHashtable().get(
					new Integer(button.getActionResId()));
			zineR = zine.getZineCommandR(tmpA4[1], zine.getHashtable(),
					filePath, true);
			if (zineR != null) {
				switch (tmpA4[0]) {
				case 3000:// .mp3
					// The clip plays only when index 3 is above 0 and below 1024*100 = 102400, so
					// a value of 150000 is skipped, though isAction is still cleared below. The
					// bytes go into the static MusicPlayer.isMusic, and then ZineMusic.run is
					// called directly on the calling thread.
					if (tmpA4[3] > 0&&tmpA4[3]<1024*100) {
						MusicPlayer.isMusic = essa.getArrayByte(essa.readFilePath(), tmpA4[2],
								tmpA4[3]);
						new ZineMusic().run();
						isMusic = true;
					}
					break;
				}
				isAction = false;
				
				
			}
			break;
		case AC_CALL:
			isAction = false;
			break;
		case AC_VIVACALL:
			isAction = false;
			break;
		case AC_JUMP://第几页
			// Resets the cursor to the first button of the new page; zine.getInt2 turns the
			// resource's first two bytes into the target page number.
			buttonIndex = 0;
			byte[] tmp = new byte[2];
			try {
				zineR = zine.getZineCommandR(button.getActionResId(),
						zine.getHashtable(), filePath, true);
				if (zineR != null) {
					zineR.getIn().read(tmp);
					noncePage = zine.getInt2(tmp);
					isAction = false;
					start();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		default:
			isAction = false;
			break;
		}
	}

	/**
	 * Returns the element at position buttonIndex when counting only type-6011 elements. For
	 * elements [image, button A, text, button B], index 1 gives button B, while index 2 or a null
	 * list gives null.
	 */
	public ZineButton getButton(int buttonIndex) {
		if (veZine != null) {
			int j=0;
			for (int i = 0; i < veZine.size(); i++) {
				ZineFather fther = (ZineFather) veZine.elementAt(i);
				switch (fther.getType()) {
				case 6011:
					ZineButton button = (ZineButton) fther;
					if (j==buttonIndex) {// 当前点击的按钮游标
						return button;
					}else{
						j++;
					}
					break;
				}
			}
		}
		return null;
	}

	public void setPrevPage(int prevPage) {
		iPrevPage = prevPage;
	}

	public void setNextPage(int nextPage) {
		iNextPage = nextPage;
	}

	public void setBackgroundColor(ZineColor backgroundColor) {
		iBackgroundColor = backgroundColor;
	}

	public void setResource(ZineResource Background) {
		iBackground = Background;
	}

	public void setMusic(ZineMusic backgroundMusic) {
		iBackgroundMusic = backgroundMusic;
	}

	boolean isLo;

	/**
	 * Prepares the button at this cursor to be drawn with its background. Every other button loses
	 * its background color, image and music and is set not to draw.
	 */
	public void setButtonType(int buttonIndex) {
		ZineButton zineB = null;
		int[] offCode = null;
		ByteArrayInputStream dataConB = null;
		if (veZine != null) {
			int j = 0;
			for (int i = 0; i < veZine.size(); i++) {
				ZineFather fther = (ZineFather) veZine.elementAt(i);
				switch (fther.getType()) {
				case 6011:
					zineB = (ZineButton) fther;
					if (j == buttonIndex) {
						// Each background entry is an int[] whose indices 2 and 3 are passed to
						// essa.getArrayByte on the file read, and the loop stops at the first
						// entry whose index 3 is not above zero.
						for (int k = 0; k < zineB.veBackground.size(); k++) {
							offCode = (int[]) zineB.veBackground.elementAt(k);
							if (!(offCode[3] > 0)) {
								break;
							}
							dataConB = essa.getArrayByte(essa.readFile(),
									offCode[2], offCode[3]);
							switch (offCode[0]) {
							// 9000 is a color: four bytes are read and the first three become the
							// ZineColor.
							case 9000:
								byte[] color1  = new byte[4];
								if (dataConB != null) {
									try {
										dataConB.read(color1);
									} catch (IOException e) {
										e.printStackTrace();
									}
									ZineColor zineC1 = new ZineColor(
											color1[0], color1[1], color1[2]);
									zineB.setButtonType(9000);
									zineB.setBackgroundColor(zineC1);
								}
								break;
							// 9001 is a reference: a two-byte id is looked up in zine.ht, and if
							// that entry's index 3 is above zero it supplies the image data.
							// Reusing offCode for it leaves the loop intact, because the next
							// entry is read again from veBackground.
							case 9001:
								byte[] tmp2 = new byte[2];
								try {
									dataConB.read(tmp2);
									int id = zine.getInt2(tmp2);
									offCode = (int[]) zine.ht
											.get(new Integer(id));
								} catch (IOException e) {
									e.printStackTrace();
								}
								if (offCode[3] > 0) {
									InputStream dataImg = essa.getArrayByte(
											essa.readFile(), offCode[2],
											offCode[3]);
									// 2001 keeps type 2001; for 2002 and 2004 the later
									// setButtonType(2004) call is the one that stays; 2003 and
									// 2005 to 2007 set type -1.
									switch (offCode[0]) {
									case 2001:// 图片

										ZineResource zineRT = new ZineResource();
										if (dataImg != null) {
											zineRT.setIn(dataImg);
											zineB.setButtonType(2001);
											zineB.setBackgroundImg(zineRT);
										}
										zineB
												.setButtonType(2001);
										break;
									case 2002:
									case 2004:
										ZineResource zineR = new ZineResource();
										if (dataImg != null) {
											zineR.setIn(dataImg);
											zineB.setButtonType(2002);
											zineB.setBackgroundImg(zineR);
										}
										zineB.setButtonType(2004);
										break;
									case 2003:
									case 2005:
									case 2006:
										zineB.setButtonType(-1);
										break;
									case 2007:
										zineB.setButtonType(-1);
										break;
									}
								}
								break;
							}
							// Each entry's stream is closed before the next entry is read.
							if (dataConB != null) {
								try {
									dataConB.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						zineB.setDraw(true);
					} else {
						zineB.setBackgroundColor(null);
						zineB.setBackgroundImg(null);
						zineB.setBackgroundMusic(null);
						zineB.setDraw(false);
					}
					veZine.setElementAt(zineB, i);
					j++;
					break;
				}
			}
		}
	}

	/**
	 * Ignored while isLo is true. With no action running, the touch is tested against each
	 * zine.buttonRect entry, where x must lie strictly between indices 0 and 2 and y strictly
	 * between 1 and 3, so x = 10 misses a rectangle whose index 0 is 10. The rectangle's position
	 * i becomes the button cursor, the same type-6011 count that getButton and setButtonType use.
	 */
	public void pointRelease(int x, int y) {
			if (!isLo) {
				F.out("isAction"+isAction);
				if (!isAction) {
					if (zine != null && zine.getButtonSize() > 0) {
						for (int i = 0; i < zine.buttonRect.size(); i++) {
							int[] tmp = (int[]) zine.buttonRect.elementAt(i);
							if (x > tmp[0] && x < tmp[2] && y > tmp[1]
									&& y < tmp[3]) {
								// A touch on the button that is already selected triggers its
								// action. A touch on another button selects it and redraws the
								// buttons.
								if (buttonIndex == i) {
									isAction = true;
									start();
								} else {
									buttonIndex = i;
									setButtonType(buttonIndex);
								}
								break;
							}
						}
					}
				} else {
					if (fther != null)
						fther.getType();
				}
			}
	}

	/**
	 * True only when the last element paint1 visited has type AC_TEXT (8001); any other type, or
	 * no element, gives false.
	 */
	public boolean getShowText() {
		if (fther != null) {
			switch (fther.getType()) {
			case AC_TEXT:
				return true;
			case AC_PICTURE:
				return false;
			case AC_VIDEO:
				return false;
			case AC_AUDIO:
				return false;
			case AC_CSRTOON:
				return false;
			case AC_FLASH:
				return false;
			case AC_URL:
				return false;
			case AC_URL_SYSTEM:
				return false;
			case AC_CALL:
				return false;
			case AC_VIVACALL:
				return false;
			case AC_HTTP_GET:
				return false;
			case AC_JUMP:
				return false;
			case AC_UP:
				return false;
			case AC_DOWN:
				return false;
			}
		}
		return false;
	}

	/**
	 * Always returns false, because the type it reads has no effect on the result.
	 */
	public boolean outRect(int x, int y) {
		if (isAction && fther != null)
			fther.getType();
		return false;
	}

	/**
	 * The parameter shadows the keyCode field: the field is reset to 0, and the released key is
	 * passed to the ZineImage when a picture action is active. Does nothing while isLo is true.
	 */
	public void keyReleased(int keyCode) {
		if(!isLo){
		this.keyCode = 0;

		if (isAction && fther != null) {
			switch (fther.getType()) {
			case AC_PICTURE:
				ZineImage zineImg = (ZineImage) fther;
				zineImg.keyReleased(keyCode);

				break;
			}

		}
	}
	}

	public int skipPageType = 0;

	private ZineListener zineLitener = null;

	/**
	 * Stores the listener and then calls start().
	 */
	public void setZineLitener(ZineListener litener) {
		zineLitener = litener;
		start();
	}
	
	public Vmag1 vmag = null;
	boolean isInitOk = false;
}
