/*
 * Thin wrapper over the system DownloadManager. downloadApp enqueues a request and returns its id,
 * and the two query methods look that id up later, each opening and closing its own cursor.
 */
package com.huaban.sdk.promotion.core.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.huaban.sdk.promotion.core.PromotionContext;

import java.io.File;

/**
 * Downloads APKs through the system DownloadManager into the public Downloads folder.
 */
public class AppDownloader {

	private final DownloadManager _downloadManager;

	public AppDownloader(PromotionContext promotionContext) {
		_downloadManager = (DownloadManager) promotionContext._context
				.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	/**
	 * Enqueues url to be saved as fileName in the public Downloads folder; returns the download
	 * id.
	 */
	public long downloadApp(String url, String title, String fileName) {
		final DownloadManager.Request request = new DownloadManager.Request(
				Uri.parse(url));
		request.setTitle(title);
		// E.g. fileName com.example.notes_12.apk is saved as Download/com.example.notes_12.apk in
		// external storage.
		request.setDestinationUri(Uri.fromFile(new File(Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				fileName)));
		// Returns at once; the system performs the transfer, and its progress is read through the
		// queries below.
		return _downloadManager.enqueue(request);
	}

	/**
	 * The local URI of the downloaded file, or null when the download is unknown.
	 */
	public String getFileName(long downloadId) {
		final Cursor cursor = query(downloadId);
		try {
			// moveToFirst is false when no row has this id, e.g. after the download was removed.
			return cursor.moveToFirst() ? cursor.getString(cursor
					.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)) : null;
		} finally {
			// In finally, so the cursor is released even when reading the column throws.
			cursor.close();
		}
	}

	/**
	 * One of DownloadManager's STATUS_ values, or -1 when the download is unknown.
	 */
	public int getStatusById(long downloadId) {
		final Cursor cursor = query(downloadId);
		try {
			return cursor.moveToFirst() ? cursor.getInt(cursor
					.getColumnIndex(DownloadManager.COLUMN_STATUS)) : -1;
		} finally {
			cursor.close();
		}
	}

	private Cursor query(long downloadId) {
		return _downloadManager.query(new DownloadManager.Query()
				.setFilterById(downloadId));
	}
}
