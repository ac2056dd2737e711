package com.quaranix.android.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AndroidUtility {

	/**
	 * Screen width in dp.
	 */
	public static int getScreenWidth(Activity activity, Context context) {
		return (int) (getScreenWidthPixels(activity) / context.getResources().getDisplayMetrics().density);
	}

	public static int getScreenWidthPixels(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Pixels for dp density-independent pixels.
	 */
	public static int getScreenWidthDensity(Activity activity, Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * True when v is an EditText and the touch falls outside it.
	 */
	public static boolean isShouldHideInput(View v, MotionEvent ev) {
		if (v instanceof EditText) {
			int[] location = new int[2];
			v.getLocationInWindow(location);
			return ev.getX() < location[0] || ev.getX() > location[0] + v.getWidth()
					|| ev.getY() < location[1] || ev.getY() > location[1] + v.getHeight();
		}
		return false;
	}

	public static boolean checkNetworkState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String GetSystemTime() {
		return GetSystemTime("yyyy-MM-dd HH:mm:ss");
	}

	public static String GetSystemTime(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/**
	 * Opens the dialer with the number; ACTION_DIAL needs no runtime permission.
	 */
	public static Intent CallPhone(String number) {
		return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
	}

	public static int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Downloads and decodes the image at url; blocks, so call it off the main thread. Returns null
	 * when the content is no image.
	 */
	public static Bitmap getBitmap(String url, Context context) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	public static Drawable getBitmapToDrawable(Bitmap bitmap) {
		return new BitmapDrawable(Resources.getSystem(), bitmap);
	}

	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The external storage root with an SD card, else the folder that holds the apps' data folders;
	 * either ends in "/".
	 */
	public static String getRootFilePath() {
		return hasSDCard() ? Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
				: Environment.getDataDirectory().getAbsolutePath() + "/data/";
	}
}
