/*
 * Lets a tutor view, fill in and submit teaching details (grade range, area, slogan, education
 * experience, subjects, prizes, interests), either as a registration step or as a profile edit. On
 * create it shows one progress dialog and chains POST requests: optionally the saved info first,
 * then grade-range options, area options and subject options. Each request starts the next from
 * its success callback, and the dialog closes at the end of the chain or at the first failure.
 * Each row opens a picker or text-input screen with request code 1, and onActivityResult uses the
 * result code to write the chosen id into perfectTeach and the label into the matching TextView.
 * The submit button checks the displayed texts and posts perfectTeach to the server.
 */
package com.garvoto.sjtujj.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.garvoto.sjtujj.ApplicationContext;
import com.garvoto.sjtujj.R;
import com.garvoto.sjtujj.entity.ConstantValues;
import com.garvoto.sjtujj.entity.PerfectTeachInfo;
import com.garvoto.sjtujj.entity.SubjectData;
import com.garvoto.sjtujj.entity.TeachRangeInfo;
import com.garvoto.sjtujj.entity.TeachSubjectInfo;
import com.garvoto.util.CustomProgressDialog;
import com.garvoto.util.DB;
import com.garvoto.util.LogCat;
import com.garvoto.util.MyHttpClient;
import com.garvoto.util.Myutil;
import com.garvoto.util.NetRespondPost;
import com.garvoto.util.Net_err;

import java.util.HashMap;

/**
 * 完善个人信息教学信息
 */
public class PerfectTeachInfoActivity extends Activity {
	private static final String TAG = "PerfectTeachInfoActivity";

	private TextView mTVGiveLessonGrade;// 授课年级
	private TextView mTVGiveLessonArea;// 授课区域
	private TextView mTVTeachManifesto;// 教学宣言
	private TextView mTVTeachExperience;// 教育经历
	private TextView mTVGiveSubject;// 授课科目
	private TextView mTVWinExperience;// 获奖经历
	private TextView mTVHobby;// 兴趣爱好

