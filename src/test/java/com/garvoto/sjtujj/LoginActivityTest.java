/*
 * Drives the login screen against the test server and checks where each account lands. The shared
 * login helper types a phone and password, taps the login button and returns the Intent the screen
 * started. Other tests call that helper to log in the same way. Accounts 13800000001 to
 * 13800000004 each lead to a different screen. A wrong password leaves a dialog with the server's
 * reason, and blank fields are refused on the device before any request, so no session is stored.
 */
package com.garvoto.sjtujj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.garvoto.AppTest;
import com.garvoto.sjtujj.register.RegisterSuccessActivity;
import com.garvoto.sjtujj.train.DataAuditingFailActivity;
import com.garvoto.util.DB;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginActivityTest extends AppTest {

	/**
	 * Package-private and static so MainScreenTest and OrdersTest can log in the same way. It
	 * returns the Intent reported by next(), so callers can check its target class or follow it
	 * into the next screen.
	 */
	static Intent login(LoginActivity activity, String phone, String pwd) {
		type(activity, R.id.login_et_phone, phone);
		type(activity, R.id.login_et_pwd, pwd);
		tap(activity, R.id.login_btn);
		return next(activity);
	}

	@Test
	public void launcherShowsPhoneAndPassword() {
		LoginActivity activity = open(LoginActivity.class, new Intent());
		EditText phone = (EditText) activity.findViewById(R.id.login_et_phone);
		EditText pwd = (EditText) activity.findViewById(R.id.login_et_pwd);
		assertTrue(phone.isShown() && pwd.isShown());
		assertEquals("手机号", phone.getHint().toString());
	}

	@Test
	public void trainedTeacherReachesMainScreen() {
		LoginActivity activity = open(LoginActivity.class, new Intent());
		Intent started = login(activity, "13800000004", "123456");
		// A trained teacher reaches NmainActivity, the login screen finishes, and the stored
		// session id starts with the cookie name.
		assertEquals(NmainActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertTrue(DB.getSessionid(activity).startsWith("JSESSIONID="));
	}

	@Test
	public void eachStateOpensItsScreen() {
		// Each of these logins opens a fresh LoginActivity, so one attempt's state cannot leak
		// into the next.
		Intent review = login(open(LoginActivity.class, new Intent()), "13800000001", "123456");
		assertEquals(RegisterSuccessActivity.class.getName(), review.getComponent().getClassName());
		assertFalse(review.getBooleanExtra("isSuccess", false));

		Intent failed = login(open(LoginActivity.class, new Intent()), "13800000002", "123456");
		assertEquals(DataAuditingFailActivity.class.getName(), failed.getComponent().getClassName());
		// Following the Intent builds the failed-audit screen, which shows the reason the server
		// gave for this account.
		DataAuditingFailActivity fail = follow(failed);
		assertEquals("学生证照片不清晰，请重新上传", text(fail, R.id.data_auditing_fail_tv_error));

		Intent passed = login(open(LoginActivity.class, new Intent()), "13800000003", "123456");
		assertEquals(RegisterSuccessActivity.class.getName(), passed.getComponent().getClassName());
		RegisterSuccessActivity success = follow(passed);
		// An account that passed the audit gets the result screen, and its button is labelled with
		// the data_auditing_btn string.
		assertEquals(success.getString(R.string.data_auditing_btn), text(success, R.id.teacher_register_success_btn));
	}

	@Test
	public void wrongPasswordShowsServerReason() {
		LoginActivity activity = open(LoginActivity.class, new Intent());
		type(activity, R.id.login_et_phone, "13800000004");
		type(activity, R.id.login_et_pwd, "654321");
		tap(activity, R.id.login_btn);
		// The server's answer arrives asynchronously, so the test waits for a dialog to exist
		// before reading its message.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("手机号或密码错误", shadowOf(dialog).getMessage().toString());
		// A refused login starts no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void emptyFieldsAreRefusedBeforeAnyRequest() {
		LoginActivity activity = open(LoginActivity.class, new Intent());
		type(activity, R.id.login_et_pwd, "123456");
		tap(activity, R.id.login_btn);
		assertEquals("请输入手机号", toast());
		type(activity, R.id.login_et_phone, "13800000004");
		type(activity, R.id.login_et_pwd, "");
		tap(activity, R.id.login_btn);
		assertEquals("请输入密码", toast());
		// settle() lets any late work run first. Only then do the missing dialog, missing started
		// screen and null session show that no request was sent.
		settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(DB.getSessionid(activity));
	}
}
