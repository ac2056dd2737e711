/*
 * Binds a list of ListItemModel entries to rows built from one layout resource. getView reuses or
 * inflates a row and passes it with its model to the replaceable IConvertView hook, which fills in
 * the row's content. Then, if the model has a non-empty image URL, it asks the adapter's
 * ImageLoader to draw that image into the row's image view, which it finds through Vector. The
 * default hook does nothing, so rows show only their image until setIConvertView supplies one.
 */
package com.quaranix.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.model.Vector;
import com.quaranix.android.utility.ImageDownloader;
import com.quaranix.android.utility.ImageLoader;

import java.util.List;

public class MyBaseAdapter extends BaseAdapter {
	public ImageDownloader mDownloader;
	private LayoutInflater layoutInflater = null;
	private List<ListItemModel> list;
	private int layoutItem;
	private ImageLoader mImageLoader;
	public Context context = null;
	public Activity activity = null;

	/**
	 * @param context
	 * @param layoutItem
	 *            LinearLayout of XML
	 * @param list
	 *            List ListItemModel
	 * @param activity
	 *            Activity
	 */
	public MyBaseAdapter(Context context, int layoutItem,
			List<ListItemModel> list, Activity activity) {
		layoutInflater = LayoutInflater.from(context);
		this.layoutItem = layoutItem;
		this.list = list;
		mImageLoader = new ImageLoader(context);
		this.context = context;
		this.activity = activity;
	}

	public void setFlagBusy(boolean flagBusy) {

	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// When the list is null or the position is at or past its end, the method returns a fresh
		// empty model instead of null, so getView's cast and getter calls still have an object to
		// work on.
		ListItemModel obj = new ListItemModel();
		if (list != null && position < list.size()) {
			obj = list.get(position);
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so the same model gets a different id once items are
		// inserted before it.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row is passed on unchanged, so the hook must overwrite every field it sets or
		// values from an earlier position remain visible.
		if (convertView == null) {
			convertView = layoutInflater.inflate(layoutItem, null);
		}
		ListItemModel itemModel = (ListItemModel) getItem(position);
		mIConvertView.ConvertView(position, convertView, itemModel);
		Vector vector = new Vector(convertView);
		// A null or empty URL skips image loading entirely, and the image view of a recycled row
		// is then left as it was.
		if (itemModel.getImageUrl() != null && itemModel.getImageUrl().length() > 0) {
			Log.i("mlog","url:"+itemModel.getImageUrl());
			mImageLoader.DisplayImage(itemModel.getImageUrl(),
					vector.getImageView(), false);
		}
		return convertView;
	}

	public interface IConvertView {
		public void ConvertView(int position, View convertView,
				ListItemModel itemModel);
	}

	/**
	 * 动态转化View
	 */

	public IConvertView mIConvertView = new IConvertView() {

		@Override
		public void ConvertView(int position, View convertView,
				ListItemModel itemModel) {

		}
	};

	/**
	 * Replaces the hook used for rows drawn from now on; rows already on screen change only when
	 * they are redrawn.
	 */
	public void setIConvertView(IConvertView convertView) {
		this.mIConvertView = convertView;
	}

}
