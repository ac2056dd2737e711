/*
 * Shows twelve fields of one record, passed as a JSON string in the "remark" extra, in twelve text
 * views. init reads the extras, wires the back button, then parses the string once and copies each
 * key's value into its view in order. A null or empty string is not parsed, so every view keeps
 * its layout text.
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

public class RepairInfoInfoActivity extends Activity {
	public ImageView mBackImageView;
	public String id;
	
	public TextView info_01;
	public TextView info_02;
	public TextView info_03;
	public TextView info_04;
	public TextView info_05;
	public TextView info_06;
	public TextView info_07;
	public TextView info_08;
	public TextView info_09;
	public TextView info_10;
	public TextView info_11;
	public TextView info_12;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		setContentView(R.layout.activity_repair_info_info);
		init();
	}
	
	private void init(){
		Bundle bundle = getIntent().getExtras();
		String result = bundle.getString("remark");
		id = bundle.getString("id");
		
		mBackImageView = (ImageView)findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		info_01 = (TextView)findViewById(R.id.info_01);
		info_02 = (TextView)findViewById(R.id.info_02);
		info_03 = (TextView)findViewById(R.id.info_03);
		info_04 = (TextView)findViewById(R.id.info_04);
		info_05 = (TextView)findViewById(R.id.info_05);
		info_06 = (TextView)findViewById(R.id.info_06);
		info_07 = (TextView)findViewById(R.id.info_07);
		info_08 = (TextView)findViewById(R.id.info_08);
		info_09 = (TextView)findViewById(R.id.info_09);
		info_10 = (TextView)findViewById(R.id.info_10);
		info_11 = (TextView)findViewById(R.id.info_11);
		info_12 = (TextView)findViewById(R.id.info_12);
		
		Log.i("mlog", "result:"+result);

		if(result != null && !"".equals(result)){
			try {
     			// getString throws on the first missing key, and the catch only logs. Views filled
     			// before that key keep their new text and the rest keep the layout text. For
     			// example, if the seventh key is absent, info_01 to info_06 are filled and info_07
     			// to info_12 are not.
     			JSONObject jsonObject = new JSONObject(result);
     			info_01.setText(jsonObject.getString("AAC003"));
     			info_02.setText(jsonObject.getString("AAC147"));
     			info_03.setText(jsonObject.getString("AAC999"));
     			info_04.setText(jsonObject.getString("AAE002"));
     			info_05.setText(jsonObject.getString("AAE003"));
     			info_06.setText(jsonObject.getString("AAZ003"));
     			info_07.setText(jsonObject.getString("AAZ065"));
     			info_08.setText(jsonObject.getString("AAE019"));
     			info_09.setText(jsonObject.getString("AAE813"));
     			info_10.setText(jsonObject.getString("AAE815"));
     			info_11.setText(jsonObject.getString("AIC283"));
     			info_12.setText(jsonObject.getString("AAE117"));
 			} catch (JSONException e) {
 				Log.i("mlog", "RepairInfoInfoActivity异常:"+e.getMessage());
 			}
		}
	}
}
