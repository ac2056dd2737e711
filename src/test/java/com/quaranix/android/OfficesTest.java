/*
 * Walks down from towns near the fix to a town's offices, then an office's departments, then a
 * department's services. It checks order, distance labels, sort buttons and paging after rows are
 * inserted into the OPRORG, KIND and WORKGUIDE tables, and every inserted row is deleted again in
 * finally. Each load runs on the screen's thread field, and the tests wait for it to clear. The
 * helpers open a screen held before its first load, pull a list up from its last row, or open a
 * town's loaded office list.
 */
package com.quaranix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.quaranix.android.activity.DialogActivity;
import com.quaranix.android.activity.IndexActivity;
import com.quaranix.android.activity.MapNavigtionActivity;
import com.quaranix.android.activity.NetworkNavigatorActivity;
import com.quaranix.android.activity.R;
import com.quaranix.android.activity.WorkOrganizationActivity;
import com.quaranix.android.activity.WorkOrganizationInfoActivity;
import com.quaranix.android.activity.WorkOrganizationInfoNameActivity;
import com.quaranix.android.activity.WorkOrganizationListActivity;
import com.quaranix.android.widget.PullToRefreshViewController;

/** Towns near the user, a town's offices, an office's departments, a department's services. */
public class OfficesTest extends PlacedTest {

	/** The office list of a town (GET_Towns ids z1 东城街道, z2 西城街道), loaded. */
	static WorkOrganizationListActivity offices(String town, String name) {
		// The town id and name go in as the id and title extras.
		WorkOrganizationListActivity screen = start(WorkOrganizationListActivity.class,
				new Intent().putExtra("id", town).putExtra("title", name));
		rows(screen, 2);
		await(() -> screen.thread == null);
		return screen;
	}

	/**
	 * Taps row i of the list and starts the screen it opens as startHeld does, but its first load
	 * ends after onCreate alone, before the main looper runs: the detail's load asks no server, so
	 * holding the stand-in would not keep it from ending.
	 */
	static <T extends Activity> T openHeld(Activity from, ListView list, int i, Class<T> screen) throws Exception {
		list.performItemClick(row(list, i), i, i);
		// Only onCreate runs. The load thread is joined through the public thread field, and the
		// list must still be empty because its rows are posted to the main looper.
		ActivityController<T> controller = Robolectric.buildActivity(screen, next(from, screen)).create();
		((Thread) screen.getField("thread").get(controller.get())).join(10000);
		assertEquals(0, ((ListView) controller.get().findViewById(R.id.lsitView)).getAdapter().getCount());
		// The remaining lifecycle steps run only after that check, so the rows arrive after the
		// test has seen the empty list.
		return controller.start().postCreate(null).resume().visible().get();
	}

	/** Pulls the list up from its last row. */
	static void pullUp(PullToRefreshViewController pull, ListView list, int last) {
		list.setSelection(last);
		// The drag counts as a pull up only once the last row is actually visible.
		await(() -> list.getLastVisiblePosition() == last);
		PullToRefreshTest.drag(pull, 300, 0);
	}

