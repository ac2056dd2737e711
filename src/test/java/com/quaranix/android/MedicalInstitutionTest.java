/*
 * Drives the medical institution list from a fixed location through its type strip, name search,
 * sort buttons, distance labels, call dialog, route extras and the step list that a row opens.
 * Most tests set the fix, start the screen and then wait until its thread field is null before
 * reading rows, because each load, filter, search and sort runs on that thread. Two tests hold the
 * monitor of the server class loaded by name, so that a second load can be started while the first
 * is still on its way.
 */
package com.quaranix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.quaranix.android.activity.DialogActivity;
import com.quaranix.android.activity.MapNavigtionActivity;
import com.quaranix.android.activity.MedicalInstitutionActivity;
import com.quaranix.android.activity.NetworkNavigatorActivity;
import com.quaranix.android.activity.R;
import com.quaranix.android.activity.WorkGuideTypeInfoActivity;
import com.quaranix.android.activity.WorkGuideTypeListActivity;

/** Medical institutions with type strip, name search, sort, distance, call and navigation. */
public class MedicalInstitutionTest extends PlacedTest {
	/** At 市第一人民医院 (m1) and at 仁和大药房 (m3). */
	static final double[] HOSPITAL = { 39.93, 116.42 }, PHARMACY = { 39.87, 116.39 };
	/**
	 * The default order, by click count; the sort test expects it again after pressing the click
	 * button.
	 */
	static final List<String> BY_CLICKS = List.of("市第一人民医院", "西城区中医医院", "仁和大药房", "东城社区卫生服务中心");

	/**
	 * Starts the screen with whatever fix the test has set and waits for its four rows and for the
	 * thread to clear, so that no load is still running when the caller acts.
	 */
	static MedicalInstitutionActivity institutions() {
		MedicalInstitutionActivity screen = start(MedicalInstitutionActivity.class);
		rows(screen, 4);
		await(() -> screen.thread == null);
		return screen;
	}

	static ListView list(MedicalInstitutionActivity screen) {
		return (ListView) screen.findViewById(R.id.lsitView);
	}

	/**
	 * Fires IME_ACTION_DONE on the name field after setting its text, since the search starts from
	 * the editor action and not from the text change. It then waits for the search's thread to
	 * clear.
	 */
	static void search(MedicalInstitutionActivity screen, String name) {
		EditText field = (EditText) screen.findViewById(R.id.mEditText);
		field.setText(name);
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		await(() -> screen.thread == null);
	}

