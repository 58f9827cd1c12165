// Injected by Browser when a page finishes: start() hands the page's video links, as a JSON
// array of absolute URLs, to the app's STDownloader interface.
function start() {
	var links = [];
	function add(url) {
		if (!url) return;
		var a = document.createElement('a');
		a.href = url;
		if (links.indexOf(a.href) < 0) links.push(a.href);
	}
	var videos = document.getElementsByTagName('video');
	for (var i = 0; i < videos.length; i++) {
		add(videos[i].getAttribute('src'));
		var sources = videos[i].getElementsByTagName('source');
		for (var j = 0; j < sources.length; j++) add(sources[j].getAttribute('src'));
	}
	var anchors = document.getElementsByTagName('a');
	for (var k = 0; k < anchors.length; k++) {
		if (/\.(mp4|3gp|flv)(\?|#|$)/i.test(anchors[k].href)) add(anchors[k].href);
	}
	if (links.length > 0) STDownloader.changeDownloadStatus(JSON.stringify(links));
}
