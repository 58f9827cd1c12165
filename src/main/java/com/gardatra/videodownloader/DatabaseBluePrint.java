/*
 * Test screen for the download database. Save writes one fixed sample record with status
 * downloading through DownloadHelper. Retrieve reads back every record with that status and shows
 * them joined in a scrolling text view. The helper is created before the listeners, which both use
 * it.
 */
package com.gardatra.videodownloader;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.GalraLor.mDroidMedia.VideoDownloaderPmd.R;
import com.gardatra.videodownloader.database.DownloadHelper;

import java.util.List;

public class DatabaseBluePrint extends Activity
{
	private DownloadHelper downloader;
	private Button saveData,retriveData;
	private TextView textData;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.databasetest);
		//Button Widgets
		saveData=(Button) findViewById(R.id.btnSave);
		retriveData=(Button) findViewById(R.id.btnRetrive);
		textData=(TextView) findViewById(R.id.tvData);
		// Lets the single text view scroll when the joined records exceed its height.
		textData.setMovementMethod(new ScrollingMovementMethod());
		//Instantiate DB Object
		downloader=new DownloadHelper(getApplicationContext());
		//Button on Click Listeners
		saveData.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				//Populate Video Object
				Downloads download=new Downloads();
				download.setFileDID("1");
				download.setFileRefID("x16");
				download.setFileName("test.mp4");
				download.setFileLocation("/storage/sdcard0/Donwload/test.mp4");
				download.setFileUrl("http://google.com/testvidwo.mp4?test=true");
				download.setFileStatus("downloading");
		
				
				//Save Data
				downloader.addDownloadDetail(download);			
			}
		});
		retriveData.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				//Get Data
				List<Downloads> list = downloader.getAllDownloads("downloading");

				String data="";
				
				//Print Data
				for(int i=0;i<list.size();i++)
				{
					Downloads download=list.get(i);
					// Fields are joined by <:> with nothing between records, so one record's last
					// field runs straight into the next record's id.
					data+=download.getFileDID()+"<:>"+download.getFileRefID()+"<:>"+download.getFileName()+"<:>"+download.getFileLocation()+"<:>"+download.getFileStatus()+"<:>"+download.getFileUrl();
				}
				
				textData.setText(data);
			}
		});
		
		super.onCreate(savedInstanceState);
	}
	
}
