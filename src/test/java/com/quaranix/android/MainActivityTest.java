/*
 * Starts the launcher under Robolectric after checking that the application object is
 * MyApplication. It then checks each of the tab host's four specs against the screen its intent
 * opens, and the bottom radio bar. Last, it taps the My button and checks where that leads.
 */
package com.quaranix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.quaranix.android.activity.IndexActivity;
import com.quaranix.android.activity.LoginActivity;
import com.quaranix.android.activity.MainActivity;
import com.quaranix.android.activity.MoreActivity;
import com.quaranix.android.activity.MyApplication;
import com.quaranix.android.activity.NearbyActivity;
import com.quaranix.android.activity.R;
import com.quaranix.android.activity.SettingActivity;

/** The launcher shows its four tabs and the bottom bar; "My" needs a login. */
public class MainActivityTest extends ScreenTest {

	@Test
	public void launchShowsTabsAndMyNeedsLogin() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		MainActivity main = start(MainActivity.class);
		TabHost tabs = main.getTabHost();
		Class<?>[] screens = { IndexActivity.class, NearbyActivity.class, SettingActivity.class, MoreActivity.class };
		for (int i = 0; i < 4; i++) {
			// Tags are one-based while the screens array is zero-based: i = 0 looks up tabItem1
			// and expects IndexActivity, and i = 3 looks up tabItem4 and expects MoreActivity.
			TabHost.TabSpec spec = shadowOf(tabs).getSpecByTag("tabItem" + (i + 1));
			assertNotNull(spec);
			assertEquals(screens[i].getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
		}
		// Right after launch the selected tab is the first one.
		assertEquals("tabItem1", tabs.getCurrentTabTag());
		RadioGroup bar = (RadioGroup) main.findViewById(R.id.main_radio);
		assertEquals(4, bar.getChildCount());

		((RadioButton) main.findViewById(R.id.main_my_view)).setChecked(true);
		// Checking My has to start LoginActivity rather than switch tabs, so the current tag is
		// read again afterwards and must still be tabItem1.
		next(main, LoginActivity.class);
		assertEquals("tabItem1", tabs.getCurrentTabTag());
	}
}
