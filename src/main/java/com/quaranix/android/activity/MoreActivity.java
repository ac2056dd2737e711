/*
 * Runs the "more" settings screen. init binds six rows to onClick, which opens UseRemarkActivity,
 * AboutusActivity, FeedBackActivity or IsLoginActivity, starts the intent built by
 * AndroidUtility.CallPhone, starts an update check, or opens the cache dialog. onResume measures
 * ImageFileCache's directory for the size label, and the dialog's clear button deletes that same
 * directory. Short messages go through ErrorMsg, which shows MyDialogActivity under request code 0
 * and closes it a second later. The update check shows LoadingActivity under request code 1, which
 * updateCheck closes, and Basic.IsMsg records a user-started check so the no-update toast shows
 * once.
 */
package com.quaranix.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quaranix.android.activity.ui.LoadingActivity;
import com.quaranix.android.data.Basic;
import com.quaranix.android.utility.AndroidUtility;
import com.quaranix.android.utility.FileHelper;
import com.quaranix.android.utility.ImageFileCache;

import java.io.File;
import java.math.BigDecimal;

public class MoreActivity extends Activity implements OnClickListener {
	public ImageFileCache cache = new ImageFileCache();
	public TextView mUserRemark,mAboutus,mFeedBack,mClearCache,mCustomPhone;
	public TextView mTextView;
	public TextView mUpdateVersion;
	public Button mMediaStoreExter;
	/**
	 * Runs on the main thread because onClick posts it to a Handler. Both branches close the
	 * loading screen before showing the update dialog or the toast.
	 */
	Runnable updateCheck =new Runnable() {
		 
		@Override
		public void run() {
			UpdateManager manager = new UpdateManager(MoreActivity.this);
			// 检查软件更新
			if (manager.isUpdate()) {
				MoreActivity.this.finishActivity(1);
				manager.updateState = "true";
				manager.showNoticeDialog();
			} else {
				MoreActivity.this.finishActivity(1);
				manager.updateState = "false";
				// The toast shows only when the version click set IsMsg to "1". Resetting it to
				// "0" keeps a later check from repeating it.
				if(Basic.IsMsg =="1")
				{
					 Toast.makeText(MoreActivity.this, R.string.soft_update_no,Toast.LENGTH_LONG).show();
					 Basic.IsMsg = "0";
				}
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		init();
	}
	@Override
	protected void onResume() {
		// Recomputed on each resume, including the return from MyDialogActivity after clearing, so
		// the label follows the deletion. Example: 1536 bytes / 1024.0 = 1.5, shown as "1.50KB".
		long size = getFolderSize(new File(cache.getDirectory()));
		BigDecimal bigDecimal = new BigDecimal(Double.toString(size/1024.0));
		mTextView.setText(bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()+"KB");
		super.onResume();
	}

	/**
	 * Opens a full-width, wrap-height dialog from photo_clear with the main_menu_animstyle
	 * animation. Touching outside cancels it, and its buttons are wired after show().
	 */
	private void showDialog() {
		View contentView = getLayoutInflater().inflate(R.layout.photo_clear,
				null);
		final Dialog dialog = new Dialog(this,
				R.style.transparentFrameWindowStyle);
		dialog.setContentView(contentView, new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = AndroidUtility.getScreenWidthPixels(this);

		wl.width = LayoutParams.FILL_PARENT;
		wl.height = LayoutParams.WRAP_CONTENT;

		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		Button mCancelButton = (Button) contentView
				.findViewById(R.id.mCalcelButton);
		mMediaStoreExter = (Button) contentView
				.findViewById(R.id.mMediaStoreExter);

		mMediaStoreExter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes the whole cache directory, then confirms through ErrorMsg. The size
				// label changes on the next onResume.
				FileHelper.deleteDirectory(cache.getDirectory());
				ErrorMsg("缓存数据已清除");
				dialog.cancel();
			}
		});

		mCancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	/**
	 * Adds file lengths, recursing into subdirectories. When listFiles returns null (missing path
	 * or not a directory), reading its length throws, the exception is logged and the sum so far
	 * is returned, so a missing cache shows 0. Example: files of 100 and 200 bytes plus a
	 * subfolder holding 50 bytes give 350.
	 */
	public static long getFolderSize(java.io.File file) {

		long size = 0;
		try {
			java.io.File[] fileList = file.listFiles();
			Log.i("mlog","fileList.length:"+fileList.length);
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].isDirectory()) {
					size += getFolderSize(fileList[i]);
				} else {
					size = size + fileList[i].length();
				}
			}
		} catch (Exception e) {
			Log.i("mlog","异常getFolderSize："+e.getMessage());
		}
		return size;
	}

	/**
	 * 删除缓存文件
	 * 
	 * @param filePath  文件路径
	 * @param deleteThisPath 是否删除自己
	 */
	public void deleteFolderFile(String filePath, boolean deleteThisPath) {
		// Children are always removed with deleteThisPath true, depth first, so each directory is
		// emptied before its own delete. The top path is removed only if deleteThisPath is true,
		// and a directory only if it is then empty. An exception is printed and stops the walk.
		if (!TextUtils.isEmpty(filePath)) {
			try {
				File file = new File(filePath);
				if (file.isDirectory()) {// 如果下面还有文件
					File files[] = file.listFiles();
					for (int i = 0; i < files.length; i++) {
						deleteFolderFile(files[i].getAbsolutePath(), true);
					}
				}
				if (deleteThisPath) {
					if (!file.isDirectory()) {// 如果是文件，删除
						file.delete();
					} else {// 目录
						if (file.listFiles().length == 0) {// 目录下没有文件或者目录，删除
							file.delete();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Divides by 1024 per unit and returns at the first value under 1 of the next unit, rounded
	 * half-up to two places. Examples: 512 gives "512.0Byte(s)" because size is a double, and
	 * 2621440 gives 2560 KB, then 2.5 MB, shown as "2.50MB".
	 */
	public static String getFormatSize(double size) {
		double kiloByte = size / 1024;
		String result = null;
		if (kiloByte < 1) {
			result = size+"Byte(s)";
			return result;
		}

		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
			result = result1.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "KB";
			return result;
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
			result = result2.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "MB";

			return result;
		}
		double teraBytes = gigaByte / 1024;
		if (teraBytes < 1) {
			BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
			result = result3.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "GB";
			return result;
		}
		BigDecimal result4 = new BigDecimal(teraBytes);
		result = result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
				+ "TB";
		return result;
	}

	/**
	 * MyDialogActivity displays the "msg" extra. Request code 0 ties the finishActivity posted
	 * 1000 ms later to this launch.
	 */
	public void ErrorMsg(String msg) {
		Intent intent = new Intent();
		intent.putExtra("msg", msg);
		intent.setClass(this, MyDialogActivity.class);
		startActivityForResult(intent, 0);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				finishActivity(0);
			}
		}, 1000);
	}

	private void init() {
		mTextView = (TextView) findViewById(R.id.mTextView);
		mUserRemark = (TextView) findViewById(R.id.mUserRemark);
		mUserRemark.setOnClickListener(this);
		mAboutus = (TextView) findViewById(R.id.mAboutus);
		mAboutus.setOnClickListener(this);
		mFeedBack = (TextView) findViewById(R.id.mFeedBack);
		mFeedBack.setOnClickListener(this);
		mClearCache = (TextView) findViewById(R.id.mClearCache);
		mClearCache.setOnClickListener(this);
		mCustomPhone = (TextView) findViewById(R.id.mCustomPhone);
		mCustomPhone.setOnClickListener(this);
		mUpdateVersion = (TextView) findViewById(R.id.mUpdateVersion);
		mUpdateVersion.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		   case R.id.mUserRemark:
			   startActivity(new Intent().setClass(this, UseRemarkActivity.class));
			   break;
		   case R.id.mUpdateVersion:
			   Intent intent	= new Intent();
			   intent.putExtra("msg", "检测版本");
			   intent.setClass(MoreActivity.this, LoadingActivity.class);
			   // Request code 1 must match the finishActivity(1) calls in updateCheck.
			   startActivityForResult(intent,1);
			   Basic.IsMsg = "1";
			   Handler handler =new Handler();
			   // post queues updateCheck to run after this click returns, so the loading screen
			   // launch is issued before the update check.
			   handler.post(updateCheck);
			   break;
		   case R.id.mAboutus:
			   startActivity(new Intent().setClass(this, AboutusActivity.class));
			   break;
		   case R.id.mFeedBack:
			   // IntentIndex is set to 7 before either branch, so it is in place for both the
			   // login screen and the feedback screen.
			   Basic.IntentIndex = 7;
			   if(Basic.UserID == "")
			   {
				   startActivity(new Intent().setClass(this, IsLoginActivity.class));
			   }
			   else
			   {
				   startActivity(new Intent().setClass(this,FeedBackActivity.class));
			   }
			   break;
		   case R.id.mCustomPhone:
			   startActivity(AndroidUtility.CallPhone("055501230000"));
			   break;
		   case R.id.mClearCache:
			   showDialog();
			   break;
		}
	}
}
