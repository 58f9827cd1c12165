package com.gardatra.videodownloader.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.GalraLor.mDroidMedia.VideoDownloaderPmd.R;
import com.gardatra.videodownloader.Downloads;
import com.gardatra.videodownloader.VideoPlayer;
import com.gardatra.videodownloader.database.DownloadHelper;

import java.io.File;
import java.util.List;

/**
 * Adapter for finished files. Rows are bound on every call, and binding a row whose file is gone
 * calls deleteFile.
 */
public class MediaLibraryAdapter extends BaseAdapter {

	private List<Downloads> listDownloads;
	private LayoutInflater inflater;
	private Context context;

	public MediaLibraryAdapter(List<Downloads> listDownloads,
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
	
	
	public void setMediathumb(int position,Bitmap image){
		listDownloads.get(position).setFileThumb(image);
		
	}
	
	/**
	 * The database record and list entry are removed only when the file is deleted or already gone.
	 * notifyDataSetChanged runs either way. After a removal, later items shift down one position.
	 */
	public void deleteFile(int position) {
		Log.d("Cabbage","Deleting item");
		String path = listDownloads.get(position).getFileLocation();
		File file = new File(path);
		boolean deleted = file.delete() || !file.exists();
		if (deleted) {
			DownloadHelper downloader = new DownloadHelper(context);
			downloader.removeDownloadDetail(listDownloads.get(position));
			listDownloads.remove(position);
		}
		
		notifyDataSetChanged();
		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Downloads download = listDownloads.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_media_fragment,
					parent, false);
		}
			File file=new File(download.getFileLocation());
			if(file.exists()){
			ImageView mediaImage = (ImageView) convertView
					.findViewById(R.id.mediaImage);
			TextView downloadName = (TextView) convertView
					.findViewById(R.id.mediaName);
			ImageButton play = (ImageButton) convertView
					.findViewById(R.id.mediaPlay);
			ImageButton delete = (ImageButton) convertView
					.findViewById(R.id.mediaDelete);
			ImageButton share = (ImageButton) convertView
					.findViewById(R.id.mediaShare);
			// The click handlers look up the item at this fixed index when clicked, so they act on
			// whatever item sits there at that time.
			play.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, VideoPlayer.class);
					intent.putExtra("videoPath", getItem(position)
							.getFileLocation());
					context.startActivity(intent);
				}
			});

			delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteFile(position);
				}
			});
			
			share.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("video/*");
					File media = new File(getItem(position).getFileLocation());
					// Shares the local file as a file: Uri built from the stored location.
					Uri uri = Uri.fromFile(media);
					share.putExtra(Intent.EXTRA_STREAM, uri);
					context.startActivity(Intent.createChooser(share, "Share Video to"));
				}
			});

			downloadName.setText(download.getFileName());
			// The item's cached thumbnail is used when it has one. Decoding returns null when no
			// frame can be decoded; the row then shows no image and the next bind decodes again.
			Bitmap thumb = download.getFileThumb() != null ? download.getFileThumb() : ThumbnailUtils.createVideoThumbnail(
					download.getFileLocation(),
					MediaStore.Images.Thumbnails.MICRO_KIND);
			Log.d("Cabbage","download.getFileLocation()="+download.getFileLocation());
			setMediathumb(position, thumb);
			mediaImage.setImageBitmap(thumb); }else{
				// The record of a missing file is removed, and the row shows the item that takes
				// its place.
				deleteFile(position);
				if (position < getCount())
					return getView(position, convertView, parent);
			}
		return convertView;
	}
}
