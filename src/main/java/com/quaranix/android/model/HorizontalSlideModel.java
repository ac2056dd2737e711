package com.quaranix.android.model;

import android.graphics.drawable.Drawable;

/**
 * One home-page banner: its image URL, its downloaded drawable and its title.
 */
public class HorizontalSlideModel {
	private String url;
	private String title;
	private Drawable drawable;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}
}
