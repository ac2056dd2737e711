/*
 * Shows one illness payment record whose fields arrive as a JSON string in the "remark" extra. The
 * code copies eight keys into eight text views in a fixed order.
 */
package com.quaranix.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class IllnessPayInfoActivity extends Activity {
	public ImageView mBackImageView;
	public TextView info_01;
	public TextView info_02;
	public TextView info_03;
	public TextView info_04;
	public TextView info_05;
	public TextView info_06;
	public TextView info_07;
	public TextView info_08;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_illness_pay_info);
		init();
	}

	private void init() {
		mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back icon closes the screen.
				finish();
			}
		});

		info_01 = (TextView) findViewById(R.id.info_01);
		info_02 = (TextView) findViewById(R.id.info_02);
		info_03 = (TextView) findViewById(R.id.info_03);
		info_04 = (TextView) findViewById(R.id.info_04);
		info_05 = (TextView) findViewById(R.id.info_05);
		info_06 = (TextView) findViewById(R.id.info_06);
		info_07 = (TextView) findViewById(R.id.info_07);
		info_08 = (TextView) findViewById(R.id.info_08);

		// An empty or missing remark skips parsing and leaves the views with their layout text.
		String result = getIntent().getExtras().getString("remark");
		Log.i("mlog", "result:" + result);
		if (result != null && !"".equals(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				info_01.setText(jsonObject.getString("DRID"));
				info_02.setText(jsonObject.getString("AAC003"));
				info_03.setText(jsonObject.getString("AAC147"));
				info_04.setText(jsonObject.getString("AAC999"));
				info_05.setText(jsonObject.getString("FYZE"));
				info_06.setText(jsonObject.getString("BCJE"));
				info_07.setText(jsonObject.getString("JSQ"));
				info_08.setText(jsonObject.getString("JYRQ"));
			} catch (JSONException e) {
				// getString throws on a missing key, so views filled before that key keep their
				// values and the rest stay as laid out; the error is only logged.
				Log.i("mlog", "IllnessPayInfoActivity异常:" + e.getMessage());
			}
		}
	}
}
