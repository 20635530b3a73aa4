/*
 * Lets a user fill in or edit a personal profile (name, sex, teaching city, school, department,
 * campus, enrollment, origin address, head photo and ID photo) and submit it to a remote service.
 * onCreate picks a mode from intent extras and starts a chain of requests: an optional
 * getPersonalInfo, then getOpenCity, then getOpenSchool, then getSchoolRelevant when a school id
 * is known. The chain fills perfectPersonal and the two option holders mCityRelevant and sri, and
 * one progress dialog is handed along and dismissed at the end or on error. Each row click opens a
 * picker activity, and onActivityResult writes the choice back into perfectPersonal and the
 * labels, clearing dependent choices when city or school changes. checkPersonalInfo validates the
 * form, compresses local images on a worker thread, uploads everything and posts the response back
 * through handler.
 */
package com.garvoto.sjtujj.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garvoto.sjtujj.ApplicationContext;
import com.garvoto.sjtujj.R;
import com.garvoto.sjtujj.entity.ConstantValues;
import com.garvoto.sjtujj.entity.OtherInfo;
import com.garvoto.sjtujj.entity.PerfectPersonalInfo;
import com.garvoto.sjtujj.entity.SchoolRelevantInfo;
import com.garvoto.sjtujj.register.dao.ParserJsonDao;
import com.garvoto.sjtujj.teachers_round.ReleaseTeachRoundActivity;
import com.garvoto.sjtujj.util.CheckUtil;
import com.garvoto.util.CustomProgressDialog;
import com.garvoto.util.DB;
import com.garvoto.util.LoadImage;
import com.garvoto.util.LogCat;
import com.garvoto.util.MyHttpClient;
import com.garvoto.util.Myutil;
import com.garvoto.util.NetRespondPost;
import com.garvoto.util.Net_err;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * mOnClickListener and handler are field initializers, so both exist as soon as the instance is
 * constructed, before onCreate registers the listener on the views.
 */
public class PerfectPersonalInfoActivity extends Activity {

    private static final String TAG = "PerfectPersonalInfoActivity";

    /**
     * True when this screen is part of registration: taken from the isRegister extra, or forced on
     * when unWrite is set. It unlocks the city and school rows and decides whether a successful
     * submit moves on to PerfectTeachInfoActivity or just finishes.
     */
    boolean isRegister;
    /**
     * Read only when isRegister is false; when true, the saved profile is loaded as in edit mode
     * but the screen otherwise behaves as registration. It is forwarded unchanged to
     * PerfectTeachInfoActivity after a successful submit.
     */
    boolean unWrite;

    private LinearLayout mLLName;
    private LinearLayout mLLSex;
    private LinearLayout mLLDepartment;
    private LinearLayout mLLSchoolArea;
    private LinearLayout mLLInSchool;
    private LinearLayout mLLBirthdayAddress;
    private LinearLayout mLLHead;
    private LinearLayout mLLStudentId;

    private TextView mTVName;
    private TextView mTVSex;
    private TextView mTVCity;
    private TextView mTVSchool;
    private TextView mTVDepartment;
    private TextView mTVSchoolArea;
    private TextView mTVInSchool;
    private TextView mTVBirthdayAddress;

    private ImageView mIVHead;
    private ImageView mIVStudentId;

    /**
     * Working copy of the profile. It starts empty, is replaced wholesale by the parsed server
     * copy in getPersonalInfo, is updated field by field in onActivityResult, and is read by
     * checkPersonalInfo to build the upload.
     */
    private PerfectPersonalInfo perfectPersonal = new PerfectPersonalInfo();

