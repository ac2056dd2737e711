/*
 * Receives a downloaded bitmap, its URL and the image view it belongs to.
 */
package com.quaranix.android.utility;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface OnImageDownload {
	void onDownloadSucc(Bitmap bitmap, String url,
			ImageView imageView);
}
