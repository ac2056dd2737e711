/*
 * Runs the update in steps the caller must keep in order: isUpdate fetches the version file and
 * keeps its name and url, then showNoticeDialog asks the user, and only on yes opens a progress
 * dialog and starts a download thread. That thread streams the apk to a file and reports progress,
 * completion or failure as messages to a main-looper handler. The handler updates the bar,
 * dismisses the dialog and launches the installer. cancelUpdate is shared between the dialog's
 * cancel button and the download loop.
 */
package com.quaranix.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.quaranix.android.data.Basic;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks the version file at Basic.updateUrl
 * (&lt;update&gt;&lt;version/&gt;&lt;name/&gt;&lt;url/&gt;&lt;/update&gt;), downloads the apk it names into
 * the app's external files folder under that name and starts the system installer.
 */
public class UpdateManager {
	/**
	 * Message codes sent from the download thread to mHandler.
	 */
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_FAIL = 3;

	/** "true" or "false", set by the caller from the answer of isUpdate. */
	public String updateState;
	private Context mContext;
	/**
	 * Filled by isUpdate from the version file; downloadApk reads both, so isUpdate must have run
	 * first.
	 */
	private String mName;
	private String mUrl;
	private File mApkFile;
	/**
	 * Written on the UI thread by the cancel button and read by the download thread, hence
	 * volatile.
	 */
	private volatile boolean cancelUpdate = false;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	/**
	 * Bound to the main looper so the progress bar, dialog and installer start are touched on the
	 * UI thread even though messages come from the worker.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				// arg1 carries the percent computed in downloadApk.
				mProgress.setProgress(msg.arg1);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			case DOWNLOAD_FAIL:
				mDownloadDialog.dismiss();
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		mContext = context;
	}

	/**
	 * Reads the version file and compares its version with the installed versionCode. Any failure
	 * answers false.
	 */
	public boolean isUpdate() {
		try {
			int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
			HttpURLConnection conn = (HttpURLConnection) new URL(Basic.updateUrl).openConnection();
			int version = 0;
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(conn.getInputStream(), "UTF-8");
				// Only start tags are acted on; text and end events are stepped over.
				for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
					if (type != XmlPullParser.START_TAG)
						continue;
					// nextText returns the element's text; a non-numeric version throws and the
					// outer catch turns that into false.
					if ("version".equals(parser.getName()))
						version = Integer.parseInt(parser.nextText().trim());
					else if ("name".equals(parser.getName()))
						mName = parser.nextText().trim();
					else if ("url".equals(parser.getName()))
						mUrl = parser.nextText().trim();
				}
			} finally {
				// Runs even when parsing throws, so the connection is released before the catch
				// answers false.
				conn.disconnect();
			}
			// Strictly greater: equal versions, or a file without a version tag (version stays 0),
			// mean no update.
			return version > versionCode;
		} catch (Exception e) {
			return false;
		}
	}

	public void showNoticeDialog() {
		// The negative button has no listener, so "later" only closes the dialog.
		new AlertDialog.Builder(mContext).setTitle(R.string.soft_update_title).setMessage(R.string.soft_update_info)
				.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				}).setNegativeButton(R.string.soft_update_later, null).show();
	}

	private void showDownloadDialog() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) view.findViewById(R.id.update_progress);
		mDownloadDialog = new AlertDialog.Builder(mContext).setTitle(R.string.soft_updating).setView(view)
				.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancelUpdate = true;
					}
				}).show();
		// The download begins as soon as the progress dialog is shown.
		downloadApk();
	}

	private void downloadApk() {
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
					long length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					mApkFile = new File(mContext.getExternalFilesDir(null), mName);
					FileOutputStream fos = new FileOutputStream(mApkFile);
					byte[] buf = new byte[4096];
					long count = 0;
					int n;
					// cancelUpdate is checked before each read, so a cancel stops the loop after
					// at most one more 4096-byte chunk.
					while (!cancelUpdate && (n = is.read(buf)) > 0) {
						fos.write(buf, 0, n);
						count += n;
						// Percent of bytes received, e.g. 2,048,000 of 4,096,000 gives 50.
						mHandler.obtainMessage(DOWNLOAD, (int) (count * 100 / length), 0).sendToTarget();
					}
					fos.close();
					is.close();
					conn.disconnect();
					// After a cancel no finish message is sent, so the installer is not launched.
					if (!cancelUpdate)
						mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
				} catch (Exception e) {
					// Any exception in connecting, reading or writing only dismisses the dialog.
					mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
				}
			}
		}).start();
	}

	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(mApkFile), "application/vnd.android.package-archive");
		// Needed because mContext may not be an Activity, and starting an activity from another
		// context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
