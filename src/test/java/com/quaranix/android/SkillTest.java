package com.quaranix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.quaranix.android.activity.IndexActivity;
import com.quaranix.android.activity.IsLoginActivity;
import com.quaranix.android.activity.NewModelActivity;
import com.quaranix.android.activity.R;
import com.quaranix.android.activity.SkillActivity;
import com.quaranix.android.activity.SkillEvaluationActivity;
import com.quaranix.android.activity.SkillEvaluationInfoActivity;
import com.quaranix.android.activity.SkillInfoActivity;
import com.quaranix.android.activity.SkillMyShopCarActivity;
import com.quaranix.android.activity.SkillTypeActivity;
import com.quaranix.android.data.Basic;
import com.quaranix.android.data.BasicIndex;

/** Skill courses, the intention cart and course ratings (personal login). */
public class SkillTest extends StandInSteps {

	/**
	 * Held start of the category list, then the category row found by title once all three
	 * categories are shown.
	 */
	private static SkillActivity courses(String category) throws Exception {
		NewModelActivity model = open(start(IndexActivity.class), R.id.mMy_07, NewModelActivity.class);
		model.findViewById(R.id.mImageView01).performClick();
		SkillTypeActivity types = startHeld(SkillTypeActivity.class, next(model, SkillTypeActivity.class));
		ListView list = rows(types, 3);
		return openRow(types, list, indexOf(list, category), SkillActivity.class);
	}

	/**
	 * Waits for at least two courses before looking the title up, since indexOf only sees rows the
	 * adapter already holds.
	 */
	private static SkillInfoActivity course(SkillActivity courses, String title) {
		ListView list = rows(courses, 2);
		return openRow(courses, list, indexOf(list, title), SkillInfoActivity.class);
	}

	@Test
	public void categoryCoursesAndCoursePage() throws Exception {
		personalLogin();
		// Both list screens must report the failure when the service is out of reach, before the
		// walk through them.
		outOfReach(() -> start(SkillTypeActivity.class));
		outOfReach(() -> start(SkillActivity.class, new Intent().putExtra("id", "电工")));
		SkillActivity courses = courses("电工");
		assertText("电工", courses.findViewById(R.id.mTextView));
		ListView list = rows(courses, 2);
		assertEquals(0, indexOf(list, "维修电工")); // newest first
		assertEquals(1, indexOf(list, "初级电工"));

		SkillInfoActivity info = course(courses, "维修电工");
		assertText("维修电工", info.findViewById(R.id.mTextView));
		assertText("课时:64", info.findViewById(R.id.mKSTextView));
		assertText("适用人群类别:在职职工", info.findViewById(R.id.mKSTextView_01));
		// The course page loads into a WebView; IWIDTH may be any number, while CODEID must be the
		// course id c2.
		String url = shadowOf((WebView) info.findViewById(R.id.mWebView)).getLastLoadedUrl();
		assertTrue(url, url.matches("http://portal\\.example:6808/web/WorkguidServlet\\?IWIDTH=\\d+&CODEID=c2&TYPE=6"));

		for (String keyword : new String[] { "维修", "初级" }) {
			// Each search waits for the previous load to end, then fires the keyboard's done
			// action; the list must end with only the one course whose title holds the keyword.
			await(() -> courses.thread == null);
			EditText box = (EditText) courses.findViewById(R.id.mEditText);
			box.setText(keyword);
			box.onEditorAction(EditorInfo.IME_ACTION_DONE);
			await(() -> courses.thread == null);
			assertEquals(List.of(keyword + "电工"), texts(list, R.id.mTitleTextView));
		}
	}

	/** An order picked while a page loads replaces that load. */
	@Test
	public void orderPickedWhileLoading() throws Exception {
		// The held start leaves the first page's load done but not yet shown when the order is
		// picked.
		SkillActivity courses = startHeld(SkillActivity.class, new Intent().putExtra("id", "电工"));
		courses.findViewById(R.id.mOrderImageView).performClick();
		// Picking the order replaces the load in flight; the rows must come in reverse of the
		// newest-first order, and exactly two means none came from the first load.
		courses.findViewById(R.id.mOrderClickButtom).performClick();
		ListView list = rows(courses, 2);
		await(() -> courses.thread == null);
		assertEquals(List.of("初级电工", "维修电工"), texts(list, R.id.mTitleTextView));
	}

