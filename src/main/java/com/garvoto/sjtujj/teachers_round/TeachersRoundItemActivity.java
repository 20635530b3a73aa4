/*
 * Shows one post and its replies in a pull-to-refresh list, for the post id passed in the "id"
 * intent extra. getData fetches the post into trdi, and setData fills a header view added to the
 * list (author, text, images, reply and praise counts) and builds a new adapter holding the first
 * page of replies. Pulling up asks getMoreData for older replies, using the more_time of the last
 * loaded reply as the cursor, and appends them to that adapter. A successful reply, a successful
 * praise or the adapter's callback all reload through getData(null). replierId is shared between
 * the list, the header and submit: empty means the reply goes to the post itself.
 */
package com.garvoto.sjtujj.teachers_round;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garvoto.net.teachers_round.ReplierInfo;
import com.garvoto.net.teachers_round.TeachersRoundItemDetailInfo;
import com.garvoto.sjtujj.R;
import com.garvoto.sjtujj.teachers_round.adapter.EmojiViewPagerAdapter;
import com.garvoto.sjtujj.teachers_round.adapter.TeachersRoundAdapter;
import com.garvoto.sjtujj.teachers_round.adapter.TeachersRoundItemAdapter;
import com.garvoto.sjtujj.util.CheckUtil;
import com.garvoto.sjtujj.view.XGridView;
import com.garvoto.util.CustomProgressDialog;
import com.garvoto.util.DB;
import com.garvoto.util.LoadImage;
import com.garvoto.util.LogCat;
import com.garvoto.util.MyHttpClient;
import com.garvoto.util.Myutil;
import com.garvoto.util.NetRespondPost;
import com.garvoto.util.Net_err;
import com.garvoto.util.NewMyPath;
import com.garvoto.util.RoundImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TeachersRoundItemActivity extends Activity {
	private static final String TAG="TeachersRoundItemActivity";
	private RadioButton mTVAgree;
	private TextView mTVMessage,mTVName,mTVSchool,mTVTime,mTVText,mTVSubmit;
	private RoundImageView mHead;
	private GridView mGVImg;
	private EditText mETText;
	private ViewPager mViewPager;
	private ImageView mIVFeeling;
	private PullToRefreshListView mListView;
	/**
	 * Uid of the reply being answered. It is set by tapping a reply, and it is set back to empty
	 * by tapping the header and by every setData.
	 */
	private String replierId;
	/**
	 * Parameters for getData, holding only "id". Built once in onCreate and reused by every
	 * reload.
	 */
	HashMap<String, String> map=null;
	/**
	 * Parameters for getMoreData. Created at the first pull-up with the post id; its "up_time" is
	 * overwritten on each later pull-up.
	 */
	HashMap<String, String> moreMap=null;
	/**
	 * The last post parsed from a "200" response. It stays null until the first load succeeds,
	 * which is why pull-up and submit check it.
	 */
	private TeachersRoundItemDetailInfo trdi=null;
	private TeachersRoundItemAdapter mAdapter=null;
	/**
	 * Holds only the most recent page from getMoreData, not every page. Its last reply's more_time
	 * is the cursor for the next pull-up, and null means no page has been loaded since the last
	 * first-page load.
	 */
	List<ReplierInfo> data=null;
	private EmojiUtil mEmojiUtil=null;
	/** The list header: the header's views live in it, not in the activity's layout. */
	private View header;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String id="";
		// Without an intent nothing is inflated or loaded; with one, a missing extra leaves id
		// null and it is still sent.
		if(intent!=null){
			id = intent.getStringExtra("id");

			setContentView(R.layout.teachers_round_item_detailinfo_layout);
			mListView=(PullToRefreshListView)findViewById(R.id.teachers_round_item_detailinfo_list);
			header=LayoutInflater.from(getApplicationContext()).
					inflate(R.layout.teachers_round_item_detailinfo_header_layout, null);
			header.setOnClickListener(mOnClickListener);
			// The header is added here, before setData sets any adapter on the list.
			mListView.getRefreshableView().addHeaderView(header);
			// init looks views up inside header, so it must run after header is inflated. It must
			// also run before the next line, because it assigns mViewPager and mEmojiUtil.
			init();

			mViewPager.setAdapter(new EmojiViewPagerAdapter(mEmojiUtil.getPageViews()));
			map= new HashMap<String, String>();
			map.put("id",id);
			// getData dismisses this dialog in both of its callbacks.
			getData(CustomProgressDialog.show(this, "加载中"));
		}
	}
	private void init(){
		findViewById(R.id.teachers_round_item_detailinfo_mheader_ll).setOnClickListener(mOnClickListener);
		mViewPager=(ViewPager)findViewById(R.id.teachers_round_item_detailinfo_vp);
		mIVFeeling=(ImageView)findViewById(R.id.teachers_round_item_detailinfo_iv_feeling);
		mIVFeeling.setOnClickListener(mOnClickListener);
		// The cast checks that the view is an XGridView, but the field keeps only its GridView
		// type.
		mGVImg=(XGridView)header.findViewById(R.id.teachers_round_item_detailinfo_header_gv);
		mHead=(RoundImageView)header.findViewById(R.id.teachers_round_item_detailinfo_header_riv);
		mTVAgree=(RadioButton)header.findViewById(R.id.teachers_round_item_detailinfo_header_tv_agree);
		mTVAgree.setOnClickListener(mOnClickListener);
		mTVMessage=(TextView)header.findViewById(R.id.teachers_round_item_detailinfo_header_tv_message);
		mTVName=(TextView)header.findViewById(R.id.teachers_round_item_detailinfo_header_tv_name);
		mTVSchool=(TextView)header.findViewById(R.id.teachers_round_item_detailinfo_header_tv_school);
		mTVTime=(TextView)header.findViewById(R.id.teachers_round_item_detailinfo_header_tv_time);
		mTVText=(TextView)header.findViewById(R.id.teachers_round_item_detailinfo_header_tv_text);
		mTVSubmit=(TextView)findViewById(R.id.teachers_round_item_detailinfo_tv_ok);
		mTVSubmit.setOnClickListener(mOnClickListener);
		mETText=(EditText)findViewById(R.id.teachers_round_item_detailinfo_et_text);
		mETText.setOnClickListener(mOnClickListener);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Dropping the paged-in replies makes the next pull-up start again after the first
				// page.
				if(data!=null){
					data.clear();
					data=null;
				}
				getData(CustomProgressDialog.show(TeachersRoundItemActivity.this, "加载中"));
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(trdi==null){ // the post has not loaded yet
					mListView.onRefreshComplete();
					return;
				}
				if(moreMap==null){
					moreMap=new HashMap<String, String>();
					moreMap.put("id", trdi.getId());
				}
				// For example, if the last page returned replies A, B and C, C's more_time is sent
				// as up_time; an empty more_time means there is nothing older to fetch.
				if(data!=null&&data.size()>0){
					String up_time=data.get(data.size()-1).getMore_time();
					if(CheckUtil.isEmpty(up_time)){
						mListView.onRefreshComplete();
						Toast.makeText(getApplicationContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
						return;
					}
					try {
						// Java always supports UTF-8, so the catch below is not expected to run.
						moreMap.put("up_time", URLEncoder.encode(up_time, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}else{
					// nothing paged in yet, so continue after the replies of the first page
					List<ReplierInfo> tData=trdi.getVisit_list();
					String temp;
					// If the first page has no replies, temp is empty and the list reports that
					// there is no more data.
					if(tData!=null&&tData.size()>=1){
						temp=tData.get(tData.size()-1).getMore_time();
					}else{
						temp="";
					}
					if(CheckUtil.isEmpty(temp)){
						mListView.onRefreshComplete();
						Toast.makeText(getApplicationContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
						return;
					}
					try {
						moreMap.put("up_time", URLEncoder.encode(temp, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				getMoreData(moreMap);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The chosen reply's uid becomes the target of the next submit, and its nickname
				// is shown in the input hint.
				ReplierInfo ri=(ReplierInfo)parent.getAdapter().getItem(position);
				replierId=ri.getUid();
				mETText.setHint("回复 @ "+ri.getNickname());
			}
		});

		mEmojiUtil=EmojiUtil.getInstance(this);
		// Attaches the emoji helper to the input field, so emoji picked from the pager go into
		// mETText.
		mEmojiUtil.setShowEmojiView(mETText);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Replaces the default exit animation with a slide to the right; the back button in the
		// title bar does the same after finish().
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	private View.OnClickListener mOnClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.teachers_round_item_detailinfo_mheader_ll:
					finish();
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
					break;
				// Clearing replierId makes the next submit a reply to the post itself.
				case R.id.teachers_round_item_detailinfo_header_ll://just to feadback
					mETText.setHint("回复 帖子（150字）");
					replierId="";
					break;
				// Tapping the input hides the emoji pager, so the pager and the keyboard do not
				// both show.
				case R.id.teachers_round_item_detailinfo_et_text:
					mETText.requestFocus();
					if(mViewPager.getVisibility()==View.VISIBLE){
						mViewPager.setVisibility(View.GONE);
					}
					break;
				case R.id.teachers_round_item_detailinfo_tv_ok:
					if(trdi==null){ // the post has not loaded yet
						break;
					}
					// Trimming makes input that is only whitespace count as empty; toString never
					// returns null.
					String content=mETText.getText().toString().trim();
					if((content!=null)&&(!content.equals(""))){
						NewMyPath.isRelease = true;
						NewMyPath.isRefresh = true;
						InputMethodManager imm1=(InputMethodManager)
								getSystemService(Context.INPUT_METHOD_SERVICE);
						// Hides the keyboard from whichever view holds focus, which is normally
						// the input field at this point.
						imm1.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						if(mViewPager.getVisibility()==View.VISIBLE){
							mViewPager.setVisibility(View.GONE);
						}
						setVisit(content);

					}else{
						Toast.makeText(getApplicationContext(), "回复内容不能为空", Toast.LENGTH_SHORT).show();
					}
					break;
				// Hides the keyboard, moves focus off the input, then toggles the emoji pager
				// between shown and gone.
				case R.id.teachers_round_item_detailinfo_iv_feeling:
					InputMethodManager imm=(InputMethodManager)
							getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					mIVFeeling.requestFocus();
					if(mViewPager.getVisibility()==View.GONE){
						mViewPager.setVisibility(View.VISIBLE);
					}else{
						mViewPager.setVisibility(View.GONE);
					}
					break;
				case R.id.teachers_round_item_detailinfo_header_tv_agree:
					// The click has already checked the button. An already-praised post keeps it
					// checked and sends nothing; otherwise the praise is sent, and the reload
					// after it brings the new count.
					if(trdi.getPraise_status()>0){ //已经点赞，直接返回
						mTVAgree.setChecked(true);
						break;
					}
					NewMyPath.isRelease = true;
					NewMyPath.isRefresh = true;
					String id=trdi.getId();
					LogCat.E(TAG, "============  帖子id="+id);
					setPraiseUp(id);
					break;
			}
		}
	};
	/**
	 * progressDialog is null for silent reloads. Both callbacks end the pull-to-refresh animation
	 * and dismiss any dialog before doing anything else.
	 */
	public void getData(final CustomProgressDialog progressDialog){
			MyHttpClient.doGet2(this, new NetRespondPost() {

				@Override
				public void netWorkOk(String json) {
					mListView.onRefreshComplete();
					if(progressDialog!=null){
						progressDialog.dismiss();
					}
					JSONObject jsonObject=JSONObject.parseObject(json);
					String code = jsonObject.getString("code");
					// "200" parses the data into trdi and redraws, "400" is handed to
					// Myutil.re_login, and "550" shows the server's desc in a dialog whose button
					// only closes it. Any other code only ends the refresh.
					if(code.equals("200"))
					{
						JSONObject dataObject=jsonObject.getJSONObject("data");
						trdi=JSON.parseObject(dataObject.toString(), TeachersRoundItemDetailInfo.class);
						LogCat.E(TAG, "=============<>   拿到的数据量          size="+(trdi==null?null:(trdi.getVisit_list()==null?0:trdi.getVisit_list().size())));
						setData();
					}else if(code.equals("400")){
						Myutil.re_login(TeachersRoundItemActivity.this);
					}else if(code.equals("550")){
						AlertDialog alert = new AlertDialog.Builder(TeachersRoundItemActivity.this).create();
						alert.setMessage(jsonObject.getString("desc"));
						alert.setButton(AlertDialog.BUTTON_POSITIVE, "确认",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								});
						alert.show();
					}
				}

				@Override
				public void netWorkError() {
					mListView.onRefreshComplete();
					if(progressDialog!=null){
						progressDialog.dismiss();
					}
					Net_err.net_err(TeachersRoundItemActivity.this);
				}
			}, "https://www.campus-tutor.example/TeacherCenterInterface/jiabaquanNoteInfo", map, DB.getSessionid(this));
	}
	void setData(){
		if (trdi!=null){
			// After any reload, a reply again targets the post until the user picks another reply.
			replierId="";
			data=null; // a new first page: paging in starts again after it
			LoadImage.setImageView(this, trdi.getPhoto(), mHead);//face
			// The grid is made visible only when the post has images; otherwise its visibility is
			// left as it was.
			if(trdi.getImgs()!=null&&trdi.getImgs().size()>0){//下面是图片
				mGVImg.setVisibility(View.VISIBLE);
				LogCat.E(TAG, "====================>  trdi.getimgs="+trdi.getImgs().toArray().toString());
				mGVImg.setAdapter(new TeachersRoundAdapter.ImageAdapter(this,trdi.getImgs()));
				mGVImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent inte = new Intent(getApplicationContext(), ZoomImageActivity.class);
						inte.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						inte.putExtra("image_position", position);
						Bundle bundle = new Bundle();
						// The cast requires getImgs to hold an ArrayList; the zoom screen gets the
						// whole list and the tapped index.
						bundle.putStringArrayList("image_list", (ArrayList<String>) trdi.getImgs());
						inte.putExtras(bundle);
						startActivity(inte);
					}
					});}
			mTVName.setText(trdi.getNickname()+" "+trdi.getSex());
			mTVTime.setText(trdi.getTime());
			mTVSchool.setText(trdi.getSchoolname());
			//加入表情
			mTVText.setText(mEmojiUtil.setEmojiView(trdi.getContent()));
			mTVMessage.setText("  "+trdi.getCount());
			mTVAgree.setText("  "+trdi.getPraise());
			LogCat.D(TAG,"===============>  数量在哪里   ="+trdi.getPraise());
			// A praise_status above zero means this user has already praised the post.
			if(trdi.getPraise_status()>0){
				mTVAgree.setChecked(true);
			}else{
				mTVAgree.setChecked(false);
			}
			// A new adapter is built on every load, so replies paged in earlier are dropped and
			// the list shows the first page again.
			mAdapter=new TeachersRoundItemAdapter(this, trdi.getVisit_list(),mEmojiUtil,mRefreshReplierCallback);
			mListView.setAdapter(mAdapter);
		}
	}
	void getMoreData(HashMap<String, String> map){
		// The iterator is used only to log the request parameters in debug builds.
		Iterator<String> ite=map.keySet().iterator();
		if(LogCat.isDebug){
			while (ite.hasNext()) {
				String key=ite.next();
				LogCat.E(TAG, "==============>  key="+key+"          value="+map.get(key));
			}}
		final CustomProgressDialog progressDialog = CustomProgressDialog.show(this, "加载中");
		MyHttpClient.doGet2(this, new NetRespondPost() {

			@Override
			public void netWorkOk(String json) {
				if(LogCat.isDebug){
					LogCat.E(TAG, "==============>   看看返回的数据"+json);}
				mListView.onRefreshComplete();
				progressDialog.dismiss();
				JSONObject jsonObject=JSONObject.parseObject(json);
				String code = jsonObject.getString("code");
				if(code.equals("200"))
				{
					JSONArray dataArray=jsonObject.getJSONArray("data");
					// data is replaced by this page alone, so the next pull-up continues after
					// this page's last reply.
					data= JSON.parseArray(dataArray.toString(), ReplierInfo.class);
					// A null or empty page only shows a toast and leaves the adapter untouched.
					if((data==null)||(data!=null&&data.size()<=0)){
						Toast.makeText(getApplicationContext(), "没有更多评论", Toast.LENGTH_SHORT).show();
						return;
					}
					// Appends the page to the adapter that setData built, after the replies
					// already shown.
					mAdapter.addData(data);
				}else if(code.equals("400")){
					Myutil.re_login(TeachersRoundItemActivity.this);
				}else if(code.equals("550")){
					AlertDialog alert = new AlertDialog.Builder(TeachersRoundItemActivity.this).create();
					alert.setMessage(jsonObject.getString("desc"));
					alert.setButton(AlertDialog.BUTTON_POSITIVE, "确认",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
					alert.show();
				}
			}
			@Override
			public void netWorkError() {
				mListView.onRefreshComplete();
				progressDialog.dismiss();
				Net_err.net_err(TeachersRoundItemActivity.this);
			}
		}, "https://www.campus-tutor.example/TeacherCenterInterface/jiabaquanGetVisitMore", map, DB.getSessionid(this));
	}

	/**
	 * Posts the reply to the post id in trdi, with replier set to replierId; an empty replierId
	 * sends the reply to the post itself. Callers must check that trdi is loaded before calling.
	 */
	void setVisit(String text){
		HashMap<String, String>params=new HashMap<String, String>();
		params.put("note", trdi.getId());
		params.put("content", text);
		params.put("replier", replierId);
		LogCat.E(TAG,"=============>  replierId="+replierId);
		final CustomProgressDialog progressDialog = CustomProgressDialog.show(this, "回复中...");
		MyHttpClient.doPost2(this, new NetRespondPost() {
			@Override
			public void netWorkError() {
				progressDialog.dismiss();
				Net_err.net_err(TeachersRoundItemActivity.this);
			}

			@Override
			public void netWorkOk(String json) {
				progressDialog.dismiss();
				if(LogCat.isDebug){
					LogCat.E(TAG, "==============>   看看返回的数据"+json);}
				JSONObject jsonObject=JSONObject.parseObject(json);
				String code = jsonObject.getString("code");
				if(code.equals("200"))
				{
					// The input is cleared only on success, so after a failure the text stays for
					// a retry.
					mETText.setText("");
					getData(null);//由于回复后，刷新时不会直接调用到下拉刷新 onPullDownToRefresh() 故需再次调用
				}else if(code.equals("400")){
					Myutil.re_login(TeachersRoundItemActivity.this);
				}else if(code.equals("550")){
					AlertDialog alert = new AlertDialog.Builder(TeachersRoundItemActivity.this).create();
					alert.setMessage(jsonObject.getString("desc"));
					alert.setButton(AlertDialog.BUTTON_POSITIVE, "确认",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
					alert.show();
				}
			}
		}, "https://www.campus-tutor.example/TeacherCenterInterface/jiabaquanVisit", params, DB.getSessionid(this));
	}
	/**
	 * No progress dialog is shown. On "200" the post is reloaded silently to show the new praise
	 * count and state; on a network error only the error handler runs.
	 */
	void setPraiseUp(String id){
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("id", id);
		MyHttpClient.doPost2(this, new NetRespondPost() {
			
			@Override
			public void netWorkOk(String json) {
				if(LogCat.isDebug){
					LogCat.E(TAG, "==============>   看看返回的数据"+json);}
				JSONObject jsonObject=JSONObject.parseObject(json);
				String code = jsonObject.getString("code");
				if(code.equals("200"))
				{
					getData(null);
				}else if(code.equals("400")){
					Myutil.re_login(TeachersRoundItemActivity.this);
				}else if(code.equals("550")){
					AlertDialog alert = new AlertDialog.Builder(TeachersRoundItemActivity.this).create();
					alert.setMessage(jsonObject.getString("desc"));
					alert.setButton(AlertDialog.BUTTON_POSITIVE, "确认",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
					alert.show();
				}
			}
			
			@Override
			public void netWorkError() {
				Net_err.net_err(TeachersRoundItemActivity.this);
			}
		}, "https://www.campus-tutor.example/TeacherCenterInterface/jiabaquanPraiseUp", map, DB.getSessionid(this));
	}
	/**
	 * Lets the reply adapter ask the activity to reload the post and its first page of replies.
	 */
	public interface IRefreshReplierCallback{
		void refreshReplier();
	}
	/**
	 * Passed to each adapter built in setData; it reloads without a progress dialog.
	 */
	private IRefreshReplierCallback mRefreshReplierCallback=new IRefreshReplierCallback() {
		@Override
		public void refreshReplier() {
			getData(null);
		}
	};
}
