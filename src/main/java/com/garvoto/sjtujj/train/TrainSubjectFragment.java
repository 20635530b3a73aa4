/*
 * Runs one answer round of a training flow. The argument array holds a title entry at index,
 * followed by question entries; up to ten of them show as grid cells, and one question at a time
 * shows with four radio options. The chosen option sits in answerResult. The next button files it
 * into tempResult and into the successId or failId set, then advances index and position together.
 * At the end of the grid, any wrong or missing answer sends the user back with a toast; otherwise
 * the host starts a video or, once the data is used up, the correct answers are posted.
 */
package com.garvoto.sjtujj.train;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvoto.sjtujj.R;
import com.garvoto.sjtujj.entity.TrainAnswerInfo;
import com.garvoto.util.CustomProgressDialog;
import com.garvoto.util.DB;
import com.garvoto.util.LogCat;
import com.garvoto.util.MyHttpClient;
import com.garvoto.util.Myutil;
import com.garvoto.util.NetRespondPost;
import com.garvoto.util.Net_err;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class TrainSubjectFragment extends Fragment {
	
	private static final String TAG = "TrainSubjectFragment";
	
	/**
	 * Set only when the host implements IAnswerCallback; while null, the end-of-grid check is
	 * skipped unless the data is used up.
	 */
	private IAnswerCallback mAnswerCallback = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		if(activity instanceof IAnswerCallback) {
			 mAnswerCallback = (IAnswerCallback)activity;	
		}
		// index is the data position of this round's title entry; data is the entry array shared
		// with the host, and every entry read from it is cast to TrainAnswerInfo.
		Bundle bundle = getArguments();
		index = bundle.getInt("index");
		data = (Object[]) bundle.getSerializable("data");
	}
	private GridView mGVSubject;
	private RadioGroup mRGSubject;
	private RadioButton mRBOne;
	private RadioButton mRBTwo;
	private RadioButton mRBThree;
	private RadioButton mRBFour;
	private Button mBtnNext;
	private TextView mTVName;
	private TextView mTVTitle;
	private int index = 0;
	private Object[] data = null;
	private Map<String,String> tempResult = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View view = inflater.inflate(R.layout.fragment_answer_subject_layout, container, false);
		
		mGVSubject = (GridView)view.findViewById(R.id.answer_subject_gv);
		mRGSubject = (RadioGroup)view.findViewById(R.id.answer_subject_rg);
		mRBOne = (RadioButton)view.findViewById(R.id.answer_subject_rb_one);
		mRBTwo = (RadioButton)view.findViewById(R.id.answer_subject_rb_two);
		mRBThree = (RadioButton)view.findViewById(R.id.answer_subject_rb_three);
		mRBFour = (RadioButton)view.findViewById(R.id.answer_subject_rb_four);
		mBtnNext = (Button)view.findViewById(R.id.answer_subject_btn);
		mTVName = (TextView)view.findViewById(R.id.answer_subject_tv_name);
		mTVTitle =(TextView)view.findViewById(R.id.answer_subject_tv_title);
		
		mRGSubject.setOnCheckedChangeListener(mOnCheckListener);
		mGVSubject.setOnItemClickListener(mOnItemClickListener);
		mBtnNext.setOnClickListener(mOnClickListener);
		setSubjectTextData();
		TrainAnswerInfo tai = (TrainAnswerInfo)data[index];
		mTVTitle.setText(tai.getTitle());
		// The pre-increment moves index from the title to the first question, so from here index
		// equals the data position of grid cell 0 plus position, which starts at 0.
		setAnswerText((TrainAnswerInfo)data[++index]);
		return  view;
	}
	
	private TrainSubjectAdapter mAdapter = null;
	// The grid shows at most 10 questions following the title entry at index.
	private void setSubjectTextData(){
		
		// Takes the entries after the title, capped at 10; with 8 entries and index 2 the cap
		// becomes 8 - 3 = 5, giving data[3] to data[7].
		int offest = 1;
		int length = 10;
		if(index + offest + length >= data.length){
			length = data.length - (index + offest);
		}
		Object[] objs = new Object[length];
		for(int i= 0 ; i < length ;i++){
			objs[i] = data[index + offest + i];
			}
		mAdapter = new TrainSubjectAdapter(getActivity(), objs, 0);
		mGVSubject.setAdapter(mAdapter);
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the question on screen, set by setAnswerText.
			TrainAnswerInfo tai = (TrainAnswerInfo)v.getTag();
			// -1 means nothing is picked for this question, since setAnswerText resets it and only
			// the check listener or a restored answer sets it.
			if(answerResult.equals("-1")){
				Toast.makeText(getActivity(), "请选择答案", Toast.LENGTH_SHORT).show();
			}else{
				 if(tempResult == null){
					 tempResult = new HashMap<String,String>();
				 }
				 // Keeps the latest pick per question id so answerBack can re-check it when the
				 // user returns through the grid.
				 tempResult.put(tai.getId(), answerResult);
				
				 if(answerResult.equals(tai.getRight())){
					 if(successId == null){
						 successId = new TreeSet<String>();
					 }
					 ((TrainAnswerActivtiy)getActivity()).submitAnswer = ((TrainAnswerActivtiy)getActivity()).submitAnswer == null ? 
							 new ArrayList<TrainAnswerActivtiy.AnswerInfo>() : ((TrainAnswerActivtiy)getActivity()).submitAnswer;
					 // Adds the correct answer to the host's submission list while fewer distinct
					 // questions than the grid holds are counted correct.
					 if(successId.size() != mAdapter.getCount()){
						 ((TrainAnswerActivtiy)getActivity()).submitAnswer.add(new TrainAnswerActivtiy.AnswerInfo(tai.getId(), tai.getRight()));
						 successId.add(tai.getId()); 
					 }
					
					 // A corrected answer leaves the failed set so the end-of-grid check can pass.
					 if(failId!= null && failId.size() > 0){
						 if(failId.contains(tai.getId())){
							 failId.remove(tai.getId());
						 }
					 }
				 }else{
					
					 // A question answered wrongly after being right loses its success mark.
					 if((successId != null && successId.size() > 0)){
						 if(successId.contains(tai.getId())){
							 successId.remove(tai.getId());
						 }
					 }
					 if(failId == null ){
						 failId = new TreeSet<String>();
					 }
					 failId.add(tai.getId());
				 }
				  
				
				// setAnswerText reattaches the listener; the two error paths below reattach it
				// themselves because they show no new question.
				mRGSubject.setOnCheckedChangeListener(null);
				// After a round that ended with errors, once every cell is correct this jumps
				// straight past the last cell. With 5 cells and position 1, index grows by 4 and
				// position becomes 5, so index minus position stays the same.
				if(isEnd && successId != null && successId.size() == mAdapter.getCount()){
					isEnd = false;
					index = index + mAdapter.getCount() - position;
					position = mAdapter.getCount() ;
				}else{
					position +=1;
					index += 1;
				}
				mAdapter.setAnswerEffect(successId, failId, position);
				
				// position is past the last cell and data remains, so the round ends here and the
				// entry at index goes to the host's video step.
				if(mAnswerCallback != null && index < data.length  && position > mAdapter.getCount() - 1 ){
					// A success count short of the grid, or any failed id, keeps the user in the
					// round. Both counters step back so the last question stays current, and isEnd
					// lets a later all-correct pass jump to the end.
					if((successId != null && successId.size() != mAdapter.getCount())
							|| (failId != null && failId.size() > 0)){
						isEnd = true;
						
						index -= 1;
						position -= 1;
						mRGSubject.setOnCheckedChangeListener(mOnCheckListener);	
						Toast.makeText(getActivity(),"您有题目选择错误，题号为红色的是答错的题目，可以点击题号返回修改",Toast.LENGTH_SHORT).show();
					}else{
						mAnswerCallback.startVideo("", index);
					}
				}else if(index  >=  data.length){
					if((successId != null && successId.size() != mAdapter.getCount())
							|| (failId != null && failId.size() > 0)){
						isEnd = true;
						
						index -= 1;
						position -= 1;
						mRGSubject.setOnCheckedChangeListener(mOnCheckListener);	
						Toast.makeText(getActivity(),"您有题目选择错误，题号为红色的是答错的题目，可以点击题号返回修改",Toast.LENGTH_SHORT).show();
					}else{
						LogCat.E(TAG, "=================>  tai.data="+((TrainAnswerActivtiy)getActivity()).submitAnswer.toString());
						submitAnswer("{" +JSON.toJSON(  ((TrainAnswerActivtiy)getActivity()).submitAnswer ).toString() + "}");
					}
				}else {
					// Otherwise shows the next question at the advanced index.
					setAnswerText((TrainAnswerInfo)data[index]);
				}
			}
		}

	};
	/**
	 * True after a round ended with errors; the jump above clears it.
	 */
	private boolean isEnd = false;
	
	/**
	 * Ids of questions last answered right or wrong; as sets they hold each id once, so size
	 * counts distinct questions.
	 */
	private Set<String> successId = null;
	private Set<String> failId = null;
	
	private String answerResult = "-1";
	/**
	 * Grid cell of the question on screen; equal to the cell count when past the end.
	 */
	private int position = 0;
	/**
	 * The question needs at least four options in getContentarray, one per radio button.
	 */
	private void setAnswerText(TrainAnswerInfo tai){
		answerResult = "-1";
		mTVName.setText(tai.getTitle());
		List<String> option = tai.getContentarray();
		mRBOne.setText(option.get(0));
		mRBTwo.setText(option.get(1));
		mRBThree.setText(option.get(2));
		mRBFour.setText(option.get(3));
		mBtnNext.setTag(tai);
		mRGSubject.clearCheck();	
		answerBack(tai.getId());
		mRGSubject.setOnCheckedChangeListener(mOnCheckListener);
	 }
	private void answerBack(String id){
		if(tempResult!= null && tempResult.size() > 0){
			if(tempResult.containsKey(id)){
				setRadioCheck(tempResult.get(id));
			}
		}
	}
	/**
	 * Values other than 1 to 4 leave the buttons and answerResult unchanged.
	 */
	private void setRadioCheck(String value){
		if(value.equals("1")){
			mRBOne.setChecked(true);
			answerResult = "1";
		}else if(value.equals("2")){
			mRBTwo.setChecked(true);
			answerResult = "2";
		}else if(value.equals("3")){
			mRBThree.setChecked(true);
			answerResult = "3";
		}else if(value.equals("4")){
			mRBFour.setChecked(true);
			answerResult ="4";
		}
	}
	
	private RadioGroup.OnCheckedChangeListener mOnCheckListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			
			// Maps the checked button to its option number; clearCheck reports -1, which matches
			// no case and leaves answerResult alone.
			switch (checkedId) {
			case R.id.answer_subject_rb_one:
				answerResult = "1";
				break;
			case R.id.answer_subject_rb_two:
				answerResult = "2";
				break;
			case R.id.answer_subject_rb_three:
				answerResult = "3";
				break;
			case R.id.answer_subject_rb_four:
				answerResult = "4";
				break;
			}
		}
	};
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			// Shifts index by the same step as the cell so index keeps pointing at the chosen
			// entry; going from cell 3 to cell 1 lowers index by 2.
			if(TrainSubjectFragment.this.position < position ){
				index += position - TrainSubjectFragment.this.position;
			}else if(position < TrainSubjectFragment.this.position){
				index -= (TrainSubjectFragment.this.position -position);
			}
			TrainSubjectFragment.this.position = position;
			
			TrainAnswerInfo tai = (TrainAnswerInfo)parent.getAdapter().getItem(position);
			setAnswerText(tai);
		}
	};
	
	
	/**
	 * Posts the answers as the form field answer with the stored session id, behind a progress
	 * dialog that both callbacks dismiss.
	 */
	private void submitAnswer(String answer){
		final CustomProgressDialog progressDialog = 			
				CustomProgressDialog.show(getActivity(),"加载中");
		
		HashMap<String,String>  map = new HashMap<String,String>();
		map.put("answer", answer);
		MyHttpClient.doPost2(getActivity(), new NetRespondPost() {
			
			@Override
			public void netWorkOk(String json) {
				progressDialog.dismiss();
				JSONObject jsonObject = JSONObject.parseObject(json);
				String code=jsonObject.getString("code");
				// 200 opens the success screen and 400 sends the user to log in again. Any other
				// code shows the server's desc text in a dialog whose button only closes it.
				if(code.equals("200")){
					Intent intent = new Intent(getActivity(),TrainSuccessActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				}else if(code.equals("400")){
					Myutil.re_login(getActivity());
				}else{
					AlertDialog alert=new AlertDialog.Builder(getActivity()).create();
					alert.setMessage(jsonObject.getString("desc"));
					alert.setButton(AlertDialog.BUTTON_POSITIVE, "确认",new DialogInterface.OnClickListener() {
						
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
				Net_err.net_err(getActivity());
			}
		},"https://api.example/TeacherCenterInterface/examfinish",map,DB.getSessionid(getActivity()));
	}
}
