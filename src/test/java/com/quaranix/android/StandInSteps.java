package com.quaranix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.robolectric.shadows.ShadowDialog;

import com.quaranix.android.activity.MyDialogActivity;
import com.quaranix.android.activity.R;
import com.quaranix.android.data.Basic;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.widget.WheelView;

/**
 * Steps shared by SkillTest, LoginTest, RegTest, MoreTest and NoticeTest. The stand-in runs from the JVM's own class loader, while the
 * tests run in Robolectric's sandbox, which loads a second copy of server.ServiceStandIn: the
 * running one is reached through the system class loader.
 */
abstract class StandInSteps extends ScreenTest {

	/** What a personal login leaves behind. */
	static void personalLogin() {
		Basic.UserID = "1234567890";
		Basic.LoginType = "100";
	}

	/** Waits for the message that the screen shows through MyDialogActivity. */
	static String awaitMessage(Activity from) {
		String[] msg = new String[1];
		await(() -> {
			for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null;) {
				if (MyDialogActivity.class.getName().equals(i.getComponent().getClassName())) {
					msg[0] = i.getStringExtra("msg");
					return true;
				}
			}
			return false;
		});
		return msg[0];
	}

	/** Turns the wheel of the picker dialog shown last to the item, and confirms. */
	static void pick(int wheelId, int item) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((WheelView) dialog.findViewById(wheelId)).setCurrentItem(item);
		dialog.findViewById(R.id.mOk).performClick();
	}

	/** The row of the list with that title, or -1. */
	static int indexOf(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(((ListItemModel) list.getAdapter().getItem(i)).getTitle())) {
				return i;
			}
		}
		return -1;
	}

	static Field standInField(String name) throws Exception {
		Field f = ClassLoader.getSystemClassLoader().loadClass("server.ServiceStandIn").getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** The statement on the running stand-in's database, with its parameters set. */
	private static PreparedStatement prepare(String sql, String... params) throws Exception {
		PreparedStatement st = ((Connection) standInField("db").get(null)).prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			st.setString(i + 1, params[i]);
		}
		return st;
	}

	static void update(String sql, String... params) throws Exception {
		try (PreparedStatement st = prepare(sql, params)) {
			st.executeUpdate();
		}
	}

	/** The first column of the first row the running stand-in's database gives, or null. */
	static String stored(String sql, String... params) throws Exception {
		try (PreparedStatement st = prepare(sql, params); ResultSet rs = st.executeQuery()) {
			return rs.next() ? rs.getString(1) : null;
		}
	}
}
