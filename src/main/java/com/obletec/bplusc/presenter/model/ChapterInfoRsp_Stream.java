/*
 * Serializable holder for one chapter audio stream's code rate, URL and size, all kept as strings;
 * only the code rate has a getter.
 */
package com.obletec.bplusc.presenter.model;

import java.io.Serializable;

/**
 * 章节音频流信息(码率、地址、大小)
 */
public class ChapterInfoRsp_Stream implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String codeRate;
	private String url;
	private String size;

	public String getCodeRate()
	{
		return codeRate;
	}

	public void setCodeRate(String codeRate)
	{
		this.codeRate = codeRate;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public void setSize(String size)
	{
		this.size = size;
	}
}
