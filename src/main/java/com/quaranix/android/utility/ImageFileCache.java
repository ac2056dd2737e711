package com.quaranix.android.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloaded images on storage, one file per URL in FileManager's image-cache folder.
 */
public class ImageFileCache {

	public String getDirectory() {
		return FileManager.getSaveFilePath();
	}

	private File getFile(String url) {
		return new File(getDirectory(), String.valueOf(url.hashCode()));
	}

	/**
	 * Returns null when the image is not cached.
	 */
	public Bitmap getImage(String url) {
		File file = getFile(url);
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	/**
	 * A failed write only logs: the image is then fetched again next time.
	 */
	public void saveBitmap(Bitmap bitmap, String url) {
		new File(getDirectory()).mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(getFile(url));
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.i("mlog", "ImageFileCache: " + e.getMessage());
		}
	}
}
