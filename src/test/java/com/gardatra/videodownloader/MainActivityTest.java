/*
 * Robolectric tests of MainActivity's navigation: the start screen, the Home shortcuts, the
 * drawer, the menu and the back key. Drawer positions 0 to 4 are Home, Browser, Media Library,
 * Download Manager and More Apps, and the action bar title names the screen shown. idle() and
 * select() are static because the other test classes drive the activity the same way.
 */
package com.gardatra.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;
import android.widget.ListView;

import com.GalraLor.mDroidMedia.VideoDownloaderPmd.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/** Start, Home shortcuts, drawer and menu, and back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
	}

	/**
	 * This runs every task already queued on the main looper, so that work the app posted is done
	 * before the next check.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void select(MainActivity activity, int position) {
		((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, position, 0);
		idle();
	}

	private String title() {
		return activity.getActionBar().getTitle().toString();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	@Test
	public void startsOnHomeWithTheDrawerEntriesInOptionOrder() {
		assertEquals("Home", title());
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		String[] entries = { "Home", "Browser", "Media Library", "Download Manager", "More Apps" };
		assertEquals(entries.length, drawer.getCount());
		for (int i = 0; i < entries.length; i++)
			assertEquals(entries[i], drawer.getItemAtPosition(i));

		// A separate activity is put on Media Library and then recreated; it comes back on Home,
		// so the chosen screen is not restored.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		select(controller.get(), 2);
		controller.recreate();
		idle();
		activity = controller.get();
		assertEquals("Home", title());
	}

	@Test
	public void homeShortcutsOpenTheirScreensAndShareTheApp() {
		// Each shortcut is a view on Home, so Home is selected again before the next one is looked
		// up.
		click(R.id.tvSearchVideo);
		assertEquals("Browser", title());
		select(activity, 0);
		click(R.id.tvVideoGallery);
		assertEquals("Media Library", title());
		select(activity, 0);
		click(R.id.tvHowTo);
		assertEquals("How to Use", title());
		select(activity, 0);
		click(R.id.tvShare);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text must end with the store link for the app's package.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
				.endsWith("market://details?id=com.GalraLor.mDroidMedia.VideoDownloaderPmd"));
	}

	@Test
	public void drawerEntriesOpenTheirScreens() {
		String[] titles = { "Home", "Browser", "Media Library", "Download Manager" };
		// The loop counts down from Download Manager, so every selection, Home included, switches
		// from a different screen.
		for (int i = titles.length - 1; i >= 0; i--) {
			select(activity, i);
			assertEquals(titles[i], title());
		}
		// More Apps opens no screen; it starts ACTION_VIEW with the Developer_Page string as data.
		select(activity, 4);
		Intent developer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, developer.getAction());
		assertEquals(activity.getString(R.string.Developer_Page), developer.getDataString());
	}

	@Test
	public void homeButtonTogglesTheDrawerAndDownloadShowsOnlyOnTheBrowserWithItClosed() {
		// The download action is hidden on Home and shown on the Browser, where action_others is
		// hidden. Opening the drawer hides the action, and closing it restores the action with the
		// title still "Browser".
		assertFalse(activity.globalMenu.findItem(R.id.action_download).isVisible());
		select(activity, 1);
		assertTrue(activity.globalMenu.findItem(R.id.action_download).isVisible());
		assertFalse(activity.globalMenu.findItem(R.id.action_others).isVisible());

		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		pressHome(drawer);
		assertTrue(drawer.isDrawerOpen(activity.findViewById(R.id.left_drawer)));
		assertFalse(activity.globalMenu.findItem(R.id.action_download).isVisible());
		pressHome(drawer);
		assertFalse(drawer.isDrawerOpen(activity.findViewById(R.id.left_drawer)));
		assertEquals("Browser", title());
		assertTrue(activity.globalMenu.findItem(R.id.action_download).isVisible());
	}

	/** Robolectric draws nothing, so the drawer's slide is run here to its end. */
	private void pressHome(DrawerLayout drawer) {
		// true means the home item was handled. The 1 s idle advances the clock for the slide, and
		// each computeScroll steps the drawer's settle, followed by idle.
		assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		for (int i = 0; i < 3; i++) {
			drawer.computeScroll();
			idle();
		}
	}

	@Test
	public void backGoesThroughPageHistoryThenToThePreviousScreenThenHomeThenOut() {
		// Trace: the stack is Home, Media Library, Browser, and the web history is a then b, at
		// index 1. The first back calls goBack once and stays on Browser. With index 0 there is no
		// page history left, so the next back goes to Media Library, then Home. Back on Home
		// finishes the activity.
		select(activity, 2);
		select(activity, 1);
		WebView web = Browser.webview;
		shadowOf(web).pushEntryToHistory("http://example.com/a");
		shadowOf(web).pushEntryToHistory("http://example.com/b");
		activity.onBackPressed();
		idle();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertEquals("Browser", title());
		activity.onBackPressed();
		idle();
		assertEquals("Media Library", title());
		activity.onBackPressed();
		idle();
		assertEquals("Home", title());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
