/*
 * Stores download records in one SQLite table and reads them back as Downloads objects. Rows are
 * inserted with addDownloadDetail, rewritten or deleted by their DID with updateDownloadDetail and
 * removeDownloadDetail, and read by reference id or by status. Every method opens the database
 * itself and closes it before returning, so calls don't share a connection. The DID is generated
 * by the table on insert and only set on objects built from query results, so update and remove
 * need an object that carries one.
 */
package com.gardatra.videodownloader.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.gardatra.videodownloader.Downloads;

import java.util.ArrayList;
import java.util.List;

public class DownloadHelper extends SQLiteOpenHelper {
	private Context context;
	/**
	 * Raising this runs onUpgrade on existing databases, which drops the table and every stored
	 * record.
	 */
	public static final int DB_VERSION = 1;
	public static final String DB_NAME = "videodownloader";
	public static final String DB_TABLE = "mydownloads";
	public static final String KEY_DID = "DID";
	public static final String KEY_NAME = "filename";
	public static final String KEY_URL = "url";
	public static final String KEY_LOCAL_DIR = "local_directory";
	public static final String KEY_STATUS = "status";
	public static final String KEY_REF_ID = "refrenceid";

	public DownloadHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder CREATE_QUERY_BUILDER = new StringBuilder();
		// The built statement is CREATE TABLE mydownloads (DID INTEGER PRIMARY KEY
		// AUTOINCREMENT,filename VARCHAR(200),url TEXT,local_directory TEXT,status
		// VARCHAR(15),refrenceid VARCHAR(100)).
		CREATE_QUERY_BUILDER.append("CREATE TABLE ").append(DB_TABLE)
				.append(" (").append(KEY_DID)
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append(KEY_NAME).append(" VARCHAR(200),").append(KEY_URL)
				.append(" TEXT,").append(KEY_LOCAL_DIR).append(" TEXT,")
				.append(KEY_STATUS).append(" VARCHAR(15),")
				.append(KEY_REF_ID).append(" VARCHAR(100))");

		String CREATE_QUERY = CREATE_QUERY_BUILDER.toString();
		// A failure is logged rather than thrown, so the open that triggered onCreate still
		// returns.
		try {
			db.execSQL(CREATE_QUERY);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("Cabbage", "Exception While Creating database");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldver, int newver) {
		// No data is carried over: the old table and its rows are dropped and an empty one is
		// created.
		db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
		onCreate(db);
		Log.d("Cabbage", "mydownloads Table Sucessfully Droped.");
	}

	public void addDownloadDetail(Downloads download) {
		Log.e("Cabbage", "Adding DownLoad");
		StringBuilder InsertQueryBuilder = new StringBuilder();
		// Column order here is name, url, status, local directory, reference id, and the bound
		// values below follow that order, not the table's.
		InsertQueryBuilder.append("INSERT INTO ").append(DB_TABLE)
				.append(" (").append(KEY_NAME).append(",").append(KEY_URL)
				.append(",").append(KEY_STATUS).append(",")
				.append(KEY_LOCAL_DIR).append(",")
				.append(KEY_REF_ID).append(") VALUES(?,?,?,?,?)");
		String InsertQuery = InsertQueryBuilder.toString();
		SQLiteDatabase db = getWritableDatabase();
		try {
			// values are bound rather than concatenated into the statement
			db.execSQL(InsertQuery, new Object[] { download.getFileName(),
					download.getFileUrl(), download.getFileStatus(),
					download.getFileLocation(), download.getFileRefID() });
			Log.e("Cabbage", "Added Download Record");
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("Cabbage", "Exception While Insertin Donwload Record to database");
		}
		// The database is closed even after a failed insert, since the exception is caught above.
		db.close();
	}

