/*
 * Robolectric tests walk the work-guide screens the way a user does. They start at the home tile
 * or the business navigator and go down to a guide's steps, a step's web page and the offices that
 * handle a guide. Along the way they check the rows, texts and intents each tap produces against
 * the service's seed data. The helpers categories() and steps() open the two entry screens and are
 * shared by several tests, and tapStep() opens the screen a step row leads to. The paging tests
 * add rows through StandInSteps.update and delete them in a finally block by their x id prefix, so
 * later tests see only the seed data.
 */
package com.quaranix.android;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

import com.quaranix.android.activity.BNavigatorActivity;
import com.quaranix.android.activity.DialogActivity;
import com.quaranix.android.activity.IndexActivity;
import com.quaranix.android.activity.MapNavigtionActivity;
import com.quaranix.android.activity.R;
import com.quaranix.android.activity.WorkGuideActivity;
import com.quaranix.android.activity.WorkGuideTypeActivity;
import com.quaranix.android.activity.WorkGuideTypeInfoActivity;
import com.quaranix.android.activity.WorkGuideTypeListActivity;
import com.quaranix.android.activity.WorkGuideTypeNavigationActivity;
import com.quaranix.android.activity.WorkNavigatorActivity;
import com.quaranix.android.utility.ImageFileCache;

/** Work-guide categories, the guides of a department, the steps of a guide, a step's page and its offices. */
public class WorkGuideTest extends ScreenTest {

	/**
	 * Taps home tile mMy_01 and starts the categories screen from the intent that tap produced, so
	 * the screen gets the extras the app itself sets.
	 */
	private static WorkGuideActivity categories() throws Exception {
		IndexActivity home = start(IndexActivity.class);
		home.findViewById(R.id.mMy_01).performClick();
		return startHeld(WorkGuideActivity.class, next(home, WorkGuideActivity.class));
	}

	/** Home → business navigator → its newest guide, 创业担保贷款申请 (w4): steps 提交申请 (ISNAV 否), 到窗口面谈 (是). */
	private static WorkGuideTypeListActivity steps() throws Exception {
		WorkNavigatorActivity navigator = open(start(IndexActivity.class), R.id.mMy_02, WorkNavigatorActivity.class);
		ListView guides = rows(navigator, 4);
		guides.performItemClick(row(guides, 0), 0, 0);
		return startHeld(WorkGuideTypeListActivity.class, next(navigator, WorkGuideTypeListActivity.class));
	}

	/** A step row handles its own tap. */
	private static <T extends Activity> T tapStep(Activity from, int i, Class<T> screen) {
		row(rows(from, 2), i).performClick();
		return start(screen, next(from, screen));
	}

	@Test
	public void categoriesFromHomeTile() throws Exception {
		outOfReach(() -> start(WorkGuideActivity.class));
		ListView list = rows(categories(), 2);
		// Two departments come back in the order the service stores them (KIND rows of kind DEP,
		// ordered by row id), not sorted by name.
		assertEquals(asList("社会保险业务", "就业创业业务"), texts(list, R.id.mTitleTextView));
		assertText("养老、医疗保险的参保与待遇", row(list, 0).findViewById(R.id.mRemarkTextView));
	}

