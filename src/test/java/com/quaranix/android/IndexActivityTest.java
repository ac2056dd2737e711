package com.quaranix.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.quaranix.android.activity.IndexActivity;
import com.quaranix.android.activity.R;

/** The home banner gets its images from the service and slides through them, one dot per page. */
public class IndexActivityTest extends ScreenTest {

	@Test
	public void bannerLoadsPagesAndDotsAndSlides() {
		IndexActivity home = start(IndexActivity.class);
		await(() -> home.mDefaultImage.getVisibility() == View.GONE);
		assertEquals(3, home.hlist.size());
		assertEquals("http://portal.example:6808/images/banner1.png", home.hlist.get(0).getUrl());
		for (int i = 0; i < 3; i++) {
			assertEquals(64, ((BitmapDrawable) home.hlist.get(i).getDrawable()).getBitmap().getWidth());
		}
		ViewPager pager = (ViewPager) home.findViewById(R.id.horizontalslide_viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		LinearLayout dots = (LinearLayout) home.findViewById(R.id.mCustomSpace);
		assertEquals(3, dots.getChildCount());
		assertDots(dots, 0);

		// every 3 seconds the next page, and from the last page back to the first; each turn
		// posts the next one a few milliseconds late, so the first wait has half a second to spare
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertEquals(1, pager.getCurrentItem());
		assertDots(dots, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(0, pager.getCurrentItem());
		assertDots(dots, 0);
	}

	@Test
	public void pagingStopsWithTheScreen() {
		ActivityController<IndexActivity> screen = Robolectric.buildActivity(IndexActivity.class).setup();
		await(() -> screen.get().mDefaultImage.getVisibility() == View.GONE);
		ViewPager pager = (ViewPager) screen.get().findViewById(R.id.horizontalslide_viewpager);
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(0, pager.getCurrentItem());
	}

	private static void assertDots(LinearLayout dots, int focused) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			assertEquals("dot " + i, i == focused ? R.drawable.dot_focused : R.drawable.dot_normal,
					shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
		}
	}
}
