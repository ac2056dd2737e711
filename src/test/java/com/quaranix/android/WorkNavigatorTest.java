/*
 * Robolectric tests cover the business navigator opened from home tile mMy_02: its list of all
 * guides, a name search sent by the keyboard's Done action, the sort panel switching between click
 * count and publish time, and a search made before the first page has loaded. Each check waits for
 * thread to become null before reading the row titles.
 */
package com.quaranix.android;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import org.junit.Test;

import com.quaranix.android.activity.IndexActivity;
import com.quaranix.android.activity.R;
import com.quaranix.android.activity.WorkNavigatorActivity;

/** The business navigator lists all guides newest first, searches by name and sorts by time or by clicks. */
public class WorkNavigatorTest extends ScreenTest {

	@Test
	public void searchAndSortBusinesses() {
		WorkNavigatorActivity navigator = open(start(IndexActivity.class), R.id.mMy_02, WorkNavigatorActivity.class);
		ListView list = rows(navigator, 4);
		await(() -> navigator.thread == null);
		// All four seeded guides appear, newest first.
		assertEquals(asList("创业担保贷款申请", "医疗保险待遇申领", "失业登记", "养老保险参保登记"), texts(list, R.id.mTitleTextView));

		navigator.mEditText.setText("保险");
		navigator.mEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		await(() -> navigator.thread == null);
		// Only two names contain 保险; the service matches WORKGUID_NAME LIKE '%保险%'.
		assertEquals(asList("医疗保险待遇申领", "养老保险参保登记"), texts(list, R.id.mTitleTextView));

		navigator.mOrderImageView.performClick();
		assertEquals(View.VISIBLE, navigator.mItemRelativeLayout.getVisibility());
		navigator.mOrderClickButtom.performClick(); // most clicked first, the search text kept
		assertEquals(View.GONE, navigator.mItemRelativeLayout.getVisibility());
		// mOrder_02 becomes visible once click order is chosen.
		assertEquals(View.VISIBLE, navigator.mOrder_02.getVisibility());
		await(() -> navigator.thread == null);
		// By clicks, 养老保险参保登记 leads, the reverse of the time order.
		assertEquals(asList("养老保险参保登记", "医疗保险待遇申领"), texts(list, R.id.mTitleTextView));
		navigator.mOrderTimeButton.performClick();
		await(() -> navigator.thread == null);
		// Back to time order, still filtered by 保险.
		assertEquals(asList("医疗保险待遇申领", "养老保险参保登记"), texts(list, R.id.mTitleTextView));
	}

	/** A search while the first page loads replaces that load. */
	@Test
	public void searchWhileTheFirstPageLoads() throws Exception {
		// Started without extras; the search is sent before any page is read.
		WorkNavigatorActivity navigator = startHeld(WorkNavigatorActivity.class, new Intent());
		navigator.mEditText.setText("保险");
		navigator.mEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		await(() -> navigator.thread == null);
		assertEquals(asList("医疗保险待遇申领", "养老保险参保登记"), texts(navigator.listView, R.id.mTitleTextView));
	}
}
