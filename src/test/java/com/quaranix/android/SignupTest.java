package com.quaranix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import com.quaranix.android.activity.IndexActivity;
import com.quaranix.android.activity.IsLoginActivity;
import com.quaranix.android.activity.R;
import com.quaranix.android.activity.SignupActivity;
import com.quaranix.android.activity.SignupAddActivity;
import com.quaranix.android.activity.SignupInfoActivity;
import com.quaranix.android.activity.SignupListActivity;
import com.quaranix.android.data.Basic;

/** Trainings, signing people up with a unit login, and a unit's sign-ups. */
public class SignupTest extends ScreenTest {

	private static SignupActivity trainings() {
		return open(start(IndexActivity.class), R.id.mMy_06, SignupActivity.class);
	}

	/** The page of training i of the list (newest first: th3, th2, th1). */
	private static SignupInfoActivity training(int i) {
		SignupActivity trainings = trainings();
		// Waits for all three trainings before tapping, so index i names the same training on
		// every run.
		return openRow(trainings, rows(trainings, 3), i, SignupInfoActivity.class);
	}

	/**
	 * The login state a unit account leaves in Basic: login type 101, where a personal login
	 * leaves 100.
	 */
	private static void unit() {
		Basic.UserID = "2000000001";
		Basic.LoginType = "101";
	}

	/** Fills the sign-up form, sends it and returns the message shown. */
	private static String signUp(SignupAddActivity add, String name, String card) {
		add.mNameEditText.setText(name);
		add.mCardEditText.setText(card);
		add.mSearchButton.performClick();
		// Waits until the screen clears its send thread, so the result message has been started
		// before next looks for it.
		await(() -> add.thread == null);
		return dialogMessage(add);
	}

	@Test
	public void trainingsFilteredByTypeAndTrainingPage() throws Exception {
		// First the load with the service out of reach, which must toast the failure and stay on
		// page 1.
		outOfReach(() -> start(SignupActivity.class));
		IndexActivity index = start(IndexActivity.class);
		index.findViewById(R.id.mMy_06).performClick();
		// Held start: the first page's rows reach the list only when the main looper runs, which
		// rows does.
		SignupActivity trainings = startHeld(SignupActivity.class, next(index, SignupActivity.class));
		View row = row(rows(trainings, 3), 0);
		assertEquals("2024年创业培训班 有创业意向者均可报名 报名开始日期：2024-08-05\n报名截止日期：2024-07-25",
				RecordsTest.text(row, R.id.mTitleTextView) + " " + RecordsTest.text(row, R.id.mRemarkTextView) + " "
						+ RecordsTest.text(row, R.id.mPublisherTimeTextView));
		// The type tabs load apart from the list; three children means they are in place, and
		// child 1 is the second type.
		await(() -> trainings.mLinearLayout.getChildCount() == 3);
		View type = trainings.mLinearLayout.getChildAt(1).findViewById(R.id.NameTextView);
		assertText("职业技能培训", type);
		type.performClick();
		await(() -> trainings.thread == null);
		// rows only waits for at least two, so the exact count below proves the filter dropped the
		// third training.
		ListView list = rows(trainings, 2);
		assertEquals(2, list.getAdapter().getCount());
		SignupInfoActivity info = openRow(trainings, list, 1, SignupInfoActivity.class);
		assertText("2024年第二期电工培训", info.mTextView);
		// The page loads the service's guide page for the training id th1 with TYPE=5.
		assertEquals("http://portal.example:6808/web/WorkguidServlet?IWIDTH=w&CODEID=th1&TYPE=5", RecordsTest.page(info));
	}

