package com.garvoto.sjtujj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void launcherShowsPhoneAndPassword() {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		EditText phone = (EditText) activity.findViewById(R.id.login_et_phone);
		EditText pwd = (EditText) activity.findViewById(R.id.login_et_pwd);
		assertTrue(phone.isShown() && pwd.isShown());
		assertEquals("手机号", phone.getHint().toString());
	}
}
