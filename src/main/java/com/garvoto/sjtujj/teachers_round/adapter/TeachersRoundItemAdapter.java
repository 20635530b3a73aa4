/*
 * Binds a list of ReplierInfo replies to rows that show an avatar, a nickname, a time,
 * emoji-rendered text and a praise toggle, and posts a praise request when the toggle is tapped on
 * a reply that is not yet praised. The adapter is the click listener for every row's toggle.
 * getView stores the bound reply on the toggle's tag, and onClick reads it back from there. On a
 * "200" response the adapter does not change its own list; it asks the activity's refresh callback
 * to reload. A "400" response sends the user to login, and a "550" response shows the server's
 * desc text in a dialog.
 */
package com.garvoto.sjtujj.teachers_round.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvoto.net.teachers_round.ReplierInfo;
import com.garvoto.sjtujj.R;
import com.garvoto.sjtujj.teachers_round.EmojiUtil;
import com.garvoto.sjtujj.teachers_round.TeachersRoundItemActivity;
import com.garvoto.util.DB;
import com.garvoto.util.LoadImage;
import com.garvoto.util.LogCat;
import com.garvoto.util.MyHttpClient;
import com.garvoto.util.Myutil;
import com.garvoto.util.NetRespondPost;
import com.garvoto.util.Net_err;
import com.garvoto.util.RoundImageView;

import java.util.HashMap;
import java.util.List;

public class TeachersRoundItemAdapter extends BaseAdapter implements View.OnClickListener{
	private static final String TAG="TeachersRoundItemAdapter";
	private List<ReplierInfo> mData;
	private final Context mContext;
	private EmojiUtil mEmojiUtil;
	private TeachersRoundItemActivity.IRefreshReplierCallback mCallback = null;
	public TeachersRoundItemAdapter(Context context,List<ReplierInfo> data,EmojiUtil emojiUtil,TeachersRoundItemActivity.IRefreshReplierCallback callback){
		mContext = context;
		mData = data;
		mEmojiUtil = emojiUtil;
		mCallback = callback;
	}

	/**
	 * When no list is held yet, the given list is adopted as it is. Otherwise its items are
	 * appended to the held list, and then the view is told to redraw.
	 */
	public void addData(List<ReplierInfo> data){
		if(mData == null)
			mData =data;
		else
			mData.addAll(data);
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// A null list gives zero rows instead of throwing.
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
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.teachers_round_item_detailinfo_item_layout, parent, false);
			holder=new ViewHolder();
			holder.mHead = (RoundImageView)convertView.findViewById(R.id.teachers_round_item_detailinfo_item_riv);
			holder.mTVName = (TextView)convertView.findViewById(R.id.teachers_round_item_detailinfo_item_tv_name);
			holder.mTVTime = (TextView)convertView.findViewById(R.id.teachers_round_item_detailinfo_item_tv_time);
			holder.mTVText = (TextView)convertView.findViewById(R.id.teachers_round_item_detailinfo_item_text);
			holder.mIVAgree = (RadioButton)convertView.findViewById(R.id.teachers_round_item_detailinfo_item_agress);
			
			// The listener is attached only when a row view is first inflated. Recycled views keep
			// it, so onClick must find its reply through the tag, not through a position.
			holder.mIVAgree.setOnClickListener(this);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		ReplierInfo ri = mData.get(position);
		String head = ri.getPhoto();
		LoadImage.setImageView2(mContext, head, holder.mHead, 150, 150);
		holder.mTVName.setText(ri.getNickname());
		// getRevoverytime() must not be null here. The exact value "前" is shown as "刚刚", and any
		// other value is shown unchanged.
		if(ri.getRevoverytime().equals("前")){
			holder.mTVTime.setText("刚刚");
		}
		else
			holder.mTVTime.setText(ri.getRevoverytime());
		
		// A replier that is neither null nor "0" marks a reply to someone, so the addressee's name
		// is put before the content.
		if(ri.getReplier() != null && !ri.getReplier().equals("0")){
			holder.mTVText.setText(mEmojiUtil.setEmojiView("回复 @ "+ri.getRepliername() + ":"+ri.getContent()));
		}else{
			holder.mTVText.setText(mEmojiUtil.setEmojiView(ri.getContent()));
		}
		
		// The tag is reset on every bind so that a recycled toggle points at the reply it now
		// shows.
		holder.mIVAgree.setTag(ri);
		holder.mIVAgree.setText("  "+ri.getPraise());
		// The checked state is set both ways because a recycled row may still carry the previous
		// row's state.
		if(ri.getPraise_status()>0)
			holder.mIVAgree.setChecked(true);
		else
			holder.mIVAgree.setChecked(false);
		return convertView;
	}
	
	@Override
	public void onClick(View v) {
		ReplierInfo ri = (ReplierInfo)v.getTag();
		String id = ri.getId();
		// Only a status below 1 sends a request; tapping a reply that is already praised does
		// nothing here.
		if(ri.getPraise_status()<1){
			LogCat.E(TAG, "===========  ===》  进行              点赞     id="+id);
			setPraiseUp(id);
		}
	}

	
	/**
	 * Posts the reply id with the stored session id. The "code" field must be present in the
	 * response, or code.equals throws.
	 */
	void setPraiseUp(String id){
		HashMap<String, String> params = new HashMap<String,String>();
		params.put("id", id);
		
		MyHttpClient.doPost2(mContext, new NetRespondPost() {
			
			@Override
			public void netWorkOk(String json) {
				if(LogCat.isDebug)
					LogCat.E(TAG, "==============>   看看返回的数据"+json);
				JSONObject jsonObject = JSONObject.parseObject(json);
				String code = jsonObject.getString("code");
				if(code.equals("200")){
					if(mCallback != null)
						mCallback.refreshReplier();
				}else if(code.equals("400")){
					Myutil.re_login(mContext);
				}else if(code.equals("550")){
					final AlertDialog alert = new AlertDialog.Builder(mContext).create();
					alert.setMessage(jsonObject.getString("desc"));
					alert.setButton(DialogInterface.BUTTON_POSITIVE, "确认",new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
					alert.show();
				}
				
				
			}
			
			@Override
			public void netWorkError() {
				Net_err.net_err(mContext);
				
			}
		}, "https://www.tutorcenter.example/TeacherCenterInterface/jiabaquanReplyPraiseUp", params, DB.getSessionid(mContext));
	}

	/**
	 * Caches the row's child views so findViewById runs only once per inflated row.
	 */
	private final class ViewHolder{
		private RoundImageView mHead;
		private TextView mTVName,mTVTime,mTVText;
		private RadioButton mIVAgree;
	}
}
