package com.garvoto.sjtujj.train;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvoto.sjtujj.R;
import com.garvoto.sjtujj.entity.TrainAnswerInfo;

import java.util.Set;

/**
 * Lists TrainAnswerInfo items held in an Object[] and colours each title by result: green when its
 * id is in the success set, red when it is in the fail set, black otherwise. setAnswerEffect swaps
 * in both sets and redraws the list.
 */
public class TrainSubjectAdapter extends BaseAdapter {
	private static final String TAG="TrainSubjectAdapter";
	private final Context context;
	private Object[] mData = null;
	private int index =0;
	private Set<String> successId = null;
	private Set<String> failId;  
	public TrainSubjectAdapter(Context context,Object[] data,int index){
		this.context = context;
		mData = data;
		this.index = index;
	}
	
	/**
	 * Keeps both sets by reference, so later changes to them show up on the next redraw.
	 */
	public void setAnswerEffect(Set<String> successId,Set<String> failId,int id){
		this.index = id;
		this.failId = failId;
		this.successId = successId;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mData==null ? 0:mData.length;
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
		TextView mTV = null;
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.train_subject_item_layout, parent, false);
			mTV= (TextView)convertView.findViewById(R.id.train_subject_item_tv_title);
			// The title TextView is itself the tag, since it is the only child the row needs.
			convertView.setTag(mTV);
		}else{
			mTV = (TextView)convertView.getTag();
		}
		// Every element of the array must be a TrainAnswerInfo, or the cast throws.
		TrainAnswerInfo tai = (TrainAnswerInfo)mData[position];
		mTV.setText(tai.getMemutitle());
		// Success is checked first, so an id in both sets shows green. Only the success lookup
		// trims the id, so an id " 7" matches "7" in the success set but not in the fail set.
		if(successId != null && successId.size() > 0){
			if(successId.contains(tai.getId().trim())){
				mTV.setTextColor(Color.parseColor("#2BAF2B"));
			}else{
				if(failId != null && failId.size() > 0){
					if(failId.contains(tai.getId())){
						mTV.setTextColor(Color.RED);
					}else{
						mTV.setTextColor(Color.BLACK);
					}
				}else{
					mTV.setTextColor(Color.BLACK);
				}
			}
		}else{
			if(failId != null && failId.size() > 0){
				if(failId.contains(tai.getId())){
					mTV.setTextColor(Color.RED);
				}else{
					mTV.setTextColor(Color.BLACK);
				}
			}else{
				mTV.setTextColor(Color.BLACK);
			}
		}
		return convertView;
	}

}
