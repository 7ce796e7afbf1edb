package com.zalriro.service;

/**
 * 下载进度监听
 */
public interface DownloadProgressListener {
	/**
	 * @param size bytes of the file downloaded so far
	 */
	void onDownloadSize(int size);
}
