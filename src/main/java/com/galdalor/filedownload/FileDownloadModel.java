package com.galdalor.filedownload;

/**
 * A file to download: its URL and the local path to save it at.
 */
public class FileDownloadModel {

	private String imageLocalPath;
	private String imageUrl;

	public String getImageLocalPath() {
		return imageLocalPath;
	}

	public void setImageLocalPath(String imageLocalPath) {
		this.imageLocalPath = imageLocalPath;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
