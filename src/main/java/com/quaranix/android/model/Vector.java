package com.quaranix.android.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.navisdk.R;

/**
 * Wraps a row view and looks up its children by id on every call, without caching.
 */
public class Vector {
	public View view;

	public Vector(View view) {
		this.view = view;
	}

	/**
	 * Every getter returns null when the wrapped view has no child with that id, and the cast
	 * throws if the child has another type.
	 */
	public TextView getIdTextView() {
		return (TextView) view.findViewById(R.string.nsdk_string_rp_alert_confirm);
	}

	public TextView getTitleTextView() {
		return (TextView) view.findViewById(R.string.nsdk_string_rg_unknown_road);
	}
	
	public TextView getRemarkTextView() {
		return (TextView) view.findViewById(R.string.nsdk_string_rp_online_network_error);
	}
	
	public TextView getmPublisherTimeTextView() {
		return (TextView) view.findViewById(R.string.nsdk_string_rp_network_tip);
	}
	
	public ImageView getImageView() {
		return (ImageView) view.findViewById(R.string.nsdk_string_rg_nav_gps_over);
	}
	
	public TextView getPhoneTextView() {
		return (TextView) view.findViewById(R.string.nsdk_string_route_plan_lack_data_12);
	}
	
	public TextView getNavTextView() {
		return (TextView) view.findViewById(R.string.nsdk_string_route_plan_lack_data_14);
	}
	
	public TextView getDistanceTextView() {
		return (TextView) view.findViewById(R.string.nsdk_string_route_plan_lack_data_13);
	}
	
	public TextView getTypeTextView() {
		return (TextView) view.findViewById(R.string.nsdk_string_navi_destination_desc_format_night);
	}
	
	public TextView getTotalOkTextView(){
		return (TextView)view.findViewById(R.string.nsdk_string_rp_toast_fail_dest3_deviate);
	}
	
	public TextView getTotalWaitTextView(){
		return (TextView)view.findViewById(R.string.nsdk_string_rp_toast_fail_dest4_deviate);
	}
	
	public TextView getPriceTextView(){
		return (TextView)view.findViewById(R.string.nsdk_string_rp_confirm);
	}
}
