package com.quaranix.android.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.HashMap;

/**
 * Shows images in list rows: from memory at once, else from the file cache or the network through
 * ImageDownloader. The view's tag holds the url it currently stands for, so a recycled row is not
 * given the image of the row it showed before.
 */
public class ImageLoader implements OnImageDownload {
	private final HashMap<String, Bitmap> memory = new HashMap<String, Bitmap>();
	private final ImageDownloader mDownloader = new ImageDownloader(new ImageFileCache());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(String url, ImageView imageView, boolean flag) {
		imageView.setTag(url);
		Bitmap bitmap = memory.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			mDownloader.imageDownload(url, imageView, this);
		}
	}

	@Override
	public void onDownloadSucc(Bitmap bitmap, String url,
			ImageView imageView) {
		memory.put(url, bitmap);
		if (url.equals(imageView.getTag())) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
