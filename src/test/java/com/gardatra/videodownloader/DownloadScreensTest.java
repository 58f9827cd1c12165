/*
 * Robolectric tests of the Download Manager (drawer position 3), the Media Library (position 2)
 * and VideoPlayer. Downloads in progress are made through the Browser's real grab-and-dialog path;
 * their Robolectric DownloadManager requests are then edited to fake progress or completion.
 * Finished videos are written straight into DownloadHelper with their files in the public
 * Downloads folder. A screen is re-selected after data changes so that it rebuilds its list.
 */
package com.gardatra.videodownloader;

import static com.gardatra.videodownloader.MainActivityTest.idle;
import static com.gardatra.videodownloader.MainActivityTest.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.GalraLor.mDroidMedia.VideoDownloaderPmd.R;
import com.gardatra.videodownloader.database.DownloadHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowVideoView;

/** Download Manager, Media Library and VideoPlayer. */
@RunWith(RobolectricTestRunner.class)
public class DownloadScreensTest {
	private MainActivity activity;
	private DownloadHelper records;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		records = new DownloadHelper(activity);
	}

	/** Downloads the link from the Browser's dialog and returns its DownloadManager request. */
	private ShadowDownloadManager.ShadowRequest download(String link, String name) {
		select(activity, 1);
		BrowserTest.bridge().changeDownloadStatus("[\"" + link + "\"]");
		BrowserTest.download(activity, name, R.id.btnOk);
		List<Downloads> downloading = records.getAllDownloads("downloading");
		long id = Long.parseLong(downloading.get(downloading.size() - 1).getFileRefID());
		DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		return shadowOf(shadowOf(manager).getRequest(id));
	}

	private ListView list() {
		return (ListView) activity.findViewById(R.id.listDonwloads);
	}

	private TextView noData() {
		return (TextView) activity.findViewById(R.id.tvNoData);
	}

	/** The progress task polls every 2 s on its own thread; this waits for it. */
	private void waitFor(Callable<Boolean> condition) throws Exception {
		// This tries up to 60 times with 100 ms sleeps, about 6 s, which fits roughly three of the
		// task's 2 s polls. It idles each time so that updates the task posted to the main thread
		// are applied. The final assertTrue turns a timeout into a failure.
		for (int i = 0; i < 60 && !condition.call(); i++) {
			Thread.sleep(100);
			idle();
		}
		assertTrue(condition.call());
	}

	@Test
	public void theDownloadManagerShowsProgressKeepsFinishedDownloadsAndCancels() throws Exception {
		select(activity, 3);
		// With no records, the list is hidden and the "no data" text is shown.
		assertEquals(View.VISIBLE, noData().getVisibility());
		assertEquals(View.GONE, list().getVisibility());

		ShadowDownloadManager.ShadowRequest first = download("http://example.com/a.mp4", "first");
		ShadowDownloadManager.ShadowRequest second = download("http://example.com/b.mp4", "second");
		// The first request reports 30 of 120 bytes, so its bar should reach 30 * 100 / 120 = 25.
		// The second is marked successful, so once the task sees it, it should leave the list.
		first.setBytesSoFar(30);
		first.setTotalSize(120);
		second.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		select(activity, 3);
		assertEquals(2, list().getAdapter().getCount());
		// Row 0's view is passed back as convertView for row 1, so this checks that a recycled row
		// is rebound. The label still shows the stored status "downloading", not the manager's
		// success, until the task has polled.
		View recycled = list().getAdapter().getView(1, list().getAdapter().getView(0, null, list()), list());
		assertEquals("second.mp4 (downloading )", ((TextView) recycled.findViewById(R.id.tvFileNameDownload)).getText().toString());
		final ProgressBar bar = (ProgressBar) list().getChildAt(0).findViewById(R.id.pbDownload);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return bar.getProgress() == 25 && list().getAdapter().getCount() == 1;
			}
		});
		// The task stores the finished download as "downloaded", which is what the Media Library
		// lists.
		assertEquals("second.mp4", records.getAllDownloads("downloaded").get(0).getFileName());

		// Cancel removes the row, deletes the only record (so the lookup gives null) and removes
		// the request from DownloadManager.
		list().getChildAt(0).findViewById(R.id.btnCancel).performClick();
		assertEquals(0, list().getAdapter().getCount());
		assertNull(records.getAllDownloads("downloading"));
		DownloadManager.Query query = new DownloadManager.Query().setFilterById(first.getId());
		assertEquals(0, ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).query(query).getCount());
		select(activity, 0);
	}

	@Test
	public void theMediaLibraryPlaysSharesAndDeletesFinishedVideos() throws Exception {
		// An empty library shows its own message in the shared tvNoData view.
		select(activity, 2);
		assertEquals(View.VISIBLE, noData().getVisibility());
		assertEquals("No Videos In Video Gallery", noData().getText().toString());

		File file = video("clip.mp4", true);
		select(activity, 2);
		View row = list().getChildAt(0);
		assertEquals("clip.mp4", name(row));

		// Play starts VideoPlayer with the file's absolute path. Share starts a chooser whose
		// wrapped ACTION_SEND carries the file URI as EXTRA_STREAM. Delete removes the file, its
		// record and its row.
		row.findViewById(R.id.mediaPlay).performClick();
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlayer.class.getName(), play.getComponent().getClassName());
		assertEquals(file.getAbsolutePath(), play.getStringExtra("videoPath"));

		row.findViewById(R.id.mediaShare).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));

		row.findViewById(R.id.mediaDelete).performClick();
		assertFalse(file.exists());
		assertNull(records.getAllDownloads("downloaded"));
		assertEquals(0, list().getAdapter().getCount());
	}

	/** Stores a finished download in Downloads/, with or without its file. */
	private File video(String name, boolean exists) throws Exception {
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
		file.getParentFile().mkdirs();
		if (exists)
			new FileOutputStream(file).close();
		Downloads video = new Downloads();
		video.setFileName(name);
		video.setFileLocation(file.getAbsolutePath());
		video.setFileStatus("downloaded");
		records.addDownloadDetail(video);
		return file;
	}

	private static String name(View row) {
		return ((TextView) row.findViewById(R.id.mediaName)).getText().toString();
	}

	@Test
	public void theMediaLibraryDropsRecordsOfMissingFilesAndBindsRecycledRows() throws Exception {
		video("a.mp4", true);
		video("gone.mp4", false);
		File b = video("b.mp4", true);
		// Opening the library drops the record for gone.mp4 (3 records become 2) and lists a then
		// b in stored order.
		select(activity, 2);
		assertEquals(2, records.getAllDownloads("downloaded").size());
		assertEquals("b.mp4", name(list().getChildAt(1)));
		// Row 0 is recycled into row 1, and Play must then open b.mp4, so the click handler is
		// rebound to the new position, not kept from row 0.
		View row = list().getAdapter().getView(1, list().getAdapter().getView(0, null, list()), list());
		assertEquals("b.mp4", name(row));
		row.findViewById(R.id.mediaPlay).performClick();
		assertEquals(b.getAbsolutePath(), shadowOf(activity).getNextStartedActivity().getStringExtra("videoPath"));
	}

	@Test
	public void theVideoPlayerPlaysTheGivenFile() {
		// The path need not exist, since the shadow only records it. setContentView(view) puts the
		// VideoView as the first child of android.R.id.content.
		Intent intent = new Intent(activity, VideoPlayer.class).putExtra("videoPath", "/sdcard/Download/clip.mp4");
		VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();
		ViewGroup content = (ViewGroup) player.findViewById(android.R.id.content);
		ShadowVideoView video = shadowOf((VideoView) content.getChildAt(0));
		assertEquals("/sdcard/Download/clip.mp4", video.getVideoPath());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}
}
