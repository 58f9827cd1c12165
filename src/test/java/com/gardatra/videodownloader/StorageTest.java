/*
 * Robolectric tests of the DatabaseBluePrint screen and of Prefrences. Prefrences keeps every
 * download in one string: each record is refID, URL, name, status and location joined by "::" and
 * ended by ";;". The records are read back in saved order, and getDownloadingList keeps only those
 * with status "downloading".
 */
package com.gardatra.videodownloader;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.GalraLor.mDroidMedia.VideoDownloaderPmd.R;
import com.gardatra.videodownloader.database.Prefrences;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The DatabaseBluePrint screen and Prefrences. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	@Test
	public void databaseBluePrintSavesATestRecordAndRetrievesIt() {
		DatabaseBluePrint screen = Robolectric.buildActivity(DatabaseBluePrint.class).setup().get();
		screen.findViewById(R.id.btnSave).performClick();
		screen.findViewById(R.id.btnRetrive).performClick();
		// The screen prints one record's fields joined by "<:>": row id 1, ref ID, name, location,
		// status, URL. Row id 1 needs a fresh database for this test.
		assertEquals("1<:>x16<:>test.mp4<:>/storage/sdcard0/Donwload/test.mp4<:>downloading<:>http://google.com/testvidwo.mp4?test=true",
				((TextView) screen.findViewById(R.id.tvData)).getText().toString());
	}

	/**
	 * The URL and location are built from the name, so each record's five fields can be predicted
	 * exactly in the stored string.
	 */
	private static Downloads download(String refId, String name, String status) {
		Downloads download = new Downloads();
		download.setFileRefID(refId);
		download.setFileUrl("http://example.com/" + name);
		download.setFileName(name);
		download.setFileStatus(status);
		download.setFileLocation("/x/" + name);
		return download;
	}

	@Test
	public void prefrencesSaveListUpdateAndDeleteDownloads() {
		Prefrences prefs = new Prefrences(RuntimeEnvironment.getApplication());
		Downloads a = download("12", "a.mp4", "downloading");
		prefs.saveDownload(a);
		prefs.saveDownload(download("13", "b.3gp", "downloaded"));
		assertEquals("12::http://example.com/a.mp4::a.mp4::downloading::/x/a.mp4;;"
				+ "13::http://example.com/b.3gp::b.3gp::downloaded::/x/b.3gp;;", prefs.getDownloadString());
		List<Downloads> all = prefs.getDownloadsList();
		assertEquals(2, all.size());
		assertEquals("13", all.get(1).getFileRefID());
		assertEquals("/x/b.3gp", all.get(1).getFileLocation());
		assertEquals("a.mp4", prefs.getDownloadingList().get(0).getFileName());
		assertEquals(1, prefs.getDownloadingList().size());

		// The stored record was replaced even though its ref ID changed from 12 to 14, so
		// updateDownload does not match on ref ID alone. With its status now "downloaded", no
		// record is left downloading.
		a.setFileRefID("14");
		a.setFileStatus("downloaded");
		prefs.updateDownload(a);
		assertEquals(0, prefs.getDownloadingList().size());
		// Deleting b leaves a single record, still followed by ";;".
		prefs.deleteDownload(all.get(1));
		assertEquals("14::http://example.com/a.mp4::a.mp4::downloaded::/x/a.mp4;;", prefs.getDownloadString());
	}

	@Test
	public void prefrencesKeepRecordsWithEmptyTrailingFieldsAndBearAnEmptyStore() {
		Prefrences prefs = new Prefrences(RuntimeEnvironment.getApplication());
		Downloads a = download("12", "a.mp4", "downloading");
		// On an empty store, update and delete change nothing, and the string stays "".
		prefs.updateDownload(a);
		prefs.deleteDownload(a);
		assertEquals("", prefs.getDownloadString());
		// An empty last field ends the record in "::;;". Java's String.split drops trailing empty
		// strings, yet the location must still come back as "", and the record must still be found
		// for update and delete.
		a.setFileLocation("");
		prefs.saveDownload(a);
		assertEquals("", prefs.getDownloadingList().get(0).getFileLocation());
		assertEquals(1, prefs.getDownloadsList().size());
		prefs.updateDownload(a);
		prefs.deleteDownload(a);
		assertEquals("", prefs.getDownloadString());
	}
}
