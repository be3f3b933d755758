/*
 * Plain holder for one magazine chapter's title, index, start, count and charge, with a getter and
 * setter for each.
 */
package com.obletec.bplusc.presenter.model;

/**
 * 杂志章节信息
 */
public class MagazineChapterInfo
{
	private String title;
	private int index;
	private int start;
	private int count;
	/**
	 * Boxed Integer, unlike the other numbers, so a charge can be left unset as null instead of 0.
	 */
	private Integer charge;

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public int getStart()
	{
		return start;
	}

	public void setStart(int start)
	{
		this.start = start;
	}

	public int getCount()
	{
		return count;
	}

	public void setCount(int count)
	{
		this.count = count;
	}

	public Integer getCharge()
	{
		return charge;
	}

	public void setCharge(Integer charge)
	{
		this.charge = charge;
	}
}
