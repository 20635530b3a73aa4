/*
 * Lets the user build a list of taught subjects, each with a written understanding, and returns
 * that list to the caller. The subjects passed in as a TeachSubjectInfo are shown in a ListView,
 * with one blank row kept at the end. Tapping a row's title opens a popup wheel of subject
 * options. Confirming the wheel fills that row, and filling the blank last row appends a new blank
 * row. Editing a row's understanding starts InputInfoActivity with the row index, and
 * onActivityResult writes the returned text back into that row. Submitting drops the trailing
 * blank row and returns the rest under give_subject, using the result code received at start.
 */
package com.garvoto.sjtujj.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.garvoto.sjtujj.R;
import com.garvoto.sjtujj.entity.ConstantValues;
import com.garvoto.sjtujj.entity.OtherInfo;
import com.garvoto.sjtujj.entity.SubjectData;
import com.garvoto.sjtujj.entity.TeachSubjectInfo;
import com.garvoto.sjtujj.register.adapter.GiveSubjectAdapter;
import com.garvoto.sjtujj.register.adapter.WheelAdapter;
import com.garvoto.util.LogCat;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;

public class GiveSubjectActivity extends Activity  {
	private final static String TAG = "GiveSubjectActivity";
	/**
	 * Rows shown by the adapter. The last entry is the blank row used to add a subject, which is
	 * why submit needs more than one entry and removes the last one before returning.
	 */
	private List<SubjectData> mData = null;
	/**
	 * Subject choices supplied by the caller and shown in the wheel. The wheel's current index
	 * maps directly into this list.
	 */
	private List<OtherInfo> mOptionData = null;
	private GiveSubjectAdapter adapter = null;
	private WheelView wv = null;
	private PopupWindow pw = null;
	/**
	 * Row being edited through the popup wheel. It is set, together with pId, when a row is
	 * tapped, and read when the wheel's OK is pressed, so the OK handler depends on an earlier row
	 * tap.
	 */
	private SubjectData sd = null;
	private LinearLayout mLLRoot;
	/**
	 * Read from result_code at start and passed unchanged to setResult on submit.
	 */
	int resultCode;
	private int pId;
	private ListView mListView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			resultCode = intent.getIntExtra("result_code", -1);
			TeachSubjectInfo tsi = (TeachSubjectInfo) intent
					.getSerializableExtra("result_value");
			mOptionData = tsi.getTeach_data();
			// An absent or empty subject list gives a new empty list, so the blank row appended
			// below is then its only entry.
			if(tsi.getT_value() != null && tsi.getT_value().size() > 0){
				mData = tsi.getT_value();
			}else{
				mData = new ArrayList<SubjectData>();
			}
			
			
			
			
			// The wheel layout is inflated on its own and hosted in a PopupWindow rather than in
			// the activity's content view. Its OK button uses the same click listener as the list
			// rows.
			View wheelViewLayout = LayoutInflater.from(
					getApplicationContext()).inflate(
							R.layout.give_subject_wheel_layout, null);
			wheelViewLayout.findViewById(R.id.give_subject_wheel_btn_ok).setOnClickListener(mOnClickListener);
			wv = (WheelView) wheelViewLayout
					.findViewById(R.id.give_subject_wheel_id);
			wv.setViewAdapter(new WheelAdapter(this,
					mOptionData));
			initOptionWheel(wheelViewLayout);
			
			
			
			
			setContentView(R.layout.activity_give_lesson_layout);
			mListView = (ListView) findViewById(R.id.give_lesson_lv);
			findViewById(R.id.give_lesson_back).setOnClickListener(
					mOnClickListener);
			findViewById(R.id.give_lesson_submit).setOnClickListener(
					mOnClickListener);
			
			
			mLLRoot = (LinearLayout) findViewById(R.id.give_lesson_ll_root);
			
