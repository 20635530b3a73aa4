/*
 * Supplies a list of OtherInfo items to a kankan wheel widget. A null list gives zero items, and
 * each wheel entry shows the name of the item at that index.
 */
package com.garvoto.sjtujj.register.adapter;

import android.content.Context;

import com.garvoto.sjtujj.entity.OtherInfo;

import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelAdapter extends AbstractWheelTextAdapter {
	private List<OtherInfo> mData = null;
	public WheelAdapter(Context context,List<OtherInfo> data) {
		super(context);
		mData=data;
	}
	@Override
	public int getItemsCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	protected CharSequence getItemText(int index) {
		OtherInfo oi=mData.get(index);
		return oi.getName();
	}
}
