/*
 * Tracks a cursor over a list of items and a fixed-size window of rows around it, so a caller can
 * draw only the items from startPoint to endPoint inclusive. Moving the cursor past either edge of
 * the window slides the window by one row. Moving past either end of the list wraps the cursor to
 * the other end and rebuilds the window there. Titles, ids and, when checkboxes are on, checked
 * flags are parallel arrays sized to the item count.
 */
package com.solnorix.Zengine;

public class SupportList {
	private int totalItemNumber = 0;
	private int oneScreenItemNumber = 0;

	private int startPoint = 0; //上面绘制到哪个item
	private int endPoint = 0; //下面绘制到哪个Item

	private int cursorLoc = 0; //游标当前停留的项
	private boolean cursorDown = false;
	private boolean cursorTop = true;

	public String[] itemTitle = null;
	public String[] itemId = null;

	private boolean isChecked=false;
	public boolean[] checked=null;

	/**
	 * Leaves the arrays null and every count at zero until setTotalItemNumber and
	 * setOneScreenItemNumber are called.
	 */
	public SupportList(boolean isShowCheckbox){
		isChecked=isShowCheckbox;
	}
	public SupportList(boolean isShowCheckbox,int _totalItemNumber, int _oneScreenItemNumber) {
		isChecked=isShowCheckbox;
		totalItemNumber = _totalItemNumber;
		oneScreenItemNumber = _oneScreenItemNumber;
		itemTitle = new String[_totalItemNumber];
		itemId = new String[_totalItemNumber];
		setStartPoint(0);
		setCursorLoc(0);
		// The window is clipped to the list: with 3 items and 5 rows per screen, endPoint becomes
		// 2.
		if (totalItemNumber < oneScreenItemNumber) {
			setEndPoint(totalItemNumber - 1);
		} else {
			setEndPoint(oneScreenItemNumber - 1);
		}
		if(isShowCheckbox){
			checked = new boolean[_totalItemNumber];
		}
	}

	// 光标向上走一项
	public void decreaseCursorLoc() {
		if (cursorLoc > 0) { // 当游标处于非第一行
			// The window scrolls up with the cursor only when the cursor is on the window's top
			// row; from any other row only the cursor moves.
			if (cursorLoc == startPoint) {
				cursorTop = true;
			} else {
				cursorTop = false;
			}
			cursorLoc--;
			if (cursorTop) {
				startPoint--;
				endPoint--;
			}
		} else { // 当 游标处于 第一行时，再往上，回到最后一行
			// Wraps to the last item: with 10 items and 4 rows per screen, the cursor becomes 9
			// and the window 6 to 9.
			cursorLoc = totalItemNumber - 1;
			if (totalItemNumber >= oneScreenItemNumber) {
				startPoint = totalItemNumber - oneScreenItemNumber;
			} else {
				startPoint = 0;
			}
			endPoint = totalItemNumber - 1;
		}
	}

	// 光标向下走一项
	public void increaseCursorLoc() {
		if (cursorLoc < totalItemNumber - 1) { // 当游标处于非最后一行
			// Example with 4 rows per screen: the cursor at 3 equals endPoint 3, so the next step
			// moves the cursor to 4 and the window to rows 1 to 4.
			if (cursorLoc == endPoint) {
				cursorDown = true;
			} else {
				cursorDown = false;
			}
			cursorLoc++;
			if (cursorDown) {
				startPoint++;
				endPoint++;
			}
		} else { // 当 游标处于 最后一行时,再往下，则回到第一行
			cursorLoc = 0;
			startPoint = 0;
			if (totalItemNumber >= oneScreenItemNumber) {
				endPoint = oneScreenItemNumber - 1;
			} else {
				endPoint = totalItemNumber - 1;
			}
		}
	}

	public int getEndPoint(){
		return endPoint;
	}
	public int getOneScreenItemNumber(){
		return oneScreenItemNumber;
	}

	public int getStartPoint(){
		return startPoint;
	}
	public int getTotalItemNumber(){
		return totalItemNumber;
	}
	public int getCursorLoc(){
		return cursorLoc;
	}
	public void setEndPoint(int _value){
		endPoint = _value;
	}
	public void setOneScreenItemNumber(int _value){
		oneScreenItemNumber = _value;
	}
	public void setStartPoint(int _value){
		startPoint = _value;
	}
	public void setTotalItemNumber(int _value){
		// Reallocates every array, which drops existing titles, ids and checked flags; the cursor
		// and window keep their old values.
		totalItemNumber = _value;
		itemTitle = new String[totalItemNumber];
		itemId = new String[totalItemNumber];
		if(isChecked){
			checked = new boolean[totalItemNumber];
		}
	}
	public void setCursorLoc(int _value){
		cursorLoc = _value;
	}

	private String setNullToString(String str) {
		if (str == null)
			return "";
		else
			return str;
	}

}
