/*
 * Wraps one inflated view and looks up its child views by fixed resource ids. Each getter calls
 * findViewById again on every call, with nothing cached, and casts the result to TextView or
 * ImageView. A layout without that id yields null, and a view of another type makes the cast
 * throw. MyBaseAdapter uses getImageView to find where a row's image is drawn.
 */
package com.quaranix.android.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaranix.android.activity.R;

public class Vector {
	public View view;

	public Vector(View view) {
		this.view = view;
	}

	public TextView getIdTextView() {
		return (TextView) view.findViewById(R.id.mIdTextView);
	}

	public TextView getTitleTextView() {
		return (TextView) view.findViewById(R.id.mTitleTextView);
	}
	
	public TextView getRemarkTextView() {
		return (TextView) view.findViewById(R.id.mRemarkTextView);
	}
	
	public TextView getPublisherTimeTextView() {
		return (TextView) view.findViewById(R.id.mPublisherTimeTextView);
	}
	
	public ImageView getImageView() {
		return (ImageView) view.findViewById(R.id.mImageView);
	}
	
	public TextView getPhoneTextView() {
		return (TextView) view.findViewById(R.id.mPhoneTextView);
	}
	
	public TextView getNavTextView() {
		return (TextView) view.findViewById(R.id.mNavTextView);
	}
	
	public TextView getDistanceTextView() {
		return (TextView) view.findViewById(R.id.mDistanceTextView);
	}
	
	public TextView getTypeTextView() {
		return (TextView) view.findViewById(R.id.mTypeTextView);
	}
	
	public TextView getTotalOkTextView(){
		return (TextView)view.findViewById(R.id.mTotalOkTextView);
	}
	
	public TextView getTotalWaitTextView(){
		return (TextView)view.findViewById(R.id.mTotalWaitTextView);
	}
	
	public TextView getPriceTextView(){
		return (TextView)view.findViewById(R.id.mPriceTextView);
	}
}
