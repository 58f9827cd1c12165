/*
 * Plain record for one download, passed between the browser, the progress screen and
 * DownloadHelper. Text fields start as empty strings and numbers as 0, so an unset field reads as
 * empty rather than null; only fileThumb starts null. fileRefID holds the system download id as
 * text. In the code shown, fileStatus is either downloading or downloaded.
 */
package com.gardatra.videodownloader;

import android.graphics.Bitmap;

public class Downloads 
{
	private String fileDID="",fileRefID="",fileName="",fileLocation="",fileUrl="",fileStatus="";
	private long fileSize=0,fileDownloaded=0,filePercent=0;
	private Bitmap fileThumb;
	public Downloads()
	{
		
	}
	
	public String getFileDID() {
		return fileDID;
	}

	public String getFileStatus() {
		return fileStatus;
	}

	public void setFileStatus(String fileStatus) {
		this.fileStatus = fileStatus;
	}

	public void setFileDID(String fileDID) {
		this.fileDID = fileDID;
	}

	public String getFileRefID() {
		return fileRefID;
	}

	public void setFileRefID(String fileRefID) {
		this.fileRefID = fileRefID;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileLocation() {
		return fileLocation;
	}

	public void setFileLocation(String fileLocation) {
		this.fileLocation = fileLocation;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getFileDownloaded() {
		return fileDownloaded;
	}

	public void setFileDownloaded(long fileDownloaded) {
		this.fileDownloaded = fileDownloaded;
	}

	public long getFilePercent() {
		return filePercent;
	}

	public void setFilePercent(long filePercent) {
		this.filePercent = filePercent;
	}

	public Bitmap getFileThumb() {
		return fileThumb;
	}

	public void setFileThumb(Bitmap fileThumb) {
		this.fileThumb = fileThumb;
	}
}