	/**
	 * Starts the screen while the stand-in holds its load, pauses and resumes it as its loading
	 * screen does, pulls, lets both loads end, and gives the number of rows shown.
	 */
	private static <T extends Activity> int rowsAfterPauseAndPull(Class<T> screen, Intent intent, Consumer<T> pull) throws Exception {
		// getField finds only public fields, so this needs the screen's thread field to be public.
		Field thread = screen.getField("thread");
		T activity;
		Thread first;
		synchronized (ClassLoader.getSystemClassLoader().loadClass("server.ServiceStandIn")) {
			ActivityController<T> controller = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup();
			activity = controller.get();
			// The first load's thread, kept before the field is replaced by the second load.
			first = (Thread) thread.get(activity);
			controller.pause().resume();
			pull.accept(activity);
		}
		// Both loads must end and the main looper must run their posted rows before the count
		// means anything.
		first.join(10000);
		((Thread) thread.get(activity)).join(10000);
		shadowOf(Looper.getMainLooper()).idle();
		return ((ListView) activity.findViewById(R.id.lsitView)).getAdapter().getCount();
	}

	/** A load overlapped by one started after a pause (the loading screen starting) shows its rows once. */
	@Test
	public void rowsShownOnceAfterPauseMidLoad() throws Exception {
		personalLogin();
		assertEquals(2, rowsAfterPauseAndPull(SkillActivity.class, new Intent().putExtra("id", "电工"), a -> a.onFooterRefresh(null)));
		assertEquals(3, rowsAfterPauseAndPull(SkillTypeActivity.class, new Intent(), a -> a.onHeaderRefresh(null)));
		String cart = stored("SELECT COUNT(*) FROM DESIRE WHERE CODE = ?", "1234567890");
		assertEquals(Integer.parseInt(cart), rowsAfterPauseAndPull(SkillMyShopCarActivity.class, new Intent(), a -> a.onHeaderRefresh(null)));
	}

	@Test
	public void addCourseWithFirstYearAndJanuary() throws Exception {
		personalLogin();
		SkillInfoActivity info = course(courses("厨师"), "中式面点");
		info.findViewById(R.id.mLinearLayout).performClick();
		// Item 0 of the wheel is its first year; the text shown and the stored YXCXRQ agree,
		// 2015年01月 stored as 201501.
		pick(R.id.mWheelView, 0);
		assertText("2015年01月", info.findViewById(R.id.mTimeTextView));

		info.findViewById(R.id.mAddButton).performClick();
		assertEquals("成功加入意向车", awaitMessage(info));
		assertEquals("201501", stored("SELECT YXCXRQ FROM DESIRE WHERE CODE = ? AND COURSE_ID = ?", "1234567890", "c4"));

		// With the service out of reach the same tap shows a different message.
		assertEquals("网络连接异常", withoutService(() -> {
			info.findViewById(R.id.mAddButton).performClick();
			return awaitMessage(info);
		}));
	}

	@Test
	public void cartListsAndDeletes() throws Exception {
		personalLogin();
		// Makes sure c2 is in the cart, next to 初级电工, so there is a course to delete.
		BasicIndex.ADD_Desire("c2", "202501");
		outOfReach(() -> start(SkillMyShopCarActivity.class));
		NewModelActivity model = start(NewModelActivity.class);
		model.findViewById(R.id.mImageView02).performClick();
		SkillMyShopCarActivity cart = startHeld(SkillMyShopCarActivity.class, next(model, SkillMyShopCarActivity.class));
		ListView list = rows(cart, 2);
		await(() -> cart.thread == null); // a delete waits for no load
		assertTrue(indexOf(list, "初级电工") >= 0);
		int i = indexOf(list, "维修电工");
		assertTrue(i >= 0);
		row(list, i).findViewById(R.id.mDeleteImageView).performClick();
		// The delete asks first: the overlay stays visible until a button is tapped.
		View confirm = cart.findViewById(R.id.relativeLoading);
		assertEquals(View.VISIBLE, confirm.getVisibility());

		// Confirming hides the overlay, sends the delete and reloads the list.
		cart.findViewById(R.id.mExitButton).performClick();
		assertEquals(View.GONE, confirm.getVisibility());
		assertEquals("删除成功", awaitMessage(cart));
		// The reload must keep the other course and drop the deleted one.
		await(() -> indexOf(list, "初级电工") >= 0 && indexOf(list, "维修电工") < 0);
	}

