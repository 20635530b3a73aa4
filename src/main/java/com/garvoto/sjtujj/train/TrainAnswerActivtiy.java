/*
 * Fetches the exam item list from examBegin, then swaps video and question fragments into the
 * single answer_fl container through IAnswerCallback. After a "200" response the items are kept in
 * tai and the first item's video is shown. Later calls pass an index into the same array. unBack
 * is set while a later video is shown and cleared when its questions start, which blocks the back
 * key between those two steps. The title follows the item whose video is on screen.
 */
package com.garvoto.sjtujj.train;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garvoto.sjtujj.ApplicationContext;
import com.garvoto.sjtujj.R;
import com.garvoto.sjtujj.entity.TrainAnswerInfo;
import com.garvoto.util.CustomProgressDialog;
import com.garvoto.util.DB;
import com.garvoto.util.MyHttpClient;
import com.garvoto.util.Myutil;
import com.garvoto.util.NetRespondPost;
import com.garvoto.util.Net_err;

import java.util.HashMap;
import java.util.List;

public class TrainAnswerActivtiy extends FragmentActivity	implements IAnswerCallback {
	private static final String TAG="TrainAnswerActivtiy";
	private TextView mTVMainTitle = null;
	protected List<AnswerInfo> submitAnswer;
	protected boolean unBack = false;
	/**
	 * Stays null until a "200" response arrives, and startVideo and startAnswer index into it.
	 */
	private List<TrainAnswerInfo> tai;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answer_layout);
		mTVMainTitle = (TextView)findViewById(R.id.answer_tv_title);
		getData();
		
		
		ApplicationContext.getInstance().addActivity(this);
		
	}
	@Override
	public void onBackPressed() {
		// back is blocked while a later video is shown
		if(!unBack)
			super.onBackPressed();
	}
	/**
	 * Sends a GET with an empty parameter map. The progress dialog is dismissed on both the
	 * success path and the error path.
	 */
	private void getData(){
		final CustomProgressDialog progressDialog = CustomProgressDialog.show(this, "加载中");
		HashMap<String, String> map = new HashMap<String,String>();
		MyHttpClient.doGet2(TrainAnswerActivtiy.this,new NetRespondPost() {
			@Override
			public void netWorkOk(String json) {
				progressDialog.dismiss();
				
				//解析数据
				JSONObject jsonObject = JSONObject.parseObject(json);
				String code = jsonObject.getString("code");
				if(code.equals("200")){
					JSONArray array = jsonObject.getJSONArray("data");
					// Re-serializes the "data" array and parses it into TrainAnswerInfo objects.
					tai = JSONArray.parseArray(array.toString(),TrainAnswerInfo.class);
					// An empty or missing list leaves the container blank.
					if(tai!=null&&tai.size()>0){
						startVideo("", 0);
					}
				}else if(code.equals("400")){
					Myutil.re_login(TrainAnswerActivtiy.this);
				}else{
					final AlertDialog alert = new AlertDialog.Builder(TrainAnswerActivtiy.this).create();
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
				progressDialog.dismiss();
				Net_err.net_err(TrainAnswerActivtiy.this);
				
			}
		}, "https://www.tutorcenter.example/TeacherCenterInterface/examBegin", map,DB.getSessionid(this));
		
	}
	
	@Override
	public void startAnswer(int index) {
		
		// Only indexes above 0 show a question page; a call with 0 changes nothing.
		if(index>0){
			unBack = false;
			TrainSubjectFragment tsf = new TrainSubjectFragment();
			Bundle bundle = new Bundle();
			// The whole array goes in with the index so that the fragment can find its item and
			// its neighbours.
			bundle.putSerializable("data", tai.toArray());
			bundle.putInt("index", index);
			tsf.setArguments(bundle );
			 getSupportFragmentManager().beginTransaction().replace(R.id.answer_fl, tsf).addToBackStack(null).commit();
		}
		
	}
	@Override
	public void startVideo(String url, int index) {
		// index must be within tai, or get throws.
		TrainAnswerInfo temp = tai.get(index);
		
		TrainVideoFragment tvf = new TrainVideoFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", tai.toArray());
		bundle.putInt("index", index);
		tvf.setArguments(bundle );
		
		// The first video is not added to the back stack, so back from it leaves the activity.
		// commitAllowingStateLoss lets the commit run from the network callback even after the
		// state has been saved.
		if(index == 0 )
			getSupportFragmentManager().beginTransaction().replace(R.id.answer_fl, tvf).commitAllowingStateLoss();
		else{
			unBack = true;
			getSupportFragmentManager().beginTransaction().replace(R.id.answer_fl, tvf).addToBackStack(null).commitAllowingStateLoss();
		}
		
		mTVMainTitle.setText(temp.getTitle());
	}
	
	/**
	 * A key and value pair whose toString gives, for example, "key=3      value=A".
	 */
	public static class AnswerInfo {
		private String key,value;

		public void setKey(String key) {
			this.key = key;
		}
		public String getKey() {
			return key;
		}

		public void setValue(String value) {
			this.value = value;
		}
		public String getValue() {
			return value;
		}
		public AnswerInfo(String key,String value){
			this.key = key;
			this.value = value;
		}
		
		@Override
		public String toString(){
			super.toString();
			return "key="+key+"      value="+value;
		}
	}
}