    /**
     * Department and campus option lists for the chosen school, filled by getSchoolRelevant. It is
     * null until a school is loaded, and set back to null after the city changes; the faculty and
     * campus rows refuse to open while it is null.
     */
    private SchoolRelevantInfo sri = null;
    /**
     * Option holder for the city and school pickers: getOpenCity stores the city list in its
     * department slot and getOpenSchool stores the school list in its school-area slot. The whole
     * object is sent to RegisterOtherActivity for both rows.
     */
    private SchoolRelevantInfo mCityRelevant = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // Layout, listeners and loading are only set up when an intent is present.
        if (null != intent) {

            setContentView(R.layout.activity_prefect_personal_info_layout);

            Button mNext = (Button) findViewById(R.id.perfect_personal_info_btn_next);
            mNext.setOnClickListener(mOnClickListener);

            // init must run before the mode branches below, because they write to mTVCity and
            // mTVSchool.
            init();

            isRegister = intent.getBooleanExtra("isRegister", false);

            // Three modes: isRegister true takes city and school from extras; isRegister false
            // with unWrite true loads the saved profile but then behaves as registration; both
            // false is plain editing, with a back row, a title and a changed button label.
            if (!isRegister) {
                unWrite = intent.getBooleanExtra("unWrite", false);
                if (unWrite) {
                    isRegister = true;
                } else {
                    // 已经注册过 并且查看个人信息所以加标题，返回键
                    mNext.setText("提交修改");
                    LinearLayout ll = (LinearLayout) findViewById(R.id.perfect_personal_info_back);
                    ll.setVisibility(View.VISIBLE);
                    ll.setOnClickListener(mOnClickListener);
                    TextView title = (TextView) findViewById(R.id.perfect_personal_info_title);
                    title.setText("个人资料");
                }
                // 获取个人信息
                getPersonalInfo();
            } else {
                // In registration the ids go straight into perfectPersonal and only the names are
                // shown. The dialog opened here is dismissed by whichever request ends the
                // getOpenCity chain.
                String schoolId = intent.getStringExtra("schoolId");
                perfectPersonal.inSchool = schoolId;
                String cityId = intent.getStringExtra("cityId");
                perfectPersonal.teachCity = cityId;

                String cityName = intent.getStringExtra("cityName");
                mTVCity.setText(cityName);
                String schoolName = intent.getStringExtra("schoolName");
                mTVSchool.setText(schoolName);
                CustomProgressDialog progressDialog = CustomProgressDialog
                        .show(PerfectPersonalInfoActivity.this, "加载中");
                // schoolId is passed on so that getOpenSchool continues to getSchoolRelevant and
                // sri is ready for the faculty and campus rows. A null or empty schoolId stops the
                // chain at getOpenSchool instead.
                getOpenCity(progressDialog, cityId, schoolId);
            }

            // City and school can only be changed during registration. In edit mode these rows get
            // no listener and their arrow icons are not made visible.
            if (isRegister) {
                findViewById(R.id.perfect_personal_info_ll_city)
                        .setOnClickListener(mOnClickListener);
                findViewById(R.id.perfect_personal_info_ll_school)
                        .setOnClickListener(mOnClickListener);

                findViewById(R.id.perfect_personal_info_iv_city).setVisibility(
                        View.VISIBLE);
                findViewById(R.id.perfect_personal_info_iv_school)
                        .setVisibility(View.VISIBLE);
            }

            ApplicationContext.getInstance().addActivity(this);
        }
    }

    /**
     * Looks up every row, label and image, and attaches the shared mOnClickListener to the eight
     * rows editable in every mode; the city and school rows are wired separately in onCreate.
     */
    private void init() {
        mLLName = (LinearLayout) findViewById(R.id.perfect_personal_info_ll_name);
        mLLSex = (LinearLayout) findViewById(R.id.perfect_personal_info_ll_sex);

        mLLDepartment = (LinearLayout) findViewById(R.id.perfect_personal_info_ll_faculty);
        mLLSchoolArea = (LinearLayout) findViewById(R.id.perfect_personal_info_ll_school_area);
        mLLInSchool = (LinearLayout) findViewById(R.id.perfect_personal_info_ll_in_school);

        mLLBirthdayAddress = (LinearLayout) findViewById(R.id.perfect_personal_info_ll_birthday_address);
        mLLHead = (LinearLayout) findViewById(R.id.perfect_personal_info_ll_head);
        mLLStudentId = (LinearLayout) findViewById(R.id.perfect_personal_info_ll_student_id);

        mLLName.setOnClickListener(mOnClickListener);
        mLLSex.setOnClickListener(mOnClickListener);
        mLLDepartment.setOnClickListener(mOnClickListener);
        mLLSchoolArea.setOnClickListener(mOnClickListener);
        mLLInSchool.setOnClickListener(mOnClickListener);

        mLLBirthdayAddress.setOnClickListener(mOnClickListener);
        mLLHead.setOnClickListener(mOnClickListener);
        mLLStudentId.setOnClickListener(mOnClickListener);

        mTVName = (TextView) findViewById(R.id.perfect_personal_info_name);
        mTVSex = (TextView) findViewById(R.id.perfect_personal_info_sex);
        mTVCity = (TextView) findViewById(R.id.perfect_personal_info_city);
        mTVSchool = (TextView) findViewById(R.id.perfect_personal_info_school);
        mTVDepartment = (TextView) findViewById(R.id.perfect_personal_info_faculty);
        mTVSchoolArea = (TextView) findViewById(R.id.perfect_personal_info_school_area);
        mTVInSchool = (TextView) findViewById(R.id.perfect_personal_info_in_school);
        mTVBirthdayAddress = (TextView) findViewById(R.id.perfect_personal_info_birthday_address);

        mIVHead = (ImageView) findViewById(R.id.perfect_personal_info_iv_head);
        mIVStudentId = (ImageView) findViewById(R.id.perfect_personal_info_iv_student_id);
    }

    /**
     * Fetches the saved profile with an empty POST body and the stored session id. On code 200 it
     * parses data into perfectPersonal, starts getOpenCity with the ids it holds so the picker
     * lists load, and fills the labels at once through setPersonal without waiting for that chain.
     * The dialog stays open on success because the chain dismisses it; every other path dismisses
     * it here.
     */
    private void getPersonalInfo() {

        final CustomProgressDialog progressDialog = CustomProgressDialog.show(
                PerfectPersonalInfoActivity.this, "加载中");

        HashMap<String, String> map = new HashMap<String, String>();

        MyHttpClient.doPost2(PerfectPersonalInfoActivity.this,
                new NetRespondPost() {

                    @Override
                    public void netWorkOk(String json) {

                        LogCat.E(TAG, "====getPersonalInfo========>  json="
                                + json);
                        JSONObject jsonObject = JSONObject.parseObject(json);

                        String code = jsonObject.getString("code");

                        // Responses share one envelope: code 200 carries data, 400 means the
                        // session must be renewed through re_login, and anything else shows desc
                        // in a dialog whose button only closes it.
                        if (code.equals("200")) {

                            JSONObject ob = jsonObject.getJSONObject("data");

                            try {
                                perfectPersonal = ParserJsonDao.getInstance()
                                        .parserPersonalInfoJson(ob.toString());
                                getOpenCity(progressDialog,
                                        perfectPersonal.teachCity,
                                        perfectPersonal.inSchool);
                                setPersonal();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                progressDialog.dismiss();
                            }

                        } else if (code.equals("400")) {
                            // 重新登录
                            progressDialog.dismiss();
                            Myutil.re_login(PerfectPersonalInfoActivity.this);
                        } else {
                            progressDialog.dismiss();
                            AlertDialog alert = new AlertDialog.Builder(
                                    PerfectPersonalInfoActivity.this).create();
                            alert.setMessage(jsonObject.getString("desc"));
                            alert.setButton(AlertDialog.BUTTON_POSITIVE, "确认",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                        }
                                    });
                            alert.show();
                        }
                    }

                    @Override
                    public void netWorkError() {
                        progressDialog.dismiss();
                        Net_err.net_err(PerfectPersonalInfoActivity.this);
                    }
                },
                "https://www.teachapp.example/TeacherCenterInterface/getPersonalInfo",
                map,
                DB.getSessionid(PerfectPersonalInfoActivity.this));
    }

    /**
     * Copies perfectPersonal into the labels and images. Each photo is loaded from its stored
     * value only when that value is present, so the layout's images remain otherwise.
     */
    private void setPersonal() {
        mTVName.setText(CheckUtil.getString(perfectPersonal.nickName));
        mTVSex.setText(CheckUtil.getString(perfectPersonal.sexName));
        mTVCity.setText(CheckUtil.getString(perfectPersonal.teachCityName));
        mTVSchool.setText(CheckUtil.getString(perfectPersonal.inSchoolName));
        mTVDepartment
                .setText(CheckUtil.getString(perfectPersonal.departmentName));
        mTVSchoolArea.setText(CheckUtil.getString(perfectPersonal.schoolAreaName));
        // Reads mInSchool and birthdayAddress fields directly, so the parsed object must carry
        // both. Enrollment is shown only when year and degree are both non-empty: year Y with
        // degree D shows as Y级D. The origin line below needs all three names and joins them with
        // single spaces.
        if (!CheckUtil.isEmpty(perfectPersonal.mInSchool.schoolYear)
                && !CheckUtil.isEmpty(perfectPersonal.mInSchool.degreeName)) {
            mTVInSchool
                    .setText(perfectPersonal.mInSchool.schoolYear + "级"
                            + perfectPersonal.mInSchool.degreeName);
        }
        if (!CheckUtil.isEmpty(perfectPersonal.birthdayAddress.provinceName)
                && !CheckUtil.isEmpty(perfectPersonal.birthdayAddress.cityName)
                && !CheckUtil.isEmpty(perfectPersonal.birthdayAddress.areaName)) {
            mTVBirthdayAddress
                    .setText(perfectPersonal.birthdayAddress.provinceName + " "
                            + perfectPersonal.birthdayAddress.cityName + " "
                            + perfectPersonal.birthdayAddress.areaName);
        }

        if (!CheckUtil.isEmpty(perfectPersonal.photo)) {
            LoadImage.setImageView(getApplicationContext(),
                    perfectPersonal.photo, mIVHead);
        }
        if (!CheckUtil.isEmpty(perfectPersonal.cardPhoto)) {
            LoadImage.setImageView(getApplicationContext(),
                    perfectPersonal.cardPhoto, mIVStudentId);
        }

    }

    /**
     * Loads the department and campus lists for one school into sri. It ends the loading chain,
     * and is also called on its own after a school is picked, then with a null dialog, which is
     * why each dismiss is null-checked. The dialog is dismissed before the response is examined,
     * so every outcome closes it; on a non-200 code sri keeps its previous value.
     */
    void getSchoolRelevant(final CustomProgressDialog progressDialog,
                           String schoolId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("school", schoolId);

        MyHttpClient.doPost2(PerfectPersonalInfoActivity.this,
                new NetRespondPost() {

                    @Override
                    public void netWorkOk(String json) {

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        JSONObject jsonObject = JSONObject.parseObject(json);

                        String code = jsonObject.getString("code");

                        if (code.equals("200")) {

                            JSONObject ob = jsonObject.getJSONObject("data");
                            // fastjson maps data straight onto SchoolRelevantInfo, so the field
                            // names in data must match that class.
                            sri = JSONObject.parseObject(ob.toString(),
                                    SchoolRelevantInfo.class);

                        } else if (code.equals("400")) {
                            // 重新登录
                            Myutil.re_login(PerfectPersonalInfoActivity.this);
                        } else {
                            AlertDialog alert = new AlertDialog.Builder(
                                    PerfectPersonalInfoActivity.this).create();
                            alert.setMessage(jsonObject.getString("desc"));
                            alert.setButton(AlertDialog.BUTTON_POSITIVE, "确认",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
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

                        Net_err.net_err(PerfectPersonalInfoActivity.this);
                    }
                },
                "https://www.teachapp.example/TeacherCenterInterface/getSchoolRelevant",
                map,
                DB.getSessionid(PerfectPersonalInfoActivity.this));
    }

    /**
     * Fetches the list of open cities by GET with no parameters and, on success, continues to
     * getOpenSchool for openCityId, handing on the same dialog and openSchoolId. Every caller
     * passes a real dialog, so it dismisses without a null check; on any failure the chain stops
     * and the dialog closes here.
     */
    private void getOpenCity(final CustomProgressDialog progressDialog,
                             final String openCityId, final String openSchoolId) {

        HashMap<String, String> map = new HashMap<String, String>();

        MyHttpClient.doGet2(PerfectPersonalInfoActivity.this,
                new NetRespondPost() {

                    @Override
                    public void netWorkOk(String json) {

                        JSONObject jsonObject = JSONObject.parseObject(json);

                        String code = jsonObject.getString("code");

                        if (code.equals("200")) {

                            JSONArray array = jsonObject.getJSONArray("data");
                            List<OtherInfo> cityData = JSONArray.parseArray(
                                    array.toString(), OtherInfo.class);

                            // An empty or missing list leaves mCityRelevant unchanged, possibly
                            // null, in which case a tap on the city row does nothing; the chain
                            // still continues to the schools.
                            if (cityData != null && cityData.size() > 0) {
                                if (mCityRelevant == null) {
                                    mCityRelevant = new SchoolRelevantInfo();
                                }
                                // The city list is kept in the department slot of
                                // SchoolRelevantInfo; RegisterOtherActivity receives it together
                                // with the code TE_IN_CITY.
                                mCityRelevant.setDepartment(cityData);
                            }
                            getOpenSchool(progressDialog, openCityId,
                                    openSchoolId);

                        } else if (code.equals("400")) {
                            // 重新登录
                            progressDialog.dismiss();
                            Myutil.re_login(PerfectPersonalInfoActivity.this);
                        } else {
                            progressDialog.dismiss();
                            AlertDialog alert = new AlertDialog.Builder(
                                    PerfectPersonalInfoActivity.this).create();
                            alert.setMessage(jsonObject.getString("desc"));
                            alert.setButton(AlertDialog.BUTTON_POSITIVE, "确认",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {

                                        }
                                    });
                            alert.show();
                        }
                    }

                    @Override
                    public void netWorkError() {

                        progressDialog.dismiss();

                        Net_err.net_err(PerfectPersonalInfoActivity.this);
                    }
                },
                "https://www.teachapp.example/TeacherCenterInterface/getOpenCity",
                map,
                DB.getSessionid(PerfectPersonalInfoActivity.this));
    }

    /**
     * Fetches the schools of cityId by POST and stores them in the school-area slot of
     * mCityRelevant. With a school id it goes on to getSchoolRelevant; without one it clears sri
     * and ends the chain. After a city change it is called with a null dialog, hence the null
     * checks.
     */
    private void getOpenSchool(final CustomProgressDialog progressDialog,
                               final String cityId, final String openSchoolId) {

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("city", cityId);

        MyHttpClient.doPost2(PerfectPersonalInfoActivity.this,
                new NetRespondPost() {

                    @Override
                    public void netWorkOk(String json) {

                        JSONObject jsonObject = JSONObject.parseObject(json);

                        String code = jsonObject.getString("code");

                        if (code.equals("200")) {

                            JSONArray array = jsonObject.getJSONArray("data");

                            List<OtherInfo> schoolData = JSONArray.parseArray(
                                    array.toString(), OtherInfo.class);

                            if (schoolData != null && schoolData.size() > 0) {

                                if (mCityRelevant == null) {
                                    mCityRelevant = new SchoolRelevantInfo();
                                }

                                mCityRelevant.setSchoolArea(schoolData);

                            }

                            // After a city change onActivityResult passes null here, so sri
                            // becomes null and the faculty and campus rows show 请先选择学校 until a
                            // school is picked again.
                            if (openSchoolId == null || openSchoolId.equals("")) {
                                sri = null;
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            } else {
                                getSchoolRelevant(progressDialog, openSchoolId);
                            }

                        } else if (code.equals("400")) {
                            // 重新登录
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            Myutil.re_login(PerfectPersonalInfoActivity.this);
                        } else {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            AlertDialog alert = new AlertDialog.Builder(
                                    PerfectPersonalInfoActivity.this).create();
                            alert.setMessage(jsonObject.getString("desc"));
                            alert.setButton(AlertDialog.BUTTON_POSITIVE, "确认",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {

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

                        Net_err.net_err(PerfectPersonalInfoActivity.this);
                    }
                },
                "https://www.teachapp.example/TeacherCenterInterface/getSchoolForCity",
                map,
                DB.getSessionid(PerfectPersonalInfoActivity.this));
    }

    /**
     * Shared by every click and by the upload callback; each use overwrites it before starting an
     * activity.
     */
    Intent intent = null;

    /**
     * Routes every row click. The pickers for name, sex, city, school, faculty, campus, enrollment
     * and origin all use request code 1 and receive the current value as result_id when one
     * exists, so onActivityResult tells them apart by result code; the two image rows use request
     * codes 2 and 3.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.perfect_personal_info_ll_name:
                    intent = new Intent(getApplicationContext(),
                            InputInfoActivity.class);
                    String str = perfectPersonal.nickName;
                    if (str != null && !str.equals("")) {
                        intent.putExtra("result_id", str);
                    }
                    // result_code tells InputInfoActivity which field it edits; the same code
                    // comes back as the result code handled in onActivityResult.
                    intent.putExtra("result_code", ConstantValues.PerfectPersonal.TE_NAME);
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.in_from_right,
                            R.anim.out_to_left);
                    break;

                case R.id.perfect_personal_info_ll_sex:
                    intent = new Intent(getApplicationContext(),
                            SexActivity.class);

                    // No result_code is sent to SexActivity; its answer is still handled under
                    // TE_SEX in onActivityResult.
                    String str1 = perfectPersonal.sex;
                    if (str1 != null && !str1.equals("")) {
                        intent.putExtra("result_id", str1);
                    }
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.in_from_right,
                            R.anim.out_to_left);
                    break;

                case R.id.perfect_personal_info_ll_city:
                    // Does nothing until getOpenCity has stored a list, so an early tap is ignored
                    // without any message.
                    if (mCityRelevant != null) {
                        intent = new Intent(getApplicationContext(),
                                RegisterOtherActivity.class);
                        intent.putExtra("result_code", ConstantValues.PerfectPersonal.TE_IN_CITY);
                        intent.putExtra("result_value", mCityRelevant);

                        String str2 = perfectPersonal.teachCity;
                        if (str2 != null && !str2.equals("")) {
                            intent.putExtra("result_id", str2);
                        }
                        startActivityForResult(intent, 1);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }

                    break;

                // Sends the same mCityRelevant object as the city row; only the result code
                // differs.
                case R.id.perfect_personal_info_ll_school:
                    if (mCityRelevant != null) {
                        intent = new Intent(getApplicationContext(),
                                RegisterOtherActivity.class);
                        intent.putExtra("result_code", ConstantValues.PerfectPersonal.TE_IN_SCHOOL);
                        intent.putExtra("result_value", mCityRelevant);
                        String str2 = perfectPersonal.inSchool;
                        if (str2 != null && !str2.equals("")) {
                            intent.putExtra("result_id", str2);
                        }
                        startActivityForResult(intent, 1);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }

                    break;

                case R.id.perfect_personal_info_ll_faculty:

                    // Faculty and campus depend on sri, which exists only after the chosen
                    // school's options are loaded.
                    if (sri != null) {
                        setIntent(ConstantValues.PerfectPersonal.TE_DEPARTMENT, sri, perfectPersonal.department);
                    } else {
                        Toast.makeText(getApplicationContext(), "请先选择学校",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;

                case R.id.perfect_personal_info_ll_school_area:

                    if (sri != null) {
                        setIntent(ConstantValues.PerfectPersonal.TE_SCHOOLAREA, sri, perfectPersonal.schoolArea);
                    } else {
                        Toast.makeText(getApplicationContext(), "请先选择学校",
                                Toast.LENGTH_SHORT).show();
                    }

                    break;
                case R.id.perfect_personal_info_ll_in_school:
                    intent = new Intent(getApplicationContext(),
                            InSchoolActivity.class);
                    intent.putExtra("result_code", ConstantValues.PerfectPersonal.TE_INSCHOOL);
                    // The current enrollment object is passed whole as a Serializable extra rather
                    // than as an id string.
                    PerfectPersonalInfo.InSchool mInSchool = perfectPersonal.mInSchool;
                    if (mInSchool != null) {
                        intent.putExtra("result_id", mInSchool);
                    }
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    break;

                case R.id.perfect_personal_info_ll_birthday_address:

                    intent = new Intent(getApplicationContext(), BirthdayAddressActivity.class);
                    intent.putExtra("result_code", ConstantValues.PerfectPersonal.TE_BIRTHDAY);
                    PerfectPersonalInfo.BirthdayAddress birthdayAddress = perfectPersonal.birthdayAddress;
                    if (birthdayAddress != null)
                        intent.putExtra("result_id", birthdayAddress);
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

                    break;

                // Both image rows open the same page and differ only in the aspect extras (150 by
                // 150 for the head, 280 by 180 for the ID) and in the request code that routes the
                // returned path.
                case R.id.perfect_personal_info_ll_head:
                    intent = new Intent(getApplicationContext(),
                            HeadSelectPageActivity.class);
                    intent.putExtra("aspectX", 150);
                    intent.putExtra("aspectY", 150);
                    startActivityForResult(intent, 2);
                    break;

                case R.id.perfect_personal_info_ll_student_id:
                    intent = new Intent(getApplicationContext(),
                            HeadSelectPageActivity.class);
                    intent.putExtra("aspectX", 280);
                    intent.putExtra("aspectY", 180);
                    startActivityForResult(intent, 3);
                    break;

                // Submit runs validation first; nothing is sent unless every check passes.
                case R.id.perfect_personal_info_btn_next:
                    checkPersonalInfo();
                    break;

                // The back row is made visible only in edit mode, so this case only fires there.
                case R.id.perfect_personal_info_back:
                    PerfectPersonalInfoActivity.this.finish();
                    overridePendingTransition(R.anim.in_from_left,
                            R.anim.out_to_right);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Applies a picker result. For request 1 the value extra goes to the label and the id extra
     * into perfectPersonal, except for the name, where the text itself is stored. Requests 2 and 3
     * carry an image path and are taken only with RESULT_OK. A picker that returns no data changes
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogCat.D(TAG, "返回状态码       ===   resultcode=" + resultCode);

        if (requestCode == 1 && null != data) {
            String value = data.getStringExtra("result_value");
            String id = data.getStringExtra("result_id");
            LogCat.E(TAG, "==============>  sexid=" + id + "        sex=" + value);
            switch (resultCode) {

                case ConstantValues.PerfectPersonal.TE_NAME:// 姓名
                    mTVName.setText(value);
                    perfectPersonal.nickName = value;
                    break;

                case ConstantValues.PerfectPersonal.TE_SEX:// 性别
                    mTVSex.setText(value);
                    perfectPersonal.sex = id;
                    break;

                case ConstantValues.PerfectPersonal.TE_DEPARTMENT:// 学院
                    mTVDepartment.setText(value);
                    perfectPersonal.department = id;
                    break;

                case ConstantValues.PerfectPersonal.TE_SCHOOLAREA:// 校区
                    mTVSchoolArea.setText(value);
                    perfectPersonal.schoolArea = id;
                    break;

                case ConstantValues.PerfectPersonal.TE_INSCHOOL:// 入学信息
                    // Enrollment and origin come back as Serializable objects under their own keys
                    // instead of result_id, and the label line dereferences them, so the picker
                    // must always include them with these result codes.
                    PerfectPersonalInfo.InSchool inSchool = (PerfectPersonalInfo.InSchool) data.getSerializableExtra("inSchool");
                    perfectPersonal.mInSchool = inSchool;
                    mTVInSchool.setText(inSchool.schoolYear + " 级 " + inSchool.degreeName);
                    break;

                case ConstantValues.PerfectPersonal.TE_BIRTHDAY:// 生源信息
                    PerfectPersonalInfo.BirthdayAddress birthdayAddress = (PerfectPersonalInfo.BirthdayAddress) data.getSerializableExtra("birthdayAddress");
                    perfectPersonal.birthdayAddress = birthdayAddress;
                    mTVBirthdayAddress.setText(birthdayAddress.provinceName + " " + birthdayAddress.cityName + " " +
                            birthdayAddress.areaName);
                    break;

                // Changing city invalidates school, department and campus: their ids, names and
                // labels are cleared. Schools for the new city are then fetched with no dialog and
                // no school id, which also sets sri to null.
                case ConstantValues.PerfectPersonal.TE_IN_CITY:

                    perfectPersonal.teachCity = id;
                    mTVCity.setText(value);

                    mTVSchool.setText("");
                    mTVDepartment.setText("");
                    mTVSchoolArea.setText("");

                    perfectPersonal.inSchool = null;
                    perfectPersonal.inSchoolName = null;
                    perfectPersonal.department = null;
                    perfectPersonal.departmentName = null;
                    perfectPersonal.schoolArea = null;
                    perfectPersonal.schoolAreaName = null;
                    getOpenSchool(null, perfectPersonal.teachCity, null);
                    break;

                // Changing school keeps the city but clears department and campus, then reloads
                // sri for the new school without a dialog.
                case ConstantValues.PerfectPersonal.TE_IN_SCHOOL:
                    perfectPersonal.inSchool = id;
                    mTVSchool.setText(value);

                    mTVDepartment.setText("");
                    mTVSchoolArea.setText("");

                    perfectPersonal.department = null;
                    perfectPersonal.departmentName = null;
                    perfectPersonal.schoolArea = null;
                    perfectPersonal.schoolAreaName = null;
                    getSchoolRelevant(null, id);
                    break;

            }
        } else if (requestCode == 2 && resultCode == RESULT_OK && null != data) {
            String photo = data.getStringExtra("photo_path");
            perfectPersonal.photo = photo;
            LogCat.D(TAG, "===============>  photo=" + perfectPersonal.photo);
            mIVHead.setImageURI(Uri.parse(photo));
        } else if (requestCode == 3 && resultCode == RESULT_OK && null != data) {
            String cardPhoto = data.getStringExtra("photo_path");
            perfectPersonal.cardPhoto = cardPhoto;
            LogCat.D(TAG, "===============>  photo=" + perfectPersonal.cardPhoto);
            mIVStudentId.setImageURI(Uri.parse(cardPhoto));
        }

    }

    /**
     * Its callback consumes messages without action; the handler is only used to post the upload
     * result back. It is built with the activity on the main thread, so posted runnables run on
     * the UI thread, where views and dialogs may be touched.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            return true;
        }
    });

    /**
     * Opens RegisterOtherActivity for faculty or campus with request code 1, passing the code, the
     * school's option lists and the current id when non-empty. Its parameters differ from
     * Activity.setIntent(Intent), so it is an overload and does not replace the activity's own
     * intent.
     */
    private void setIntent(int code, SchoolRelevantInfo sri, String value) {
        LogCat.E(TAG, "============>  vlaue=" + value);
        intent = new Intent(getApplicationContext(), RegisterOtherActivity.class);
        intent.putExtra("result_code", code);
        if (sri != null) {
            intent.putExtra("result_value", sri);
        }
        if (value != null && !value.equals("")) {
            intent.putExtra("result_id", value);
        }
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Validates in a fixed order, shows a toast naming the first missing item, and stops there.
     * The first eight checks read the visible labels, not perfectPersonal, so a label cleared
     * after a city or school change blocks submission; the two photos are checked on the model.
     * When all pass it builds the text form from perfectPersonal and starts the upload thread.
     */
    private void checkPersonalInfo() {

        String temp;

        temp = mTVName.getText().toString().trim();
        if (temp == null || temp.equals("")) {
            Toast.makeText(getApplicationContext(), "请输入姓名",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        temp = mTVSex.getText().toString().trim();
        if (temp == null || temp.equals("")) {
            Toast.makeText(getApplicationContext(), "请输入性别",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        temp = mTVCity.getText().toString().trim();
        if (temp == null || temp.equals("")) {
            Toast.makeText(getApplicationContext(), "请选择城市",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        temp = mTVSchool.getText().toString().trim();
        if (temp == null || temp.equals("")) {
            Toast.makeText(getApplicationContext(), "请选择学校",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        temp = mTVDepartment.getText().toString().trim();
        if (temp == null || temp.equals("")) {
            Toast.makeText(getApplicationContext(), "请选择院系",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        temp = mTVSchoolArea.getText().toString().trim();
        if (temp == null || temp.equals("")) {
            Toast.makeText(getApplicationContext(), "请选择校区",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        temp = mTVInSchool.getText().toString().trim();
        if (temp == null || temp.equals("")) {
            Toast.makeText(getApplicationContext(), "请填写入学信息",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        temp = mTVBirthdayAddress.getText().toString().trim();
        if (temp == null || temp.equals("")) {
            Toast.makeText(getApplicationContext(), "请填写生源信息",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        temp = perfectPersonal.photo;
        if (temp == null || temp.equals("")) {
            Toast.makeText(getApplicationContext(), "请选择头像",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        temp = perfectPersonal.cardPhoto;
        if (temp == null || temp.equals("")) {
            Toast.makeText(getApplicationContext(), "请选择符合条件的证件信息",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        LogCat.D(TAG, "        perfectPersonal=" + perfectPersonal.toString());

        final HashMap<String, String> map = new HashMap<String, String>();
        map.put("nickname", perfectPersonal.nickName);
        map.put("sex", perfectPersonal.sex);
        // Dereferences birthdayAddress and mInSchool. The origin and enrollment labels checked
        // above are only ever filled from these objects, so non-empty labels mean both were set.
        map.put("province", perfectPersonal.birthdayAddress.province);
        map.put("city", perfectPersonal.birthdayAddress.city);
        map.put("area", perfectPersonal.birthdayAddress.area);
        map.put("degree", perfectPersonal.mInSchool.degree);
        map.put("school_year", perfectPersonal.mInSchool.schoolYear);
        map.put("inschool", perfectPersonal.inSchool);
        map.put("schoolarea", perfectPersonal.schoolArea);
        map.put("department", perfectPersonal.department);
        map.put("teach_city", perfectPersonal.teachCity);

        final List<OtherInfo> result = new ArrayList<OtherInfo>();

        String photo = CheckUtil.getString(perfectPersonal.photo);

        if (!photo.startsWith("http://") && !photo.startsWith("https://")) {
            result.add(new OtherInfo("photo", perfectPersonal.photo));
        }

        String cardPhoto = CheckUtil.getString(perfectPersonal.cardPhoto);

        if (!cardPhoto.startsWith("http://") && !cardPhoto.startsWith("https://")) {
            result.add(new OtherInfo("card_photo", perfectPersonal.cardPhoto));
        }


        // Dismissed in the worker's finally block, whether the upload succeeds or throws.
        final CustomProgressDialog progressDialog = CustomProgressDialog.show(PerfectPersonalInfoActivity.this, "加载中");

        // Decoding, compression and the blocking upload run off the UI thread; only the response
        // handling is posted back through handler.
        new Thread(new Runnable() {

            @Override
            public void run() {

                // Stays null when both photos are remote, so post1 then receives no files.
                ReleaseTeachRoundActivity.FormFile[] files = null;

                if (result.size() > 0) {
                    files = new ReleaseTeachRoundActivity.FormFile[result.size()];
                    for (int i = 0; i < result.size(); i++) {
                        OtherInfo temp = result.get(i);

                        ByteArrayOutputStream bais = null;
                        try {
                            // The getName value is parsed as a URI; File(URI) accepts only
                            // absolute file: URIs, which is why remote values were filtered out
                            // earlier.
                            File f = new File(URI.create(temp.getName()));

                            // Target bounds are 480 by 800. The first decode reads only the
                            // dimensions, and the longer side picks the sample size: a 3000 by
                            // 2000 landscape image gives ceil(3000 / 480) = 7, a 1200 by 1600
                            // portrait gives ceil(1600 / 800) = 2, and an image within bounds
                            // keeps 1.
                            int height = 800;
                            int width = 480;
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(f.getAbsolutePath(), opts);
                            int bWidth = opts.outWidth;
                            int bHeight = opts.outHeight;
                            int be = 1;
                            if (bWidth >= bHeight && bWidth > width) {
                                be = (int) Math.ceil((double) bWidth / (double) width);
                            } else if (bWidth <= bHeight && bHeight > height) {
                                be = (int) Math.ceil((double) bHeight / (double) height);
                            }
                            opts.inJustDecodeBounds = false;
                            opts.inSampleSize = be;
                            Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath(), opts);
                            bais = new ByteArrayOutputStream();
                            // Starts at JPEG quality 50 and steps down by 10, recompressing the
                            // same bitmap, until the size in whole kilobytes is at most 100.
                            // Because of integer division, 103,000 bytes counts as 100 and already
                            // passes.
                            int quality = 50;
                            b.compress(Bitmap.CompressFormat.JPEG, quality, bais);
                            while ((bais.toByteArray().length / 1024) > 100) {
                                quality = quality - 10;
                                // reset empties the buffer so each attempt measures only its own
                                // output.
                                bais.reset();
                                b.compress(Bitmap.CompressFormat.JPEG, quality, bais);
                            }


                            LogCat.E(TAG, "            bais=" + (bais == null ? null : bais.toByteArray().length)
                                    + "            b.width=" + b.getWidth() + "       b.height=" + b.getHeight());

                            // Slot i always matches result entry i, so when both images are local
                            // the head photo comes before the ID photo; the file's own name and
                            // the entry's getId value go into FormFile.
                            ReleaseTeachRoundActivity.FormFile ff = new ReleaseTeachRoundActivity.FormFile(f.getName(), bais.toByteArray(), temp.getId(), null);
                            files[i] = ff;
                        } finally {
                            if (bais != null) {
                                try {
                                    bais.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                }

                LogCat.E(TAG, "==============>  files=" + (files == null ? null : files.length));

                try {
                    // The upload helper's static context is assigned before every post1 call.
                    ReleaseTeachRoundActivity.UpLoadFile.mContext = getApplicationContext();
                    // Returns the response body as a string. If post1 throws an IOException,
                    // nothing is posted, so the user only sees the dialog close.
                    final String result1 = ReleaseTeachRoundActivity.UpLoadFile.post1("https://www.teachapp.example/TeacherCenterInterface/personalInfoUpd", map, files);

                    // Response handling runs on the UI thread because it shows toasts and dialogs
                    // and starts activities.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            JSONObject jsonObject = JSONObject.parseObject(result1);

                            String code = jsonObject.getString("code");

                            if (code.equals("200")) {//提交成功
                                // During registration the next step is PerfectTeachInfoActivity
                                // with both flags forwarded, and this activity stays in the stack;
                                // in edit mode the activity finishes after a toast.
                                if (isRegister) {//如果是提交注册的个人资料去提交教学信息

                                    intent = new Intent(getApplicationContext(), PerfectTeachInfoActivity.class);
                                    intent.putExtra("isRegister", isRegister);
                                    intent.putExtra("unWrite", unWrite);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

                                } else {
                                    Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
                                    PerfectPersonalInfoActivity.this.finish();
                                }

                            } else if (code.equals("400")) {
                                //重新登录
                                Myutil.re_login(PerfectPersonalInfoActivity.this);
                            } else {
                                AlertDialog alert = new AlertDialog.Builder(PerfectPersonalInfoActivity.this).create();
                                alert.setMessage(jsonObject.getString("desc"));
                                alert.setButton(AlertDialog.BUTTON_POSITIVE, "确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                alert.show();
                            }
                        }
                    });

                    LogCat.E(TAG, "==================>  result=" + result1);

                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on the worker thread right after the post is queued, so the dialog can
                    // close before the posted response is handled.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

            }
        }).start();
    }

}
