/*
 * Shows gallery images as a grid of 110 dp cells, each a cropped thumbnail with a check box in its
 * top-right corner. A tap on a cell toggles that entry in mSelected. getView rebinds recycled
 * cells from that set, so the check state follows the data and not the reused view.
 */
package com.garvoto.sjtujj.teachers_round.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garvoto.net.teachers_round.PickImgInfo;
import com.garvoto.sjtujj.util.DentisyUtil;
import com.garvoto.util.LoadImage;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 图库图片网格，点击一张切换选中
 */
public class SelectImgAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<PickImgInfo> mData;
	/**
	 * Keeps insertion order, so getSelected lists images in tap order. Deselecting and reselecting
	 * an entry moves it to the end. Membership relies on PickImgInfo's equality.
	 */
	private final Set<PickImgInfo> mSelected = new LinkedHashSet<PickImgInfo>();

	public SelectImgAdapter(Context context, List<PickImgInfo> data) {
		mContext = context;
		mData = data;
	}

	/** The chosen images in the order they were chosen, or null when none is. */
	public List<PickImgInfo> getSelected() {
		return mSelected.isEmpty() ? null : new ArrayList<PickImgInfo>(mSelected);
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
		FrameLayout cell = (FrameLayout) convertView;
		if (cell == null) {
			cell = new FrameLayout(mContext);
			int size = DentisyUtil.dp2px(mContext, 110);
			cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
			ImageView image = new ImageView(mContext);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setBackgroundColor(0xffc9c9c9);
			cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			CheckBox check = new CheckBox(mContext);
			// The box takes no clicks itself, so a tap anywhere on the cell, the box included,
			// reaches the cell's listener.
			check.setClickable(false);
			cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The entry comes from the tag set at bind time, so one listener per cell
					// stays correct after the cell is recycled.
					PickImgInfo info = (PickImgInfo) v.getTag();
					// remove returns false when the entry was not chosen, and it is then added.
					// One call toggles either way.
					if (!mSelected.remove(info)) {
						mSelected.add(info);
					}
					((CheckBox) ((FrameLayout) v).getChildAt(1)).setChecked(mSelected.contains(info));
				}
			});
		}
		PickImgInfo info = mData.get(position);
		cell.setTag(info);
		ImageView image = (ImageView) cell.getChildAt(0);
		// The old bitmap is cleared before the background load, so a recycled cell does not show
		// the previous image while the new one loads.
		image.setImageDrawable(null);
		LoadImage.setImageView2(mContext, info.getPath(), image, 200, 200);
		((CheckBox) cell.getChildAt(1)).setChecked(mSelected.contains(info));
		return cell;
	}
}
