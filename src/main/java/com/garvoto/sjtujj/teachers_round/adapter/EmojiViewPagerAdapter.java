/*
 * Pages through views built outside the adapter, one per page. The prepared view is added on
 * instantiate and removed on destroy, and the view itself serves as the page key that
 * isViewFromObject compares by identity.
 */
package com.garvoto.sjtujj.teachers_round.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 表情分页，每页一个 GridView
 */
public class EmojiViewPagerAdapter extends PagerAdapter {

	private final List<View> mViews;

	public EmojiViewPagerAdapter(List<View> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews == null ? 0 : mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same instance returns each time its page comes back, so it has to have been removed
		// by destroyItem first.
		container.addView(mViews.get(position));
		return mViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
