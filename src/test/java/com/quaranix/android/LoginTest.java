/*
 * Drives the login screen through its views as a user would and checks what it leaves behind: the
 * static user ID and login type in Basic, the screen started next, the remembered form fields, the
 * profile screen, logging out, the validation messages and keyboard hiding. fill sets the type
 * through the wheel, then name and card or password; logInAndWait presses the button and waits for
 * the screen to finish. Basic's fields are static, so tests set IntentIndex themselves before
 * logins that depend on it.
 */
package com.quaranix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.quaranix.android.activity.IllnessPayCompanyActivity;
import com.quaranix.android.activity.LoginActivity;
import com.quaranix.android.activity.MainActivity;
import com.quaranix.android.activity.PaymentActivity;
import com.quaranix.android.activity.R;
import com.quaranix.android.activity.SearchInformationActivity;
import com.quaranix.android.activity.SettingActivity;
import com.quaranix.android.data.Basic;

/** Logging in with the type wheel, the profile and logging out; the login checks. */
public class LoginTest extends StandInSteps {

	/** Fills the form as a user does: type from the wheel (0 personal, 1 unit, 2 agency), name, password or card. */
	static void fill(LoginActivity login, int type, String name, String secret) {
		// Tapping the type field brings up the wheel; pick then chooses the given index on it.
		login.findViewById(R.id.mWorkGuideType).performClick();
		pick(R.id.mWheelView, type);
		((TextView) login.findViewById(R.id.mLoginName)).setText(name);
		((TextView) login.findViewById(type == 0 ? R.id.mLoginCard : R.id.mLoginPwd)).setText(secret);
	}

	static void logInAndWait(LoginActivity login) {
		login.findViewById(R.id.mLoginButton).performClick();
		// Login completes asynchronously; the screen finishing is the sign of success.
		await(login::isFinishing);
	}

	@Test
	public void logInRememberAndGoOnToTheScreenAsked() {
		SearchInformationActivity search = start(SearchInformationActivity.class);
		// While logged out, the tile opens the login screen instead of the records.
		LoginActivity login = open(search, R.id.mImageView02, LoginActivity.class);
		fill(login, 0, "1234567890", "110101199001011234");
		// The personal type hides the password field; the card field takes its place.
		assertEquals(View.GONE, login.findViewById(R.id.mLoginPwd).getVisibility());
		((CheckBox) login.findViewById(R.id.remPwdCheckBox)).setChecked(true);
		logInAndWait(login);
		// Each type maps to a code: 0 to "100", 1 to "101", 2 to "102", as the asserts below show.
		assertEquals("1234567890", Basic.UserID);
		assertEquals("100", Basic.LoginType);
		next(login, PaymentActivity.class);

		// Remember was ticked, so a new login screen comes up with the type, name and card filled
		// in.
		LoginActivity again = start(LoginActivity.class);
		assertText("个人登录", again.findViewById(R.id.mWorkGuideType));
		assertText("1234567890", again.findViewById(R.id.mLoginName));
		assertText("110101199001011234", again.findViewById(R.id.mLoginCard));

		// With IntentIndex 3, a successful login goes on to IllnessPayCompanyActivity.
		Basic.IntentIndex = 3;
		fill(again, 1, "2000000001", "123456");
		assertEquals(View.GONE, again.findViewById(R.id.mLoginCard).getVisibility());
		logInAndWait(again);
		assertEquals("101", Basic.LoginType);
		next(again, IllnessPayCompanyActivity.class);

		// IntentIndex is static, so it is reset before the next login.
		Basic.IntentIndex = 0;
		LoginActivity agency = start(LoginActivity.class);
		fill(agency, 2, "3000000001", "123456");
		logInAndWait(agency);
		assertEquals("3000000001", Basic.UserID);
		assertEquals("102", Basic.LoginType);
	}

	/** A tile's next screen holds only for the login screen that the tile opened. */
	@Test
	public void aLoginFromMyOpensNoRecords() {
		SearchInformationActivity search = start(SearchInformationActivity.class);
		search.findViewById(R.id.mImageView02).performClick();
		// A login screen opened from the tile, then backed out of and destroyed without logging
		// in.
		ActivityController<LoginActivity> abandoned = Robolectric.buildActivity(LoginActivity.class, next(search, LoginActivity.class)).setup();
		abandoned.get().onBackPressed();
		abandoned.pause().stop().destroy();
		// A later login must not carry over that abandoned screen's next screen.
		logInFromMyOpensNoRecords();

		search.findViewById(R.id.mImageView02).performClick(); // logged in: straight to the records
		next(search, PaymentActivity.class);
		logInFromMyOpensNoRecords(); // as after a log out
	}

