package com.quaranix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;

import com.quaranix.android.activity.DialogActivity;
import com.quaranix.android.activity.IndexActivity;
import com.quaranix.android.activity.MapNavigtionActivity;
import com.quaranix.android.activity.NetworkNavigatorActivity;
import com.quaranix.android.activity.R;
import com.quaranix.android.activity.WorkOrganizationActivity;
import com.quaranix.android.activity.WorkOrganizationInfoActivity;
import com.quaranix.android.activity.WorkOrganizationInfoNameActivity;
import com.quaranix.android.activity.WorkOrganizationListActivity;

/** Jobs 9–12: towns near the user, a town's offices, an office's departments, a department's services. */
public class OfficesTest extends PlacedTest {

	/** The office list of a town (GET_Towns ids z1 东城街道, z2 西城街道), loaded. */
	static WorkOrganizationListActivity offices(String town, String name) {
		WorkOrganizationListActivity screen = start(WorkOrganizationListActivity.class,
				new Intent().putExtra("id", town).putExtra("title", name));
		rows(screen, 2);
		await(() -> screen.thread == null);
		return screen;
	}

	@Test
	public void townsNearTheUser() {
		fixAt(WEST);
		NetworkNavigatorActivity chooser = open(start(IndexActivity.class), R.id.mMy_03, NetworkNavigatorActivity.class);
		WorkOrganizationActivity towns = open(chooser, R.id.mLinearLayout, WorkOrganizationActivity.class);
		ListView list = rows(towns, 2);
		await(() -> towns.thread == null);
		assertEquals(List.of("西城街道", "东城街道"), texts(list, R.id.mTitleTextView));
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.mImageView).getVisibility());
	}

	@Test
	public void officesOfATownWithDistanceAndNavigation() {
		fixAt(WEST);
		WorkOrganizationActivity towns = start(WorkOrganizationActivity.class);
		ListView townList = rows(towns, 2);
		WorkOrganizationListActivity offices = openRow(towns, townList, 0, WorkOrganizationListActivity.class);
		assertEquals("z2", offices.getIntent().getStringExtra("id"));
		ListView list = rows(offices, 2);
		await(() -> offices.thread == null);
		assertText("西城街道机构网点", offices.findViewById(R.id.mTextView));
		assertEquals(List.of("西城社区就业站", "西城人社服务大厅"), texts(list, R.id.mTitleTextView));
		List<String> distances = texts(list, R.id.mDistanceTextView);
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
	public void officeSortButtons() {
		fixAt(EAST);
		WorkOrganizationListActivity offices = offices("z1", "东城街道");
		ListView list = (ListView) offices.findViewById(R.id.lsitView);
		assertEquals(List.of("东城就业服务站", "东城社保服务站"), texts(list, R.id.mTitleTextView));

		View panel = offices.findViewById(R.id.mItemRelativeLayout);
		offices.findViewById(R.id.mOrderImageView).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		offices.findViewById(R.id.mOrderClickButtom).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		await(() -> offices.thread == null);
		assertEquals(List.of("东城社保服务站", "东城就业服务站"), texts(list, R.id.mTitleTextView));
		assertEquals(View.VISIBLE, offices.findViewById(R.id.mOrder_02).getVisibility());

		offices.findViewById(R.id.mOrderTimeButton).performClick();
		await(() -> offices.thread == null);
		assertEquals(List.of("东城就业服务站", "东城社保服务站"), texts(list, R.id.mTitleTextView));
		assertEquals(View.VISIBLE, offices.findViewById(R.id.mOrder_01).getVisibility());
	}

	@Test
	public void officeDetailShowsDepartmentsAndPhones() {
		fixAt(WEST);
		WorkOrganizationListActivity offices = offices("z2", "西城街道");
		ListView officeList = (ListView) offices.findViewById(R.id.lsitView);
		WorkOrganizationInfoActivity detail = openRow(offices, officeList, 1, WorkOrganizationInfoActivity.class);
		ListView list = rows(detail, 2);
		assertEquals(List.of("社保中心", "就业服务中心"), texts(list, R.id.mTypeTextView));
		assertEquals(List.of("010-60000004", "010-60000005"), texts(list, R.id.mPhoneTextView));

		row(list, 1).findViewById(R.id.mLinearLayout).performClick();
		assertEquals("010-60000005", next(detail, DialogActivity.class).getStringExtra("phoneNum"));
	}

	@Test
	public void servicesOfADepartment() {
		fixAt(EAST);
		WorkOrganizationListActivity offices = offices("z1", "东城街道");
		ListView officeList = (ListView) offices.findViewById(R.id.lsitView);
		WorkOrganizationInfoActivity detail = openRow(offices, officeList, 1, WorkOrganizationInfoActivity.class);
		WorkOrganizationInfoNameActivity services = openRow(detail, rows(detail, 2), 1, WorkOrganizationInfoNameActivity.class);
		assertEquals("d2", services.getIntent().getStringExtra("id"));
		ListView list = rows(services, 2);
		await(() -> services.thread == null);
		assertEquals(List.of("失业登记", "创业担保贷款申请"), texts(list, R.id.mTitleTextView));
	}

	/** Nothing loads before the first fix; the fix's coordinates reach the server. */
	@Test
	public void listsFollowTheFix() {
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
