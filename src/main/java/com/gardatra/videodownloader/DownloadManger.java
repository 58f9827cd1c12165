/*
 * Builds the download list screen and keeps its progress bars current. initDownloadManager loads
 * records with status downloading into DownloadMangerAdapter. If the list is non-null, it starts
 * ProgressTask, which every two seconds reads each item's progress from the system DownloadManager
 * on the UI thread. A finished item is saved as downloaded and removed, and once none remain the
 * no-data text replaces the list. stopProgressThread ends the loop; until it is called, the task
 * keeps polling.
 */
package com.gardatra.videodownloader;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.GalraLor.mDroidMedia.VideoDownloaderPmd.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.gardatra.videodownloader.adapters.DownloadMangerAdapter;
import com.gardatra.videodownloader.database.DownloadHelper;

import java.util.List;

public class DownloadManger
{
	private LayoutInflater inflater;
	private 	ViewGroup container;
	private Context context;
	private DownloadManager dManager;
	private DownloadMangerAdapter adapter;
	private List<Downloads> listdownloads;
	private ListView list;
	private DownloadHelper downloader;
	/**
	 * Loop condition for ProgressTask; the UI thread clears it and the background loop reads it.
	 */
	private boolean flag=true;
	private ProgressTask progressTask;
	private TextView nodata;
	private MainActivity mainActivity;
		
	public DownloadManger(LayoutInflater inflater,ViewGroup container,Context context)
	{
		this.inflater=inflater;
		this.container=container;
		this.context=context;
		this.mainActivity=(MainActivity) context;
		dManager=(DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
	}
	
	public View initDownloadManager()
	{
		View rootView = inflater.inflate(R.layout.fragment_download_list, this.container,false);
		
		AdView mAdView = (AdView) rootView.findViewById(R.id.adMob1);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		mainActivity.setTitle("Download Manager");
		
		downloader=new DownloadHelper(context);
		list=(ListView) rootView.findViewById(R.id.listDonwloads);
		nodata=(TextView) rootView.findViewById(R.id.tvNoData);
		listdownloads=downloader.getAllDownloads("downloading");
		adapter=new DownloadMangerAdapter(listdownloads,context);
		// A null list shows the no-data text at once; an empty but non-null list still starts
		// polling and switches to the no-data text on the first update.
		if(listdownloads!=null)
		{
			list.setAdapter(adapter);
			progressTask=new ProgressTask();
			progressTask.execute();
		}
		else
		{
			list.setVisibility(View.GONE);
			nodata.setVisibility(View.VISIBLE);
		}
		return rootView;
	}
	
	/**
	 * Clears the flag and cancels the task; cancelling interrupts the sleep, and the loop then
	 * sees the flag and exits. Skipped when no task was started.
	 */
	public void stopProgressThread(){
		if(listdownloads!=null){
				flag = false;
				progressTask.cancel(true);
		}
	}
	
	class ProgressTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			// Each pass sleeps two seconds, then posts the update to the UI thread, because the
			// adapter and views may only be touched there; an interrupted sleep is only printed.
			while (flag){
					try {
						Thread.sleep(2*1000);
	
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
					Log.d("Cabbage","Updating Progress");
				mainActivity.runOnUiThread(new Runnable() {			    
					@Override
				    public void run() {
					for(int i=0;i<adapter.getCount();i++){
					Downloads download=adapter.getItem(i);
						// Only items still downloading are queried; the others are pinned at 100.
						if(download.getFileStatus().equals("downloading"))
						{
							double status = getDownloadProgress(Long.parseLong(download.getFileRefID()));
							Log.d("Cabbage",download.getFileName()+" status = "+status);
							// A non-negative value is truncated, so 42.9 shows as 42. -1 means
							// finished: the item is saved and removed, and i is decremented so the
							// item that moved into slot i is not skipped, e.g. removing index 1 of
							// 3 moves the old index 2 to 1.
							if(status!=-1)
								adapter.setProgress(i, (long)status);
							else{
								Log.d("Cabbage","Updating to downloaded");
								adapter.setStatus(i, "downloaded");
								adapter.setProgress(i, 100);
								download.setFileStatus("downloaded");
								downloader.updateDownloadDetail(download);
								adapter.removeItem(i);
								i--;
							}
						}
						else
							adapter.setProgress(i, 100);
					}
					
						invalidateMyActivity();
				    }
				});
           }
			flag=false;
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	/** Returns the download percentage, -1 once the download has finished. */
	public double getDownloadProgress(long refid)
	{
		 // Starts at 0, so a null or empty cursor reports 0 percent and the item keeps polling.
		 double bytes_downloaded=0,bytes_total=0,percent=0;
		 DownloadManager.Query q=new DownloadManager.Query();
		 q.setFilterById(refid);
		 Cursor cursor=dManager.query(q);
		 if((cursor!=null) && (cursor.getCount() >0))
		 {
			 cursor.moveToFirst();
			 bytes_downloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
			 bytes_total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
			 
			// Success returns -1 whatever the byte counts are; any other status is reported as a
			// percentage, e.g. 3,000,000 of 12,000,000 bytes gives 25.0.
			if(cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))==DownloadManager.STATUS_SUCCESSFUL) 
			{
			   	percent=-1;
			   	cursor.close();
			} 
			else  
			{
			 percent=(bytes_downloaded/bytes_total)*100;
			 Log.d("Cabbage","Downloaded bytes:"+bytes_downloaded+" ,total_bytes:"+bytes_total+"percent:"+(bytes_downloaded/bytes_total));
			 cursor.close();
			 Log.d("Cabbage","Cursor :"+percent);
			}
		 
		 }else
		 {
			 if(cursor!=null)
				 cursor.close();
			 Log.d("Cabbage","Cursor zero");
		 }
		return percent;
	}
	
	/**
	 * Redraws after adapter changes and shows the no-data text once no items remain; it never
	 * switches back, since items are only removed here.
	 */
	public void invalidateMyActivity(){
		adapter.notifyDataSetChanged();
		list.invalidate();
		list.invalidateViews();
		if(adapter.getCount()==0)
		{
			list.setVisibility(View.GONE);
			nodata.setVisibility(View.VISIBLE);
		}
	}
}