	private static void logInFromMyOpensNoRecords() {
		LoginActivity login = start(LoginActivity.class);
		fill(login, 0, "1234567890", "110101199001011234");
		logInAndWait(login);
		// Drains every started intent so none of them may be the records screen.
		for (Intent i; (i = shadowOf(login).getNextStartedActivity()) != null;) {
			assertNotEquals(PaymentActivity.class.getName(), i.getComponent().getClassName());
		}
	}

	@Test
	public void profileAndLogOut() {
		LoginActivity login = start(LoginActivity.class);
		fill(login, 0, "1234567890", "110101199001011234");
		logInAndWait(login);
		SharedPreferences sp = login.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		assertFalse(sp.contains("PASSWORD") || sp.contains("CARD")); // remember is not ticked
		SettingActivity my = start(SettingActivity.class);
		// The profile is filled in asynchronously; waiting on the name avoids reading empty
		// fields.
		await(() -> ((TextView) my.findViewById(R.id.mNameTxtView)).getText().length() > 0);
		assertText("张三", my.findViewById(R.id.mNameTxtView));
		assertText("13800000001", my.findViewById(R.id.mPhoneTxtView));
		assertText("1234567890", my.findViewById(R.id.mCodeTxtView));
		assertText("zhangsan@example.com", my.findViewById(R.id.mMailTxtView));
		assertText("3", my.findViewById(R.id.mSDFGHJKLTextView));
		assertText("就业", my.findViewById(R.id.mMMMMMTextView));
		assertEquals(1, ((ViewGroup) my.findViewById(R.id.mLevelLinearLayout)).getChildCount());

		my.findViewById(R.id.mLoginRegisterButton).performClick();
		// Logging out clears the static UserID to an empty string and finishes the profile screen.
		assertEquals("", Basic.UserID);
		assertTrue(my.isFinishing());
		next(my, LoginActivity.class); // the last one started comes first
		next(my, MainActivity.class);
		// After logging out, opening the profile leads to the login screen.
		next(start(SettingActivity.class), LoginActivity.class);
	}

	@Test
	public void loginChecks() {
		LoginActivity login = start(LoginActivity.class);
		login.findViewById(R.id.mLoginButton).performClick();
		// The checks run in a fixed order: type, then name, then password, then card.
		assertEquals("请选择登录身份类型", dialogMessage(login));
		fill(login, 1, "", "");
		login.findViewById(R.id.mLoginButton).performClick();
		assertEquals("用户名不能为空", dialogMessage(login));
		fill(login, 1, "2000000001", "");
		login.findViewById(R.id.mLoginButton).performClick();
		assertEquals("密码不能为空", dialogMessage(login));
		fill(login, 0, "1234567890", "");
		login.findViewById(R.id.mLoginButton).performClick();
		assertEquals("身份证号不能为空", dialogMessage(login));

		// A wrong card passes the local checks; the server's refusal arrives later, hence
		// awaitMessage.
		fill(login, 0, "1234567890", "110101199001019999");
		login.findViewById(R.id.mLoginButton).performClick();
		assertEquals("用户名或密码错误", awaitMessage(login));
		// A refused login keeps the screen open and leaves the user logged out.
		assertFalse(login.isFinishing());
		assertEquals("", Basic.UserID);
	}

	/** A touch outside the focused field hides the keyboard (AndroidUtility.isShouldHideInput); one inside keeps it. */
	@Test
	public void touchOutsideTheFieldHidesTheKeyboard() {
		LoginActivity login = start(LoginActivity.class);
		EditText name = (EditText) login.findViewById(R.id.mLoginName);
		name.requestFocus();
		shadowOf(login).setCurrentFocus(name); // Robolectric's Activity keeps the focus it reports apart
		InputMethodManager imm = (InputMethodManager) login.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(name, 0);
		int[] at = new int[2];
		name.getLocationInWindow(at);
		assertTrue(name.getWidth() > 0 && name.getHeight() > 0);

		login.dispatchTouchEvent(down(at[0] + name.getWidth() / 2, at[1] + name.getHeight() / 2));
		assertTrue(shadowOf(imm).isSoftInputVisible());
		// Three heights down from the field's top lies below its bottom edge, so the touch counts
		// as outside.
		login.dispatchTouchEvent(down(at[0] + name.getWidth() / 2, at[1] + name.getHeight() * 3));
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	private static MotionEvent down(float x, float y) {
		long now = SystemClock.uptimeMillis();
		// A single ACTION_DOWN at window coordinates with no meta state, enough for
		// dispatchTouchEvent to test the position.
		return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
	}
}