	@Test
	public void guidesOfDepartmentFilteredSearchedSorted() throws Exception {
		outOfReach(() -> start(WorkGuideTypeActivity.class, new Intent().putExtra("id", "社保中心")));
		WorkGuideActivity categories = categories();
		ListView deps = rows(categories, 2);
		// Row 0, 社会保险业务, leads to the guides of department 社保中心, whose id the next screen shows in
		// mTextView.
		deps.performItemClick(row(deps, 0), 0, 0);
		WorkGuideTypeActivity guides = startHeld(WorkGuideTypeActivity.class, next(categories, WorkGuideTypeActivity.class));
		assertText("社保中心", guides.mTextView);
		// searched while the first load's rows still wait: the search's own load replaces it
		guides.mEditText.setText("医疗");
		guides.mEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		await(() -> !guides.isFirstLoad);
		ListView list = rows(guides, 1);
		// Of 社保中心's two guides, only 医疗保险待遇申领 contains 医疗.
		assertEquals(asList("医疗保险待遇申领"), texts(list, R.id.mTitleTextView));
		// Clearing the search reloads the department's guides; each await on thread == null waits
		// for such a load to end before rows are read.
		guides.findViewById(R.id.ivDeleteText).performClick();
		await(() -> guides.thread == null);
		assertEquals(asList("医疗保险待遇申领", "养老保险参保登记"), texts(list, R.id.mTitleTextView)); // newest first
		// The three children are 所有类别 followed by the guide types the service returns for 社保中心, in
		// type-id order, so 参保登记 is the first type.
		assertEquals(3, guides.mLinearLayout.getChildCount());
		assertText("所有类别", guides.mLinearLayout.getChildAt(0));
		assertText("参保登记", guides.mLinearLayout.getChildAt(1));

		// mOrderImageView opens the mItemRelativeLayout panel; choosing a type closes it again and
		// reloads with that type.
		guides.mOrderImageView.performClick();
		assertEquals(View.VISIBLE, guides.mItemRelativeLayout.getVisibility());
		guides.mLinearLayout.getChildAt(1).performClick();
		assertEquals(View.GONE, guides.mItemRelativeLayout.getVisibility());
		await(() -> guides.thread == null);
		// Only 养老保险参保登记 has type 参保登记.
		assertEquals(asList("养老保险参保登记"), texts(list, R.id.mTitleTextView));
		// Goes back to all types before changing the order, so both guides return.
		guides.mLinearLayout.getChildAt(0).performClick();
		await(() -> guides.thread == null);
		guides.mOrderClickButtom.performClick(); // most clicked first
		await(() -> guides.thread == null);
		// By clicks, 養老 comes before 医疗, the reverse of the time order above; the service sorts by
		// PUBLISH_TIME only for ORDER_TYPE 101 and by CLICK_COUNT for any other value.
		assertEquals(asList("养老保险参保登记", "医疗保险待遇申领"), texts(list, R.id.mTitleTextView));
		// Row 0 is now 养老保险参保登记, whose id w1 and name reach the steps screen as the extras id and
		// title.
		Intent steps = openRow(guides, list, 0, WorkGuideTypeListActivity.class).getIntent();
		assertEquals("w1", steps.getStringExtra("id"));
		assertEquals("养老保险参保登记", steps.getStringExtra("title"));
	}

	@Test
	public void stepsOfGuideOpenPageOrOffices() throws Exception {
		outOfReach(() -> start(WorkGuideTypeListActivity.class, new Intent().putExtra("id", "w4")));
		WorkGuideTypeListActivity steps = steps();
		assertText("创业担保贷款申请", steps.mTextView);
		// w4's two steps appear in step-id order, as the service returns them.
		assertEquals(asList("提交申请", "到窗口面谈"), texts(rows(steps, 2), R.id.mTitleTextView));
		// ISNAV "否": the step's own page; otherwise the offices that handle the guide
		row(steps.listView, 0).performClick();
		Intent page = next(steps, WorkGuideTypeInfoActivity.class);
		// s7 is the id of 提交申请; the page screen receives it as id and the step name as title.
		assertEquals("s7", page.getStringExtra("id"));
		assertEquals("提交申请", page.getStringExtra("title"));
		row(steps.listView, 1).performClick();
		// The offices screen receives the guide's id under _id, not the step's id.
		assertEquals("w4", next(steps, WorkGuideTypeNavigationActivity.class).getStringExtra("_id"));
	}

	@Test
	public void stepPageLoadsItsUrl() throws Exception {
		// Row 0, 提交申请, has ISNAV 否, so tapping it opens the page screen.
		WorkGuideTypeInfoActivity page = tapStep(steps(), 0, WorkGuideTypeInfoActivity.class);
		assertText("提交申请明细", page.mTitleTextView);
		// IWIDTH carries the screen width in dp, so the expected URL is built from the same
		// configuration value.
		int width = page.getResources().getConfiguration().screenWidthDp;
		// mWebView can still be null right after start, so the test waits for it before reading
		// its last URL.
		await(() -> page.mWebView != null);
		// The service joins the path and TYPE into /web/WorkguidServlet1, which renders WORKSTEP
		// row s7, named by CODEID, as an HTML page.
		assertEquals("http://portal.example:6808/web/WorkguidServlet?IWIDTH=" + width + "&CODEID=s7&TYPE=1",
				shadowOf(page.mWebView).getLastLoadedUrl());
	}

