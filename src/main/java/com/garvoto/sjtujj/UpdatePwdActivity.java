/*
 * Lets a teacher change their password by checking the three password fields and posting the old
 * and new passwords to the server. The back button and the system back key close the screen with
 * the same slide animation. The next button runs a chain of checks in which the first failed check
 * shows a toast and stops. If every check passes, the request is sent with the stored session id
 * while a progress dialog is shown. The server's status code then decides between closing the
 * screen, sending the user to log in again, or showing the server's message.
 */
package com.garvoto.sjtujj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.garvoto.util.CustomProgressDialog;
import com.garvoto.util.DB;
import com.garvoto.util.LogCat;
import com.garvoto.util.MyHttpClient;
import com.garvoto.util.Myutil;
import com.garvoto.util.NetRespondPost;
import com.garvoto.util.Net_err;

import java.util.HashMap;

/**
 * 修改密码
 *
 *
 */
public class UpdatePwdActivity extends Activity {


    /**
     * Tag for the log line written when the server reply arrives.
     */
    private final static String TAG = "UpdatePwdActivity";

    /**
     * One listener serves both buttons and picks the action from the clicked view's id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.teacher_update_pwd_back:
                    finish();
                    // Must come right after finish() so the closing screen slides out to the right
                    // instead of using the default transition.
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                    break;

                case R.id.teacher_update_pwd_btn_next:
                    checkUpdateInfo();
                    break;

            }
        }
    };
    /**
     * These fields are null until onCreate binds them, so checkUpdateInfo only works once the
     * layout is set.
     */
    private EditText mETOld;
    private EditText mETNew;
    private EditText mETAgain;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_update_pwd_layout);
        findViewById(R.id.teacher_update_pwd_back).setOnClickListener(mOnClickListener);
        findViewById(R.id.teacher_update_pwd_btn_next).setOnClickListener(mOnClickListener);

        mETOld = (EditText) findViewById(R.id.teacher_update_pwd_et_old_pwd);
        mETNew = (EditText) findViewById(R.id.teacher_update_pwd_et_new_pwd);
        mETAgain = (EditText) findViewById(R.id.teacher_update_pwd_et_agian);
    }

    /**
     * Uses the same transition as the back button so both ways out of the screen look alike.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }



    /**
     * Checks run in a fixed order: old password, new password, new password length, confirmation,
     * match. For example, a blank old field reports only the old-password toast, even if the other
     * fields are also wrong.
     */
    private void checkUpdateInfo() {

        String old = mETOld.getText().toString().trim();
        if (old == null || (old != null && old.equals(""))) {
            Toast.makeText(getApplicationContext(), "请输入旧密码",
                    Toast.LENGTH_SHORT).show();
        }
        else {
            String mNew = mETNew.getText().toString().trim();
            if (mNew == null || (mNew != null && mNew.equals(""))) {
                Toast.makeText(getApplicationContext(), "请输入新密码",
                        Toast.LENGTH_SHORT).show();
            }
            else {
                // Length is counted after trimming, so " abc12 " counts as 5 characters and is
                // rejected.
                if (mNew.length() < 6) {
                    Toast.makeText(getApplicationContext(), "密码长度不足6位",
                            Toast.LENGTH_SHORT).show();
                }
                else {
                    String mAgain = mETAgain.getText().toString().trim();
                    if (mAgain == null || (mAgain != null && mAgain.equals(""))) {
                        Toast.makeText(getApplicationContext(), "请输入确认密码",
                                Toast.LENGTH_SHORT).show();
                    }
                    else {
                        if (!mNew.equals(mAgain)) {
                            Toast.makeText(getApplicationContext(), "两次密码不一致",
                                    Toast.LENGTH_SHORT).show();
                            // Selects all of the confirmation text so the user can retype it at
                            // once.
                            mETAgain.setSelection(0, mETAgain.length());
                        }
                        else {
                            // By this point mAgain equals mNew, so either could be sent as the new
                            // password.
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("oldpwd", old);
                            map.put("newpwd", mAgain);
                            // The dialog is dismissed first in both callbacks, so it does not stay
                            // on screen after a reply or an error.
                            final CustomProgressDialog progressDialog = CustomProgressDialog.show(this, "加载中");
                            // Arguments after the callback are the endpoint, the form fields and
                            // the session id read from DB for this context.
                            MyHttpClient.doPost2(this, new NetRespondPost() {
                                @Override
                                public void netWorkOk(String json) {

                                    LogCat.E(TAG,"==============>  返回数据  json=" + json);
                                    progressDialog.dismiss();

                                    // The code is compared as a string. "200" closes the screen,
                                    // "400" starts a new login, and "550" shows the server's desc
                                    // text. Any other code leaves the screen open with nothing
                                    // shown.
                                    JSONObject jsonObject = JSONObject.parseObject(json);
                                    String code = jsonObject.getString("code");
                                    if (code.equals("200")) {
                                        Toast.makeText(UpdatePwdActivity.this.getApplicationContext(), "修改成功",
                                                Toast.LENGTH_SHORT).show();
                                        UpdatePwdActivity.this.finish();
                                        UpdatePwdActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                                    }
                                    else if(code.equals("400")) {
                                        Myutil.re_login(UpdatePwdActivity.this);
                                    }
                                    else if(code.equals("550")){
                                        AlertDialog alert = new AlertDialog.Builder(UpdatePwdActivity.this).create();
                                        alert.setMessage(jsonObject.getString("desc"));
                                        // The listener does nothing, so tapping the button only
                                        // closes the dialog.
                                        alert.setButton(AlertDialog.BUTTON_POSITIVE, "确认", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {


                                            }
                                        });
                                        alert.show();
                                    }

                                }

                                @Override
                                public void netWorkError() {
                                    progressDialog.dismiss();
                                    // Net_err handles telling the user about the failure, and the
                                    // form stays filled in so they can try again.
                                    Net_err.net_err(UpdatePwdActivity.this);
                                }
                            }, "https://www.school-portal.example/TeacherCenterInterface/modifyPwd",
                                    map, DB.getSessionid(this));

                        }
                    }
                }
            }
        }

    }

}
