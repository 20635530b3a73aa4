/*
 * Binds a list of SubjectData to rows that each hold a title, an edit text and an image, and all
 * three share the click listener given by the caller. Each row writes its position into its views
 * so that the shared listener can tell which row was tapped. A subject with a non-empty id shows
 * its name and one icon. A subject without an id shows an empty title, the other icon, and "-1" as
 * the image's content description, which marks the slot as empty.
 */
package com.garvoto.sjtujj.register.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvoto.sjtujj.R;
import com.garvoto.sjtujj.entity.SubjectData;

import java.util.List;

public class GiveSubjectAdapter extends BaseAdapter{
	private static final String TAG = "GiveLessonAdapter";
	
	private final Context mContext;
	/**
	 * A null list makes getCount report zero rows.
	 */
	private List<SubjectData> mData = null;
	private View.OnClickListener mOnClickListener = null;
	
	public GiveSubjectAdapter(Context context, List<SubjectData> data,View.OnClickListener onClickListener) {
		mContext = context;
		mData = data;
		this.mOnClickListener = onClickListener;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.give_lesson_item_layout,parent,false);

			holder = new ViewHolder();
			holder.mTVTitle = (TextView) convertView.findViewById(R.id.give_lesson_item_tv_title);
			holder.mTVEdit = (TextView) convertView.findViewById(R.id.give_lesson_item_tv_edit);
			holder.mIVAdd = (ImageView) convertView.findViewById(R.id.give_lesson_item_iv);
			// Listeners are attached only when a view is inflated, and recycled rows keep them.
			// This is correct because the listener is fixed in the constructor.
			holder.mTVEdit.setOnClickListener(mOnClickListener);
			holder.mTVTitle.setOnClickListener(mOnClickListener);
			holder.mIVAdd.setOnClickListener(mOnClickListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Positions are rewritten on every bind because recycled views keep old ones. For example,
		// a view first bound to row 0 and then reused for row 7 must now report "7".
		holder.mTVTitle.setContentDescription(position+"");
		holder.mTVEdit.setContentDescription(position+"");
		// The image carries the position as an Integer tag in every case. Its content description
		// holds the position only for filled rows.
		holder.mIVAdd.setTag(position);
		
		SubjectData sd = mData.get(position);
		String id = sd.getId();
		
		// A null id and an empty id both count as an empty slot.
		if (id != null && !id.equals("")){
			holder.mIVAdd.setImageResource(R.drawable.iconfont_jian);
			holder.mIVAdd.setContentDescription(position+"");
			holder.mTVTitle.setText(sd.getName());
		} else {
			holder.mIVAdd.setContentDescription("-1");
			holder.mIVAdd.setImageResource(R.drawable.iconfont_jia);
			holder.mTVTitle.setText("");
		}
		return convertView;
	}

	private final class ViewHolder {
		private TextView mTVTitle;
		private TextView mTVEdit;
		private ImageView mIVAdd;
	}
}
