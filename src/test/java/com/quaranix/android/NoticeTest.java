/*
 * Loads the notice list and filters it by business type through the strip of type labels. It also
 * opens a notice's page and checks paging with pull up, before and during a type change. The strip
 * is filled asynchronously, so tests wait for its four children before tapping. Rows inserted into
 * the NOTICE table are removed in finally.
 */
package com.quaranix.android;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import com.quaranix.android.activity.IndexActivity;
import com.quaranix.android.activity.NoticeActivity;
import com.quaranix.android.activity.NoticeInfoActivity;
import com.quaranix.android.activity.R;

/** Notices, the business-type filter strip and a notice's page. */
public class NoticeTest extends StandInSteps {

	/**
	 * Checks the label of strip child type, taps it, waits for the reload and returns the
	 * adapter's count.
	 */
	private static int filter(NoticeActivity notice, int type, String name) {
		View tab = notice.mLinearLayout.getChildAt(type).findViewById(R.id.NameTextView);
		assertText(name, tab);
		tab.performClick();
		await(() -> notice.thread == null);
		return notice.listView.getAdapter().getCount();
	}

	@Test
	public void noticesFilteredByBusinessTypeAndNoticePage() throws Exception {
		outOfReach(() -> start(NoticeActivity.class));
		IndexActivity index = start(IndexActivity.class);
		index.findViewById(R.id.mMy_05).performClick();
		// startHeld starts the notice list with the intent from the index screen's mMy_05 tap.
		NoticeActivity notice = startHeld(NoticeActivity.class, next(index, NoticeActivity.class));
		View row = row(rows(notice, 4), 0);
		// A row's title, remark and publish time, joined with spaces.
		assertEquals("2024年度社保缴费基数调整通知 7月起按新基数缴费 发布时间：2024-06-20", RecordsTest.text(row, R.id.mTitleTextView)
				+ " " + RecordsTest.text(row, R.id.mRemarkTextView) + " " + RecordsTest.text(row, R.id.mPublisherTimeTextView));
		await(() -> notice.mLinearLayout.getChildCount() == 4);
		notice.findViewById(R.id.mOrderImageView).performClick();
		assertEquals(View.VISIBLE, notice.mItemRelativeLayout.getVisibility());

		// Type 1 has two notices, and picking it hides the panel.
		assertEquals(2, filter(notice, 1, "社会保险"));
		assertEquals(View.GONE, notice.mItemRelativeLayout.getVisibility());
		ListView list = rows(notice, 2);
		assertText("医保异地就医备案说明", row(list, 1).findViewById(R.id.mTitleTextView));
		// The notice page's URL carries the notice's id a3 as CODEID and TYPE=2.
		assertEquals("http://notice.example:6808/web/WorkguidServlet?IWIDTH=w&CODEID=a3&TYPE=2",
				RecordsTest.page(openRow(notice, list, 1, NoticeInfoActivity.class)));

		assertEquals(1, filter(notice, 3, "职业培训"));
		assertEquals(4, filter(notice, 0, "所有类别"));
	}

	/** After a short filtered page, all types again and a pull up still load page 2. */
	@Test
	public void pullUpAfterAShortFilteredPageLoadsPage2() throws Exception {
		// The nine extra notices bring the total to 13, of which the first page shows 10.
		for (int i = 1; i <= 9; i++) {
			update("INSERT INTO NOTICE VALUES(?, ?, ?, ?, ?, ?)", "x" + i, "招聘信息" + i, "", "n2", "2023-01-0" + i, "");
		}
		try {
			NoticeActivity notice = start(NoticeActivity.class);
			rows(notice, 10);
			await(() -> notice.mLinearLayout.getChildCount() == 4);
			assertEquals(2, filter(notice, 1, "社会保险"));
			// Going back to all types shows page 1 again, 10 rows. The pull up from row 9 must
			// then add the remaining three, which means a short filtered page must not leave
			// paging switched off.
			assertEquals(10, filter(notice, 0, "所有类别"));
			notice.listView.setSelection(9); // scrolled to the last row
			await(() -> notice.listView.getLastVisiblePosition() == 9);
			PullToRefreshTest.drag(notice.pullToRefreshViewController, 300, 0);
			rows(notice, 13);
		} finally {
			update("DELETE FROM NOTICE WHERE NOTICE_ID LIKE ?", "x%");
		}
	}

	/** A type picked while a pull up loads page 2 shows that type's notices only. */
	@Test
	public void typePickedWhileAPageLoadsShowsThatType() throws Exception {
		NoticeActivity notice = start(NoticeActivity.class);
		rows(notice, 4);
		await(() -> notice.mLinearLayout.getChildCount() == 4);
		notice.listView.setSelection(3); // scrolled to the last row
		await(() -> notice.listView.getLastVisiblePosition() == 3);
		// Page 2 of all types is requested while the monitor is held, and type 1 is tapped before
		// that request can end. After the release, the list holds type 1's two notices and nothing
		// from page 2.
		synchronized (ClassLoader.getSystemClassLoader().loadClass("server.ServiceStandIn")) {
			PullToRefreshTest.drag(notice.pullToRefreshViewController, 300, 0);
			Thread.sleep(200); // page 2 of all types is asked for
			notice.mLinearLayout.getChildAt(1).findViewById(R.id.NameTextView).performClick();
		}
		await(() -> notice.thread == null);
		assertText("医保异地就医备案说明", row(rows(notice, 2), 1).findViewById(R.id.mTitleTextView));
	}
}
