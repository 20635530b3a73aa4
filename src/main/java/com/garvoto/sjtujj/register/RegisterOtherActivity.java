/*
 * Generic list picker started for a result. The extra `result_code` chooses the title and which
 * list to pull from the serializable `result_value` extra, and the comma-separated `result_id`
 * extra preselects ids. For the single-select codes, tapping a row returns its name and id
 * immediately. For any other code, rows toggle in two sorted sets, which the submit button joins
 * and returns. The same `resultCode` is used as the activity result code.
 */
package com.garvoto.sjtujj.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvoto.sjtujj.R;
import com.garvoto.sjtujj.entity.ConstantValues;
import com.garvoto.sjtujj.entity.InSchoolInfo;
import com.garvoto.sjtujj.entity.OtherInfo;
import com.garvoto.sjtujj.entity.SchoolRelevantInfo;
import com.garvoto.sjtujj.entity.TeachRangeInfo;
import com.garvoto.sjtujj.register.adapter.RegisterOtherAdapter;
import com.garvoto.util.LogCat;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class RegisterOtherActivity extends Activity{
	private final static String	TAG="RegisterOtherActivity";
	
	//标题
	private TextView mTVTitle;
	//提交
	private TextView mTVSubmit;
	//列表
	private ListView	mListView;
	//适配器
	private RegisterOtherAdapter adapter=null;
	//数据源
	List<OtherInfo> mData=null;
	//请求数据标识码
	private int resultCode;
	//返回数据名集合
	private Set<String> resultValues;
	//返回数据标识码集合
	private Set<String> resultValuesId;
	//返回值
	private Intent intent=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without an intent, no layout is set and nothing is initialised.
		Intent intent=getIntent();
		if(intent!=null){
			setContentView(R.layout.activity_teacher_register_list_layout);
			
			mTVTitle=(TextView) findViewById(R.id.teacher_register_list_tv_title);
			mTVSubmit=(TextView) findViewById(R.id.teacher_register_list_tv_submit);
			mTVSubmit.setOnClickListener(mOnClickListener);
			mListView=(ListView) findViewById(R.id.teacher_register_list_lv);
			findViewById(R.id.teacher_register_list_back).setOnClickListener(mOnClickListener);
			
			mListView.setOnItemClickListener(mOnItemClickListener);
			
			resultValues=new TreeSet<String>();
			resultValuesId=new TreeSet<String>();
			initData(intent);
		}
		
	}
	
	
	private void initData(Intent intent) {
		// The default of -1 matches no case, leaving `title` and `mData` null before the adapter
		// is built.
		resultCode=intent.getIntExtra("result_code", -1);
		String value=intent.getStringExtra("result_id");
		LogCat.E(TAG, "=====initData======>  value="+value);
		
		String title=null;
		switch (resultCode) {
		// 院系
		case ConstantValues.PerfectPersonal.TE_DEPARTMENT:
			title="院系";
			mData=((SchoolRelevantInfo) intent.getSerializableExtra("result_value")).getDepartment();
			break;
		// 校区
		case ConstantValues.PerfectPersonal.TE_SCHOOLAREA:
			title="校区";
			mData=((SchoolRelevantInfo) intent.getSerializableExtra("result_value")).getSchoolArea();
			break;
		// 授课区域
		case ConstantValues.PerfectTeach.TE_GIVEAREA:
			// Only the two teaching-range codes show the submit button; these are also the only
			// codes that fall through to multi-select toggling on tap.
			mTVSubmit.setVisibility(View.VISIBLE);
			title="授课区域";
			mData=((TeachRangeInfo) intent.getSerializableExtra("result_value")).getTeach_data();
			break;
		// 授课年级
		case ConstantValues.PerfectTeach.TE_GIVEGRADE:
			mTVSubmit.setVisibility(View.VISIBLE);
			title="授课年级";
			mData=((TeachRangeInfo) intent.getSerializableExtra("result_value")).getTeach_data();
			break;
		// 年份
		case ConstantValues.PerfectPersonal.TE_YEAR:
			InSchoolInfo inSchoolInfo=(InSchoolInfo) intent.getSerializableExtra("result_value"); 
			// Year items are plain strings with no ids, so this case builds its own adapter and
			// returns early; tapping a year returns an empty id.
			initValueData(value);
			mTVTitle.setText("年份");
			adapter=new RegisterOtherAdapter<>(this,
					inSchoolInfo.getYears(),resultValuesId,resultValues);
			mListView.setAdapter(adapter);
			return;
			
			// 学历
		case ConstantValues.PerfectPersonal.TE_DEGREE:
			title="学历";
			mData=((InSchoolInfo) intent.getSerializableExtra("result_value")).getDegrees();
			break;
			
			// 省份
		case ConstantValues.PerfectPersonal.TE_PROVINCE:
			title="省份";
			mData=((InSchoolInfo) intent.getSerializableExtra("result_value")).getDegrees();
			break;
			
			// 城市
		case ConstantValues.PerfectPersonal.TE_CITY:
			title="城市";
			mData=((InSchoolInfo) intent.getSerializableExtra("result_value")).getDegrees();
			break;
			// 区域
		case ConstantValues.PerfectPersonal.TE_AREA:
			title="区域";
			mData=((InSchoolInfo) intent.getSerializableExtra("result_value")).getDegrees();
			break;
		case ConstantValues.PerfectPersonal.TE_IN_CITY:
			title="开通城市";
			mData=((SchoolRelevantInfo) intent.getSerializableExtra("result_value")).getDepartment();
			break;
		case ConstantValues.PerfectPersonal.TE_IN_SCHOOL:
			title="开通学校";
			mData=((SchoolRelevantInfo) intent.getSerializableExtra("result_value")).getSchoolArea();
			break;
		}
		initValueData(value);
		mTVTitle.setText(title);
		adapter=new RegisterOtherAdapter<>(this,mData,resultValuesId,resultValues);
		mListView.setAdapter(adapter);
	}
	
	/**
	 * 初始化已选值
	 * @param value id集合字符串
	 */
	private void initValueData(String value) {
		if(value==null||value.equals("")){
			return;
		}
		// For example, "3,7" adds "3" and "7", while "5" adds only "5"; the sets then mark those
		// rows as already selected.
		if(value.indexOf(",")>-1){
			String[] temp=value.split(",");
			for (String str : temp) {
				resultValuesId.add(str);
			}
		}else{
			resultValuesId.add(value);
		}
	}


	/**
	 * 点击Item事件
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, final int position, long rowId) {
			
			String id="";
			// The row's ViewHolder is read from its view tag; the adapter is expected to have
			// stored it there.
			RegisterOtherAdapter.ViewHolder holder=(RegisterOtherAdapter.ViewHolder) view.getTag();
			String value;
			if(resultCode==ConstantValues.PerfectPersonal.TE_YEAR){
				value=(String) parent.getAdapter().getItem(position);
			}else{
				OtherInfo oi=(OtherInfo) parent.getAdapter().getItem(position);
				value=oi.getName();
				id=oi.getId();
			}
			// The check state is toggled before branching. For single-select codes this is visible
			// only briefly before the screen closes.
			holder.mTVTitle.toggle();
			switch(resultCode){
			case ConstantValues.PerfectPersonal.TE_YEAR:
			case ConstantValues.PerfectPersonal.TE_DEPARTMENT:
			case ConstantValues.PerfectPersonal.TE_SCHOOLAREA:
			case ConstantValues.PerfectPersonal.TE_DEGREE:
			case ConstantValues.PerfectPersonal.TE_PROVINCE:
			case ConstantValues.PerfectPersonal.TE_CITY:
			case ConstantValues.PerfectPersonal.TE_AREA:
			case ConstantValues.PerfectPersonal.TE_IN_CITY:
			case ConstantValues.PerfectPersonal.TE_IN_SCHOOL:
				// Single-select codes clear both sets before returning, so preselected ids do not
				// stay marked.
				if(!resultValues.isEmpty()){
					resultValues.clear();
				}
				if(!resultValuesId.isEmpty()){
					resultValuesId.clear();
				}
				adapter.notifyDataSetChanged();
				intent=new Intent();
				intent.putExtra("result_value", value);
				intent.putExtra("result_id", id);
				setResult(resultCode, intent);
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				break;
			default:
				// Multi-select: a checked row adds its name and id to the sets and shows the tick
				// image, and unchecking removes both and clears the image.
				if(holder.mTVTitle.isChecked()){
					holder.mIVArrow.setImageResource(R.drawable.nick);
					resultValues.add(value);
					resultValuesId.add(id);
				}else{
					holder.mIVArrow.setImageResource(0);
					if(resultValues.contains(value))resultValues.remove(value);
					if(resultValuesId.contains(id))resultValuesId.remove(id);
				}
				
			}
			
		}
	};
	
	/**
	 * 点击监听
	 */
	private View.OnClickListener mOnClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			//返回
			case R.id.teacher_register_list_back:
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				break;
			//提交
			case R.id.teacher_register_list_tv_submit:
				setBackMore();
				break;
			}
		}
	};
	
	/**
	 * 
	 * 设置可多选页面返回值
	 */
	private void setBackMore(){
		String value;
		String id;
		// With nothing selected, the screen stays open and only shows a toast.
		if(resultValues!=null&&resultValues.size()>0){
			StringBuffer buffer=new StringBuffer();
			for (String str : resultValues) {
				buffer.append(str+"、");
			}
			// The trailing separator is overwritten with a space. For example, names {"A","B"}
			// become "A、B、" and then "A、B ", which is returned without trimming.
			buffer.setCharAt(buffer.length()-1, ' ');
			value=buffer.toString();
			
			buffer=new StringBuffer();
			for (String ids : resultValuesId) {
				buffer.append(ids+",");
			}
			// The ids follow the same steps but are trimmed: {"1","2"} becomes "1,2," then "1,2 "
			// and finally "1,2", the same format `initValueData` splits.
			buffer.setCharAt(buffer.length()-1, ' ');
			id=buffer.toString();
			id=id.trim();
			
			Intent intent=new Intent();
			intent.putExtra("result_value", value);
			intent.putExtra("result_id", id);
			
			setResult(resultCode, intent);
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}else{
			Toast.makeText(getApplicationContext(), "没有选中数据", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
}
