/*
 * Robolectric tests that open MainActivity on its Browser screen and drive the static
 * Browser.webview through its Robolectric shadow. The areas covered are address loading, the
 * placeholder page for blocked sites, the page script run in Rhino against a tiny fake DOM, the
 * download dialog and the "STDownloader" bridge. A grab always comes first:
 * bridge().changeDownloadStatus hands the app a JSON array of links, and only then does the
 * download action open its name dialog. The static helpers bridge() and download() are shared with
 * DownloadScreensTest, and idle() and select() come from MainActivityTest.
 */
package com.gardatra.videodownloader;

import static com.gardatra.videodownloader.MainActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.GalraLor.mDroidMedia.VideoDownloaderPmd.R;
import com.gardatra.videodownloader.database.DownloadHelper;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Browser, link grabbing, the download action and the script bridge. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
	private MainActivity activity;
	private EditText address;

	/**
	 * Drawer position 1 is the Browser, so this creates the web view that web() and bridge() read;
	 * it must run before either of them.
	 */
	@Before
	public void openBrowser() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		MainActivityTest.select(activity, 1);
		address = (EditText) activity.findViewById(R.id.etUrl);
	}

	/**
	 * Browser.webview is static, so this always shadows the web view that the latest Browser
	 * selection created, not one tied to this activity.
	 */
	private ShadowWebView web() {
		return shadowOf(Browser.webview);
	}

	/**
	 * The page calls the object registered under "STDownloader", so calling it here does what a
	 * page script would; the cast fails if anything else is registered under that name.
	 */
	static Browser.WebAppInterface bridge() {
		return (Browser.WebAppInterface) shadowOf(Browser.webview).getJavascriptInterface("STDownloader");
	}

	private ShadowDownloadManager downloads() {
		return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
	}

	/**
	 * The address is typed and Go is clicked, then the main looper is idled so that any load the
	 * click posted has happened before the caller checks it.
	 */
	private void go(String url) {
		address.setText(url);
		activity.findViewById(R.id.btnGo).performClick();
		idle();
	}

	/** Presses the download action and, when the dialog opens, gives it the name and presses the button. */
	static void download(MainActivity activity, String name, int button) {
		// The handler is called directly with the real menu item, as a tap would. When no link has
		// been grabbed yet, no new dialog opens and the assertTrue below fails.
		activity.onOptionsItemSelected(activity.globalMenu.findItem(R.id.action_download));
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.etFileName)).setText(name);
		dialog.findViewById(button).performClick();
		idle();
		// The dialog must close on OK and on Cancel alike, including when the name is empty, as
		// the empty-name case further down relies on.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void goAndTheKeyboardsGoLoadTheAddressWithASchemePutInFront() {
		go("example.com/videos");
		assertEquals("http://example.com/videos", web().getLastLoadedUrl());
		address.setText("https://example.org/clip");
		address.onEditorAction(EditorInfo.IME_ACTION_GO);
		idle();
		assertEquals("https://example.org/clip", web().getLastLoadedUrl());
		go("www.instagram.com/index.html");
		assertEquals("http://www.instagram.com/index.html", web().getLastLoadedUrl());
		// This address ends in ".us" but still loads, unlike "site.us" in the blocked list, so the
		// block does not just look at how the whole address ends. No idle is needed after the
		// editor action here.
		address.setText("https://www.idealo.de/clip.us");
		address.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals("https://www.idealo.de/clip.us", web().getLastLoadedUrl());
	}

	@Test
	public void anEmptyAddressLoadsNothingAndBlockedSitesShowThePlaceholder() throws Exception {
		// An empty address gives no loadUrl at all (the last URL stays "") and no data page, both
		// through Go and through the keyboard action.
		go("");
		address.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals("", web().getLastLoadedUrl());
		assertNull(web().getLastLoadDataWithBaseURL());
		// For each blocked address, loadUrl stays unused and a new loadDataWithBaseURL call
		// replaces the last one; assertNotSame proves the placeholder was loaded again rather than
		// left over. With the asset base URL, the page's relative src='file.jpg' resolves to the
		// app's assets.
		String[] blocked = { "www.youtube.com/watch", "youtu.be/x", "shop.com.sg", "news.co.id", "site.us", "site.in" };
		for (String url : blocked) {
			ShadowWebView.LoadDataWithBaseURL before = web().getLastLoadDataWithBaseURL();
			go(url);
			assertEquals("", web().getLastLoadedUrl());
			assertNotSame(before, web().getLastLoadDataWithBaseURL());
			assertEquals("file:///android_asset/", web().getLastLoadDataWithBaseURL().baseUrl);
			assertTrue(web().getLastLoadDataWithBaseURL().data.contains("src='file.jpg'"));
		}
		// open throws if the asset is missing, so this proves that the image the placeholder names
		// exists.
		activity.getAssets().open("file.jpg").close();
	}

	@Test
	public void aFinishedPageRunsTheGrabberWhichHandsTheVideoLinksToTheApp() throws Exception {
		// A finished page makes the client load a javascript: URL that schedules the page's
		// start() 1000 ms later.
		web().getWebViewClient().onPageFinished(Browser.webview, "http://example.com/page/");
		assertEquals("javascript:setTimeout(start, 1000)", web().getLastLoadedUrl());

		// Rhino runs the real js/script.js asset without a WebView. First "app" is bound to the
		// Java bridge, then PAGE defines document and an STDownloader that records the JSON and
		// forwards it, then the script is evaluated. start() is called directly because Rhino's
		// standard objects have no setTimeout. PAGE must be evaluated before the script so that
		// document already exists.
		org.mozilla.javascript.Context js = org.mozilla.javascript.Context.enter();
		try {
			Scriptable scope = js.initStandardObjects();
			ScriptableObject.putProperty(scope, "app", org.mozilla.javascript.Context.javaToJS(bridge(), scope));
			js.evaluateString(scope, PAGE, "page", 1, null);
			InputStream script = activity.getAssets().open("js/script.js");
			js.evaluateReader(scope, new InputStreamReader(script, "UTF-8"), "script.js", 1, null);
			js.evaluateString(scope, "start()", "start", 1, null);
			assertEquals("[\"http://example.com/v/a.mp4\",\"http://example.com/page/b.webm\",\"http://cdn.example.com/c.3gp\",\"http://example.com/page/d.flv?x=1\"]",
					ScriptableObject.getProperty(scope, "grabbed"));
		} finally {
			// Context.exit must pair with the enter on this thread even when an assertion fails,
			// hence the finally block.
			org.mozilla.javascript.Context.exit();
		}
		// Idling first lets any UI work the bridge posted, the toast and the icon change, run
		// before the checks.
		idle();
		assertEquals("Link Grabbed. Download Now", ShadowToast.getTextOfLatestToast());
		// Menu item 0 is the download action; after a grab its icon must have been built from the
		// red drawable.
		assertEquals(R.drawable.ic_menu_download_red,
				shadowOf(activity.globalMenu.getItem(0).getIcon()).getCreatedFromResId());
	}

	@Test
	public void theDownloadActionDownloadsTheFirstGrabbedLinkUnderTheGivenName() {
		// Two links are grabbed, but only the first is downloaded, as name plus the link's
		// extension: "clip" + ".mp4" gives Downloads/clip.mp4. Afterwards no link is held, so a
		// second press only toasts. The record's file ref ID is the DownloadManager id in decimal,
		// which links the record to its request.
		bridge().changeDownloadStatus("[\"http://example.com/a.mp4\",\"http://example.com/b.3gp\"]");
		idle();
		download(activity, "clip", R.id.btnOk);
		activity.onOptionsItemSelected(activity.globalMenu.findItem(R.id.action_download));
		assertEquals("No Video Link Found Yet.", ShadowToast.getTextOfLatestToast());
		List<Downloads> records = new DownloadHelper(activity).getAllDownloads("downloading");
		assertEquals(1, records.size());
		Downloads record = records.get(0);
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "clip.mp4");
		assertEquals("clip.mp4", record.getFileName());
		assertEquals(file.getAbsolutePath(), record.getFileLocation());
		assertEquals("http://example.com/a.mp4", record.getFileUrl());
		DownloadManager.Request request = downloads().getRequest(Long.parseLong(record.getFileRefID()));
		assertEquals(Uri.parse("http://example.com/a.mp4"), shadowOf(request).getUri());
		assertEquals(Uri.fromFile(file), shadowOf(request).getDestination());
		assertEquals(1, downloads().getRequestCount());
	}

	@Test
	public void theDownloadActionNeedsALinkANameAndATypeOtherThanFlv() {
		// With nothing grabbed, the action toasts and opens no dialog.
		activity.onOptionsItemSelected(activity.globalMenu.findItem(R.id.action_download));
		idle();
		assertEquals("No Video Link Found Yet.", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		// An .flv link opens the dialog but OK only toasts; an empty name and Cancel also start
		// nothing, so the request count stays at 0. Each case grabs the link again first.
		bridge().changeDownloadStatus("[\"http://example.com/c.flv\"]");
		download(activity, "clip", R.id.btnOk);
		assertEquals("FLV file type not supported", ShadowToast.getTextOfLatestToast());
		bridge().changeDownloadStatus("[\"http://example.com/a.mp4\"]");
		download(activity, "", R.id.btnOk);
		bridge().changeDownloadStatus("[\"http://example.com/a.mp4\"]");
		download(activity, "clip", R.id.btnCancel);
		assertEquals(0, downloads().getRequestCount());
		// Loading a new page drops the grabbed link. getAllDownloads gives null, not an empty
		// list, when no record matches.
		go("example.com/next");
		activity.onOptionsItemSelected(activity.globalMenu.findItem(R.id.action_download));
		assertEquals("No Video Link Found Yet.", ShadowToast.getTextOfLatestToast());
		assertNull(new DownloadHelper(activity).getAllDownloads("downloading"));
	}

	@Test
	public void theBridgeDownloadsEachLinkUnderTheLastNameGivenAndShowsToasts() {
		// After one dialog download named "clip", downloadVideo starts every link in its array
		// without a dialog and reuses that name with each link's own extension. So b.mp4 also
		// becomes clip.mp4, c.3gp becomes clip.3gp, and three requests exist in all. Records come
		// back in insertion order, so index 2 is c.3gp.
		bridge().changeDownloadStatus("[\"http://example.com/a.mp4\"]");
		download(activity, "clip", R.id.btnOk);
		bridge().downloadVideo("[\"http://example.com/b.mp4\",\"http://example.com/c.3gp\"]");
		assertEquals(3, downloads().getRequestCount());
		List<Downloads> records = new DownloadHelper(activity).getAllDownloads("downloading");
		assertEquals("http://example.com/c.3gp", records.get(2).getFileUrl());
		assertEquals("clip.3gp", records.get(2).getFileName());
		bridge().showToast("Hello from the page");
		assertEquals("Hello from the page", ShadowToast.getTextOfLatestToast());
	}

	/** A page as the grabber sees it: the few DOM calls it makes, with links resolved against the page. */
	private static final String PAGE = "var base = new java.net.URI('http://example.com/page/');"
			+ "function el(tag, attrs, children) { var e = { tagName: tag, attrs: attrs, children: children || [],"
			+ "  getAttribute: function(n) { return n in this.attrs ? this.attrs[n] : null; },"
			+ "  getElementsByTagName: function(t) { var found = [];"
			+ "    (function walk(n) { n.children.forEach(function(c) { if (c.tagName == t) found.push(c); walk(c); }); })(this);"
			+ "    return found; } };"
			+ "  Object.defineProperty(e, 'href', { get: function() { return 'href' in this.attrs ? String(base.resolve(this.attrs.href)) : ''; },"
			+ "    set: function(v) { this.attrs.href = v; } });"
			+ "  return e; }"
			+ "var document = el('html', {}, [el('body', {}, ["
			+ "  el('video', { src: '/v/a.mp4' }, [el('source', { src: 'b.webm' })]),"
			+ "  el('video', {}, [el('source', { src: 'http://example.com/v/a.mp4' })]),"
			+ "  el('a', { href: '//cdn.example.com/c.3gp' }), el('a', { href: 'd.flv?x=1' }), el('a', { href: 'about.html' })])]);"
			+ "document.createElement = function(tag) { return el(tag, {}); };"
			+ "var grabbed; var STDownloader = { changeDownloadStatus: function(json) { grabbed = json; app.changeDownloadStatus(json); } };";
}
