/*
 * Checks the Nearby tab's request for a position and what happens after the answer: the office
 * list, its sort, the navigation extras and an office's departments. The result of
 * MyLocationActivity is handed back by hand through receiveResult, so each test decides whether a
 * fix, a made-up position or a cancel reaches the tab. Loads run on the tab's thread, and the
 * tests wait for that field to clear.
 */
package com.quaranix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import com.quaranix.android.activity.MapNavigtionActivity;
import com.quaranix.android.activity.MyLocationActivity;
import com.quaranix.android.activity.NearbyActivity;
import com.quaranix.android.activity.R;
import com.quaranix.android.activity.WorkOrganizationInfoActivity;

/** The Nearby tab lists the offices near the position that MyLocationActivity finds. */
public class NearbyTest extends PlacedTest {

	/** The position request that the Nearby tab makes when it opens. */
	static ShadowActivity.IntentForResult locate(NearbyActivity nearby) {
		// Opening the tab starts MyLocationActivity for a result with request code 1, and the test
		// fails if it does not.
		ShadowActivity.IntentForResult asked = shadowOf(nearby).getNextStartedActivityForResult();
		assertEquals(MyLocationActivity.class.getName(), asked.intent.getComponent().getClassName());
		assertEquals(1, asked.requestCode);
		return asked;
	}

	@Test
	public void officesNearTheUser() throws Exception {
		outOfReach(() -> {
			NearbyActivity nearby = start(NearbyActivity.class);
			shadowOf(nearby).receiveResult(locate(nearby).intent, 1, new Intent().putExtra("latitude", WEST[0]).putExtra("longitude", WEST[1]));
			return nearby;
		});
		NearbyActivity nearby = start(NearbyActivity.class);
		assertText("附近的办事机构", nearby.findViewById(R.id.mTextView));
		ShadowActivity.IntentForResult asked = locate(nearby);
		// The fix is set after the request and before MyLocationActivity starts, so that screen
		// finishes at once with the position as its result.
		fixAt(WEST);
		MyLocationActivity locating = start(MyLocationActivity.class, asked.intent);
		assertTrue(locating.isFinishing());
		shadowOf(nearby).receiveResult(asked.intent, shadowOf(locating).getResultCode(), shadowOf(locating).getResultIntent());

		ListView list = rows(nearby, 4);
		await(() -> nearby.thread == null);
		assertEquals(List.of("西城社区就业站", "东城就业服务站", "东城社保服务站", "西城人社服务大厅"), texts(list, R.id.mTitleTextView));
		// With the fix at WEST, the first office lies at the fix itself and reads 0米以内.
		assertEquals("0米以内", texts(list, R.id.mDistanceTextView).get(0));

		nearby.findViewById(R.id.mOrderImageView).performClick();
		// The click sort reverses the order of the four offices.
		nearby.findViewById(R.id.mOrderClickButtom).performClick();
		await(() -> nearby.thread == null);
		assertEquals(List.of("西城人社服务大厅", "东城社保服务站", "东城就业服务站", "西城社区就业站"), texts(list, R.id.mTitleTextView));

		row(list, 2).findViewById(R.id.mNavTextView).performClick();
		// The route runs from the WEST fix to the office in row 2.
		Bundle route = next(nearby, MapNavigtionActivity.class).getExtras();
		assertEquals(WEST[0], route.getDouble("latitude"), 1e-9);
		assertEquals(WEST[1], route.getDouble("longitude"), 1e-9);
		assertEquals(39.92, route.getDouble("elatitude"), 1e-9);
		assertEquals(116.43, route.getDouble("elongitude"), 1e-9);
		assertEquals("东城区光明街3号", route.getString("address"));

		WorkOrganizationInfoActivity detail = openRow(nearby, list, 1, WorkOrganizationInfoActivity.class);
		ListView departments = rows(detail, 2);
		assertEquals(List.of("社保中心", "就业服务中心"), texts(departments, R.id.mTypeTextView));
		assertEquals(List.of("010-60000001", "010-60000002"), texts(departments, R.id.mPhoneTextView));
	}

	/** A sort chosen while the first page loads replaces that load, whose rows reach the list only on the main thread. */
	@Test
	public void sortWhileTheFirstPageLoads() throws Exception {
		NearbyActivity nearby = start(NearbyActivity.class);
		shadowOf(nearby).receiveResult(locate(nearby).intent, 1, new Intent().putExtra("latitude", WEST[0]).putExtra("longitude", WEST[1]));
		// Joining the thread waits for the background load to end. Its rows are posted to the main
		// thread and have not been applied yet, so the adapter is still empty when the sort is
		// pressed.
		nearby.thread.join(10000);
		assertEquals(0, nearby.listView.getAdapter().getCount());
		nearby.findViewById(R.id.mOrderClickButtom).performClick();
		await(() -> nearby.thread == null);
		assertEquals(List.of("西城人社服务大厅", "东城社保服务站", "东城就业服务站", "西城社区就业站"), texts(nearby.listView, R.id.mTitleTextView));
	}

	/** Without a position (no fix, the user backs out) nothing loads. */
	@Test
	public void nothingLoadsWithoutAPosition() {
		NearbyActivity nearby = start(NearbyActivity.class);
		ShadowActivity.IntentForResult asked = locate(nearby);
		MyLocationActivity locating = start(MyLocationActivity.class, asked.intent);
		// Without fixAt, MyLocationActivity stays open. A cancelled result then leaves the list
		// empty.
		settle();
		assertFalse(locating.isFinishing());
		shadowOf(nearby).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
		settle();
		assertEquals(0, ((ListView) nearby.findViewById(R.id.lsitView)).getAdapter().getCount());
	}
}
