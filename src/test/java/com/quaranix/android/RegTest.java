package com.quaranix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import com.quaranix.android.activity.LoginActivity;
import com.quaranix.android.activity.R;
import com.quaranix.android.activity.RegActivity;
import com.quaranix.android.activity.SettingActivity;
import com.quaranix.android.data.Basic;

/** Registering from the login screen, with its pickers and checks. */
public class RegTest extends StandInSteps {

	private static void type(RegActivity reg, int id, String text) {
		((TextView) reg.findViewById(id)).setText(text);
	}

	/**
	 * Reads the message right after the tap, which suits the checks that answer at once; the
	 * service's answer is read with awaitMessage instead.
	 */
	private static String submit(RegActivity reg) {
		reg.findViewById(R.id.mLoginButton).performClick();
		return dialogMessage(reg);
	}

	@Test
	public void registerPersonThenProfileShows() throws Exception {
		// A 10-digit code taken from the clock so that each run registers a fresh one:
		// 1700000123456 ms gives 123456, padded to 000123456, hence 7000123456.
		String code = String.format("7%09d", System.currentTimeMillis() % 1000000000L);
		RegActivity reg = open(start(LoginActivity.class), R.id.mLoginRegisterButton, RegActivity.class);
		// remembered from an earlier user
		reg.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putBoolean("ISCHECK", true).putString("CARD", RecordsTest.CARD).commit();
		// The remembered card belongs to an earlier user; after registering, the login screen must
		// show the new code and card instead.
		type(reg, R.id.mPhone, "13900000007");
		type(reg, R.id.mCard, "110101199202023456");
		type(reg, R.id.mCode, code);
		type(reg, R.id.mLoginName, "王芳");
		type(reg, R.id.mMail, "wangfang@example.com");
		reg.findViewById(R.id.mEditText_07).performClick();
		// Hometown item 2 shows 枫桥镇 and is expected in the HJSZD column as 903, checked below;
		// job-status item 0 shows 失业.
		pick(R.id.mWheelView, 2);
		assertText("枫桥镇", reg.findViewById(R.id.mEditText_07));
		type(reg, R.id.mEditText_08, "枫桥路5号");
		reg.findViewById(R.id.mEditText_09).performClick();
		pick(R.id.mWheelView, 0);
		assertText("失业", reg.findViewById(R.id.mEditText_09));

		reg.findViewById(R.id.mLoginButton).performClick();
		// A successful registration finishes the screen and logs in as a person: UserID becomes
		// the new code and LoginType "100".
		await(reg::isFinishing);
		assertEquals(code, Basic.UserID);
		assertEquals("100", Basic.LoginType);
		assertEquals("903", stored("SELECT HJSZD FROM USERS WHERE CODE = ?", code));

		SettingActivity my = start(SettingActivity.class);
		// The profile fills in after the screen starts, so the test waits for the name before
		// checking it.
		await(() -> ((TextView) my.findViewById(R.id.mNameTxtView)).getText().length() > 0);
		assertText("王芳", my.findViewById(R.id.mNameTxtView));
		assertText(code, my.findViewById(R.id.mCodeTxtView));
		assertText("失业", my.findViewById(R.id.mMMMMMTextView));

		LoginActivity login = start(LoginActivity.class);
		assertText(code, login.findViewById(R.id.mLoginName));
		assertText("110101199202023456", login.findViewById(R.id.mLoginCard));
	}

	/** The checks run in order and show the first failing one; a unit needs a password, not a card. */
	@Test
	public void registrationChecks() {
		RegActivity reg = start(RegActivity.class);
		// Each submit shows only the first failing check, in field order: phone empty, then not 11
		// digits (10 given), card, code empty, then not 10 digits (9 given), name, hometown,
		// address, job status.
		assertEquals("手机号码不能为空", submit(reg));
		type(reg, R.id.mPhone, "1390000000");
		assertEquals("手机号码为11位", submit(reg));
		type(reg, R.id.mPhone, "13900000008");
		assertEquals("身份证号不能为空", submit(reg));
		type(reg, R.id.mCard, "110101199303034567");
		assertEquals("个人编号不能为空", submit(reg));
		type(reg, R.id.mCode, "123456789");
		assertEquals("个人编号为10位", submit(reg));
		type(reg, R.id.mCode, "1234567890");
		assertEquals("姓名不能为空", submit(reg));
		type(reg, R.id.mLoginName, "赵六");
		assertEquals("户籍所在地不能为空", submit(reg));
		reg.findViewById(R.id.mEditText_07).performClick();
		pick(R.id.mWheelView, 0);
		assertEquals("联系地址不能为空", submit(reg));
		type(reg, R.id.mEditText_08, "和平路2号");
		assertEquals("就业状态不能为空", submit(reg));
		reg.findViewById(R.id.mEditText_09).performClick();
		pick(R.id.mWheelView, 1);
		// With every field valid, the service refuses the seeded code 1234567890, so this message
		// is awaited and the screen stays open.
		reg.findViewById(R.id.mLoginButton).performClick();
		assertEquals("该编号已注册", awaitMessage(reg));
		assertFalse(reg.isFinishing());

		// Picking type item 1 (单位) hides the card field and shows mLinearLayout_01, and the
		// password check takes the card's place.
		reg.findViewById(R.id.mWorkGuideType).performClick();
		pick(R.id.mWheelView, 1);
		assertText("单位", reg.findViewById(R.id.mWorkGuideType));
		assertEquals(View.GONE, reg.findViewById(R.id.mCard).getVisibility());
		assertEquals(View.VISIBLE, reg.findViewById(R.id.mLinearLayout_01).getVisibility());
		assertEquals("密码不能为空", submit(reg));
	}
}