	@Test
	public void rateCourseAndListRefreshes() throws Exception {
		personalLogin();
		outOfReach(() -> start(SkillEvaluationActivity.class));
		NewModelActivity model = start(NewModelActivity.class);
		model.findViewById(R.id.mImageView03).performClick();
		SkillEvaluationActivity rate = startHeld(SkillEvaluationActivity.class, next(model, SkillEvaluationActivity.class));
		ListView list = rows(rate, 2);
		int i = indexOf(list, "中式烹调");
		assertTrue(i >= 0);
		assertTrue(indexOf(list, "初级电工") < 0); // rated already
		row(list, i).findViewById(R.id.mButton).performClick();
		Intent intent = next(rate, SkillEvaluationInfoActivity.class);
		SkillEvaluationInfoActivity form = start(SkillEvaluationInfoActivity.class, intent);
		assertText("中式烹调", form.findViewById(R.id.mTextView));

		int[] bars = { R.id.mRatingBar_01, R.id.mRatingBar_02, R.id.mRatingBar_03, R.id.mRatingBar_04, R.id.mRatingBar_05, R.id.mRatingBar_06 };
		// Bars get b % 5 + 1 for b = 0..5, that is 1, 2, 3, 4, 5, 1, so the first five stored
		// columns read 12345 and the sixth reads 1.
		for (int b = 0; b < 6; b++) {
			((RatingBar) form.findViewById(bars[b])).setRating(b % 5 + 1);
		}
		((TextView) form.findViewById(R.id.mReamrkEditText)).setText("火候讲得细");
		form.findViewById(R.id.mAddButton).performClick();
		assertEquals("评价成功", awaitMessage(form));
		// A sent rating reloads the list: the rated course leaves it and another course is shown.
		await(() -> indexOf(list, "中式烹调") < 0 && indexOf(list, "办公软件应用") >= 0);
		String id = intent.getStringExtra("id");
		// The query joins the five ratings, then the sixth and the remark after bars, giving
		// 12345|1|火候讲得细.
		assertEquals("12345|1|火候讲得细", stored("SELECT ZZAP || JXGL || JXHJ || SKSJ || SKNR || '|' || SZLL || '|' || PL"
				+ " FROM DESIRE WHERE DESIRE_ID = ?", id));
	}

	/** A pull-down while the list loads replaces that load: a course dropped meanwhile elsewhere is gone. */
	@Test
	public void pullDownWhileLoadingShowsCurrentRows() throws Exception {
		personalLogin();
		// c2 enters the cart so the held first load sees it; it is deleted while that load's rows
		// wait, and the pull-down must show only what the second load finds.
		update("INSERT INTO DESIRE(CODE, LOGIN_TYPE, COURSE_ID, YXCXRQ) VALUES(?, ?, ?, ?)", "1234567890", "100", "c2", "202501");
		SkillEvaluationActivity rate = startHeld(SkillEvaluationActivity.class, new Intent());
		update("DELETE FROM DESIRE WHERE CODE = ? AND COURSE_ID = ?", "1234567890", "c2");
		rate.onHeaderRefresh(rate.pullToRefreshViewController);
		await(() -> rate.thread == null);
		// rows with 0 returns at once, since the refresh has already ended.
		assertEquals(-1, indexOf(rows(rate, 0), "维修电工"));
	}

	/** NewModelActivity's shortcuts open only for a personal login. */
	@Test
	public void shortcutsNeedPersonalLogin() {
		int[] shortcuts = { R.id.mImageView01, R.id.mImageView02, R.id.mImageView03 };
		NewModelActivity model = start(NewModelActivity.class);
		// Logged out, every shortcut opens the login screen.
		for (int id : shortcuts) {
			model.findViewById(id).performClick();
			next(model, IsLoginActivity.class);
		}
		Basic.UserID = "2000000001";
		Basic.LoginType = "101";
		// A unit login is refused by each shortcut with a message.
		for (int id : shortcuts) {
			model.findViewById(id).performClick();
			assertEquals("请用个人用户登录", dialogMessage(model));
		}
	}

	/** Adding needs a login, and a course already in the cart is refused with the server's message. */
	@Test
	public void addingNeedsLoginAndRefusesACourseAlreadyChosen() throws Exception {
		Intent course = new Intent().putExtra("id", "c3").putExtra("title", "中式烹调");
		SkillInfoActivity info = start(SkillInfoActivity.class, course);
		info.findViewById(R.id.mAddButton).performClick();
		next(info, IsLoginActivity.class);

		personalLogin();
		info = start(SkillInfoActivity.class, course);
		info.findViewById(R.id.mAddButton).performClick();
		assertEquals("该课程已在意向中", awaitMessage(info));
		// The refusal leaves the stored date unchanged.
		assertEquals("202405", stored("SELECT YXCXRQ FROM DESIRE WHERE CODE = ? AND COURSE_ID = ?", "1234567890", "c3"));
	}
}
