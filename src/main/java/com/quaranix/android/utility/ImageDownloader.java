package com.quaranix.android.utility;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches images one at a time on a worker thread, from the file cache or else from the network
 * (then keeping them in the cache), and reports each on the main thread.
 */
public class ImageDownloader {
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ImageFileCache cache;

	public ImageDownloader(ImageFileCache cache) {
		this.cache = cache;
	}

	/**
	 * A failed download reports nothing.
	 */
	public void imageDownload(final String url, final ImageView imageView,
			final OnImageDownload listener) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = cache.getImage(url);
				if (bitmap == null) {
					try {
						bitmap = AndroidUtility.getBitmap(url, null);
					} catch (Exception e) {
						Log.i("mlog", "ImageDownloader: " + e.getMessage());
						return;
					}
					if (bitmap == null) {
						return;
					}
					cache.saveBitmap(bitmap, url);
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onDownloadSucc(result, url, imageView);
					}
				});
			}
		});
	}
}
