package com.quaranix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.quaranix.android.activity.HallTeamActivity;
import com.quaranix.android.activity.IllnessPayActivity;
import com.quaranix.android.activity.IllnessPayCompanyActivity;
import com.quaranix.android.activity.IllnessPayInfoActivity;
import com.quaranix.android.activity.IndexActivity;
import com.quaranix.android.activity.LoginActivity;
import com.quaranix.android.activity.PaymentActivity;
import com.quaranix.android.activity.PaymentCompanyActivity;
import com.quaranix.android.activity.PaymentInfoActivity;
import com.quaranix.android.activity.R;
import com.quaranix.android.activity.RepairActivity;
import com.quaranix.android.activity.RepairCompanyActivity;
import com.quaranix.android.activity.RepairInfoActivity;
import com.quaranix.android.activity.RepairInfoInfoActivity;
import com.quaranix.android.activity.SearchInformationActivity;
import com.quaranix.android.data.Basic;
import com.quaranix.android.utility.AndroidUtility;
import com.quaranix.android.widget.WheelView;

/** The record queries behind the SearchInformation tiles, their login branch and period pickers. */
public class RecordsTest extends ScreenTest {

	/**
	 * An 18-digit ID card number shared with RegTest; it is typed as the card on the personal
	 * login and expected back in the detail screens.
	 */
	static final String CARD = "110101199001011234";

	/**
	 * Goes from the index screen through the mMy_04 tile to the tiles screen that the record tests
	 * start from.
	 */
	private static SearchInformationActivity tiles() {
		return open(start(IndexActivity.class), R.id.mMy_04, SearchInformationActivity.class);
	}

	/**
	 * Sets the static login state directly and skips LoginActivity: code goes to Basic.UserID and
	 * type to Basic.LoginType, here "100" for a person and "101" for a unit.
	 */
	private static void loggedIn(String code, String type) {
		Basic.UserID = code;
		Basic.LoginType = type;
	}

	/** Logs in on LoginActivity: picks the login type on its wheel, fills the fields, taps login. */
	private static void logIn(LoginActivity login, int type, String name, String secret) {
		// The login-type wheel is opened first so that choose finds its dialog as the latest one;
		// type 0 then fills the card field, and any other type fills the password field.
		login.findViewById(R.id.mWorkGuideType).performClick();
		choose(type);
		((EditText) login.findViewById(R.id.mLoginName)).setText(name);
		((EditText) login.findViewById(type == 0 ? R.id.mLoginCard : R.id.mLoginPwd)).setText(secret);
		login.findViewById(R.id.mLoginButton).performClick();
		// Waits until Basic.UserID is no longer empty, so it must be empty before the tap or the
		// wait passes at once.
		await(() -> !"".equals(Basic.UserID));
	}

	/** Sets the wheels of the open picker dialog (year, then month if it has one) and taps its OK. */
	private static void choose(int... items) {
		// Takes the most recently shown dialog, so the picker must have been opened just before;
		// one item sets only the main wheel, and two also set the left one.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((WheelView) dialog.findViewById(R.id.mWheelView)).setCurrentItem(items[0]);
		if (items.length > 1) {
			((WheelView) dialog.findViewById(R.id.mWheelViewLeft)).setCurrentItem(items[1]);
		}
		dialog.findViewById(R.id.mOk).performClick();
		// Tapping OK must close the picker.
		assertTrue(!dialog.isShowing());
	}

