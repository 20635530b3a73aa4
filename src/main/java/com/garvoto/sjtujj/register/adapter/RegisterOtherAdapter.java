/*
 * Shows checkbox rows for either OtherInfo items, matched by id and shown by name, or plain
 * strings, which serve as both the key and the label. The first element decides which kind the
 * list holds. Rows whose key equals a trimmed entry of the selected set are checked and show a
 * mark image. The constructor also adds the label of every matching item to the caller's
 * resultValue set, so the caller gets all selections before any row is drawn.
 */
package com.garvoto.sjtujj.register.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.garvoto.sjtujj.R;
import com.garvoto.sjtujj.entity.OtherInfo;
import com.garvoto.util.LogCat;

import java.util.List;
import java.util.Set;

public class RegisterOtherAdapter<T> extends BaseAdapter{
	private static final String TAG = RegisterOtherAdapter.class.getSimpleName();
	private final Context mContext;
	private List<T> mData = null;
	/**
	 * Only the first element is inspected, so the list must not mix kinds. A null or empty list
	 * leaves this false.
	 */
	private boolean isType = false;
	/**
	 * Iterated in both the constructor and getView, so it must not be null.
	 */
	private Set<String> value =null;
	
	public RegisterOtherAdapter(Context context, List<T> data,Set<String> value,Set<String> resultValue) {
		mContext = context;
		mData = data;
		this.value = value;
		if (data != null && !data.isEmpty()) {
			isType = data.get(0) instanceof OtherInfo;
		}
		for (String str : value) {
			LogCat.I(TAG, "==============》  集合里的数据  str="+str);
		}
		// Matched rows count from the start, also those never scrolled into view.
		for (int i = 0; i < getCount(); i++) {
			// Example: the selected entry " 3" and an OtherInfo with id "3" named "Math" match
			// after trimming, and "Math" is added to resultValue.
			T item = data.get(i);
			String id = isType ? ((OtherInfo) item).getId() : (String) item;
			for (String str : value) {
				if (id.equals(str.trim())) {
					// resultValue is a Set, so entries that trim to the same key add the label
					// only once.
					resultValue.add(isType ? ((OtherInfo) item).getName() : id);
				}
			}
		}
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
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.teacher_register_list_item_layout,
							parent, false);

			holder = new ViewHolder();
			holder.mIVArrow = (ImageView) convertView.findViewById(R.id.teacher_register_list_item_iv);
			holder.mTVTitle = (CheckBox) convertView.findViewById(R.id.teacher_register_list_item_cb_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reset first, because a recycled row may still show the previous item's checked state.
		holder.mIVArrow.setImageResource(0);
		holder.mTVTitle.setChecked(false);
		
		if (isType) {
			OtherInfo oi = (OtherInfo)mData.get(position);
			holder.mTVTitle.setText(oi.getName());
			String id = oi.getId();
			for (String str : value) {
				LogCat.E(TAG, "==========>  value don't null"+"   str="+str+"id="+id);
				// The loop stops at the first match, since one match is enough to check the row.
				if (id.equals(str.trim())) {
					holder.mIVArrow.setImageResource(R.drawable.nick);
					holder.mTVTitle.setChecked(true);
					break;
				}
			}
			// The early return keeps the plain-string branch below for String lists only.
			return convertView;
		}
		String oi = (String)mData.get(position);
		holder.mTVTitle.setText(oi);
		LogCat.E(TAG, "==========>  value don't null"+"   id="+oi);
		for (String str : value) {
			if (oi.equals(str.trim())) {
				holder.mIVArrow.setImageResource(R.drawable.nick);
				holder.mTVTitle.setChecked(true);
				break;
			}
		}
		return convertView;
	}

	public final class ViewHolder {
		public ImageView mIVArrow;
		public CheckBox mTVTitle;
	}
}
