// Actions of the magazine pages. Page turns, picture pop-ups and videos go to the reader's
// object "Android"; the reader calls changeFontSize and opens each page as page.html?fontsize=N.
function forwardPage(pageId) {
	window.Android.actionForwardPage(pageId);
}
function popPictures(imgId) {
	window.Android.actionPopPictures(imgId);
}
function playVideo(video) {
	window.Android.actionPlayVideo(video);
}
function changeFontSize(size) {
	size = parseInt(size, 10);
	if (size > 0) {
		document.body.style.fontSize = size + 'px';
	}
}
window.addEventListener('load', function () {
	var m = /[?&]fontsize=(-?\d+)/.exec(location.search);
	if (m) {
		changeFontSize(m[1]);
	}
});
