/*
 * Lists orders, showing for each one the parent name and hours, a status label, and, for status 1
 * or 8, the order's cd countdown text. Each time the list is refreshed, it looks for a counting
 * order whose cd reads 订单已过期 and calls Send_message once for that order.
 */
package com.garvoto.sjtujj;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvoto.net.Order_net;
import com.garvoto.util.Send_message;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 订单列表：家长和课时、状态、倒计时（状态 1 和 8）。某条订单倒计时结束时通知一次 Send_message，
 * 列表随之从服务器重新加载。
 */
public class T2_adapter extends BaseAdapter {

	/**
	 * Indexed by the numeric status: position 5 is 待上课, and position 0 is blank and never used as
	 * a label.
	 */
	private static final String[] STATUS = { "", "待接单", "待试听", "试听中", "试听完成", "待上课", "上课中", "已结课", "待续课",
			"已评价", "已过期", "已取消" };

	private final Context mContext;
	private final List<Order_net> mData;
	private final Send_message sm;
	/** Orders whose countdown end has been reported. */
	private final Set<String> mExpired = new HashSet<String>();

	public T2_adapter(Context context, List<Order_net> data, Send_message sm) {
		mContext = context;
		mData = data;
		this.sm = sm;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static boolean isCounting(Order_net order) {
		return order.getOrder_status().equals("1") || order.getOrder_status().equals("8");
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		for (Order_net order : mData) {
			// add returns false for an id already reported, so each order triggers send_msg at
			// most once in this adapter's life. The return stops after the first new one and
			// leaves any others for the next refresh.
			if (isCounting(order) && order.cd.equals("订单已过期") && mExpired.add(order.getR_id())) {
				sm.send_msg();
				return;
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.t2_item, parent, false);
			holder = new MyHolder();
			holder.tv1 = (TextView) convertView.findViewById(R.id.t2_item_tv_name);
			holder.tv2 = (TextView) convertView.findViewById(R.id.t2_item_tv_status);
			holder.tv3 = (TextView) convertView.findViewById(R.id.t2_item_tv_cd);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		Order_net order = mData.get(position);
		holder.tv1.setText(order.getParentname() + "家长  " + order.getHours() + "课时");
		String status = order.getOrder_status();
		// Non-numeric status text falls back to index 0 and is shown as it is. For example, "7"
		// shows 已结课, while "12" is out of range and also shows as "12".
		int index = status.matches("\\d+") ? Integer.parseInt(status) : 0;
		holder.tv2.setText(index > 0 && index < STATUS.length ? STATUS[index] : status);
		// Other statuses clear the field, which a recycled row may have filled for a counting
		// order.
		holder.tv3.setText(isCounting(order) ? order.cd : "");
		return convertView;
	}
}