	@Test
	public void officesNearestFirstCallAndNavigate() throws Exception {
		// The device fix is 39.861 N, 116.361 E; it becomes the route's start below and the point
		// the offices are sorted from.
		PlacedTest.fixAt(new double[] { 39.861, 116.361 });
		outOfReach(() -> start(WorkGuideTypeNavigationActivity.class, new Intent().putExtra("_id", "w4")));
		WorkGuideTypeListActivity steps = steps();
		// Row 1, 到窗口面谈, has ISNAV 是, so tapping it opens the offices that handle w4.
		row(rows(steps, 2), 1).performClick();
		WorkGuideTypeNavigationActivity offices = startHeld(WorkGuideTypeNavigationActivity.class, next(steps, WorkGuideTypeNavigationActivity.class));
		ListView list = rows(offices, 4);
		// The service orders offices by DIST from the fix, then by id. The first office lies at
		// 39.86, 116.36: 0.001° of latitude is about 111 m and 0.001° of longitude here about 85
		// m, giving about 140 m, which the service sends as 140米.
		assertEquals(asList("西城社区就业站", "西城人社服务大厅", "东城社保服务站", "东城就业服务站"), texts(list, R.id.mTitleTextView));
		View nearest = row(list, 0);
		assertText("西城区南街7号", nearest.findViewById(R.id.mNavTextView));

		// The phone text first opens DialogActivity, and only its mExitButton starts the dial to
		// the office's TEL.
		nearest.findViewById(R.id.mPhoneTextView).performClick();
		DialogActivity call = start(DialogActivity.class, next(offices, DialogActivity.class));
		call.findViewById(R.id.mExitButton).performClick();
		Intent dial = shadowOf(call).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-60000006", dial.getDataString());

		nearest.findViewById(R.id.mNavTextView).performClick();
		Intent route = next(offices, MapNavigtionActivity.class);
		// latitude and longitude are the device fix; elatitude and elongitude are the office's
		// LATITUDE and LONGITUDE from its row.
		assertEquals(39.861, route.getDoubleExtra("latitude", 0), 1e-9);
		assertEquals(116.361, route.getDoubleExtra("longitude", 0), 1e-9);
		assertEquals(39.86, route.getDoubleExtra("elatitude", 0), 1e-9);
		assertEquals(116.36, route.getDoubleExtra("elongitude", 0), 1e-9);
		// The map screen started with the route intent goes on to the navigator, which receives
		// the office address as end_name.
		Intent navigator = next(start(MapNavigtionActivity.class, route), BNavigatorActivity.class);
		assertEquals("西城区南街7号", navigator.getStringExtra("end_name"));
	}

	/** After a short page of one category, all categories again give a full page, and a pull up loads page 2. */
	@Test
	public void pullUpAfterAShortCategoryPageLoadsPage2() throws Exception {
		// Adds 19 guides of 社保中心, x10 to x28, with type tx. With its 2 seeded guides that makes
		// 21, one more than a page of 20.
		for (int i = 10; i < 29; i++) {
			StandInSteps.update("INSERT INTO WORKGUIDE VALUES(?, ?, '社保中心', 'tx', '', '2020-01-01', 0)", "x" + i, "指南" + i);
		}
		try {
			WorkGuideTypeActivity guides = start(WorkGuideTypeActivity.class, new Intent().putExtra("id", "社保中心"));
			// The first page holds 20 of the 21.
			rows(guides, 20);
			await(() -> !guides.isFirstLoad);
			// Choosing the first type gives a page of a single guide, shorter than 20.
			guides.mLinearLayout.getChildAt(1).performClick();
			await(() -> guides.thread == null);
			// Back to all types, whose full first page must let paging resume.
			guides.mLinearLayout.getChildAt(0).performClick();
			await(() -> guides.thread == null);
			guides.listView.setSelection(19); // scrolled to the last row
			await(() -> guides.listView.getLastVisiblePosition() == 19);
			// The pull up must fetch page 2, which holds only the 21st guide.
			PullToRefreshTest.drag(guides.pullToRefreshViewController, 300, 0);
			rows(guides, 21);
		} finally {
			// Removes the added rows by their x prefix whether or not the asserts passed.
			StandInSteps.update("DELETE FROM WORKGUIDE WHERE WORKGUID_ID LIKE ?", "x%");
		}
	}