	/**
	 * Both stay null until the matching option request succeeds; while they are null,
	 * startRegisterOtherIntent returns without opening a picker.
	 */
	private TeachRangeInfo mTeachRange;// 授课年级/水平 数据
	private TeachRangeInfo mTeachArea;// 授课区域数据
	/**
	 * Holds the ids and texts that checkTeachInfo submits. It is replaced wholesale when
	 * getTeachInfo loads saved data, and otherwise filled field by field from onActivityResult.
	 */
	private PerfectTeachInfo perfectTeach = new PerfectTeachInfo();// 从服务器或本地获取到的教学信息
	/**
	 * Null until getTeachSubjectData succeeds, which keeps the subject row inert. onActivityResult
	 * later overwrites its selected list, so the picker reopens with the last choice.
	 */
	private TeachSubjectInfo tsi = null;// 教学科目的数据类集合
	/**
	 * Shared by the loading chain. getTeachAreaData and getTeachSubjectData take no parameter and
	 * dismiss this field, which is the same dialog onCreate passes to the first request.
	 */
	CustomProgressDialog progressDialog = null;
	/**
	 * Read in checkTeachInfo to choose between opening the registration success screen and
	 * finishing with a toast.
	 */
	boolean isRegister = false;// 是否是注册流程过来
	/**
	 * Reused for every picker or input screen launched from this page.
	 */
	Intent intent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfect_teach_info_layout);
		Button mNext = (Button) findViewById(R.id.perfect_teach_info__btn_next);
		mNext.setOnClickListener(mOnClickListener);
		// This local shadows the intent field, so the field stays null until a picker is opened.
		Intent intent = this.getIntent();
		init();
		progressDialog = CustomProgressDialog.show(this, "加载中");
		// Without the isRegister extra the page is in edit mode: the button text and title change,
		// and the saved info is loaded before the option lists.
		isRegister = intent.getBooleanExtra("isRegister", false);
		if (!isRegister) {
			mNext.setText("提交修改");
			((TextView) findViewById(R.id.perfect_teach_info_title)).setText("家教资料");
			getTeachInfo(progressDialog);
		} else {
			// 如果是注册流程过来，注册部分数据
			// 判断标志不同，表示与之前的流程不同
			if (intent.getBooleanExtra("unWrite", false)) {
				getTeachInfo(progressDialog);
			} else {
				// 获取老师授课年级/水平
				getTeachRangeData(progressDialog);
			}
		}
		// Registers the page in the application-wide activity list; onBackPressed removes it
		// again.
		ApplicationContext.getInstance().addActivity(this);
	}

	/**
	 * 初始化
	 */
	private void init() {
		findViewById(R.id.perfect_teach_info_back).setOnClickListener(mOnClickListener);// 返回
		findViewById(R.id.perfect_teach_info_ll_give_lesson_grade).setOnClickListener(mOnClickListener);// 授课年级
		findViewById(R.id.perfect_teach_info_ll_give_lesson_area).setOnClickListener(mOnClickListener);// 授课区域
		findViewById(R.id.perfect_teach_info_ll_teach_manifesto).setOnClickListener(mOnClickListener);// 教学宣言
		findViewById(R.id.perfect_teach_info_ll_teach_experience).setOnClickListener(mOnClickListener);// 教育经历
		findViewById(R.id.perfect_teach_info_ll_give_subject).setOnClickListener(mOnClickListener);// 授课科目

		findViewById(R.id.perfect_teach_info_ll_win_experience).setOnClickListener(mOnClickListener);// 获奖经历
		findViewById(R.id.perfect_teach_info_tr_hobby).setOnClickListener(mOnClickListener);// 兴趣爱好

		this.mTVGiveLessonGrade = (TextView) findViewById(R.id.perfect_teach_info_tv_give_lesson_grade);
		this.mTVGiveLessonArea = (TextView) findViewById(R.id.perfect_teach_info_tv_give_lesson_area);
		this.mTVTeachManifesto = (TextView) findViewById(R.id.perfect_teach_info_tv_teach_manifesto);
		this.mTVTeachExperience = (TextView) findViewById(R.id.perfect_teach_info_tv_teach_experience);
		this.mTVGiveSubject = (TextView) findViewById(R.id.perfect_teach_info_tv_give_subject);
		this.mTVWinExperience = (TextView) findViewById(R.id.perfect_teach_info_tv_win_experience);
		this.mTVHobby = (TextView) findViewById(R.id.perfect_teach_info_tv_hobby);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ApplicationContext.getInstance().removeActivity(this);
		this.overridePendingTransition(R.anim.in_from_left,
				R.anim.out_to_right);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every screen is started with request code 1, so the result code alone says which field
		// came back. A null data intent changes nothing.
		if (requestCode == 1 && data != null) {
			// 获得返回的值
			String value = data.getStringExtra("result_value");
			String id = data.getStringExtra("result_id");
			LogCat.E(TAG, "==============>  sexid=" + id + "        sex=" + value);
			switch (resultCode) {
			// Picker results keep the id for submission in perfectTeach and show only the label;
			// text-input results store the same text in both places.
			case ConstantValues.PerfectTeach.TE_GIVEGRADE:
				perfectTeach.setTeach_range_value(id);
				mTVGiveLessonGrade.setText(value);
				break;
			case ConstantValues.PerfectTeach.TE_GIVEAREA:
				perfectTeach.setTeach_area_value(id);
				mTVGiveLessonArea.setText(value);
				break;
			case ConstantValues.PerfectTeach.TE_TEACHMANIFESTO:
				perfectTeach.setSlogan(value);
				mTVTeachManifesto.setText(value);
				break;
			case ConstantValues.PerfectTeach.TE_TEACHEXPERIENCE:
				perfectTeach.setExperience(value);
				mTVTeachExperience.setText(value);
				break;
			case ConstantValues.PerfectTeach.TE_GIVESUBJECTL:
				// 接收教学科目选择返回数据
				TeachSubjectInfo tsi = (TeachSubjectInfo) data.getSerializableExtra("give_subject");
				this.tsi.setT_value(tsi.getT_value());
				// Three strings are built from the selection: ids joined by commas for submission,
				// names joined by 、 for display, and contents joined by #@# for understand_value.
				// Example with ids 3 and 7, names 数学 and 英语, contents A and B: "3,7," becomes
				// "3,7" once the last comma turns into a space and is trimmed, "A#@#B#@#" loses
				// its last three chars to become "A#@#B", and the label reads 数学、英语.
				StringBuffer ids = new StringBuffer();
				StringBuffer values = new StringBuffer();
				StringBuffer buffer = new StringBuffer();
				for (SubjectData sd : tsi.getT_value()) {
					ids.append(sd.getId() + ",");
					buffer.append(sd.getName() + "、");
					values.append(sd.getContent() + "#@#");
				}
				// The trailing separators are cut by position, so the returned list must hold at
				// least one subject.
				ids.setCharAt(ids.length() - 1, ' ');
				String tempValues = values.subSequence(0, values.length() - 3).toString();
				buffer.setCharAt(buffer.length() - 1, ' ');
				LogCat.E(TAG, "============>  ids=" + ids.toString() + "         values=" + tempValues + "     buffer="
						+ buffer.toString());
				// 设置网络传输参数
				perfectTeach.setTeach_subject_value(ids.toString().trim());
				perfectTeach.setTeach_subject(tempValues.trim());
				// 标题显示的文字
				mTVGiveSubject.setText(buffer.toString().trim());
				break;
			case ConstantValues.PerfectTeach.TE_WINEXPERIENCE:
				perfectTeach.setPrize(value);
				mTVWinExperience.setText(value);
				break;
			case ConstantValues.PerfectTeach.TE_HOBBY:
				perfectTeach.setInterest(value);
				mTVHobby.setText(value);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 点击事件处理
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Finishes with the same slide-out animation that onBackPressed uses.
			case R.id.perfect_teach_info_back:// 返回按钮
				// 结束Activity
				PerfectTeachInfoActivity.this.finish();
				PerfectTeachInfoActivity.this.overridePendingTransition(
						R.anim.in_from_left, R.anim.out_to_right);
				break;
			case R.id.perfect_teach_info_ll_give_lesson_grade:// 授课年级
				// Passes the loaded options and the currently chosen id so the picker can mark the
				// existing choice; nothing opens until the options have loaded.
				startRegisterOtherIntent(ConstantValues.PerfectTeach.TE_GIVEGRADE, mTeachRange,
						perfectTeach.getTeach_range_value());
				break;
			case R.id.perfect_teach_info_ll_give_lesson_area:// 授课区域
				// 往注册其他界面传递修改标识符、数据、及其选中的ID
				startRegisterOtherIntent(ConstantValues.PerfectTeach.TE_GIVEAREA, mTeachArea,
						perfectTeach.getTeach_area_value());
				break;
			case R.id.perfect_teach_info_ll_teach_manifesto:// 教学宣言
				// The current on-screen text is handed to the input screen as its starting
				// content.
				String manifesto = mTVTeachManifesto.getText().toString().trim();
				startInputInfoIntent(ConstantValues.PerfectTeach.TE_TEACHMANIFESTO, manifesto);
				break;
			case R.id.perfect_teach_info_ll_teach_experience:// 教育经历
				String experience = mTVTeachExperience.getText().toString().trim();
				startInputInfoIntent(ConstantValues.PerfectTeach.TE_TEACHEXPERIENCE, experience);
				break;
			case R.id.perfect_teach_info_ll_give_subject:// 授课科目
				// Ignored until getTeachSubjectData has filled tsi.
				if (tsi == null) break;// 科目数据未加载
				intent = new Intent(getApplicationContext(), GiveSubjectActivity.class);
				intent.putExtra("result_code", ConstantValues.PerfectTeach.TE_GIVESUBJECTL);
				intent.putExtra("result_value", tsi);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			case R.id.perfect_teach_info_ll_win_experience:// 获奖经历
				String winExperience = mTVWinExperience.getText().toString().trim();
				startInputInfoIntent(ConstantValues.PerfectTeach.TE_WINEXPERIENCE, winExperience);
				break;
			case R.id.perfect_teach_info_tr_hobby:// 兴趣爱好
				String hobby = mTVHobby.getText().toString().trim();
				startInputInfoIntent(ConstantValues.PerfectTeach.TE_HOBBY, hobby);
				break;
			// Submit button, wired in onCreate rather than in init.
			case R.id.perfect_teach_info__btn_next:
				checkTeachInfo();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取授课年级/水平
	 */
	private void getTeachRangeData(final CustomProgressDialog progressDialog) {
		// First option request in the chain. On code 200 it stores the range options and starts
		// the area request, keeping the progress dialog open.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "teach_range");
		MyHttpClient.doPost2(this, new NetRespondPost() {

			@Override
			public void netWorkOk(String json) {
				JSONObject jsonObject = JSONObject.parseObject(json);
				String code = jsonObject.getString("code");
				// Code 400 sends the user to log in again. Any other code shows the server's desc
				// in a dialog whose button only closes it. Both outcomes end the chain, so the
				// dialog is dismissed there.
				if (code.equals("200")) {
					JSONObject ob = jsonObject.getJSONObject("data");
					mTeachRange = JSONObject.parseObject(ob.toString(), TeachRangeInfo.class);
					getTeachAreaData();
				} else if (code.equals("400")) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Myutil.re_login(PerfectTeachInfoActivity.this);
				} else {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					AlertDialog alert = new AlertDialog.Builder(PerfectTeachInfoActivity.this).create();
					alert.setMessage(jsonObject.getString("desc"));
					alert.setButton(DialogInterface.BUTTON_POSITIVE, "确认", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					alert.show();
				}
			}

			@Override
			public void netWorkError() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Net_err.net_err(PerfectTeachInfoActivity.this);
			}
		}, "https://api.tutor-service.example/TeacherCenterInterface/getTutorSome", map, DB.getSessionid(this));
	}

	/**
	 * 获取授课区域数据
	 */
	private void getTeachAreaData() {
		// Second link of the chain, started only from getTeachRangeData's success. It uses the
		// progressDialog field because it takes no parameter.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "teach_area");
		MyHttpClient.doPost2(this, new NetRespondPost() {

			@Override
			public void netWorkOk(String json) {
				JSONObject jsonObject = JSONObject.parseObject(json);
				String code = jsonObject.getString("code");
				if (code.equals("200")) {
					JSONObject ob = jsonObject.getJSONObject("data");
					// The area options are parsed into the same TeachRangeInfo type as the grade
					// options.
					mTeachArea = JSONObject.parseObject(ob.toString(), TeachRangeInfo.class);
					// 获取授课科目信息
					getTeachSubjectData();
				} else if (code.equals("400")) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Myutil.re_login(PerfectTeachInfoActivity.this);
				} else {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					AlertDialog alert = new AlertDialog.Builder(PerfectTeachInfoActivity.this).create();
					alert.setMessage(jsonObject.getString("desc"));
					alert.setButton(DialogInterface.BUTTON_POSITIVE, "确认", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					alert.show();
				}
			}

			@Override
			public void netWorkError() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Net_err.net_err(PerfectTeachInfoActivity.this);
			}
		}, "https://api.tutor-service.example/TeacherCenterInterface/getTutorSome", map, DB.getSessionid(this));
	}

	/**
	 * 获取授课科目数据信息
	 */
	private void getTeachSubjectData() {
		// Last link of the chain: the dialog is dismissed as soon as any response arrives,
		// whatever its code.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "teach_subject");
		MyHttpClient.doPost2(this, new NetRespondPost() {

			@Override
			public void netWorkOk(String json) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				JSONObject jsonObject = JSONObject.parseObject(json);
				String code = jsonObject.getString("code");
				if (code.equals("200")) {
					JSONObject ob = jsonObject.getJSONObject("data");
					// Once tsi is set, the subject row becomes active.
					tsi = JSONObject.parseObject(ob.toString(), TeachSubjectInfo.class);
				} else if (code.equals("400")) {
					Myutil.re_login(PerfectTeachInfoActivity.this);
				} else {
					AlertDialog alert = new AlertDialog.Builder(PerfectTeachInfoActivity.this).create();
					alert.setMessage(jsonObject.getString("desc"));
					alert.setButton(DialogInterface.BUTTON_POSITIVE, "确认", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					alert.show();
				}
			}

			@Override
			public void netWorkError() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Net_err.net_err(PerfectTeachInfoActivity.this);
			}
		}, "https://api.tutor-service.example/TeacherCenterInterface/getTutorSome", map, DB.getSessionid(this));
	}

	/**
	 * 加载教学信息
	 */
	void getTeachInfo(final CustomProgressDialog progressDialog) {
		// The request body is empty; only the session id is sent with it.
		HashMap<String, String> map = new HashMap<String, String>();
		MyHttpClient.doPost2(this, new NetRespondPost() {

			@Override
			public void netWorkOk(String json) {
				JSONObject jsonObject = JSONObject.parseObject(json);
				String code = jsonObject.getString("code");
				if (code.equals("200")) {
					JSONObject ob = jsonObject.getJSONObject("data");
					perfectTeach = JSONObject.parseObject(ob.toString(), PerfectTeachInfo.class);
					LogCat.D("PerfectTeachInfoActivity", "===========>  perfectteach=" + perfectTeach.toString());
					// Shows the saved values first, then continues with the option lists, so the
					// pickers open with these saved ids to preselect.
					setTeachInfo();
					getTeachRangeData(progressDialog);
				} else if (code.equals("400")) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Myutil.re_login(PerfectTeachInfoActivity.this);
				} else {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					AlertDialog alert = new AlertDialog.Builder(PerfectTeachInfoActivity.this).create();
					alert.setMessage(jsonObject.getString("desc"));
					alert.setButton(DialogInterface.BUTTON_POSITIVE, "确认", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					alert.show();
				}
			}

			@Override
			public void netWorkError() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Net_err.net_err(PerfectTeachInfoActivity.this);
			}
		}, "https://api.tutor-service.example/TeacherCenterInterface/getTutorInfo", map, DB.getSessionid(this));
	}

	/**
	 * 加载教学信息成功，设置数据
	 */
	void setTeachInfo() {
		// The TextViews get the label fields, while the matching *_value fields stay in
		// perfectTeach and are what checkTeachInfo submits. teach_subject is then emptied, so
		// unless the subject picker returns a new selection, understand_value is submitted empty
		// instead of the loaded label text.
		mTVGiveLessonGrade.setText(perfectTeach.getTeach_range());
		mTVGiveLessonArea.setText(perfectTeach.getTeach_area());
		mTVGiveSubject.setText(perfectTeach.getTeach_subject());
		mTVTeachManifesto.setText(perfectTeach.getSlogan());
		mTVTeachExperience.setText(perfectTeach.getExperience());
		mTVWinExperience.setText(perfectTeach.getPrize());
		mTVHobby.setText(perfectTeach.getInterest());
		// 授课科目的另一份参数置空
		perfectTeach.setTeach_subject("");
	}
	
	/**
	 * 打开选择选择信息界面
	 * @param resultCode 标识符
	 * @param data 被选择的数据
	 * @param value 被选择的数据所对应的ID
	 */
	private void startRegisterOtherIntent(int resultCode,TeachRangeInfo data,String value){
		// Returns silently while the options are still loading.
		if (data == null) return;// 数据未加载
		intent = new Intent(getApplicationContext(), RegisterOtherActivity.class);
		intent.putExtra("result_code", resultCode);
		// 判断传递数据是否存在
		if (data != null) {
			// 传递数据
			intent.putExtra("result_value", data);
		}
		// 判断ID是否存在
		if (value != null && !value.equals("")) {
			// An empty id is not sent, so the picker receives no preselection.
			intent.putExtra("result_id", value);
		}
		// 接收所选择的数据
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * 开启输入信息界面
	 * @param resultCode 标识符，区分不同的输入
	 * @param what 待输入的信息
	 */
	private void startInputInfoIntent(int resultCode,String what){
		// The input screen receives the current text under the result_id key and returns the
		// edited text under result_value.
		intent = new Intent(getApplicationContext(),InputInfoActivity.class);
		intent.putExtra("result_code", resultCode);
		// 判断传递数据是否存在
		if (what != null) {
			intent.putExtra("result_id", what);
		}
		// 接收输入的数据
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	
	/**
	 * 检测教学资料填写情况
	 * ①、检测是否填写授课年级、或授课水平
	 * ②、检测是否填写授课区域
	 * ③、检测是否填写教学宣言
	 * ④、检测是否填写教育经历
	 * ⑤、检测是否填写教学科目
	 * 如果全部填写成功，提交给服务器，否则提示用户填写对应选项
	 */ 
	private void checkTeachInfo(){
		// Checks run on the displayed texts in the order grade, area, slogan, experience,
		// subjects; the first empty one shows a toast and stops. Prizes and interests may stay
		// empty.
		String temp = mTVGiveLessonGrade.getText().toString().trim();
		if (temp == null || (temp != null && temp.equals(""))) {
			Toast.makeText(getApplicationContext(), "请选择授课年级", Toast.LENGTH_SHORT).show();
			return;
		}
		temp = mTVGiveLessonArea.getText().toString().trim();
		if (temp == null || (temp != null && temp.equals(""))) {
			Toast.makeText(getApplicationContext(), "请选择授课区域", Toast.LENGTH_SHORT).show();
			return;
		}
		temp = mTVTeachManifesto.getText().toString().trim();
		if (temp == null || (temp != null && temp.equals(""))) {
			Toast.makeText(getApplicationContext(), "请输入教学宣言", Toast.LENGTH_SHORT).show();
			return;
		}
		temp = mTVTeachExperience.getText().toString().trim();
		if (temp==null || (temp!=null && temp.equals("") )) {
			Toast.makeText(getApplicationContext(), "请输入教育经历", Toast.LENGTH_SHORT).show();
			return;
		}
		temp = mTVGiveSubject.getText().toString().trim();
		if (temp==null || (temp!=null && temp.equals(""))) {
			Toast.makeText(getApplicationContext(), "请选择授课科目", Toast.LENGTH_SHORT).show();
			return;
		}
		LogCat.E(TAG, "================>  perfectTeach="+perfectTeach.toString());
		// 将数据传输到服务器，并决定接下来的传输方案
		HashMap<String, String> params = new HashMap<String, String>();
		// Range and area are sent as ids, not labels. The joined subject ids go out under both
		// understand_key and teach_subject, and the #@#-joined contents go under understand_value.
		params.put("teach_range", perfectTeach.getTeach_range_value());
		params.put("teach_area", perfectTeach.getTeach_area_value());
		params.put("slogan", perfectTeach.getSlogan());
		params.put("experience", perfectTeach.getExperience());
		params.put("understand_key", perfectTeach.getTeach_subject_value());
		params.put("teach_subject", perfectTeach.getTeach_subject_value());
		params.put("understand_value", perfectTeach.getTeach_subject());
		params.put("prize", perfectTeach.getPrize());
		params.put("interest", perfectTeach.getInterest());
		// 显示加载圈
		final CustomProgressDialog progressDialog = CustomProgressDialog.show(PerfectTeachInfoActivity.this, "加载中");
		MyHttpClient.doPost2(PerfectTeachInfoActivity.this, new NetRespondPost() {
			
			@Override
			public void netWorkOk(String json) {
				LogCat.E(TAG, "==============>  返回数据  json="+json);
				progressDialog.dismiss();
				JSONObject jsonObject = JSONObject.parseObject(json);
				String code = jsonObject.getString("code");
				// In registration the success screen opens on top of this page without finishing
				// it; in edit mode the page closes after a toast.
				if (code.equals("200")) {
					// 判断是注册流程还是修改流程
					if (isRegister) {
						// 跳转至注册完成界面
						startActivity(new Intent(getApplicationContext(), RegisterSuccessActivity.class));
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					} else {
						Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
						finish();
					}
				} else if (code.equals("400")) {
					// Code 400 sends the user to log in again; any other code shows the server's
					// desc in a dialog whose button only closes it.
					Myutil.re_login(PerfectTeachInfoActivity.this);
				} else {
					AlertDialog alert = new AlertDialog.Builder(PerfectTeachInfoActivity.this).create();
					alert.setMessage(jsonObject.getString("desc"));
					alert.setButton(DialogInterface.BUTTON_POSITIVE, "确认", new DialogInterface.OnClickListener() {
						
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
				Net_err.net_err(PerfectTeachInfoActivity.this);
			}
		}, "https://api.tutor-service.example/TeacherCenterInterface/personalTutorUpd", params, DB.getSessionid(this));
	}
	

}