	public void updateDownloadDetail(Downloads download) {
		Log.e("Cabbage", "Adding DownLoad");
		StringBuilder UpdateQueryBuilder = new StringBuilder();
		// The five SET values are bound in the same order as in addDownloadDetail, while the DID
		// is appended as text; a null DID gives =null, which matches no row, so nothing changes.
		UpdateQueryBuilder.append("UPDATE ").append(DB_TABLE)
				.append(" SET ").append(KEY_NAME).append("=?,")
				.append(KEY_URL).append("=?,")
				.append(KEY_STATUS).append("=?,")
				.append(KEY_LOCAL_DIR).append("=?,")
				.append(KEY_REF_ID).append("=? WHERE ").append("+"+KEY_DID).append("=")
				.append(download.getFileDID());
		String UpdateQuery = UpdateQueryBuilder.toString();
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.execSQL(UpdateQuery, new Object[] { download.getFileName(),
					download.getFileUrl(), download.getFileStatus(),
					download.getFileLocation(), download.getFileRefID() });
			Log.e("Cabbage", "Added Download Record");
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("Cabbage", "Exception While Insertin Donwload Record to database");
		}
		db.close();
	}
	
	public void removeDownloadDetail(Downloads download) {
		Log.e("Cabbage", "Adding DownLoad");
		StringBuilder DeleteQueryBuilder = new StringBuilder();
		// With a DID of 7 the statement is DELETE FROM mydownloads WHERE DID=7; an unknown DID
		// deletes nothing and raises no error.
		DeleteQueryBuilder.append("DELETE FROM ").append(DB_TABLE)
				.append(" WHERE ").append(KEY_DID).append("=").append(download.getFileDID());
		String DeleteQuery = DeleteQueryBuilder.toString();
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.execSQL(DeleteQuery);
			Log.e("Cabbage", "Deleted Download Record");
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("Cabbage", "Exception While Deleting Donwload Record from database");
		}
		db.close();
	}

	/**
	 * Returns the first row whose reference id equals refID, or null when none match.
	 */
	public Downloads getDownloadDetail(String refID) {
		SQLiteDatabase db = getReadableDatabase();
		// Building Inquiry
		Cursor cursor = db.query(DB_TABLE, new String[] { KEY_DID, KEY_NAME,
				KEY_URL, KEY_LOCAL_DIR, KEY_STATUS, KEY_REF_ID }, KEY_REF_ID
				+ "=?", new String[] { refID }, null, null, null);
		Downloads download = new Downloads();
		// Start Moving in recordset
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			download.setFileRefID(cursor.getString(cursor
					.getColumnIndexOrThrow(KEY_REF_ID)));
			// The DID comes back as a string and is later appended into the update and delete
			// statements.
			download.setFileDID(cursor.getString(cursor
					.getColumnIndexOrThrow(KEY_DID)));
			download.setFileName(cursor.getString(cursor
					.getColumnIndexOrThrow(KEY_NAME)));
			download.setFileUrl(cursor.getString(cursor
					.getColumnIndexOrThrow(KEY_URL)));
			download.setFileLocation(cursor.getString(cursor
					.getColumnIndexOrThrow(KEY_LOCAL_DIR)));
			download.setFileStatus(cursor.getString(cursor
					.getColumnIndexOrThrow(KEY_STATUS)));
			cursor.close();
			db.close();
		} else {
			Log.d("Cabbage", "No Record Found");
			cursor.close();
			db.close();
			return null;
		}
		return download;
	}

	/**
	 * Returns rows with exactly the given status, in no guaranteed order since no ORDER BY is
	 * given. Returns null, not an empty list, when nothing matches, so callers must check for
	 * null.
	 */
	public List<Downloads> getAllDownloads(String status) {
		Log.e("Cabbage", "retriving DownLoad");
		SQLiteDatabase db = getReadableDatabase();
		// Building Inquiry
		String[] args = { KEY_DID, KEY_NAME, KEY_URL, KEY_LOCAL_DIR, KEY_STATUS, KEY_REF_ID };
		// Status is matched exactly and case-sensitively, so downloaded and downloading select
		// different rows.
		Cursor cursor = db.query(DB_TABLE, args, KEY_STATUS+"=?", new String[]{status},
				null, null, null);
		List<Downloads> listDownloads = new ArrayList<Downloads>();
		Downloads download;
		// Start Moving in recordset
		if (cursor != null && cursor.getCount() > 0) {
			// The first row is read before the loop and moveToNext reads the rest, so three
			// matches give one object here and two in the loop, each added once.
			cursor.moveToFirst();
			download = new Downloads();
			download.setFileRefID(cursor.getString(cursor
					.getColumnIndexOrThrow(KEY_REF_ID)));
			download.setFileDID(cursor.getString(cursor
					.getColumnIndexOrThrow(KEY_DID)));
			download.setFileName(cursor.getString(cursor
					.getColumnIndexOrThrow(KEY_NAME)));
			download.setFileUrl(cursor.getString(cursor
					.getColumnIndexOrThrow(KEY_URL)));
			download.setFileLocation(cursor.getString(cursor
					.getColumnIndexOrThrow(KEY_LOCAL_DIR)));
			download.setFileStatus(cursor.getString(cursor
					.getColumnIndexOrThrow(KEY_STATUS)));
			listDownloads.add(download);
			Log.d("Cabbage", "URL:" + download.getFileDID());
			while (cursor.moveToNext()) {
				download = new Downloads();
				download.setFileRefID(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_REF_ID)));
				download.setFileDID(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_DID)));
				download.setFileName(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_NAME)));
				download.setFileUrl(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_URL)));
				download.setFileLocation(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_LOCAL_DIR)));
				download.setFileStatus(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_STATUS)));
				listDownloads.add(download);
			}
			cursor.close();
			db.close();
		} else {
			Log.d("Cabbage", "No Record Found");
			cursor.close();
			db.close();
			// Cursor and connection are closed before the null return, so neither stays open on
			// the empty path.
			return null;
		}
		return listDownloads;
	}

}