	@Test
	public void unitSignsAPersonUp() {
		unit();
		SignupInfoActivity info = training(0);
		SignupAddActivity add = open(info, R.id.mButton02, SignupAddActivity.class);
		// A card unlikely to be signed up yet: 44 followed by the nanosecond clock modulo 10^16,
		// padded to 16 digits; 123456789012345 gives 440123456789012345, 18 characters.
		String card = "44" + String.format("%016d", Math.abs(System.nanoTime()) % 10000000000000000L);
		assertEquals("报名成功", signUp(add, "赵六", card));
		// A success empties the card field for the next person.
		assertEquals("", add.mCardEditText.getText().toString());

		SignupListActivity list = open(info, R.id.mButton01, SignupListActivity.class);
		ListView rows = rows(list, 1);
		boolean listed = false;
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// The list can hold other sign-ups, so any row whose remark view shows the card
			// counts.
			listed |= card.equals(RecordsTest.text(row(rows, i), R.id.mRemarkTextView));
		}
		assertTrue(listed);
	}

	@Test
	public void unitsSignUpsForATraining() throws Exception {
		unit();
		// Out of reach with a training id given straight in the intent, before the held load
		// through the screens.
		outOfReach(() -> start(SignupListActivity.class, new Intent().putExtra("ID", "t2")));
		SignupInfoActivity info = training(2);
		info.mButton01.performClick();
		SignupListActivity list = startHeld(SignupListActivity.class, next(info, SignupListActivity.class));
		View row = row(rows(list, 2), 0);
		assertEquals("张三 110101199001011234 2024-05-10 09:30:00", RecordsTest.text(row, R.id.mTitleTextView) + " "
				+ RecordsTest.text(row, R.id.mRemarkTextView) + " " + RecordsTest.text(row, R.id.mPublisherTimeTextView));
	}

	@Test
	public void signingUpAndListingAreForUnitLoginsOnly() {
		// Logged out by the reset: each button leads to the login screen and leaves its own code
		// in IntentIndex, 6 for signing up and 5 for the list.
		SignupInfoActivity info = training(1);
		info.mButton02.performClick();
		next(info, IsLoginActivity.class);
		assertEquals(6, Basic.IntentIndex);
		info.mButton01.performClick();
		next(info, IsLoginActivity.class);
		assertEquals(5, Basic.IntentIndex);

		// A personal login is refused by both buttons with a message instead.
		Basic.UserID = "1234567890";
		Basic.LoginType = "100";
		info.mButton02.performClick();
		assertEquals("只有单位用户可以报名", dialogMessage(info));
		info.mButton01.performClick();
		assertEquals("只有单位用户可以查看报名", dialogMessage(info));
	}

	@Test
	public void refusedSignUpsAndEmptyListsShowAMessage() throws Exception {
		unit();
		SignupInfoActivity info = training(2);
		SignupAddActivity add = open(info, R.id.mButton02, SignupAddActivity.class);
		// The card is checked before the name, so an empty form reports the card first.
		add.mSearchButton.performClick();
		assertEquals("证件号不能为空", dialogMessage(add));
		add.mCardEditText.setText(RecordsTest.CARD);
		add.mSearchButton.performClick();
		assertEquals("姓名不能为空", dialogMessage(add));
		// RecordsTest.CARD is already signed up for this training, so the service refuses and the
		// card stays in the field.
		assertEquals("该人员已报名此培训", signUp(add, "张三", RecordsTest.CARD));
		assertEquals(RecordsTest.CARD, add.mCardEditText.getText().toString());
		StandInSteps.update("ALTER TABLE SIGNUP RENAME TO SIGNUP_OFF"); // the service fails and answers nothing
		// The rename is undone in finally even if the assertion fails; otherwise later tests would
		// lose the table.
		try {
			assertEquals("报名失败", signUp(add, "赵六", "440000000000000001"));
		} finally {
			StandInSteps.update("ALTER TABLE SIGNUP_OFF RENAME TO SIGNUP");
		}

		// Training 1 has no sign-ups at this point, so its list shows the empty-list message.
		SignupListActivity none = open(training(1), R.id.mButton01, SignupListActivity.class);
		await(() -> none.thread == null);
		assertEquals("暂无报名记录", dialogMessage(none));
	}

	/** A pull down that finds the sign-ups gone still ends the refresh. */
	@Test
	public void pullDownFindingNoSignUpsEndsTheRefresh() throws Exception {
		unit();
		// A sign-up for th2 (training 1) by this unit, deleted once the list shows it, so the
		// pull-down then finds none.
		StandInSteps.update("INSERT INTO SIGNUP(THEME_ID, CODE, PERSON_NAME, PERSON_CARDID, SIGNUP_TIME) VALUES(?, ?, ?, ?, ?)",
				"th2", "2000000001", "王五", "x1", "2024-07-01 10:00:00");
		SignupListActivity list;
		try {
			list = open(training(1), R.id.mButton01, SignupListActivity.class);
			rows(list, 1);
		} finally {
			StandInSteps.update("DELETE FROM SIGNUP WHERE PERSON_CARDID = ?", "x1");
		}
		// A drag from 20 to 400 pixels down starts a header refresh.
		PullToRefreshTest.drag(list.pullToRefreshViewController, 20, 400);
		await(() -> list.thread == null);
		assertEquals("暂无报名记录", dialogMessage(list));
		// Ending the refresh puts the controller back in its pull-to-refresh state even though no
		// rows came.
		assertEquals(list.pullToRefreshViewController.PULL_TO_REFRESH, list.pullToRefreshViewController.PULLSTATE);
	}
}
