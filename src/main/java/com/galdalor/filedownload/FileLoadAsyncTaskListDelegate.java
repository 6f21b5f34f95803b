package com.galdalor.filedownload;

/**
 * Told when a downloaded file is available and when the download has ended.
 */
public interface FileLoadAsyncTaskListDelegate {
	void imageLoadAsyncTaskListUpdates(String localPath);

	void imageLoadAsyncTaskListOnComplete();
}
