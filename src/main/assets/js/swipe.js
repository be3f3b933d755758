// Swipe(container): shows the children of the container's first element one at a time; a
// sideways finger swipe, next(), prev() or slide(i) moves between them.
function Swipe(container) {
	var slides = container.children[0].children, index = 0, startX = 0;
	function show(i) {
		index = Math.max(0, Math.min(slides.length - 1, i));
		for (var k = 0; k < slides.length; k++) {
			slides[k].style.display = k == index ? '' : 'none';
		}
	}
	container.addEventListener('touchstart', function (e) {
		startX = e.touches[0].pageX;
	});
	container.addEventListener('touchend', function (e) {
		var dx = e.changedTouches[0].pageX - startX;
		if (Math.abs(dx) > 30) {
			show(index + (dx < 0 ? 1 : -1));
		}
	});
	show(0);
	return {
		next: function () { show(index + 1); },
		prev: function () { show(index - 1); },
		slide: show,
		getPos: function () { return index; }
	};
}
