package com.quaranix.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;

/** Base of the tests of screens that need the user's position (the location SDK stand-in reads Android's last fix). */
public abstract class PlacedTest extends ScreenTest {
	/** At 东城社保服务站 (o1) and at 西城社区就业站 (o4) of the seed data. */
	static final double[] EAST = { 39.91, 116.41 }, WEST = { 39.86, 116.36 };

	/** Gives the device a GPS fix at {latitude, longitude}; screens started afterwards get it. */
	static void fixAt(double[] place) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(place[0]);
		fix.setLongitude(place[1]);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** Lets the loader threads and the main looper run for a second, for checks that nothing came. */
	static void settle() {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

}