	@Test
	public void townsNearTheUser() throws Exception {
		fixAt(WEST);
		outOfReach(() -> start(WorkOrganizationActivity.class));
		NetworkNavigatorActivity chooser = open(start(IndexActivity.class), R.id.mMy_03, NetworkNavigatorActivity.class);
		chooser.findViewById(R.id.mLinearLayout).performClick();
		// The town list opens from the index screen's mMy_03, then the chooser's mLinearLayout.
		WorkOrganizationActivity towns = startHeld(WorkOrganizationActivity.class, next(chooser, WorkOrganizationActivity.class));
		ListView list = rows(towns, 2);
		await(() -> towns.thread == null);
		// At WEST, 西城街道 comes first, and its row's image is hidden.
		assertEquals(List.of("西城街道", "东城街道"), texts(list, R.id.mTitleTextView));
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.mImageView).getVisibility());
	}

	@Test
	public void officesOfATownWithDistanceAndNavigation() {
		fixAt(WEST);
		WorkOrganizationActivity towns = start(WorkOrganizationActivity.class);
		ListView townList = rows(towns, 2);
		// Row 0 at WEST is town z2, whose title heads the list as 西城街道机构网点.
		WorkOrganizationListActivity offices = openRow(towns, townList, 0, WorkOrganizationListActivity.class);
		assertEquals("z2", offices.getIntent().getStringExtra("id"));
		ListView list = rows(offices, 2);
		await(() -> offices.thread == null);
		assertText("西城街道机构网点", offices.findViewById(R.id.mTextView));
		assertEquals(List.of("西城社区就业站", "西城人社服务大厅"), texts(list, R.id.mTitleTextView));
		List<String> distances = texts(list, R.id.mDistanceTextView);
		// The office at the fix reads 0米以内; the other shows one-decimal kilometres followed by 以内.
		assertEquals("0米以内", distances.get(0));
		assertTrue(distances.get(1), distances.get(1).matches("\\d+\\.\\d公里以内"));

		View row = row(list, 1);
		assertText("西城区长安街20号", row.findViewById(R.id.mNavTextView));
		row.findViewById(R.id.mNavTextView).performClick();
		Bundle route = next(offices, MapNavigtionActivity.class).getExtras();
		assertEquals(WEST[0], route.getDouble("latitude"), 1e-9);
		assertEquals(WEST[1], route.getDouble("longitude"), 1e-9);
		assertEquals(39.89, route.getDouble("elatitude"), 1e-9);
		assertEquals(116.37, route.getDouble("elongitude"), 1e-9);
		assertEquals("西城区长安街20号", route.getString("address"));
	}

	/** The time button sends ORDER_TYPE 100 (newest first), the click button 101 (most visited first). */
	@Test
	public void officeSortButtons() throws Exception {
		fixAt(EAST);
		outOfReach(() -> start(WorkOrganizationListActivity.class, new Intent().putExtra("id", "z1").putExtra("title", "东城街道")));
		WorkOrganizationListActivity offices = startHeld(WorkOrganizationListActivity.class,
				new Intent().putExtra("id", "z1").putExtra("title", "东城街道"));
		ListView list = (ListView) offices.findViewById(R.id.lsitView);

		// the sort changes while the first page is on its way: that page is dropped
		View panel = offices.findViewById(R.id.mItemRelativeLayout);
		offices.findViewById(R.id.mOrderImageView).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		// The click button closes the panel and replaces the first page that is still on its way;
		// mOrder_02 marks the click sort as chosen.
		offices.findViewById(R.id.mOrderClickButtom).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		await(() -> offices.thread == null);
		assertEquals(List.of("东城社保服务站", "东城就业服务站"), texts(list, R.id.mTitleTextView));
		assertEquals(View.VISIBLE, offices.findViewById(R.id.mOrder_02).getVisibility());

		// The time button reverses the two offices and shows mOrder_01.
		offices.findViewById(R.id.mOrderTimeButton).performClick();
		await(() -> offices.thread == null);
		assertEquals(List.of("东城就业服务站", "东城社保服务站"), texts(list, R.id.mTitleTextView));
		assertEquals(View.VISIBLE, offices.findViewById(R.id.mOrder_01).getVisibility());
	}

	/** After a short page, a sort change pages again: offices added since then come in pages. */
	@Test
	public void officesPageAgainAfterASortChange() throws Exception {
		fixAt(EAST);
		WorkOrganizationListActivity offices = offices("z1", "东城街道");
		// Nineteen more offices in z1 make 21: the time sort's reload shows 20, and the pull up
		// from row 19 adds the 21st.
		for (int i = 10; i < 29; i++) {
			StandInSteps.update("INSERT INTO OPRORG VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)", "x" + i, "网点" + i, "", "", "z1", "116.5", "39.9", "2020-01-01", "0");
		}
		try {
			offices.findViewById(R.id.mOrderTimeButton).performClick();
			ListView list = rows(offices, 20);
			await(() -> offices.thread == null);
			pullUp(offices.pullToRefreshViewController, list, 19);
			rows(offices, 21);
		} finally {
			StandInSteps.update("DELETE FROM OPRORG WHERE OPRORG_ID LIKE ?", "x%");
		}
	}

	@Test
	public void officeDetailShowsDepartmentsAndPhones() throws Exception {
		fixAt(WEST);
		WorkOrganizationListActivity offices = offices("z2", "西城街道");
		ListView officeList = (ListView) offices.findViewById(R.id.lsitView);
		// Row 1 is opened held, so the departments are seen to arrive only after the screen has
		// fully started.
		WorkOrganizationInfoActivity detail = openHeld(offices, officeList, 1, WorkOrganizationInfoActivity.class);
		ListView list = rows(detail, 2);
		assertEquals(List.of("社保中心", "就业服务中心"), texts(list, R.id.mTypeTextView));
		assertEquals(List.of("010-60000004", "010-60000005"), texts(list, R.id.mPhoneTextView));

		// Tapping a department's row asks DialogActivity to call that department's number.
		row(list, 1).findViewById(R.id.mLinearLayout).performClick();
		assertEquals("010-60000005", next(detail, DialogActivity.class).getStringExtra("phoneNum"));
	}

	@Test
	public void servicesOfADepartment() throws Exception {
		fixAt(EAST);
		outOfReach(() -> start(WorkOrganizationInfoNameActivity.class, new Intent().putExtra("id", "d2").putExtra("name", "就业服务中心")));
		WorkOrganizationListActivity offices = offices("z1", "东城街道");
		ListView officeList = (ListView) offices.findViewById(R.id.lsitView);
		WorkOrganizationInfoActivity detail = openRow(offices, officeList, 1, WorkOrganizationInfoActivity.class);
		// Row 1 of the detail is department d2, which the services screen receives as id.
		WorkOrganizationInfoNameActivity services = openHeld(detail, rows(detail, 2), 1, WorkOrganizationInfoNameActivity.class);
		assertEquals("d2", services.getIntent().getStringExtra("id"));
		ListView list = rows(services, 2);
		await(() -> services.thread == null);
		assertEquals(List.of("失业登记", "创业担保贷款申请"), texts(list, R.id.mTitleTextView));
	}

	/** After a short page, a pull down pages again: services added since then come in pages. */
	@Test
	public void servicesPageAgainAfterAPullDown() throws Exception {
		WorkOrganizationInfoNameActivity services = start(WorkOrganizationInfoNameActivity.class,
				new Intent().putExtra("id", "d2").putExtra("name", "就业服务中心"));
		rows(services, 2);
		await(() -> services.thread == null);
		// The 19 services are added after the first short page. The pull down reloads to a page of
		// 20, and the pull up adds the 21st.
		for (int i = 10; i < 29; i++) {
			StandInSteps.update("INSERT INTO WORKGUIDE VALUES(?, ?, ?, ?, ?, ?, ?)", "x" + i, "服务" + i, "就业服务中心", "t3", "", "2020-01-01", "0");
		}
		try {
			PullToRefreshTest.drag(services.pullToRefreshViewController, 20, 400);
			ListView list = rows(services, 20);
			await(() -> services.thread == null);
			pullUp(services.pullToRefreshViewController, list, 19);
			rows(services, 21);
		} finally {
			StandInSteps.update("DELETE FROM WORKGUIDE WHERE WORKGUID_ID LIKE ?", "x%");
		}
	}

	/** Twenty towns come in one load, which has no pages: a pull up fetches no second copy. */
	@Test
	public void townsPullUpAddsNoCopies() throws Exception {
		fixAt(EAST);
		// Eighteen towns, each with its own office row, plus the two existing ones make 20.
		for (int i = 10; i < 28; i++) {
			StandInSteps.update("INSERT INTO KIND(KIND, ID, NAME) VALUES(?, ?, ?)", "TOWN", "x" + i, "街道" + i);
			StandInSteps.update("INSERT INTO OPRORG(OPRORG_ID, OPRORG_PARENT_ID, LONGITUDE, LATITUDE) VALUES(?, ?, ?, ?)", "x" + i, "x" + i, "117", "40");
		}
		try {
			WorkOrganizationActivity towns = start(WorkOrganizationActivity.class);
			ListView list = rows(towns, 20);
			await(() -> towns.thread == null);
			pullUp(towns.pullToRefreshViewController, list, 19);
			// After the pull up and settle, the count must still be 20, with no second copy of the
			// towns.
			settle();
			assertEquals(20, list.getAdapter().getCount());
		} finally {
			StandInSteps.update("DELETE FROM OPRORG WHERE OPRORG_ID LIKE ?", "x%");
			StandInSteps.update("DELETE FROM KIND WHERE ID LIKE ?", "x%");
		}
	}

	/** A screen closed before its fix came hears no fix and loads nothing. */
	@Test
	public void closedScreensStopLocating() {
		fixAt(EAST);
		// Both screens are destroyed before a fix arrives: no thread is started and both lists
		// stay empty.
		WorkOrganizationActivity towns = Robolectric.buildActivity(WorkOrganizationActivity.class).create().destroy().get();
		WorkOrganizationListActivity offices = Robolectric.buildActivity(WorkOrganizationListActivity.class,
				new Intent().putExtra("id", "z1").putExtra("title", "东城街道")).create().destroy().get();
		settle();
		assertNull(towns.thread);
		assertNull(offices.thread);
		assertEquals(0, towns.list.size() + offices.list.size());
	}

	/** Nothing loads before the first fix; the fix's coordinates reach the server. */
	@Test
	public void listsFollowTheFix() {
		// Without fixAt nothing loads. After the EAST fix, 东城街道 comes first, and z2's offices are
		// kilometres away.
		WorkOrganizationActivity unplaced = start(WorkOrganizationActivity.class);
		settle();
		assertEquals(0, ((ListView) unplaced.findViewById(R.id.lsitView)).getAdapter().getCount());

		fixAt(EAST);
		WorkOrganizationActivity towns = start(WorkOrganizationActivity.class);
		ListView list = rows(towns, 2);
		await(() -> towns.thread == null);
		assertEquals(List.of("东城街道", "西城街道"), texts(list, R.id.mTitleTextView));
		WorkOrganizationListActivity offices = offices("z2", "西城街道");
		String distance = texts((ListView) offices.findViewById(R.id.lsitView), R.id.mDistanceTextView).get(0);
		assertTrue(distance, distance.matches("\\d+\\.\\d公里以内"));
	}
}