	@Test
	public void medicalInstitutions() throws Exception {
		fixAt(HOSPITAL);
		outOfReach(() -> start(MedicalInstitutionActivity.class));
		// Opens the list the way a user does: from NetworkNavigatorActivity through a tap on
		// mLinearLayout_01.
		MedicalInstitutionActivity screen = open(start(NetworkNavigatorActivity.class), R.id.mLinearLayout_01,
				MedicalInstitutionActivity.class);
		ListView list = rows(screen, 4);
		await(() -> screen.thread == null);
		assertEquals(BY_CLICKS, texts(list, R.id.mTitleTextView));
		View first = row(list, 0);
		assertText("010-61000001", first.findViewById(R.id.mPhoneTextView));
		assertText("东城区健康路1号", first.findViewById(R.id.mNavTextView));
		// The fix is HOSPITAL, which is m1's own position, so the first row's distance is 0米.
		assertText("0米", first.findViewById(R.id.mDistanceTextView));

		View panel = screen.findViewById(R.id.mItemRelativeLayout);
		// The order image shows the panel that holds the type strip; picking a type hides the
		// panel again.
		screen.findViewById(R.id.mOrderImageView).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		LinearLayout strip = (LinearLayout) screen.findViewById(R.id.mLinearLayout);
		List<String> types = new ArrayList<String>();
		for (int i = 0; i < strip.getChildCount(); i++) {
			types.add(((TextView) strip.getChildAt(i).findViewById(R.id.NameTextView)).getText().toString());
		}
		assertEquals(List.of("所有类别", "综合医院", "社区卫生服务中心", "定点药店"), types);
		// Child 1 is 综合医院, and only the first two institutions in click order belong to it.
		strip.getChildAt(1).findViewById(R.id.NameTextView).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		await(() -> screen.thread == null);
		assertEquals(List.of("市第一人民医院", "西城区中医医院"), texts(list, R.id.mTitleTextView));

		search(screen, "中医");
		assertEquals(List.of("西城区中医医院"), texts(list, R.id.mTitleTextView));
		View row = row(list, 0);
		row.findViewById(R.id.mPhoneTextView).performClick();
		// Tapping the phone goes through DialogActivity with the number in phoneNum rather than
		// dialling at once.
		assertEquals("010-61000004", next(screen, DialogActivity.class).getStringExtra("phoneNum"));
		row.findViewById(R.id.mNavTextView).performClick();
		// The route's start is the fix (latitude and longitude), and its end is the institution
		// (elatitude and elongitude) together with its address.
		Bundle route = next(screen, MapNavigtionActivity.class).getExtras();
		assertEquals(HOSPITAL[0], route.getDouble("latitude"), 1e-9);
		assertEquals(HOSPITAL[1], route.getDouble("longitude"), 1e-9);
		assertEquals(39.91, route.getDouble("elatitude"), 1e-9);
		assertEquals(116.35, route.getDouble("elongitude"), 1e-9);
		assertEquals("西城区长安街50号", route.getString("address"));
		// A row click opens the institution's step list, carrying its id m4 and its name as the
		// title.
		list.performItemClick(row, 0, 0);
		Intent steps = next(screen, WorkGuideTypeListActivity.class);
		assertEquals("m4", steps.getStringExtra("id"));
		assertEquals("西城区中医医院", steps.getStringExtra("title"));
		// Starting the step list with the captured intent makes it load the steps of m4; row 1
		// then opens step m4s2.
		WorkGuideTypeListActivity hospitalSteps = start(WorkGuideTypeListActivity.class, steps);
		assertEquals(List.of("中医门诊挂号", "医保结算"), texts(rows(hospitalSteps, 2), R.id.mTitleTextView));
		row(hospitalSteps.listView, 1).performClick();
		assertEquals("m4s2", next(hospitalSteps, WorkGuideTypeInfoActivity.class).getStringExtra("id"));
	}

	/** Click count first by default; the time button sends ORDER_TYPE 101 (newest first), the click button 100. */
	@Test
	public void sortButtons() {
		fixAt(HOSPITAL);
		MedicalInstitutionActivity screen = institutions();
		screen.findViewById(R.id.mOrderImageView).performClick();
		screen.findViewById(R.id.mOrderTimeButton).performClick();
		// Each sort button starts a new load, so every order is read only after the thread has
		// cleared.
		await(() -> screen.thread == null);
		assertEquals(List.of("仁和大药房", "东城社区卫生服务中心", "市第一人民医院", "西城区中医医院"),
				texts(list(screen), R.id.mTitleTextView));
		screen.findViewById(R.id.mOrderImageView).performClick();
		screen.findViewById(R.id.mOrderClickButtom).performClick();
		await(() -> screen.thread == null);
		assertEquals(BY_CLICKS, texts(list(screen), R.id.mTitleTextView));
	}

	/** The distances come from the fix: zero at the place itself, kilometres elsewhere. */
	@Test
	public void distancesFollowTheFix() {
		// With the fix at the pharmacy, row 2 in click order is 仁和大药房 and reads 0米. Row 0 is
		// elsewhere and shows kilometres with one decimal place.
		fixAt(PHARMACY);
		List<String> distances = texts(list(institutions()), R.id.mDistanceTextView);
		assertEquals("0米", distances.get(2));
		assertTrue(distances.get(0), distances.get(0).matches("\\d+\\.\\d公里"));
	}

