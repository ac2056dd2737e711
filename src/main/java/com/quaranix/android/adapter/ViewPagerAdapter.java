/*
 * Pages over a fixed list of views handed in by the caller: each page's object is the view itself,
 * added to the pager when shown and removed when dropped. Every page forwards a tap to the single
 * listener set through setIViewPagerAdapter.
 */
package com.quaranix.android.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages of the banner: page i shows view i, and a tap on a page is passed to IViewPagerAdapter.
 */
public class ViewPagerAdapter extends PagerAdapter {
	private ArrayList<View> views;
	private IViewPagerAdapter mIViewPagerAdapter;

	public ViewPagerAdapter(ArrayList<View> views) {
		this.views = views;
	}

	public void setIViewPagerAdapter(IViewPagerAdapter mIViewPagerAdapter) {
		this.mIViewPagerAdapter = mIViewPagerAdapter;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity test, valid because instantiateItem returns the view itself as the page object.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// The listener is read at tap time, so setIViewPagerAdapter must have been called before
		// any page is tapped.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIViewPagerAdapter.ClickViewPager();
			}
		});
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Undoes the addView of instantiateItem so the same view can be added again when the page
		// comes back.
		container.removeView((View) object);
	}

	public interface IViewPagerAdapter {
		void ClickViewPager();
	}
}
