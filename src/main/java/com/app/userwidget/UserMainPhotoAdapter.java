/*
 * Grid adapter over the presenter's visitors: count and items are asked of UserMainPresenter on
 * every call, so the grid shows whatever the presenter holds at that moment.
 */
package com.app.userwidget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.app.activity.persenter.ImagePresenter;
import com.app.model.protocol.bean.GuestB;

/**
 * The visitor grid: one avatar a visitor, read through the presenter; a tap opens the visitor.
 */
public class UserMainPhotoAdapter extends BaseAdapter {
	private final Context context;
	private final UserMainPresenter presenter;
	private final ImagePresenter imagePresenter;

	public UserMainPhotoAdapter(Context context, UserMainPresenter presenter, ImagePresenter imagePresenter) {
		this.context = context;
		this.presenter = presenter;
		this.imagePresenter = imagePresenter;
	}

	@Override
	public int getCount() {
		return presenter.getGuestCount();
	}

	@Override
	public GuestB getItem(int position) {
		return presenter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell keeps its old picture until the new load; ImagePresenter's tag on the
		// view makes a late load for the old visitor be dropped.
		ImageView imageView = convertView == null ? new ImageView(context) : (ImageView) convertView;
		final GuestB guest = getItem(position);
		imagePresenter.displayImageWithCacheable(guest.getAvatar(), imageView);
		imageView.setOnClickListener(v -> presenter.visiteUserDetail(guest.getUid()));
		return imageView;
	}
}
