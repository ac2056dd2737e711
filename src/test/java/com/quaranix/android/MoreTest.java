/*
 * Checks the More tab's actions: the image cache size and clearing, the version check and
 * download, the two web pages, feedback with and without a login, and the phone calls. The version
 * tests change a static field found by reflection and restore it in finally, because the download
 * test expects its value to be 2.
 */
package com.quaranix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.quaranix.android.activity.AboutusActivity;
import com.quaranix.android.activity.DialogActivity;
import com.quaranix.android.activity.FeedBackActivity;
import com.quaranix.android.activity.IsLoginActivity;
import com.quaranix.android.activity.LoginActivity;
import com.quaranix.android.activity.MoreActivity;
import com.quaranix.android.activity.R;
import com.quaranix.android.activity.UseRemarkActivity;
import com.quaranix.android.data.Basic;
import com.quaranix.android.utility.ImageFileCache;

/** The More tab: the image cache, the version update, the usage notes and about pages, feedback and the phone calls. */
public class MoreTest extends StandInSteps {

	@Test
	public void cacheSizeAndClearing() throws Exception {
		// Writes 1536 bytes into the cache directory; 1536 / 1024 = 1.5, which the screen shows
		// with two decimals as 1.50KB.
		File dir = new File(new ImageFileCache().getDirectory());
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "cached"))) {
			out.write(new byte[1536]);
		}
		MoreActivity more = start(MoreActivity.class);
		assertText("1.50KB", more.findViewById(R.id.mTextView));

		more.findViewById(R.id.mClearCache).performClick();
		// Confirming in the latest dialog clears the cache. The file must be gone, and a freshly
		// started MoreActivity has to recompute 0.00KB.
		ShadowDialog.getLatestDialog().findViewById(R.id.mMediaStoreExter).performClick();
		assertEquals("缓存数据已清除", dialogMessage(more));
		assertFalse(new File(dir, "cached").exists());
		assertText("0.00KB", start(MoreActivity.class).findViewById(R.id.mTextView));
	}

	@Test
	public void newerVersionDownloadsAndInstalls() {
		MoreActivity more = start(MoreActivity.class);
		more.findViewById(R.id.mUpdateVersion).performClick();
		// The result of the version check is handled on the main looper, so the looper is idled
		// before the dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(more.getString(R.string.soft_update_info), shadowOf(notice).getMessage().toString());
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Intent[] install = new Intent[1];
		// Started activities are taken one by one until an ACTION_VIEW intent shows up, which
		// skips any screens started earlier. The intent must point to a file: URI of the 4096-byte
		// package.
		await(() -> (install[0] = shadowOf(more).getNextStartedActivity()) != null
				&& Intent.ACTION_VIEW.equals(install[0].getAction()));
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		Uri apk = install[0].getData();
		assertEquals("file", apk.getScheme());
		assertEquals(4096, new File(apk.getPath()).length());
	}

	@Test
	public void sameVersionSaysNoUpdate() throws Exception {
		Field version = standInField("version");
		// With version set to 1 the screen reports that no update exists: a toast, and no alert
		// dialog.
		version.setInt(null, 1);
		try {
			MoreActivity more = start(MoreActivity.class);
			more.findViewById(R.id.mUpdateVersion).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(more.getString(R.string.soft_update_no), ShadowToast.getTextOfLatestToast());
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			// Restoring 2 keeps the download test's newer-version path working whatever order the
			// tests run in.
			version.setInt(null, 2);
		}
	}

	@Test
	public void usageNotesAndAboutPages() {
		MoreActivity more = start(MoreActivity.class);
		UseRemarkActivity notes = open(more, R.id.mUserRemark, UseRemarkActivity.class);
		AboutusActivity about = open(more, R.id.mAboutus, AboutusActivity.class);
		// Screen width in dp, for example 480 px at density 1.5 gives 320, which both pages send
		// as IWIDTH.
		int w = (int) (more.getResources().getDisplayMetrics().widthPixels / more.getResources().getDisplayMetrics().density);
		// mWebView is read through a null check because the field is set only after the activity
		// has opened.
		await(() -> notes.mWebView != null && shadowOf(notes.mWebView).getLastLoadedUrl() != null);
		assertEquals("http://portal.example:6808/web/WorkguidServlet?IWIDTH=" + w + "&CODEID=0&TYPE=3",
				shadowOf(notes.mWebView).getLastLoadedUrl());
		WebView page = (WebView) about.findViewById(R.id.mWebView);
		await(() -> shadowOf(page).getLastLoadedUrl() != null);
		assertEquals("http://service.example:6808/web/WorkguidServlet?IWIDTH=" + w + "&CODEID=0&TYPE=4",
				shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void feedbackWithLogin() {
		personalLogin();
		FeedBackActivity feedback = open(start(MoreActivity.class), R.id.mFeedBack, FeedBackActivity.class);
		feedback.findViewById(R.id.mSubmitButton).performClick();
		// An empty submit only prompts for text. A filled one finishes on another thread, so its
		// message is awaited, and the field is emptied on success.
		assertEquals("请输入意见反馈信息", dialogMessage(feedback));
		TextView text = (TextView) feedback.findViewById(R.id.mEditText);
		text.setText("希望增加夜间办理窗口");
		feedback.findViewById(R.id.mSubmitButton).performClick();
		assertEquals("提交成功", awaitMessage(feedback));
		assertEquals("", text.getText().toString());
	}

	/** Feedback without a login asks to log in first; only the dialog's confirm goes on to LoginActivity. */
	@Test
	public void feedbackWithoutLoginAsksToLogIn() {
		MoreActivity more = start(MoreActivity.class);
		IsLoginActivity ask = open(more, R.id.mFeedBack, IsLoginActivity.class);
		// With no login, the feedback button records 7 in Basic.IntentIndex and shows
		// IsLoginActivity instead of FeedBackActivity.
		assertEquals(7, Basic.IntentIndex);
		ask.findViewById(R.id.mCancalButton).performClick();
		assertTrue(ask.isFinishing());
		// Cancel closes the prompt without starting any screen; a new prompt's confirm opens
		// LoginActivity.
		assertNull(shadowOf(ask).getNextStartedActivity());
		IsLoginActivity again = open(more, R.id.mFeedBack, IsLoginActivity.class);
		again.findViewById(R.id.mExitButton).performClick();
		next(again, LoginActivity.class);
	}

	@Test
	public void callCustomerServiceOrAnOffice() {
		MoreActivity more = start(MoreActivity.class);
		more.findViewById(R.id.mCustomPhone).performClick();
		// Customer service dials straight away, with no confirm dialog.
		Intent dial = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:055501230000", dial.getDataString());

		// An office number goes through DialogActivity; only mExitButton dials it, and
		// mCancalButton starts nothing.
		Intent office = new Intent().putExtra("phoneNum", "010-60000001");
		DialogActivity ask = start(DialogActivity.class, office);
		ask.findViewById(R.id.mCancalButton).performClick();
		assertNull(shadowOf(ask).getNextStartedActivity());
		ask = start(DialogActivity.class, office);
		ask.findViewById(R.id.mExitButton).performClick();
		dial = shadowOf(ask).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-60000001", dial.getDataString());
	}
}
