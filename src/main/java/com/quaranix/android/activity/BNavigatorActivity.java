/*
 * Reads the route from the launching intent's extras and adds it as one text line under whatever
 * mapview_layout already holds, as "start (lat, lng)" then an arrow line to "end (lat, lng)".
 */
package com.quaranix.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the route that MapNavigtionActivity got from the navigator: start and end names and
 * coordinates.
 */
public class BNavigatorActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bnavigator);

		Bundle bundle = getIntent().getExtras();
		TextView route = new TextView(this);
		// A missing name key prints as "null" and a missing coordinate as 0.0, following Bundle's
		// defaults.
		route.setText(bundle.getString("start_name") + " (" + bundle.getDouble("start_latitude") + ", "
				+ bundle.getDouble("start_longitude") + ")\n→ " + bundle.getString("end_name") + " ("
				+ bundle.getDouble("end_latitude") + ", " + bundle.getDouble("end_longitude") + ")");
		((LinearLayout) findViewById(R.id.mapview_layout)).addView(route);
	}
}
