/*
 * Collects an audio or video element's playback URLs and its cover image attributes.
 * parseMediaData reads the element and its children that have a src into a list of MediaUrl
 * entries, each with a quality, and adds the element's own src when it is not already listed.
 * Lookups then find an entry by quality or by exact URL, returning the first match or null.
 */
package com.neusoft.html.layout.nodes.widget.interactive;

import com.neusoft.html.elements.AbsHtmlElement;
import org.jsoup.nodes.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * 音视频元素的数据：播放地址（按质量区分）及封面图片
 * <br>&lt;video src="" poster="" width="" height=""&gt;&lt;source src="" quality="high|medium|low"/&gt;&lt;/video&gt;
 */
public class MediaData {
	public String src;
	/** 封面图片：路径、高、宽 */
	public String[] imageAttr = new String[3];
	/**
	 * Holds only MediaUrl objects, filled by addUrl in parse order.
	 */
	private List mUrls = new ArrayList();

	public static class MediaUrl {
		public String mUrl;
		/** 未标明质量的资源为标清 */
		public MediaQuality mQuality = MediaQuality.MEDIUM;

		public MediaUrl() {
		}
	}

	/**
	 * Returns the first entry with that quality; any later duplicates are never returned.
	 */
	public MediaUrl findQualityResource(MediaQuality quality) {
		for (Object object : mUrls) {
			MediaUrl url = (MediaUrl) object;
			if (url.mQuality == quality) {
				return url;
			}
		}
		return null;
	}

	public static MediaUrl matchResource(MediaData data, String src) {
		if (data != null && src != null) {
			for (Object object : data.mUrls) {
				MediaUrl url = (MediaUrl) object;
				if (src.equals(url.mUrl)) {
					return url;
				}
			}
		}
		return null;
	}

	/**
	 * 读取元素的src、poster(filepath)、height、width及其source子元素；
	 * 元素自身的src不在source中时为标清资源
	 */
	public static MediaData parseMediaData(AbsHtmlElement element) {
		MediaData data = new MediaData();
		data.src = element.attr("src");
		String poster = element.attr("filepath");
		// filepath is used when it is non-null; otherwise poster is used.
		data.imageAttr[0] = poster != null ? poster : element.attr("poster");
		data.imageAttr[1] = element.attr("height");
		data.imageAttr[2] = element.attr("width");
		// Only children with a src attribute are read, each with its own quality attribute.
		for (Element child : element.children()) {
			if (child.hasAttr("src")) {
				data.addUrl(child.attr("src"), child.attr("quality"));
			}
		}
		// An element src that no child lists is appended last with MEDIUM quality.
		if (data.src != null && matchResource(data, data.src) == null) {
			data.addUrl(data.src, null);
		}
		// Without an element src, the first child URL becomes src.
		if (data.src == null && !data.mUrls.isEmpty()) {
			data.src = ((MediaUrl) data.mUrls.get(0)).mUrl;
		}
		return data;
	}

	private void addUrl(String url, String quality) {
		MediaUrl mediaUrl = new MediaUrl();
		mediaUrl.mUrl = url;
		if (quality != null) {
			// Names are compared case-insensitively after trimming, so " High " gives HIGH. An
			// unknown name keeps MEDIUM, and since the enum names are distinct, at most one can
			// match.
			for (MediaQuality q : MediaQuality.values()) {
				if (q.name().equalsIgnoreCase(quality.trim())) {
					mediaUrl.mQuality = q;
				}
			}
		}
		mUrls.add(mediaUrl);
	}
}