			// Appends the trailing blank row that the user fills to add a subject.
			mData.add(new SubjectData());
			adapter = new GiveSubjectAdapter(this, mData,
					mOnClickListener);
			mListView.setAdapter(adapter);
		}
	}



	/**
	 * The transparent background drawable, together with focusable and outside-touchable, lets a
	 * tap outside the popup dismiss it.
	 */
	private void initOptionWheel(View view) {
		pw = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pw.setFocusable(true);
		pw.setOutsideTouchable(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the understanding editor started from a row's edit button. result_id
		// carries back the row index that was sent as result_value, so editing row 0 writes the
		// returned text into mData.get(0).
		if (requestCode == 1 && data != null) {
			int position = data.getIntExtra("result_id", -1);
			LogCat.E(TAG, "============>  position="+position);
			if (position >= 0) {
				SubjectData sd = mData.get(position);
				sd.setContent(data.getStringExtra("result_value"));
				LogCat.E(TAG, "======onActivityResult=======>  sd.content="+sd.getContent());
			}
		}
	}











	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.give_lesson_back:
				finish();
				break;
			case R.id.give_lesson_submit:
				// More than one entry means at least one subject besides the trailing blank row.
				// With only the blank row, a toast asks the user to add subjects.
				if(mData != null && mData.size() >1){
					boolean isUnderstand = isWriteUnderstand();
					if(isUnderstand){
						// Removes the trailing blank row so that only chosen subjects are
						// returned.
						mData.remove(mData.size()-1);
						TeachSubjectInfo tsi = new TeachSubjectInfo();
						tsi.setT_value(mData);
						Intent intent = new Intent();
						intent.putExtra("give_subject", tsi);
						setResult(resultCode, intent);
						finish();
					}
				}else{
					Toast.makeText(getApplicationContext(), "请添加学科数据", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.give_lesson_item_tv_title:
				// Each row carries its index in its content description. The index is parsed here
				// to pick the row the wheel will fill.
				String tagId = v.getContentDescription().toString().trim();
				pId = Integer.parseInt(tagId);
				sd = mData.get(pId);
				pw.showAtLocation(mLLRoot, Gravity.BOTTOM, 0, 0);
				break;

			case R.id.give_lesson_item_iv:
				String str = v.getContentDescription().toString().trim();
				LogCat.E(TAG, "==================>  haha str="+str);
				final int index = Integer.parseInt(str);
				// A non-negative index on a row that has a subject name asks for confirmation
				// before removing the row. A row with no name, such as the blank row, is left
				// alone.
				if(index >= 0){
					SubjectData  subjectData =  mData.get(index);
					String tempName = subjectData.getName();
					if (subjectData != null && tempName != null &&  !tempName.equals("")) {
						LogCat.D(TAG, "==============>  没有数据");
						//提示是否删除学科信息
						AlertDialog alert = new AlertDialog.Builder(GiveSubjectActivity.this).create();
						alert.setMessage("您确认删除该授课科目吗？");
						alert.setButton(DialogInterface.BUTTON_POSITIVE,"确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mData.remove(index);
								adapter.notifyDataSetChanged();
								dialog.dismiss();
							}
						});
						alert.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						alert.show();
					}
				}else{
					// A negative index falls back to the view's tag for the row index and opens
					// the wheel for that row instead.
					tagId = v.getTag().toString().trim();
					pId = Integer.parseInt(tagId);
					sd = mData.get(pId);
					pw.showAtLocation(mLLRoot, Gravity.CENTER, 0,
							mLLRoot.getHeight());
				}
				break;
			case R.id.give_subject_wheel_btn_ok:
				// The wheel's current item indexes mOptionData directly, because the WheelAdapter
				// was built from the same list.
				OtherInfo oi = mOptionData.get(wv.getCurrentItem());
				String optionId = oi.getId();
				boolean isAdd = isAddSubject(optionId);
				// On a duplicate the popup stays open and the row is unchanged; isAddSubject has
				// already shown the toast.
				if(!isAdd){

					if (pw != null && pw.isShowing()) {
						pw.dismiss();
					}
					sd.setId(optionId);
					sd.setName(oi.getName());
					if(adapter != null){
						// Filling the last (blank) row turns it into a subject, so a new blank row
						// is appended. For example, choosing physics on row 1 of [math, blank]
						// gives [math, physics, blank]. Changing the subject of an earlier row
						// instead clears that row's understanding text.
						if(pId == (mData.size() -1)){
							mData.add(new SubjectData());
						}else{
							sd.setContent(null);
						}
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case R.id.give_lesson_item_tv_edit:
				LogCat.E(TAG, "============>  进入下一个界面");
				String str1 = v.getContentDescription().toString().trim();
				LogCat.E(TAG, "===========11111111=======>  haha str1="+str1);
				final int position = Integer.parseInt(str1);
				SubjectData subjectData = mData.get(position);
				String tempName = subjectData.getName();
				// Understanding can only be edited once a subject is chosen. TE_SUBJECT_UNDERSTAND puts
				// InputInfoActivity into understanding mode and makes it return this position.
				if (tempName != null && !tempName.equals("")) {
					Intent i = new Intent(getApplicationContext(), InputInfoActivity.class);
					i.putExtra("result_code", ConstantValues.PerfectTeach.TE_SUBJECT_UNDERSTAND);
					i.putExtra("result_value", position);
					String content = subjectData.getContent();
					if (subjectData != null && content != null && !content.equals("") ) {
						i.putExtra("result_id", content);
					}
					startActivityForResult(i, 1);
				}else{
					Toast.makeText(getApplicationContext(), "请先添加授课科目", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Returns true, with a toast, when any row already uses the given id. With fewer than two
	 * entries no check is made. The row being edited is compared as well, so picking the subject
	 * it already holds also counts as already added.
	 */
	private boolean isAddSubject(String id){
		boolean isAdd = false;
		if(mData.size() >= 2){
			String tempid;
			for(SubjectData sd : mData){
				tempid = sd.getId();
				if(tempid != null && tempid.equals(id)){
					isAdd = true;
					Toast.makeText(getApplicationContext(), "已添加过", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
		return isAdd;
	}

	/**
	 * Returns false at the first row that has an id but null or empty content, naming that row's
	 * subject in a toast. Rows with a null id are skipped. Submit goes ahead only when this
	 * returns true.
	 */
	private boolean isWriteUnderstand(){
		boolean isUnderstand = true;
		String id;
		String content;
		for(SubjectData sd : mData){
			id = sd.getId();
			content = sd.getContent();
			if(id != null && (content == null || (content != null && content.equals("") ))){
				isUnderstand = false;
				Toast.makeText(getApplicationContext(), sd.getName()+" 没有编辑学科理解", Toast.LENGTH_SHORT).show();
				break;
			}
		}
		return isUnderstand;
	}

}
