/*
 * Follows an office from its town's list to the detail screen, on to MapNavigtionActivity, and
 * then to BNavigatorActivity, checking the route extras passed along the way. Every coordinate the
 * navigator receives is offset by Basic.latitude and Basic.longitude.
 */
package com.quaranix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import com.quaranix.android.activity.BNavigatorActivity;
import com.quaranix.android.activity.MapNavigtionActivity;
import com.quaranix.android.activity.R;
import com.quaranix.android.activity.WorkOrganizationInfoActivity;
import com.quaranix.android.activity.WorkOrganizationListActivity;
import com.quaranix.android.data.Basic;

/** Navigation from an office's detail screen to the navigator showing the route. */
public class NavigationTest extends PlacedTest {

	@Test
	public void navigateToAnOffice() {
		fixAt(EAST);
		WorkOrganizationListActivity offices = OfficesTest.offices("z1", "东城街道");
		WorkOrganizationInfoActivity detail = openRow(offices, (ListView) offices.findViewById(R.id.lsitView), 0,
				WorkOrganizationInfoActivity.class);
		MapNavigtionActivity navigation = open(detail, R.id.mNavImageView, MapNavigtionActivity.class);
		// MapNavigtionActivity finishes as soon as it has started the navigator.
		assertTrue(navigation.isFinishing());
		Intent toNavigator = next(navigation, BNavigatorActivity.class);
		Bundle route = toNavigator.getExtras();
		assertEquals("我的位置", route.getString("start_name"));
		// Coordinates reach the navigator shifted, so the end latitude, for example, is 39.92 -
		// Basic.latitude, and the start is the EAST fix minus the same offsets.
		assertEquals(EAST[0] - Basic.latitude, route.getDouble("start_latitude"), 1e-9);
		assertEquals(EAST[1] - Basic.longitude, route.getDouble("start_longitude"), 1e-9);
		assertEquals("东城区光明街3号", route.getString("end_name"));
		assertEquals(39.92 - Basic.latitude, route.getDouble("end_latitude"), 1e-9);
		assertEquals(116.43 - Basic.longitude, route.getDouble("end_longitude"), 1e-9);

		BNavigatorActivity navigator = start(BNavigatorActivity.class, toNavigator);
		LinearLayout map = (LinearLayout) navigator.findViewById(R.id.mapview_layout);
		// The navigator's first map child shows the start name, then an arrow, then the end name.
		String shown = ((TextView) map.getChildAt(0)).getText().toString();
		assertTrue(shown, shown.startsWith("我的位置") && shown.contains("→ 东城区光明街3号"));
	}
}
