/*
 * Lists one order's lesson records. The constructor takes the record array once from T3_2net, and
 * getView fills a recycled row for each record, showing records whose status is "1" as confirmed
 * by the parent.
 */
package com.garvoto.sjtujj;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvoto.net.T3_2net;

/**
 * 上课记录列表
 */
public class Class_adapter extends BaseAdapter {

	private final Context mContext;
	private final T3_2net.Record[] mData;

	public Class_adapter(Context context, T3_2net data) {
		mContext = context;
		// getLists never returns null, so getCount and getItem can use the array directly; an
		// order without records gives an empty list.
		mData = data.getLists();
	}

	@Override
	public int getCount() {
		return mData.length;
	}

	@Override
	public Object getItem(int position) {
		return mData[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Class_viewHolder2 holder;
		// The views are inflated and cached only for a new row; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.class_record_item, parent, false);
			holder = new Class_viewHolder2();
			holder.imageView1 = (ImageView) convertView.findViewById(R.id.class_item_iv1);
			holder.imageView2 = (ImageView) convertView.findViewById(R.id.class_item_iv2);
			holder.textViewTitle1 = (TextView) convertView.findViewById(R.id.class_item_title1);
			holder.textViewTitle2 = (TextView) convertView.findViewById(R.id.class_item_title2);
			holder.textViewstart = (TextView) convertView.findViewById(R.id.class_item_start);
			holder.textViewend = (TextView) convertView.findViewById(R.id.class_item_end);
			holder.textViewtv1 = (TextView) convertView.findViewById(R.id.class_item_tv1);
			holder.textViewtvl = (TextView) convertView.findViewById(R.id.class_item_tvl);
			holder.textViewtv2 = (TextView) convertView.findViewById(R.id.class_item_tv2);
			convertView.setTag(holder);
		} else {
			holder = (Class_viewHolder2) convertView.getTag();
		}
		T3_2net.Record record = mData[position];
		// Only the exact string "1" counts. Any other value, including null, shows the row as
		// awaiting confirmation.
		boolean confirmed = "1".equals(record.getStatus());
		holder.imageView1.setImageResource(R.drawable.nick);
		holder.textViewTitle1.setText("第" + record.getNum() + "次课");
		holder.textViewTitle2.setText(confirmed ? "家长已确认" : "待家长确认");
		// INVISIBLE rather than GONE keeps the row's layout the same whether or not the mark
		// shows.
		holder.imageView2.setVisibility(confirmed ? View.VISIBLE : View.INVISIBLE);
		// Every view is set on each call, so a recycled row never keeps text from the record it
		// showed before.
		holder.textViewstart.setText(record.getStarttime());
		holder.textViewend.setText(record.getEndtime());
		holder.textViewtv1.setText(record.getHours() + "课时");
		holder.textViewtvl.setText("上课内容：");
		holder.textViewtv2.setText(record.getContent());
		return convertView;
	}
}
