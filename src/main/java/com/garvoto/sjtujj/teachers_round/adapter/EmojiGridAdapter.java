/*
 * Backs one grid page of emoji: each cell is a 30 dp square ImageView showing the drawable
 * resource id held by its EmojiInfo; a null list counts as empty.
 */
package com.garvoto.sjtujj.teachers_round.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garvoto.net.teachers_round.EmojiInfo;
import com.garvoto.sjtujj.util.DentisyUtil;

import java.util.List;

/**
 * 一页表情
 */
public class EmojiGridAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<EmojiInfo> mData;

	public EmojiGridAdapter(Context context, List<EmojiInfo> data) {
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
		ImageView view = (ImageView) convertView;
		if (view == null) {
			view = new ImageView(mContext);
			int size = DentisyUtil.dp2px(mContext, 30);
			// AbsListView params are needed because the grid is the cell's parent. Reused cells
			// keep their size and only swap the image.
			view.setLayoutParams(new AbsListView.LayoutParams(size, size));
		}
		// emojiId is taken as a drawable resource id, so it must name an existing resource.
		view.setImageResource(mData.get(position).emojiId);
		return view;
	}
}
