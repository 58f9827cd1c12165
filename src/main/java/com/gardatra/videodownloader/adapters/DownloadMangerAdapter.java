/*
 * Shows download rows in a list view from a list of Downloads held by reference, so the caller and
 * this adapter see the same items. setProgress and setStatus change an item in place and
 * removeItem drops one by position. None of them calls notifyDataSetChanged, so callers do that to
 * redraw. getView inflates a row per item and wires its cancel button, which removes the download
 * from the system DownloadManager, its database record through DownloadHelper and its list entry,
 * then redraws.
 */
package com.gardatra.videodownloader.adapters;

import android.app.DownloadManager;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.GalraLor.mDroidMedia.VideoDownloaderPmd.R;
import com.gardatra.videodownloader.Downloads;
import com.gardatra.videodownloader.database.DownloadHelper;

import java.util.List;

public class DownloadMangerAdapter extends BaseAdapter {
	private List<Downloads> listDownloads;
	private LayoutInflater inflater;
	private Context context;

	public DownloadMangerAdapter(List<Downloads> listDownloads,
			Context context) {
		this.listDownloads = listDownloads;
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {

		return listDownloads.size();
	}

	@Override
	public Downloads getItem(int position) {
		return listDownloads.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setProgress(int position, long percent) {
		listDownloads.get(position).setFilePercent(percent);
	}

	/**
	 * Only a freshly inflated row shows the status in its name text. A row reused for the same
	 * item updates just its progress bar, so a new status appears once the row is inflated again.
	 */
	public void setStatus(int position, String status) {
		listDownloads.get(position).setFileStatus(status);
	}

	public long getProgress(int position) {
		return listDownloads.get(position).getFilePercent();
	}

	public String getDownloadUrl(int position) {
		return listDownloads.get(position).getFileUrl();
	}
	
	/**
	 * Items after position move down by one, so positions stored for them no longer match.
	 */
	public void removeItem(int position)
	{
		listDownloads.remove(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d("Cabbage", "No downloads available");
		final Downloads download = listDownloads.get(position);
		// Listeners, name text and tags are set when a row is inflated for an item. A row shown
		// again for the same item only gets its progress bar updated.
		if (convertView == null || convertView.getTag() != download) {
			convertView = inflater.inflate(R.layout.item_download_fragment,
					parent, false);
			convertView.setTag(download);
			ProgressBar downloadProgressBar = (ProgressBar) convertView
					.findViewById(R.id.pbDownload);
			TextView downloadName = (TextView) convertView
					.findViewById(R.id.tvFileNameDownload);
			ImageView cancelButton = (ImageView) convertView
					.findViewById(R.id.btnCancel);
			ImageView redownloadButton = (ImageView) convertView
					.findViewById(R.id.btnRedownload);
			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DownloadManager dManager = (DownloadManager) context
							.getSystemService(Context.DOWNLOAD_SERVICE);

					DownloadManager.Query q = new DownloadManager.Query();
					q.setFilterById(Long.parseLong(download.getFileRefID()));
					try {
						// The DownloadManager entry is removed before the database record and the
						// row; if remove throws, both are kept and the error is only printed.
						dManager.remove(Long.parseLong(download
								.getFileRefID()));
						DownloadHelper downloader = new DownloadHelper(context);
						downloader.removeDownloadDetail(download);
						// Removal is by the item object, not by position, so it still finds the
						// right entry after earlier items were removed.
						listDownloads.remove(download);
						notifyDataSetChanged();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			// A finished download shows a full bar whatever percent was stored; any other status
			// shows the stored percent cut to int, e.g. 37 gives 37.
			if(download.getFileStatus().equals("downloaded")){
				downloadProgressBar.setProgress(100);
			}else{
				downloadProgressBar.setProgress((int) download
					.getFilePercent());
			}
			
			downloadName.setText(download.getFileName()+" ("+download.getFileStatus()+" )");
			cancelButton.setTag(download.getFileRefID());
			redownloadButton.setTag(download.getFileRefID());
		} else {
			// The tag matched this item, so the listeners and name text from its inflation still
			// hold; only progress can have changed.
			ProgressBar downloadProgressBar = (ProgressBar) convertView
					.findViewById(R.id.pbDownload);
			downloadProgressBar.setProgress((int) download
					.getFilePercent());
		}
		return convertView;
	}
}