	/** Taps the view, waits for the reload to end, and returns the rows shown. */
	private static int reload(Activity screen, int viewId, BooleanSupplier loaded) {
		// The tap starts a reload; loaded is the caller's end condition, usually the screen's
		// thread field back to null, and only after it holds are the adapter's rows counted.
		screen.findViewById(viewId).performClick();
		await(loaded);
		return rows(screen, 0).getAdapter().getCount();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static String page(Activity screen) {
		WebView web = (WebView) screen.findViewById(R.id.mWebView);
		await(() -> shadowOf(web).getLastLoadedUrl() != null);
		// Waits until some URL has loaded, then swaps the real screen width in its IWIDTH
		// parameter for w, so expected URLs such as ...IWIDTH=w&CODEID=pay2 hold on any screen
		// size.
		return shadowOf(web).getLastLoadedUrl().replace("IWIDTH=" + AndroidUtility.getScreenWidth(screen, screen), "IWIDTH=w");
	}

	@Test
	public void contributionRecordsPersonalAfterLoginAndUnit() throws Exception {
		// Each record test first passes the screen, started with no matching login, to outOfReach,
		// and only then reaches it through its tile.
		outOfReach(() -> start(PaymentActivity.class));
		SearchInformationActivity tiles = tiles();
		// With no login the tile leads to LoginActivity; a type 0 login there with the card sets
		// LoginType to "100" and moves on to the personal screen.
		tiles.findViewById(R.id.mImageView02).performClick();
		LoginActivity login = start(LoginActivity.class, next(tiles, LoginActivity.class));
		logIn(login, 0, "1234567890", CARD);
		assertEquals("100", Basic.LoginType);
		PaymentActivity personal = start(PaymentActivity.class, next(login, PaymentActivity.class));
		ListView list = rows(personal, 2);
		assertText("2024", row(list, 0).findViewById(R.id.mTitleTextView));
		assertText("3800.00", row(list, 0).findViewById(R.id.mPriceTextView));
		// Row 0 (2024, 3800.00) opens a detail page whose URL carries CODEID=pay2.
		assertEquals("http://payment.example:6808/web/PayDetailServlet?IWIDTH=w&CODEID=pay2",
				page(openRow(personal, list, 0, PaymentInfoActivity.class)));

		// Switching the static login to a unit makes the same tile open the unit screen instead of
		// the personal one.
		loggedIn("2000000001", "101");
		outOfReach(() -> start(PaymentCompanyActivity.class));
		PaymentCompanyActivity unit = open(tiles, R.id.mImageView02, PaymentCompanyActivity.class);
		list = rows(unit, 3);
		// Row 1 is read as name, amount and year from three text views joined by spaces.
		View row = row(list, 1);
		assertEquals("李四 4200.00 2024", text(row, R.id.mTitleTextView) + " " + text(row, R.id.mPriceTextView) + " "
				+ text(row, R.id.mPublisherTimeTextView));
		assertEquals("http://payment.example:6808/web/PayDetailServlet?IWIDTH=w&CODEID=pay3",
				page(openRow(unit, list, 1, PaymentInfoActivity.class)));
	}

	@Test
	public void workInjuryPaymentsPersonalAndUnit() throws Exception {
		loggedIn("1234567890", "100");
		outOfReach(() -> start(IllnessPayActivity.class));
		SearchInformationActivity tiles = tiles();
		IllnessPayActivity personal = open(tiles, R.id.mImageView03, IllnessPayActivity.class);
		ListView list = rows(personal, 2);
		assertText("202402", row(list, 0).findViewById(R.id.mTitleTextView));
		IllnessPayInfoActivity info = openRow(personal, list, 0, IllnessPayInfoActivity.class);
		// ids and expected pair by index: the eight detail fields of row 0, from the record code
		// through the name, card and personal number to the amounts, period and date.
		int[] ids = { R.id.info_01, R.id.info_02, R.id.info_03, R.id.info_04, R.id.info_05, R.id.info_06, R.id.info_07, R.id.info_08 };
		String[] expected = { "dy2", "张三", CARD, "1234567890", "1800.00", "1500.00", "202402", "2024-02-09" };
		for (int i = 0; i < ids.length; i++) {
			assertText(expected[i], info.findViewById(ids[i]));
		}

		loggedIn("2000000001", "101");
		// The unit screens list only after a search, so outOfReach gets the screen after a
		// done-key search in its field.
		outOfReach(() -> search(start(IllnessPayCompanyActivity.class), R.id.mEditText));
		IllnessPayCompanyActivity unit = open(tiles, R.id.mImageView03, IllnessPayCompanyActivity.class);
		// The first search, for 1234567890, is held and ends without the main looper, so it shows
		// no rows; the second, with an empty field, is the one whose rows appear, all three of
		// them.
		unit.mEditText.setText("1234567890");
		searchHeld(unit, unit.mEditText);
		unit.mEditText.setText(""); // a search while that load runs replaces it
		unit.mEditText.onEditorAction(EditorInfo.IME_ACTION_DONE); // the unit screen lists on a search
		View row = row(rows(unit, 3), 0);
		assertEquals("李四 6000.00 202405", text(row, R.id.mTitleTextView) + " " + text(row, R.id.mPriceTextView) + " "
				+ text(row, R.id.mPublisherTimeTextView));
	}

	@Test
	public void backPaymentsPersonalAndUnit() throws Exception {
		loggedIn("1234567890", "100");
		outOfReach(() -> start(RepairActivity.class));
		SearchInformationActivity tiles = tiles();
		RepairActivity personal = open(tiles, R.id.mImageView01, RepairActivity.class);
		ListView list = rows(personal, 2);
		assertText("202403", row(list, 0).findViewById(R.id.mTitleTextView));
		assertText("800.00", row(list, 0).findViewById(R.id.mPriceTextView));
		RepairInfoInfoActivity info = openRow(personal, list, 0, RepairInfoInfoActivity.class);
		// Twelve detail fields of row 0, paired by index with expected.
		int[] ids = { R.id.info_01, R.id.info_02, R.id.info_03, R.id.info_04, R.id.info_05, R.id.info_06, R.id.info_07,
				R.id.info_08, R.id.info_09, R.id.info_10, R.id.info_11, R.id.info_12 };
		String[] expected = { "张三", CARD, "1234567890", "202404", "202403", "基数调整补缴", "医疗保险", "800.00", "640.00",
				"160.00", "0.00", "已到账" };
		for (int i = 0; i < ids.length; i++) {
			assertText(expected[i], info.findViewById(ids[i]));
		}

		loggedIn("2000000001", "101");
		// The back payment unit screen searches from mNumEditText rather than from mEditText.
		outOfReach(() -> search(start(RepairCompanyActivity.class), R.id.mNumEditText));
		RepairCompanyActivity unit = open(tiles, R.id.mImageView01, RepairCompanyActivity.class);
		unit.mEditText.setText("1234567891");
		searchHeld(unit, unit.mEditText);
		unit.mEditText.setText(""); // a search while that load runs replaces it
		unit.mNumEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		list = rows(unit, 3);
		row(list, 0);
		assertText("姓名：张三", unit.findViewById(R.id.mTitle));
		View row = row(list, 1);
		assertEquals("202401 漏缴补缴 950.00", text(row, R.id.mTitleTextView) + " " + text(row, R.id.mPriceTextView) + " "
				+ text(row, R.id.mPublisherTimeTextView));
		assertEquals("http://portal.example:6808/web/ConsumeDetails?IWIDTH=w&CODEID=bc3",
				page(openRow(unit, list, 1, RepairInfoActivity.class)));
	}

	/** Searches through the field, as its keyboard's done key does. */
	private static Activity search(Activity screen, int fieldId) {
		((EditText) screen.findViewById(fieldId)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		return screen;
	}

	/**
	 * Searches through the field while the stand-in holds the request, then lets the load end
	 * without the main looper: the rows must wait for the main thread. The load's message is
	 * left unhandled.
	 */
	private static void searchHeld(Activity screen, EditText field) throws Exception {
		synchronized (ClassLoader.getSystemClassLoader().loadClass("server.ServiceStandIn")) {
			field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		}
		((Thread) screen.getClass().getField("thread").get(screen)).join(10000);
		// The thread has ended but the main looper has not run its message, so the list must still
		// be empty.
		assertEquals(0, rows(screen, 0).getAdapter().getCount());
	}

	@Test
	public void serviceHallWindows() throws Exception {
		outOfReach(() -> start(HallTeamActivity.class));
		SearchInformationActivity tiles = tiles();
		tiles.findViewById(R.id.mImageView04).performClick();
		// startHeld takes the intent that the tile click sent; row 0 joins the window name and
		// then the two counts from mTotalOkTextView and mTotalWaitTextView.
		ListView list = rows(startHeld(HallTeamActivity.class, next(tiles, HallTeamActivity.class)), 3);
		View row = row(list, 0);
		assertEquals("1号窗口 35 4", text(row, R.id.mTitleTextView) + " " + text(row, R.id.mTotalOkTextView) + " "
				+ text(row, R.id.mTotalWaitTextView));
	}

	@Test
	public void tilesWithoutLoginAskForOneThenOpenTheScreenOfTheLoginType() {
		SearchInformationActivity tiles = tiles();
		// With no login each tile leads to LoginActivity and records its tile number in
		// Basic.IntentIndex: 3 for mImageView03, then 1 for mImageView01.
		tiles.findViewById(R.id.mImageView03).performClick();
		next(tiles, LoginActivity.class);
		assertEquals(3, Basic.IntentIndex);

		tiles.findViewById(R.id.mImageView01).performClick();
		LoginActivity login = start(LoginActivity.class, next(tiles, LoginActivity.class));
		assertEquals(1, Basic.IntentIndex);
		// A type 1 login sets LoginType to "101", and with IntentIndex at 1 the login screen opens
		// the unit back payment screen and finishes itself.
		logIn(login, 1, "2000000001", "123456");
		assertEquals("101", Basic.LoginType);
		next(login, RepairCompanyActivity.class);
		assertTrue(login.isFinishing());
	}

	@Test
	public void personalPickersFilterTheNextQuery() throws Exception {
		loggedIn("1234567890", "100");
		// On the personal year wheels choose(55) shows 2024年, 54 stands for 2023 and 53 for 2022,
		// while index 0 puts the placeholder back and drops that bound.
		PaymentActivity pay = startHeld(PaymentActivity.class, new Intent());
		pay.mBeginButton.performClick();
		choose(55);
		assertText("2024年", pay.mBeginButton);
		// From 2024 the search returns only the 2024 row of the two seeded.
		assertEquals(1, reload(pay, R.id.mSearchButton, () -> pay.thread == null)); // replaces the held first load
		assertText("2024", row(rows(pay, 1), 0).findViewById(R.id.mTitleTextView));
		pay.mBeginButton.performClick();
		choose(0);
		assertText("缴费开始年度", pay.mBeginButton);
		// Clearing the picker leaves the shown row in place until the search button is tapped;
		// then both rows return.
		assertEquals(1, rows(pay, 0).getAdapter().getCount()); // applied by the next query only
		assertEquals(2, reload(pay, R.id.mSearchButton, () -> pay.thread == null));
		pay.mBeginButton.performClick();
		choose(53);
		pay.mEndButton.performClick();
		choose(54);
		// A begin of 2022 and an end of 2023 leave only the 2023 row.
		assertEquals(1, reload(pay, R.id.mSearchButton, () -> pay.thread == null)); // 2022 to 2023
		assertText("2023", row(rows(pay, 1), 0).findViewById(R.id.mTitleTextView));

		IllnessPayActivity injury = startHeld(IllnessPayActivity.class, new Intent());
		injury.mBeginButton.performClick();
		// The injury pickers also have a month wheel: (55, 2) shows 2024年02月, and a month of 0
		// shows the year alone, as (55, 0) does for the end.
		choose(55, 2);
		assertText("2024年02月", injury.mBeginButton);
		injury.mEndButton.performClick();
		choose(55, 0);
		assertText("2024年", injury.mEndButton);
		assertEquals(1, reload(injury, R.id.mSearchButton, () -> injury.thread == null));
		injury.mEndButton.performClick();
		// (54, 12) moves the end to month 12 of 2023, before the 2024年02月 begin, so no rows come.
		choose(54, 12);
		assertEquals(0, reload(injury, R.id.mSearchButton, () -> injury.thread == null));

		RepairActivity repair = startHeld(RepairActivity.class, new Intent()); // the search replaces the running load
		repair.mBeginButton01.performClick();
		choose(54);
		assertText("2023年", repair.mBeginButton01);
		// A begin of 2023年 still gives a single back payment row, 202403.
		assertEquals(1, reload(repair, R.id.mSearchButton, () -> repair.thread == null));
		assertText("202403", row(rows(repair, 1), 0).findViewById(R.id.mTitleTextView));
	}

	@Test
	public void unitYearPickersSearchAtOnce() throws Exception {
		loggedIn("2000000001", "101");
		PaymentCompanyActivity pay = startHeld(PaymentCompanyActivity.class, new Intent());
		pay.mEndButton.performClick();
		// The unit year wheels count from another year, so choose(14) shows 2020年; unlike on the
		// personal screens, the pick searches at once with no button tapped.
		choose(14);
		assertText("2020年", pay.mEndButton);
		await(() -> pay.thread == null);
		assertEquals(0, rows(pay, 0).getAdapter().getCount()); // the held first load's rows are dropped
		pay.mEndButton.performClick();
		// Reopening the picker shows the wheel still at index 14.
		assertEquals(14, ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.mWheelView)).getCurrentItem());
		choose(0);
		assertText("缴费结束年度", pay.mEndButton);
		rows(pay, 3);

		// a row for each unit screen before 2015, the start period that they show at first
		StandInSteps.update("INSERT INTO DBDY VALUES ('dy0', '2000000001', '赵六', '', '1234567893', '1.00', '1.00', '201412', '2014-12-01')");
		// Both inserted rows fall in period 201412, for unit 2000000001 and personal number
		// 1234567893.
		StandInSteps.update("INSERT INTO BCDY VALUES ('bc0', '2000000001', '赵六', '', '1234567893', '201412', '201412', '1.00', '', '', '', '', '', '')");
		try {
			IllnessPayCompanyActivity injury = start(IllnessPayCompanyActivity.class);
			injury.mEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
			// With the default start period the 201412 row stays out, so the search shows the
			// three seeded rows; clearing the begin picker brings it in as the fourth.
			assertEquals(3, rows(injury, 3).getAdapter().getCount());
			injury.mBeginButton.performClick();
			choose(0);
			assertText("开始结算期", injury.mBeginButton);
			rows(injury, 4);

			RepairCompanyActivity repair = start(RepairCompanyActivity.class);
			repair.mEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
			// The back payment unit screen also leaves out its 201412 row at first.
			assertEquals(3, rows(repair, 3).getAdapter().getCount());
		} finally {
			// The inserted rows are removed even when an assertion fails, so later tests see the
			// seed data.
			StandInSteps.update("DELETE FROM DBDY WHERE DRID = 'dy0'");
			StandInSteps.update("DELETE FROM BCDY WHERE AAZ220 = 'bc0'");
		}
	}

