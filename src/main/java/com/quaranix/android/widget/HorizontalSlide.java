/*
 * Shows an image carousel: a RelativeLayout holding an inflated ViewPager, a title text and a row
 * of dot indicators. setAdapter rebuilds the dots, image pages and models from a list of
 * HorizontalSlideModel. The page-change listener updates the title and moves the focused dot. A
 * Runnable that reposts itself on the view's Handler advances one page every `seconds` seconds and
 * wraps from the last page to the first. isAnimation, seconds, isShowPage and PageWidthHeight are
 * read only inside setAdapter, so they must be set before calling it. Clicks reported by
 * ViewPagerAdapter go to the IHorizontalSlide hook.
 */
package com.quaranix.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaranix.android.activity.R;
import com.quaranix.android.adapter.ViewPagerAdapter;
import com.quaranix.android.model.HorizontalSlideModel;
import com.quaranix.android.utility.AndroidUtility;

import java.util.ArrayList;

public class HorizontalSlide extends RelativeLayout implements ViewPagerAdapter.IViewPagerAdapter {

	private ViewPager viewPager;
	public Context context = null;
	public boolean isAnimation = true;
	/**
	 * Delay between automatic page steps; at 0 the Runnable is posted with no delay and reposts
	 * itself straight away each time.
	 */
	public int seconds = 0;
	public boolean isShowPage = true;
	/**
	 * Width and height of each dot in pixels; at the default 0 the dots take no space.
	 */
	public int PageWidthHeight = 0;
	private LinearLayout mCustomSpace;
	private View view;
	private TextView mTitleTextView;
	public LinearLayout mLinearLayout;
	public Handler handler = new Handler();
	/**
	 * viewList holds the dots, list holds the image pages and sourcelist holds the models; index i
	 * in each refers to the same slide, which the page listener relies on.
	 */
	public ArrayList<View> viewList = new ArrayList<View>();
	public ArrayList<View> list = new ArrayList<View>();
	public ArrayList<HorizontalSlideModel> sourcelist = new ArrayList<HorizontalSlideModel>();

	public HorizontalSlide(Context context) {
		super(context);
		initController(context);
	}

	public HorizontalSlide(Context context, AttributeSet attrs) {
		super(context, attrs);
		initController(context);
	}

	public void initController(Context context) {
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.horizontalslide,
				null);
		viewPager = (ViewPager) view.findViewById(R.id.horizontalslide_viewpager);
		viewPager.setOnPageChangeListener(new myOnPageChangeListener());

		mTitleTextView = (TextView) view.findViewById(R.id.mTitleTextView);
		mCustomSpace = (LinearLayout) view.findViewById(R.id.mCustomSpace);
		mLinearLayout = (LinearLayout) view.findViewById(R.id.mLinearLayout);
		this.addView(view);
	}

	@SuppressLint("NewApi")
	public void setAdapter(ArrayList<HorizontalSlideModel> hlist) {
		// A new list replaces the dots, pages, models and paging of an earlier one.
		handler.removeCallbacks(runnable);
		mCustomSpace.removeAllViews();
		viewList.clear();
		list.clear();
		sourcelist.clear();
		// A fresh listener resets hisPosition to 0, which matches the first dot being focused
		// below.
		viewPager.setOnPageChangeListener(new myOnPageChangeListener());
		for (int i = 0; i < hlist.size(); i++) {
			View view = new View(context);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					PageWidthHeight, PageWidthHeight);
			view.setLayoutParams(layoutParams);
			view.setBackgroundResource(R.drawable.dot_normal);
			mCustomSpace.addView(view);
			viewList.add(view);
			HorizontalSlideModel itemModel = hlist.get(i);
			ImageView imageView = new ImageView(context);
			// setBackground exists only from Jelly Bean (API 16) onward, so older devices use
			// setBackgroundDrawable.
			if (AndroidUtility.getSDKVersion() < Build.VERSION_CODES.JELLY_BEAN) {
				imageView.setBackgroundDrawable(itemModel.getDrawable());
			} else {
				imageView.setBackground(itemModel.getDrawable());
			}
			list.add(imageView);
			sourcelist.add(itemModel);
		}
		ViewPagerAdapter vpAdapter = new ViewPagerAdapter(list);
		vpAdapter.setIViewPagerAdapter(this);

		viewPager.setAdapter(vpAdapter);
		// The title and focused dot are set only for a non-empty list.
		if (hlist.size() > 0) {
			mTitleTextView.setText(hlist.get(0).getTitle());
			viewList.get(0).setBackgroundResource(R.drawable.dot_focused);
		}
		if (!isShowPage) {// hide the page indicator
			mLinearLayout.setVisibility(View.GONE);
		}
		if (isAnimation) {// start automatic paging
			// The first automatic step comes after one full delay, not at once.
			handler.postDelayed(runnable, seconds * 1000);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The paging callback reposts itself: it ends with the view (the screen's destroy), so
		// neither pages on nor keeps the screen.
		handler.removeCallbacks(runnable);
		super.onDetachedFromWindow();
	}

	public class myOnPageChangeListener implements ViewPager.OnPageChangeListener {
		public int hisPosition = 0;

		@Override
		public void onPageScrollStateChanged(int position) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {// update title and page indicator
			mTitleTextView.setText(sourcelist.get(position).getTitle());
			viewList.get(position).setBackgroundResource(R.drawable.dot_focused);
			viewList.get(hisPosition).setBackgroundResource(R.drawable.dot_normal);
			hisPosition = position;

		}

	}

	public int getCurrentItem() {

		return viewPager.getCurrentItem();
	}

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			int position = viewPager.getCurrentItem();
			// With 3 slides, page 2 is the last and leads back to 0, while page 0 advances to 1.
			if (position == (sourcelist.size() - 1)) {
				position = 0;
				viewPager.setCurrentItem(position);
			} else {
				viewPager.setCurrentItem(++position);
			}
			handler.postDelayed(runnable, seconds * 1000);
		}
	};

	@Override
	public void ClickViewPager() {
		// Forwards a page click to the hook, which does nothing unless replaced through
		// setIHorizontalSlide.
		mIHorizontalSlide.ClickViewPager();
	}

	public IHorizontalSlide mIHorizontalSlide = new IHorizontalSlide() {

		@Override
		public void ClickViewPager() {

		}
	};

	public interface IHorizontalSlide {
		public void ClickViewPager();
	}

	public void setIHorizontalSlide(IHorizontalSlide mIHorizontalSlide) {
		this.mIHorizontalSlide = mIHorizontalSlide;
	}

}
