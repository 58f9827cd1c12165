/*
 * Keeps a second list of downloads in private SharedPreferences as one string of records, each ref
 * id, url, name, status and location joined by :: and ended by ;;. saveDownload appends a record,
 * the two list methods parse the string back, one keeping only records whose status is
 * downloading, and updateDownload and deleteDownload rebuild the whole string. Field values must
 * not contain :: or ;;, since every reader splits on them, and a null field is stored as the text
 * null.
 */
package com.gardatra.videodownloader.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.gardatra.videodownloader.Downloads;

import java.util.ArrayList;
import java.util.List;

public class Prefrences {
	private Context context;
	private SharedPreferences sharedPref;
	public static final String PREF_NAME="videodownloader";
	public static final String KEY_DOWNLOADS="downloadList";
	public Prefrences(Context context){
		this.context=context;
		sharedPref=context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
	
	/*
	 * Method to save download information to preferences 
	 * expected_string = DownloadRefreanceid::Dowloadurl::filemame::status::download_local_path 
	 * */
	public void saveDownload(Downloads download){
		// A download with ref id 12, url u, name a.mp4, status downloading and location /x/a.mp4
		// becomes 12::u::a.mp4::downloading::/x/a.mp4;;.
		String temp=download.getFileRefID()+"::"+download.getFileUrl()+"::"+download.getFileName()+"::"+download.getFileStatus()+"::"+download.getFileLocation()+";;";
		// The new record is appended to the stored string and committed synchronously; no check
		// for an existing equal record is made, so saving twice stores two records.
		sharedPref.edit().putString(KEY_DOWNLOADS, getDownloadString()+temp).commit();
		Log.d("Cabbage","Download Added:\n"+download.getFileName());
	}
	
	public String getDownloadString(){
		return sharedPref.getString(KEY_DOWNLOADS, "");
	}
	
	public List<Downloads> getDownloadsList(){
		List<Downloads> list=new ArrayList<Downloads>();
		if(getDownloadString().length()>0)
		{
			// split drops trailing empty strings, so the final ;; adds no empty record:
			// a::b::c::d::e;; gives one record.
			String[] downloadFiles=getDownloadString().split(";;");
			if(downloadFiles.length>0){
				for(int i=0; i<downloadFiles.length; i++){
					String[] singledownload=downloadFiles[i].split("::", -1);
					Log.d("Cabbage","Setting>"+downloadFiles[i]+" ,,length"+singledownload.length);
					// Every record needs all five fields; split keeps trailing empty fields, so
					// "a::b::c::d::" gives five parts with an empty location.
					if(singledownload.length>4){
						Downloads download=new Downloads();
						download.setFileRefID(singledownload[0]);
						download.setFileUrl(singledownload[1]);
						download.setFileName(singledownload[2]);
						download.setFileStatus(singledownload[3]);
						download.setFileLocation(singledownload[4]);
						list.add(download);
							}
						}
			}else{
				return list;
			}
		}else{
			return list;
		}
		
		return list;
		
	}
	
	public List<Downloads> getDownloadingList(){
		List<Downloads> list=new ArrayList<Downloads>();
		if(getDownloadString().length()>0)
		{
			String[] downloadFiles=getDownloadString().split(";;");
			if(downloadFiles.length>0){
				for(int i=0; i<downloadFiles.length; i++){
					String[] singledownload=downloadFiles[i].split("::", -1);
					Log.d("Cabbage","Setting>"+downloadFiles[i]+" ,,length"+singledownload.length);
					// Status must equal downloading exactly; a record with any other status,
					// including downloaded, is left out.
					if(singledownload.length>4 && singledownload[3].equals("downloading")){
						Downloads download=new Downloads();
						download.setFileRefID(singledownload[0]);
						download.setFileUrl(singledownload[1]);
						download.setFileName(singledownload[2]);
						download.setFileStatus(singledownload[3]);
						download.setFileLocation(singledownload[4]);
						list.add(download);
							}
						}
			}else{
				return list;
			}
		}else{
			return list;
		}
		
		return list;
		
	}
	
	/**
	 * A record matches on location, url and name, not on ref id or status. Every match is replaced
	 * with the new serialization and all other records are rewritten unchanged. An empty stored
	 * string splits into one empty record with a single field, which is skipped.
	 */
	public void updateDownload(Downloads download){
		String[] downloadFiles=getDownloadString().split(";;");
		String temp=download.getFileRefID()+"::"+download.getFileUrl()+"::"+download.getFileName()+"::"+download.getFileStatus()+"::"+download.getFileLocation()+";;";
		String newString="";
		if(downloadFiles.length>0){
			for(int i=0; i<downloadFiles.length; i++){
				String[] singledownload=downloadFiles[i].split("::", -1);
				Log.d("Cabbage","Setting>"+downloadFiles[i]+" ,,length"+singledownload.length);
				if(singledownload.length>4){
					if(download.getFileLocation().equals(singledownload[4]) && download.getFileUrl().equals(singledownload[1]) && download.getFileName().equals(singledownload[2])){
						newString=newString+temp;
					}else{
						// A kept record is written back from its first five fields only, so any
						// extra parts are lost.
						newString=newString+singledownload[0]+"::"+singledownload[1]+"::"+singledownload[2]+"::"+singledownload[3]+"::"+singledownload[4]+";;";
					}
						}
				
				}
			// The rebuilt string replaces the stored one, so records with fewer than five fields
			// are dropped here; with no match the records are just rewritten.
			sharedPref.edit().putString(KEY_DOWNLOADS, newString).commit();
			}
		
		}
	
	public void deleteDownload(Downloads download){
		String[] downloadFiles=getDownloadString().split(";;");
		String newString="";
		if(downloadFiles.length>0){
			for(int i=0; i<downloadFiles.length; i++){
				String[] singledownload=downloadFiles[i].split("::", -1);
				Log.d("Cabbage","Setting>"+downloadFiles[i]+" ,,length"+singledownload.length);
				if(singledownload.length>4 ){
					// The empty branch leaves out every matching record, not just the first.
					if(download.getFileLocation().equals(singledownload[4]) && download.getFileUrl().equals(singledownload[1]) && download.getFileName().equals(singledownload[2])){
					}else{
						newString=newString+singledownload[0]+"::"+singledownload[1]+"::"+singledownload[2]+"::"+singledownload[3]+"::"+singledownload[4]+";;";
					}
						}else{
							// Records with too few fields are logged and, like matches, not
							// written back.
							Log.d("Cabbage","Deleting:"+download.getFileLocation());
						}
				}
			// An empty stored string leaves newString empty, so this writes an empty string.
			sharedPref.edit().putString(KEY_DOWNLOADS, newString).commit();
			}
		
		}
	
	
}