	/** 20 more rows (of 2010): a search that brings a full page after a short one turns paging on again. */
	@Test
	public void aFullPageAfterAShortOnePagesAgain() throws Exception {
		// Inserts 20 contribution rows of 2010 and 20 injury rows of 201001, keyed x10 to x29 so
		// that the cleanup can remove them by prefix.
		for (int i = 10; i < 30; i++) {
			StandInSteps.update("INSERT INTO PAY VALUES(?, '2000000001', '张三', ?, '1234567890', '2010', '1.00', '')", "x" + i, CARD);
			StandInSteps.update("INSERT INTO DBDY VALUES(?, '2000000001', '张三', ?, '1234567890', '1.00', '1.00', '201001', '')", "x" + i, CARD);
		}
		try {
			loggedIn("1234567890", "100");
			PaymentActivity pay = start(PaymentActivity.class);
			pay.mBeginButton.performClick();
			choose(55);
			// From 2024 only one row comes, a short page; clearing the picker then brings a full
			// page of 20, which must set isRefreshFoot again so that a pull up can load more.
			assertEquals(1, reload(pay, R.id.mSearchButton, () -> pay.thread == null));
			pay.mBeginButton.performClick();
			choose(0);
			assertEquals(20, reload(pay, R.id.mSearchButton, () -> pay.thread == null));
			assertTrue(pay.pullToRefreshViewController.isRefreshFoot);

			IllnessPayActivity injury = start(IllnessPayActivity.class);
			injury.mBeginButton.performClick();
			choose(55, 0);
			assertEquals(1, reload(injury, R.id.mSearchButton, () -> injury.thread == null));
			injury.mBeginButton.performClick();
			choose(0, 0);
			assertEquals(20, reload(injury, R.id.mSearchButton, () -> injury.thread == null));
			assertTrue(injury.pullToRefreshViewController.isRefreshFoot);

			loggedIn("2000000001", "101");
			PaymentCompanyActivity unit = start(PaymentCompanyActivity.class);
			unit.mBeginButton.performClick();
			choose(14); // from 2020: the 3 seeded rows, and the list searches at once
			await(() -> unit.thread == null);
			assertEquals(3, rows(unit, 0).getAdapter().getCount());
			unit.mBeginButton.performClick();
			choose(0);
			await(() -> unit.thread == null);
			// The unit screen, which searches on each pick, also goes from 3 rows to 20 and turns
			// paging back on.
			assertEquals(20, rows(unit, 0).getAdapter().getCount());
			assertTrue(unit.pullToRefreshViewController.isRefreshFoot);
		} finally {
			// Removes both sets of inserted rows by the x prefix; the finally block keeps a failed
			// assertion from leaving them behind.
			StandInSteps.update("DELETE FROM PAY WHERE AAZ223 LIKE ?", "x%");
			StandInSteps.update("DELETE FROM DBDY WHERE DRID LIKE ?", "x%");
		}
	}
}