	/** A guide of 20 or more steps, all in one reply: a pull up offers no more (the request has no pages), so no row shows twice. */
	@Test
	public void pullUpUnderManyStepsAddsNoRowTwice() throws Exception {
		for (int i = 10; i < 30; i++) {
			// Adds 20 steps to w4, x10 to x29. With its 2 own steps that makes 22, more than a
			// page of 20.
			StandInSteps.update("INSERT INTO WORKSTEP VALUES(?, 'w4', ?, '', '否', '')", "x" + i, "步骤" + i);
		}
		try {
			WorkGuideTypeListActivity steps = steps();
			// All 22 arrive in one reply, because the service's step query has no LIMIT, whatever
			// page size is asked for.
			rows(steps, 22);
			await(() -> steps.thread == null);
			steps.listView.setSelection(21); // scrolled to the last row
			await(() -> steps.listView.getLastVisiblePosition() == 21);
			PullToRefreshTest.drag(steps.pullToRefreshViewController, 300, 0);
			await(() -> steps.thread == null);
			// The count stays 22 after the pull up; a second request would have returned the same
			// 22 rows again.
			assertEquals(22, steps.listView.getAdapter().getCount());
		} finally {
			StandInSteps.update("DELETE FROM WORKSTEP WHERE WORKSTEP_ID LIKE ?", "x%");
		}
	}

	/** After a short page, a pull down turns paging on again: offices added since are reached by a pull up. */
	@Test
	public void pullDownTurnsOfficePagingOnAgain() throws Exception {
		PlacedTest.fixAt(new double[] { 39.861, 116.361 });
		// Started directly with _id w4, not through the steps screen.
		WorkGuideTypeNavigationActivity offices = start(WorkGuideTypeNavigationActivity.class, new Intent().putExtra("_id", "w4"));
		// Four offices form a first page shorter than 20, which turns paging off.
		rows(offices, 4);
		await(() -> offices.thread == null);
		for (int i = 10; i < 30; i++) {
			// Each new office gets an OPRORG_LIST row of 就业服务中心, the department that ties it to
			// w4. The offices sit at 40.0 N, 116.5 E, farther from the fix than the first four.
			StandInSteps.update("INSERT INTO OPRORG VALUES(?, ?, '', '', '', 116.5, 40.0, '', 0)", "x" + i, "站" + i);
			StandInSteps.update("INSERT INTO OPRORG_LIST VALUES(?, ?, '就业服务中心', '', '')", "x" + i, "x" + i);
		}
		try {
			// The pull down reloads page 1: 20 of the 24 offices, nearest first.
			PullToRefreshTest.drag(offices.pullToRefreshViewController, 20, 400);
			rows(offices, 20);
			await(() -> offices.thread == null);
			offices.listView.setSelection(19); // scrolled to the last row
			await(() -> offices.listView.getLastVisiblePosition() == 19);
			// The pull up then fetches page 2, the last 4 of the 20 added, making 24.
			PullToRefreshTest.drag(offices.pullToRefreshViewController, 300, 0);
			rows(offices, 24);
		} finally {
			// The list rows, which name their office by OPRORG_ID, are deleted before the offices
			// themselves.
			StandInSteps.update("DELETE FROM OPRORG_LIST WHERE OPRORG_LIST_ID LIKE ?", "x%");
			StandInSteps.update("DELETE FROM OPRORG WHERE OPRORG_ID LIKE ?", "x%");
		}
	}

	/** A row image loaded once comes from memory in the same list and from ImageFileCache's folder on a later screen. */
	@Test
	public void rowImageIsServedFromCacheOnceLoaded() throws Exception {
		ListView list = rows(categories(), 2);
		ImageView image = (ImageView) row(list, 0).findViewById(R.id.mImageView);
		// The drawable appears only once the image has loaded, so the test waits for it.
		await(() -> image.getDrawable() != null);
		// ImageFileCache names the file after the image URL's String.hashCode, written in decimal.
		File cached = new File(new ImageFileCache().getDirectory(), String.valueOf("http://portal.example:6808/images/dep1.png".hashCode()));
		assertTrue(cached.exists());
		assertNotNull(((ImageView) row(list, 0).findViewById(R.id.mImageView)).getDrawable());

		// A red 8×8 PNG replaces the cached file. The service sends a 64×64 image coloured from
		// the path's hash, so a red pixel shows the file was read.
		Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(cached);
		red.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ImageView again = (ImageView) row(rows(categories(), 2), 0).findViewById(R.id.mImageView);
		await(() -> again.getDrawable() != null);
		// Pixel 0,0 is red only if the bitmap came from the overwritten file.
		assertEquals(Color.RED, ((BitmapDrawable) again.getDrawable()).getBitmap().getPixel(0, 0));
	}
}