	/** A search while the first page loads replaces that load; the categories come once. */
	@Test
	public void searchWhileTheFirstPageLoads() throws Exception {
		fixAt(HOSPITAL);
		// With startHeld the first page has not arrived when the search fires. The strip must then
		// hold four type labels, not a second copy of them.
		MedicalInstitutionActivity screen = startHeld(MedicalInstitutionActivity.class, new Intent());
		search(screen, "中医");
		assertEquals(List.of("西城区中医医院"), texts(list(screen), R.id.mTitleTextView));
		assertEquals(4, screen.mLinearLayout.getChildCount());
	}

	/** A load started after a pause replaces the one still running, whose rows would come twice. */
	@Test
	public void loadAfterAPauseReplacesTheRunningOne() throws Exception {
		fixAt(HOSPITAL);
		ActivityController<MedicalInstitutionActivity> screen;
		// The first load, started by setup, and the second one, started by onFooterRefresh after
		// pause, are both begun while this monitor is held. When it is released, the list must
		// hold each institution once, in click order.
		synchronized (ClassLoader.getSystemClassLoader().loadClass("server.ServiceStandIn")) {
			screen = Robolectric.buildActivity(MedicalInstitutionActivity.class).setup().pause();
			screen.get().onFooterRefresh(null);
		}
		settle();
		assertEquals(BY_CLICKS, texts(list(screen.get()), R.id.mTitleTextView));
	}

	/** A screen closed before its location fix arrives loads nothing. */
	@Test
	public void closedBeforeTheFixLoadsNothing() {
		fixAt(HOSPITAL);
		// Creating and destroying the screen at once means it is gone before any fix is handled.
		// settle lets pending work run, and the list still has to be empty afterwards.
		MedicalInstitutionActivity screen = Robolectric.buildActivity(MedicalInstitutionActivity.class).create().destroy().get();
		settle();
		assertEquals(0, screen.list.size());
	}

	@Test
	public void searchThatMatchesNothingSaysSo() {
		fixAt(HOSPITAL);
		MedicalInstitutionActivity screen = institutions();
		// No institution's name contains the search text: the adapter ends up empty and the screen
		// shows a dialog message.
		search(screen, "牙科诊所");
		assertEquals(0, list(screen).getAdapter().getCount());
		assertEquals("无医疗机构信息", dialogMessage(screen));
	}

	/** The call dialog dials the number on confirm, and nothing on cancel. */
	@Test
	public void callDialogDialsOnConfirmOnly() {
		fixAt(HOSPITAL);
		MedicalInstitutionActivity screen = institutions();
		row(list(screen), 0).findViewById(R.id.mPhoneTextView).performClick();
		Intent ask = next(screen, DialogActivity.class);

		// Each dialog is started with its own copy of the ask intent, so that the confirm run and
		// the cancel run start from the same extras.
		DialogActivity dialog = start(DialogActivity.class, new Intent(ask));
		assertText("确定要打电话吗?", dialog.findViewById(R.id.mMsgTextView));
		dialog.findViewById(R.id.mExitButton).performClick();
		assertTrue(dialog.isFinishing());
		Intent dial = shadowOf(dialog).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// Confirm dials the phoneNum extra, which is row 0's 010-61000001, and closes the dialog.
		assertEquals("tel:010-61000001", dial.getDataString());

		DialogActivity cancelled = start(DialogActivity.class, new Intent(ask));
		while (shadowOf(cancelled).getNextStartedActivity() != null) {
			// started screens are recorded app-wide: drop the earlier ones
		}
		cancelled.findViewById(R.id.mCancalButton).performClick();
		assertTrue(cancelled.isFinishing());
		// Cancel closes the dialog and starts nothing.
		assertNull(shadowOf(cancelled).getNextStartedActivity());
	}
}
