package com.quaranix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.quaranix.android.activity.IndexActivity;
import com.quaranix.android.activity.R;
import com.quaranix.android.activity.WorkNavigatorActivity;
import com.quaranix.android.widget.PullToRefreshViewController;

/** Paging through PullToRefreshViewController: a pull up loads the next page while the last one was full, a pull down starts over from page 1. */
public class PullToRefreshTest extends ScreenTest {

	/** A finger drag from fromY to toY over the list, released there. */
	static void drag(PullToRefreshViewController pull, int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, toY, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, toY, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, toY, 0));
	}

	@Test
	public void pullUpLoadsNextPagePullDownReloadsFirst() {
		WorkNavigatorActivity navigator = open(start(IndexActivity.class), R.id.mMy_02, WorkNavigatorActivity.class);
		ListView list = rows(navigator, 4);
		await(() -> navigator.thread == null);
		List<String> firstPage = texts(list, R.id.mTitleTextView);
		PullToRefreshViewController pull = navigator.pullToRefreshViewController;
		assertEquals(2, navigator.pageIndex);

		// 4 rows, fewer than a page of 20: that was the last page, and a pull up loads nothing
		assertFalse(pull.isRefreshFoot);
		drag(pull, 300, 0);
		assertNull(navigator.thread);
		assertEquals(2, navigator.pageIndex);

		// after a full page a pull up asks for page 2, shown after the rows already there (here none)
		pull.isRefreshFoot = true;
		drag(pull, 300, 0);
		await(() -> navigator.thread == null);
		assertEquals(3, navigator.pageIndex);
		assertEquals(firstPage, texts(list, R.id.mTitleTextView));
		assertFalse(pull.isRefreshFoot);

		// a pull down starts over from page 1 and replaces the rows
		drag(pull, 20, 400);
		await(() -> navigator.thread == null);
		assertEquals(2, navigator.pageIndex);
		assertEquals(firstPage, texts(list, R.id.mTitleTextView));
		assertEquals(pull.PULL_TO_REFRESH, pull.PULLSTATE);
		assertEquals(-pull.mHeaderHeightView, ((LinearLayout.LayoutParams) pull.mHeaderViewController.getLayoutParams()).topMargin);
	}

	/** A pull down while a pull-up's load runs starts nothing; that load ends as a pull-up. */
	@Test
	public void aPullWhileRefreshingStartsNothing() {
		WorkNavigatorActivity navigator = open(start(IndexActivity.class), R.id.mMy_02, WorkNavigatorActivity.class);
		rows(navigator, 4);
		await(() -> navigator.thread == null);
		PullToRefreshViewController pull = navigator.pullToRefreshViewController;
		pull.isRefreshFoot = true;
		drag(pull, 300, 0);
		drag(pull, 20, 400);
		await(() -> navigator.thread == null);
		assertEquals(3, navigator.pageIndex);
		assertEquals(View.GONE, pull.mFooterProgressBar.getVisibility());
	}

	/** A page that fails to load is told, and the next pull up asks for it again. */
	@Test
	public void aFailedPageIsAskedAgain() throws Exception {
		WorkNavigatorActivity navigator = open(start(IndexActivity.class), R.id.mMy_02, WorkNavigatorActivity.class);
		rows(navigator, 4);
		await(() -> navigator.thread == null);
		PullToRefreshViewController pull = navigator.pullToRefreshViewController;
		pull.isRefreshFoot = true;
		withoutService(() -> {
			drag(pull, 300, 0);
			await(() -> navigator.thread == null);
			return null;
		});
		assertEquals("数据加载失败", ShadowToast.getTextOfLatestToast());
		assertEquals(2, navigator.pageIndex);
		assertTrue(pull.isRefreshFoot);
	}
}
