/*
 * Builds the media library screen: it inflates the list layout, loads a banner ad, sets the
 * activity title and fills the list with DownloadHelper records queried with "downloaded". When
 * the query returns null, the list is hidden and an empty message shown instead. Otherwise an
 * observer on the adapter re-checks the item count after each data change and switches to the
 * message once the list is empty.
 */
package com.gardatra.videodownloader;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.GalraLor.mDroidMedia.VideoDownloaderPmd.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.gardatra.videodownloader.adapters.MediaLibraryAdapter;
import com.gardatra.videodownloader.database.DownloadHelper;

import java.util.List;

public class MediaLibrary {

	private LayoutInflater inflater;
	private ViewGroup container;
	private Context context;
	private MainActivity mainActivity ;
	private DownloadHelper downloader;
	private ListView list;
	private MediaLibraryAdapter adapter;
	private List<Downloads> listdownloads;
	private TextView nodata;
	
	/**
	 * The context must be a MainActivity, or the cast throws ClassCastException.
	 */
	public MediaLibrary(LayoutInflater inflater,ViewGroup container,Context context){
	this.inflater=inflater;
	this.container=container;
	this.context=context;
	this.mainActivity=(MainActivity)context;

		
	}
	
	public View initMediaLibrary(){
		View rootView = inflater.inflate(R.layout.fragment_download_list, container,
				false);
		AdView adView = (AdView) rootView.findViewById(R.id.adMob1);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		mainActivity.setTitle("Media Library");
		downloader=new DownloadHelper(context);
		list=(ListView)rootView.findViewById(R.id.listDonwloads);
		nodata=(TextView)rootView.findViewById(R.id.tvNoData);
		// The query result may be null, which is handled below.
		listdownloads=downloader.getAllDownloads("downloaded");
		// The adapter is built even for a null result but is only attached to the list when
		// records exist.
		adapter=new MediaLibraryAdapter(listdownloads, context);
		if (listdownloads!=null) {
			list.setAdapter(adapter);
			// Show the empty message once the list runs out of items.
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					invalidateMyActivity();
					super.onChanged();
				}
			});
		}else{
			list.setVisibility(View.GONE);
			nodata.setText("No Videos In Video Gallery");
			nodata.setVisibility(View.VISIBLE);
		}
		return rootView;
		
		
	}
	
	/**
	 * The data-set observer calls this after each adapter change.
	 */
	public void invalidateMyActivity() {
 
		// This counts the adapter's items. Once hidden, the list is never shown again by this
		// class.
		if (adapter.getCount() == 0) {
			
			list.setVisibility(View.GONE);
			nodata.setText("No Videos In Video Gallery");
			nodata.setVisibility(View.VISIBLE);
		}
	}
}
