/*
 * Downloads one URL into a file using several threads. Each thread fetches a fixed byte block with
 * an HTTP Range request and writes it at its own offset. The constructor asks the server for the
 * length, names the file after the last path segment, and reloads per-thread progress when it
 * still fits. download() preallocates the file, starts the threads and joins them. Every chunk
 * passes through append(), which keeps the shared total, the map and the log in step.
 */
package com.zalriro.service;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 多线程断点下载: each thread fetches its block with a Range request, and the bytes each thread
 * has written are kept in file_down_log through DownloadFileService, so a broken download resumes
 * where it stopped. The log is deleted once the file is complete.
 */
public class FileDownloader {
	private static final String TAG = FileDownloader.class.getSimpleName();
	private DownloadFileService fileService;
	private String downloadUrl;
	private File saveFile;
	private int fileSize;
	private int downloadSize;
	/**
	 * Bytes per thread, rounded up so threadNum blocks always cover the file; the last block may
	 * be shorter, or empty.
	 */
	private int block;
	private int threadNum;
	/**
	 * Thread id, counted from 1, mapped to the bytes that thread has written into its block.
	 */
	private Map<Integer, Integer> data = new HashMap<Integer, Integer>();

	public FileDownloader(Context context, String downloadUrl, File fileSaveDir, int threadNum) throws Exception {
		this.downloadUrl = downloadUrl;
		this.threadNum = threadNum;
		this.fileService = new DownloadFileService(context);
		if (!fileSaveDir.exists()) {
			fileSaveDir.mkdirs();
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setConnectTimeout(10000);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("server response " + conn.getResponseCode());
		}
		fileSize = conn.getContentLength();
		conn.disconnect();
		if (fileSize <= 0) {
			throw new IOException("unknown file size");
		}
		String name = new URL(downloadUrl).getPath();
		saveFile = new File(fileSaveDir, name.substring(name.lastIndexOf('/') + 1));
		// Ceiling division: 10 bytes over 3 threads gives 4, so the blocks are 0-3, 4-7 and 8-9.
		block = (fileSize + threadNum - 1) / threadNum;
		Map<Integer, Integer> logdata = fileService.getThreadLog(downloadUrl);
		// Progress is reused only if it has one entry per thread and the file it describes still
		// exists; otherwise download() starts every block at zero.
		if (logdata != null && logdata.size() == threadNum && saveFile.exists()) {
			data.putAll(logdata);
			for (int done : data.values()) {
				downloadSize += done;
			}
		}
	}

	public String getFilePath() {
		return saveFile.getAbsolutePath();
	}

	public int getFileSize() {
		return fileSize;
	}

	/**
	 * 开始下载, blocking until every thread has finished.
	 * @return the bytes downloaded
	 */
	public int download(final DownloadProgressListener listener) throws Exception {
		RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
		file.setLength(fileSize);
		file.close();
		// A missing or mismatched log is replaced by zeros for every thread before any thread
		// reads its entry.
		if (data.size() != threadNum) {
			data.clear();
			for (int i = 1; i <= threadNum; i++) {
				data.put(i, 0);
			}
			fileService.delete(downloadUrl);
			fileService.save(downloadUrl, data);
		}
		final Exception[] error = new Exception[1];
		Thread[] threads = new Thread[threadNum];
		for (int i = 1; i <= threadNum; i++) {
			final int threadId = i;
			threads[i - 1] = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						downloadBlock(threadId, listener);
					} catch (Exception e) {
						Log.e(TAG, "thread " + threadId + ": " + e);
						error[0] = e;
					}
				}
			});
			threads[i - 1].start();
		}
		for (Thread thread : threads) {
			thread.join();
		}
		// One failed thread fails the whole call, and the log is left in place so a later run
		// resumes from its counts.
		if (error[0] != null) {
			throw error[0];
		}
		fileService.delete(downloadUrl);
		return downloadSize;
	}

	private void downloadBlock(int threadId, DownloadProgressListener listener) throws Exception {
		int done = data.get(threadId);
		// With block 4, thread 2 having written 2 bytes asks for 6-7. Thread 3 of a 2-byte file
		// gets block 1, start 2 and end 1, so it returns at once.
		int first = block * (threadId - 1);
		int start = first + done;
		int end = Math.min(block * threadId, fileSize) - 1;
		if (start > end) {
			return;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setConnectTimeout(10000);
		conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
		// Any status but 206 means the range was not honoured, so the thread stops before writing
		// anything.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
			throw new IOException("server response " + conn.getResponseCode());
		}
		InputStream in = conn.getInputStream();
		RandomAccessFile file = new RandomAccessFile(saveFile, "rwd");
		file.seek(start);
		byte[] buffer = new byte[8192];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				file.write(buffer, 0, len);
				done += len;
				append(threadId, done, len, listener);
			}
			// A connection closed early ends the stream without an error: fail, so the logged length stays.
			if (first + done <= end) {
				throw new IOException("thread " + threadId + " stream ended at " + done + " bytes");
			}
		} finally {
			file.close();
			in.close();
			conn.disconnect();
		}
	}

	/**
	 * Synchronized because all threads add to one total and one map. The listener runs on the
	 * downloading thread and gets the running total, which includes bytes resumed from the log.
	 */
	private synchronized void append(int threadId, int done, int len, DownloadProgressListener listener) {
		downloadSize += len;
		data.put(threadId, done);
		fileService.update(downloadUrl, data);
		if (listener != null) {
			listener.onDownloadSize(downloadSize);
		}
	}
}
