package com.solnorix.mag.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.solnorix.mag.F;

import java.util.Vector;

/**
 * Button area given by two corner points, with an action command and target id.
 */
public class ZineButton extends ZineFather implements ZineListener {

	int X1;
	int X2;
	int Y1;
	int Y2;
	int actionCmd;//动作命令
	int actionResId;//动作对象ID
	ZineResource backgroundImg;
	ZineColor backgroundColor;
	ZineMusic backgroundMusic;

	int scale=200;
	boolean isDraw = false;
	int buttonType = -1;
	public Vector veBackground = null;
	

	private Bitmap imgButton = null;
	public ZineButton() {
		veBackground = new Vector();
		imgButton = null;
	}

	public void paint(Canvas g) {

	}

	public void drawHand(Canvas g) {

	}

	public void setDraw(boolean isDraw) {
		this.isDraw = isDraw;
	}

	/**
	 * 按钮起始点X坐标
	 * @param X1 X坐标
	 */
	public void setX1(int X1) {
		this.X1=X1;
		F.out("X1"+X1);
	}

	/**
	 * 按钮结束点X坐标
	 * @param X2 X坐标
	 */
	public void setX2(int X2) {
		this.X2=X2;
		F.out("X2"+X2);
	}

	/**
	 * 按钮起始点Y坐标
	 * @param Y1 Y坐标
	 */
	public void setY1(int Y1) {
		this.Y1 = Y1;
		F.out("Y1"+Y1);
	}

	/**
	 * 按钮结束点Y坐标
	 * @param Y2 Y坐标
	 */
	public void setY2(int Y2) {
		this.Y2 = Y2;
		F.out("Y2"+Y2);
	}

	/**
	 * 按钮要执行的命令
	 * @param actionCmd 命令
	 */
	public void setActionCmd(int actionCmd) {
		this.actionCmd=actionCmd;
	}

	/**
	 * 按钮执行命令对应的实体ID
	 * @param actionResId 实体ID
	 */
	public void setActionResId(int actionResId) {
		this.actionResId=actionResId;
	}

	/**
	 * 背景图片
	 * @param img
	 */
	public void setBackgroundImg(ZineResource img) {
		this.backgroundImg = img;

	}  

	/**
	 * 背景颜色
	 * @param backgroundColor
	 */
	public void setBackgroundColor(ZineColor backgroundColor) {
		this.backgroundColor=backgroundColor;
	}

	/**
	 * 背景音乐
	 * @param backgroundMusic
	 */
	public void setBackgroundMusic(ZineMusic backgroundMusic) {
		this.backgroundMusic=backgroundMusic;
	}

	public void setButtonType(int type) {
		this.buttonType = type;
	};

	public int getX1() {
		return X1;
	}

	public int getX2() {
		return X2;
	}

	public int getY1() {
		return Y1;
	}

	public int getY2() {
		return Y2;
	}
	
	/**
	 * A press counts when the point lies inside the button area, or when x is within 100 of
	 * either vertical edge and y within 30 of either horizontal edge.
	 */
	public boolean isPress(int x,int y) {
		boolean inside = x >= Math.min(X1, X2) && x <= Math.max(X1, X2) && y >= Math.min(Y1, Y2) && y <= Math.max(Y1, Y2);
		if(inside || ((Math.abs(x - X1 ) < 100 || Math.abs(x - X2) < 100) && (Math.abs(y - Y1) < 30 ||  Math.abs(y - Y2) < 30))) {
			return true;
		}else {
			return false;
		}
	}

	public int getActionCmd() {
		return actionCmd;
	}

	public int getActionResId() {
		return actionResId;
	}

	public ZineResource getBackgroundImg() {
		return backgroundImg;
	}

	/**
	 * Plays the background music only if one was set.
	 */
	public void run() {

		if (backgroundMusic != null) {
			backgroundMusic.run();
		}

	}

	boolean is = false;

}
