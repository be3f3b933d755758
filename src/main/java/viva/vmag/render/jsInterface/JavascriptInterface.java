package viva.vmag.render.jsInterface;

/**
 * What the magazine pages call on the object "Android" from their JavaScript.
 */
public interface JavascriptInterface {

	/** Turns to the page "articleId/pageId". */
	public void actionForwardPage(String pageId);

	/** Shows the pictures of the current article, starting from "articleId/images/x". */
	public void actionPopPictures(String picId);

	/** Hands a video to the host. */
	public void actionPlayVideo(String video);
}
