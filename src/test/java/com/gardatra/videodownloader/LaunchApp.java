/*
 * Starts MainActivity, runs the queued main-thread work, and prints the action bar title and every
 * drawer entry to standard output. It asserts nothing, so it fails only if startup or the drawer
 * lookup throws.
 */
package com.gardatra.videodownloader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.GalraLor.mDroidMedia.VideoDownloaderPmd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: the host's part, run with `mvn -q test -Dtest=LaunchApp`. */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void launch() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Screen: " + activity.getActionBar().getTitle());
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++)
			System.out.println("Drawer entry " + i + ": " + drawer.getAdapter().getItem(i));
	}
}
