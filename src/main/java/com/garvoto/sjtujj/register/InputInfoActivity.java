/*
 * Shows a single free-text input screen and returns the trimmed text. Its title, example text and
 * length limit depend on the result_code it was started with. Any text passed as result_id
 * prefills the field. On submit the text goes back as result_value under the same result code, so
 * callers can dispatch on that code. In understanding mode, the row position received as
 * result_value is also returned as result_id.
 */
package com.garvoto.sjtujj.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garvoto.sjtujj.R;
import com.garvoto.sjtujj.entity.ConstantValues;

public class InputInfoActivity extends Activity {
	private final static String TAG = "InputInfoActivity";
	private int resultCode;
	/**
	 * Row index used only in understanding mode. In other modes it keeps its default of 0 and is
	 * never returned.
	 */
	private int position;
	private String initValue=null;
	private TextView mTVTitle, mTVEg, mTVUnderstand, mTVSubmit;
	private EditText mETContent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			resultCode = intent.getIntExtra("result_code", -1);
			// Only the understanding mode carries a row position, which is returned as result_id.
			if (resultCode == ConstantValues.PerfectTeach.TE_SUBJECT_UNDERSTAND) {
				position = intent.getIntExtra("result_value", -1);
			}
			// result_id arrives here as a String used to prefill the field, but setResult sends it
			// back as an int position, so the key's type depends on the direction.
			initValue = intent.getStringExtra("result_id");
			setContentView(R.layout.activity_input_info_layout);
			init();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	private void init() {
		mTVEg = (TextView) findViewById(R.id.input_info_tv);
		mTVTitle = (TextView) findViewById(R.id.input_info_title);
		mTVUnderstand = (TextView) findViewById(R.id.input_info_tv_lesson_understand);
		mETContent = (EditText) findViewById(R.id.input_info_et);

		mTVSubmit = (TextView) findViewById(R.id.input_info_submit);
		mTVSubmit.setOnClickListener(mOnClickListener);
		findViewById(R.id.input_info_back).setOnClickListener(
				mOnClickListener);
		if(initValue != null && !initValue.equals("")){
			mETContent.setText(initValue);
		}
		String title = null;
		// A code not listed below leaves title null, and setText(null) on a TextView shows an
		// empty title.
		switch (resultCode) {
		case ConstantValues.PerfectPersonal.TE_NAME: // 姓名
			title = "姓名";
			mETContent.setHint("请输入");
			break;
			
			
		case ConstantValues.PerfectTeach.TE_HOBBY:// 兴趣爱好
			title = "兴趣爱好";
			mTVEg.setVisibility(View.VISIBLE);
			mTVEg.setText("示例：篮球、游泳、钢琴");
			break;
		case ConstantValues.PerfectTeach.TE_TEACHEXPERIENCE:
			title = "教育经历";
			mTVEg.setVisibility(View.VISIBLE);
			mTVEg.setText("示例：2013年至今，就读于上海交通大学医学院");
			break;
			
			
		case ConstantValues.PerfectTeach.TE_WINEXPERIENCE:
			title = "获奖经历";
			mTVEg.setVisibility(View.VISIBLE);
			mTVEg.setText("示例：2015年获得物理竞赛亚军");
			break;
		
		case ConstantValues.PerfectTeach.TE_TEACHMANIFESTO:
			title = "教学宣言";
			mTVEg.setVisibility(View.VISIBLE);
			mTVEg.setText("示例：请输入简短的宣言，最多16个字");
			// The manifesto is capped at 16 characters, matching its example text.
			mETContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
			break;
			
			
		case ConstantValues.PerfectTeach.TE_SUBJECT_UNDERSTAND:
			title = "学科解读";
			mTVUnderstand.setVisibility(View.VISIBLE);
			// Understanding mode shows its own prompt view in place of the example line.
			mTVEg.setVisibility(View.GONE);
			break;
			
		default:
			break;
		}
		mTVTitle.setText(title);
	}

	Intent intent = null;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.input_info_back:
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
				break;

			case R.id.input_info_submit:
				String text = mETContent.getText().toString().trim();
				// Hobbies and awards may be submitted empty. All other modes need text.
				if( !(resultCode == ConstantValues.PerfectTeach.TE_HOBBY || resultCode == ConstantValues.PerfectTeach.TE_WINEXPERIENCE) && (text == null || (text != null && text.equals("")))){
					Toast.makeText(getApplicationContext(), "请输入信息", Toast.LENGTH_SHORT).show();
				}else{
					setResult(text);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Takes only the text, builds the reply and calls Activity's two-argument setResult with the
	 * received code. It then finishes with the same slide-out animation as the back button.
	 */
	void setResult(String text) {
		intent = new Intent();
		// The position is added as an int, which matches GiveSubjectActivity reading result_id
		// with getIntExtra and a default of -1.
		if(resultCode == ConstantValues.PerfectTeach.TE_SUBJECT_UNDERSTAND)
			intent.putExtra("result_id", position);
		intent.putExtra("result_value", text);
		setResult(resultCode, intent);
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
}
