package com.quaranix.android;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.quaranix.android.activity.PaymentActivity;
import com.quaranix.android.activity.R;
import com.quaranix.android.data.Basic;
import com.quaranix.android.widget.ArrayWheelAdapter;
import com.quaranix.android.widget.WheelView;

/** The wheel pickers' rules: a drag moves by whole items; non-cyclic wheels stop at their ends, cyclic ones wrap. */
public class WheelViewTest extends ScreenTest {

	/** A finger drag of dy pixels, held still before it lifts (no fling). */
	private static void drag(View wheel, float dy) {
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 300, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, 50, 300 + dy, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 50, 300 + dy, 0));
	}

	/** The height of one item: the wheel measures itself as its visible items. */
	private static int itemHeight(WheelView wheel, int visible) {
		wheel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		return wheel.getMeasuredHeight() / visible;
	}

	@Test
	public void yearDialogWheelMovesByWholeItemsAndStopsAtItsEnds() {
		Basic.UserID = "1234567890";
		Basic.LoginType = "100";
		PaymentActivity pay = start(PaymentActivity.class);
		pay.mBeginButton.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		WheelView wheel = (WheelView) dialog.findViewById(R.id.mWheelView);
		int h = itemHeight(wheel, 5);
		assertEquals(0, wheel.getCurrentItem());
		drag(wheel, 3 * h); // down past the first item
		assertEquals(0, wheel.getCurrentItem());
		drag(wheel, -55 * h); // up by 55 items
		assertEquals(55, wheel.getCurrentItem());
		drag(wheel, -2.4f * h); // a part item less than half snaps back
		assertEquals(57, wheel.getCurrentItem());
		drag(wheel, 1.6f * h); // more than half goes on to the next
		assertEquals(55, wheel.getCurrentItem());
		drag(wheel, -100 * h); // up past the last item
		assertEquals(81, wheel.getCurrentItem());
		drag(wheel, 26 * h);
		dialog.findViewById(R.id.mOk).performClick();
		assertText("2024年", pay.mBeginButton);
	}

	@Test
	public void cyclicWheelWrapsPastItsEnds() {
		WheelView wheel = new WheelView(RuntimeEnvironment.getApplication(), null);
		wheel.setVisibleItems(3);
		wheel.setCyclic(true);
		wheel.setAdapter(new ArrayWheelAdapter<String>(new ArrayList<String>(Arrays.asList("a", "b", "c", "d", "e"))));
		int h = itemHeight(wheel, 3);
		wheel.setCurrentItem(1);
		drag(wheel, 3 * h);
		assertEquals(3, wheel.getCurrentItem());
		drag(wheel, -4 * h);
		assertEquals(2, wheel.getCurrentItem());
		drag(wheel, -13 * h);
		assertEquals(0, wheel.getCurrentItem());

		wheel.setCyclic(false);
		drag(wheel, 2 * h);
		assertEquals(0, wheel.getCurrentItem());
	}
}
