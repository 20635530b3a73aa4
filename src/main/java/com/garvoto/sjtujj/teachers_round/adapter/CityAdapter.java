/*
 * Feeds OtherInfo entries to a list as padded white-text rows that show each entry's name; a null
 * list counts as empty.
 */
package com.garvoto.sjtujj.teachers_round.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvoto.sjtujj.entity.OtherInfo;
import com.garvoto.sjtujj.util.DentisyUtil;

import java.util.List;

/**
 * 家吧城市筛选列表
 */
public class CityAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<OtherInfo> mData;

	public CityAdapter(Context context, List<OtherInfo> data) {
		mContext = context;
		mData = data;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because every row this adapter creates is a TextView.
		TextView view = (TextView) convertView;
		// Padding and colour are set only when a row is first made. Reused rows keep them and get
		// only new text, so any per-row styling added later must be set outside this block.
		if (view == null) {
			view = new TextView(mContext);
			int padding = DentisyUtil.dp2px(mContext, 12);
			view.setPadding(padding, padding, padding, padding);
			view.setTextColor(Color.WHITE);
		}
		view.setText(mData.get(position).getName());
		return view;
	}
}
