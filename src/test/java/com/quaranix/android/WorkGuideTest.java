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

/** Jobs 3, 4, 5, 7 and 8: work-guide categories, the guides of a department, the steps of a guide, a step's page and its offices. */
public class WorkGuideTest extends JobTest {

	private static WorkGuideActivity categories() {
		return open(start(IndexActivity.class), R.id.mMy_01, WorkGuideActivity.class);
	}

	/** Home → business navigator → its newest guide, 创业担保贷款申请 (w4): steps 提交申请 (ISNAV 否), 到窗口面谈 (是). */
	private static WorkGuideTypeListActivity steps() {
		WorkNavigatorActivity navigator = open(start(IndexActivity.class), R.id.mMy_02, WorkNavigatorActivity.class);
		return openRow(navigator, rows(navigator, 4), 0, WorkGuideTypeListActivity.class);
	}

	/** A step row handles its own tap. */
	private static <T extends Activity> T tapStep(Activity from, int i, Class<T> screen) {
		row(rows(from, 2), i).performClick();
		return start(screen, next(from, screen));
	}

	@Test
	public void job3CategoriesFromHomeTile() {
		ListView list = rows(categories(), 2);
		assertEquals(asList("社会保险业务", "就业创业业务"), texts(list, R.id.mTitleTextView));
		assertText("养老、医疗保险的参保与待遇", row(list, 0).findViewById(R.id.mRemarkTextView));
	}

	@Test
	public void job4GuidesOfDepartmentFilteredSearchedSorted() {
		WorkGuideActivity categories = categories();
		WorkGuideTypeActivity guides = openRow(categories, rows(categories, 2), 0, WorkGuideTypeActivity.class);
		assertText("社保中心", guides.mTextView);
		ListView list = rows(guides, 2);
		await(() -> !guides.isFirstLoad);
		assertEquals(asList("医疗保险待遇申领", "养老保险参保登记"), texts(list, R.id.mTitleTextView)); // newest first
		assertEquals(3, guides.mLinearLayout.getChildCount());
		assertText("所有类别", guides.mLinearLayout.getChildAt(0));
		assertText("参保登记", guides.mLinearLayout.getChildAt(1));

		guides.mOrderImageView.performClick();
		assertEquals(View.VISIBLE, guides.mItemRelativeLayout.getVisibility());
		guides.mLinearLayout.getChildAt(1).performClick();
		assertEquals(View.GONE, guides.mItemRelativeLayout.getVisibility());
		await(() -> guides.thread == null);
		assertEquals(asList("养老保险参保登记"), texts(list, R.id.mTitleTextView));
		guides.mLinearLayout.getChildAt(0).performClick();
		await(() -> guides.thread == null);
		guides.mEditText.setText("医疗");
		guides.mEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		await(() -> guides.thread == null);
		assertEquals(asList("医疗保险待遇申领"), texts(list, R.id.mTitleTextView));

		guides.findViewById(R.id.ivDeleteText).performClick();
		await(() -> guides.thread == null);
		guides.mOrderClickButtom.performClick(); // most clicked first
		await(() -> guides.thread == null);
		assertEquals(asList("养老保险参保登记", "医疗保险待遇申领"), texts(list, R.id.mTitleTextView));
		Intent steps = openRow(guides, list, 0, WorkGuideTypeListActivity.class).getIntent();
		assertEquals("w1", steps.getStringExtra("id"));
		assertEquals("养老保险参保登记", steps.getStringExtra("title"));
	}

	@Test
	public void job5StepsOfGuideOpenPageOrOffices() {
		WorkGuideTypeListActivity steps = steps();
		assertText("创业担保贷款申请", steps.mTextView);
		assertEquals(asList("提交申请", "到窗口面谈"), texts(rows(steps, 2), R.id.mTitleTextView));
		// ISNAV "否": the step's own page; otherwise the offices that handle the guide
		row(steps.listView, 0).performClick();
		Intent page = next(steps, WorkGuideTypeInfoActivity.class);
		assertEquals("s7", page.getStringExtra("id"));
		assertEquals("提交申请", page.getStringExtra("title"));
		row(steps.listView, 1).performClick();
		assertEquals("w4", next(steps, WorkGuideTypeNavigationActivity.class).getStringExtra("_id"));
	}

	@Test
	public void job7StepPageLoadsItsUrl() {
		WorkGuideTypeInfoActivity page = tapStep(steps(), 0, WorkGuideTypeInfoActivity.class);
		assertText("提交申请明细", page.mTitleTextView);
		int width = page.getResources().getConfiguration().screenWidthDp;
		await(() -> page.mWebView != null);
		assertEquals("http://portal.example:6808/web/WorkguidServlet?IWIDTH=" + width + "&CODEID=s7&TYPE=1",
				shadowOf(page.mWebView).getLastLoadedUrl());
	}

	@Test
	public void job8OfficesNearestFirstCallAndNavigate() {
		PlacedTest.fixAt(new double[] { 39.861, 116.361 });
		WorkGuideTypeNavigationActivity offices = tapStep(steps(), 1, WorkGuideTypeNavigationActivity.class);
		ListView list = rows(offices, 4);
		assertEquals(asList("西城社区就业站", "西城人社服务大厅", "东城社保服务站", "东城就业服务站"), texts(list, R.id.mTitleTextView));
		View nearest = row(list, 0);
		assertText("西城区南街7号", nearest.findViewById(R.id.mNavTextView));

		nearest.findViewById(R.id.mPhoneTextView).performClick();
		DialogActivity call = start(DialogActivity.class, next(offices, DialogActivity.class));
		call.findViewById(R.id.mExitButton).performClick();
		Intent dial = shadowOf(call).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-60000006", dial.getDataString());

		nearest.findViewById(R.id.mNavTextView).performClick();
		Intent route = next(offices, MapNavigtionActivity.class);
		assertEquals(39.861, route.getDoubleExtra("latitude", 0), 1e-9);
		assertEquals(116.361, route.getDoubleExtra("longitude", 0), 1e-9);
		assertEquals(39.86, route.getDoubleExtra("elatitude", 0), 1e-9);
		assertEquals(116.36, route.getDoubleExtra("elongitude", 0), 1e-9);
		Intent navigator = next(start(MapNavigtionActivity.class, route), BNavigatorActivity.class);
		assertEquals("西城区南街7号", navigator.getStringExtra("end_name"));
	}

	/** A row image loaded once comes from memory in the same list and from ImageFileCache's folder on a later screen. */
	@Test
	public void rowImageIsServedFromCacheOnceLoaded() throws Exception {
		ListView list = rows(categories(), 2);
		ImageView image = (ImageView) row(list, 0).findViewById(R.id.mImageView);
		await(() -> image.getDrawable() != null);
		File cached = new File(new ImageFileCache().getDirectory(), String.valueOf("http://portal.example:6808/images/dep1.png".hashCode()));
		assertTrue(cached.exists());
		assertNotNull(((ImageView) row(list, 0).findViewById(R.id.mImageView)).getDrawable());

		Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(cached);
		red.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ImageView again = (ImageView) row(rows(categories(), 2), 0).findViewById(R.id.mImageView);
		await(() -> again.getDrawable() != null);
		assertEquals(Color.RED, ((BitmapDrawable) again.getDrawable()).getBitmap().getPixel(0, 0));
	}
}
