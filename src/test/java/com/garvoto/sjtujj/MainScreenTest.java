/*
 * Tests the main screen reached after login: switching between the order, circle and mine tabs,
 * the badge counts, changing the password, the help page, and losing the session or the server.
 * The main() helper logs in as 13800000004, follows into NmainActivity and waits until the order
 * list has an adapter. It then drains every activity-for-result the first load started, so later
 * polls see only what a test triggers. PostedWebView records, in static fields, the URL and body
 * of the last WebView post, and the help test replays that post against the server.
 */
package com.garvoto.sjtujj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvoto.AppTest;
import com.garvoto.help.HelpInfoActivity;
import com.garvoto.util.DB;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class MainScreenTest extends AppTest {

	/** Keeps what a WebView was asked to post. */
	@Implements(WebView.class)
	public static class PostedWebView extends ShadowWebView {
		/**
		 * Static so the values outlive the WebView. Each post overwrites them, so a test reads
		 * them right after opening the help screen.
		 */
		static String url;
		static byte[] data;

		/**
		 * Replaces the real post, so nothing is loaded in the WebView. The test sends the same
		 * bytes to the server itself.
		 */
		@Implementation
		protected void postUrl(String url, byte[] data) {
			PostedWebView.url = url;
			PostedWebView.data = data;
		}
	}

	private static Intent login(String pwd) {
		return LoginActivityTest.login(open(LoginActivity.class, new Intent()), "13800000004", pwd);
	}

	private static NmainActivity main() {
		NmainActivity main = follow(login("123456"));
		waitFor(() -> list(main).getAdapter() != null);
		// both order pages report the badges: the second page's first answer may still be on its way
		settle();
		// The empty body is intended: each call pops one started intent, so the loop runs until
		// the queue is empty.
		while (shadowOf(main).getNextStartedActivityForResult() != null) {
		}
		return main;
	}

	private static ListView list(Activity main) {
		// The pull-to-refresh widget wraps a ListView whose adapter carries a refresh header.
		// Positions therefore start with the header at 0.
		return ((PullToRefreshListView) main.findViewById(R.id.t2_t1_lv1)).getRefreshableView();
	}

	private static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).isShown();
	}

	/** Opens the second order and comes back from it, so the list reloads. */
	private static void openOrderAndComeBack(NmainActivity main) {
		// Position 2 is the second order because the header sits at 0. Handing back
		// RESULT_CANCELED is what makes the main screen reload its list.
		list(main).performItemClick(null, 2, 0);
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
	}

	/** Waits for the app to open the login screen, then checks the session was cleared. */
	private static void assertBackToLogin(Activity main) {
		waitFor(() -> {
			// Each poll pops one started intent, so screens started before the login screen are
			// consumed while waiting.
			Intent started = shadowOf(main).getNextStartedActivity();
			return started != null && started.getComponent().getClassName().equals(LoginActivity.class.getName());
		});
		settle();
		// Drains whatever else was started after the login screen, so the next test step starts
		// from an empty queue.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		assertEquals("请重新登陆", toast());
		assertNull(DB.getSessionid(main));
	}

	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void tabsSwitchBetweenOrdersCircleAndMine() {
		NmainActivity main = main();
		assertTrue(shown(main, R.id.t2_viewpager));
		assertFalse(shown(main, R.id.main_mine));
		tap(main, R.id.main_tv_round);
		waitFor(() -> shown(main, R.id.teachers_round_list));
		assertFalse(shown(main, R.id.t2_viewpager));
		tap(main, R.id.main_tv_mine);
		assertTrue(shown(main, R.id.main_mine_pwd));
		assertFalse(shown(main, R.id.main_fl));
		tap(main, R.id.main_tv_order);
		waitFor(() -> shown(main, R.id.t2_viewpager));
		assertFalse(shown(main, R.id.teachers_round_list) || shown(main, R.id.main_mine));
		// The orders tab title is drawn in 0xff36a5df once it is selected again.
		assertEquals(0xff36a5df, ((TextView) main.findViewById(R.id.main_tv_order)).getCurrentTextColor());
	}

	@Test
	public void badgesShowTheCountsAndZeroHidesThem() {
		// An unread count of 3 drives the mine badge, while the order badge shows 1 from the
		// server's orders.
		server.teacher("13800000004").put("unread", "3");
		NmainActivity main = main();
		assertEquals("1", text(main, R.id.main_tv_order_badge));
		assertTrue(shown(main, R.id.main_tv_order_badge) && shown(main, R.id.t2_tv2_circle));
		assertEquals("3", text(main, R.id.main_tv_mine_badge));
		assertTrue(shown(main, R.id.main_tv_mine_badge));

		server.teacher("13800000004").put("unread", "0");
		// Moving order 1001's end into the past and then reloading brings the order badge to "0".
		// That hides both the badge and the circle dot, and unread "0" hides the mine badge.
		server.setOrderEnd("1001", System.currentTimeMillis() - 1000);
		openOrderAndComeBack(main);
		waitFor(() -> text(main, R.id.main_tv_order_badge).equals("0"));
		assertFalse(shown(main, R.id.main_tv_order_badge) || shown(main, R.id.t2_tv2_circle));
		assertFalse(shown(main, R.id.main_tv_mine_badge));
	}

	@Test
	public void changedPasswordIsNeededAtTheNextLogin() {
		NmainActivity main = main();
		tap(main, R.id.main_tv_mine);
		tap(main, R.id.main_mine_pwd);
		UpdatePwdActivity pwd = follow(next(main));
		type(pwd, R.id.teacher_update_pwd_et_old_pwd, "111111");
		type(pwd, R.id.teacher_update_pwd_et_new_pwd, "abcdef");
		type(pwd, R.id.teacher_update_pwd_et_agian, "abcdef");
		tap(pwd, R.id.teacher_update_pwd_btn_next);
		// A wrong old password keeps the screen open with the server's message. The right one
		// finishes it with a success toast.
		waitFor(() -> "原密码错误".equals(dialogMessage()));
		assertFalse(pwd.isFinishing());
		type(pwd, R.id.teacher_update_pwd_et_old_pwd, "123456");
		tap(pwd, R.id.teacher_update_pwd_btn_next);
		waitFor(pwd::isFinishing);
		assertEquals("修改成功", toast());

		// After the change, the old password gets the same message as any wrong one, while the new
		// password reaches NmainActivity.
		LoginActivity old = open(LoginActivity.class, new Intent());
		type(old, R.id.login_et_phone, "13800000004");
		type(old, R.id.login_et_pwd, "123456");
		tap(old, R.id.login_btn);
		waitFor(() -> "手机号或密码错误".equals(dialogMessage()));
		assertEquals(NmainActivity.class.getName(), login("abcdef").getComponent().getClassName());
	}

	@Test
	public void passwordFormIsCheckedBeforeAnyRequest() {
		UpdatePwdActivity pwd = open(UpdatePwdActivity.class, new Intent());
		// Each row holds the old password, the new one, the repeat and the expected toast. The
		// rows cover, in order: empty old, empty new, a new password shorter than six characters,
		// empty repeat, and a mismatch.
		String[][] cases = { { "", "abcdef", "abcdef", "请输入旧密码" }, { "123456", "", "abcdef", "请输入新密码" },
				{ "123456", "abc", "abc", "密码长度不足6位" }, { "123456", "abcdef", "", "请输入确认密码" },
				{ "123456", "abcdef", "abcdeg", "两次密码不一致" } };
		for (String[] c : cases) {
			type(pwd, R.id.teacher_update_pwd_et_old_pwd, c[0]);
			type(pwd, R.id.teacher_update_pwd_et_new_pwd, c[1]);
			type(pwd, R.id.teacher_update_pwd_et_agian, c[2]);
			tap(pwd, R.id.teacher_update_pwd_btn_next);
			assertEquals(c[3], toast());
		}
		// None of the cases sends a request: no dialog appears and the server still holds pwd
		// 123456.
		settle();
		assertNull(dialogMessage());
		assertEquals("123456", server.teacher("13800000004").get("pwd"));
	}

	@Test
	@Config(shadows = PostedWebView.class)
	public void helpPostsItsIdToTheServersHelpPage() throws Exception {
		NmainActivity main = main();
		tap(main, R.id.main_tv_mine);
		tap(main, R.id.main_mine_help);
		follow(next(main));
		// The help screen posts "id=1" in UTF-8 to helpInfo under the server base.
		assertEquals(server.base() + "/TeacherCenterInterface/helpInfo", PostedWebView.url);
		assertArrayEquals("id=1".getBytes(StandardCharsets.UTF_8), PostedWebView.data);

		// Replays the captured post against the test server. This shows the page it would load
		// answers 200 and contains the help title.
		HttpURLConnection page = (HttpURLConnection) new URL(PostedWebView.url).openConnection();
		page.setDoOutput(true);
		try (OutputStream out = page.getOutputStream()) {
			out.write(PostedWebView.data);
		}
		assertEquals(200, page.getResponseCode());
		assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("使用帮助"));
	}

	@Test
	public void forgottenSessionReturnsToLogin() {
		NmainActivity main = main();
		// Once the server drops its sessions, the reload after returning from an order sends the
		// app to the login screen with a toast and a cleared session.
		server.forgetSessions();
		openOrderAndComeBack(main);
		assertBackToLogin(main);
	}

	@Test
	public void firstLoadWithDeadSessionOrNoServer() {
		Intent started = login("123456");
		// Sessions are dropped between login and opening the main screen, so the very first load
		// fails. The app returns to login and the list never gets an adapter.
		server.forgetSessions();
		NmainActivity main = follow(started);
		assertBackToLogin(main);
		assertNull(list(main).getAdapter());

		NmainActivity again = main();
		// With the server stopped, a reload shows the network error dialog. The 11 orders already
		// shown stay in the list.
		server.stop();
		openOrderAndComeBack(again);
		waitFor(() -> "网络连接错误，请检查您的网络状态！".equals(dialogMessage()));
		assertEquals(11, ((HeaderViewListAdapter) list(again).getAdapter()).getWrappedAdapter().getCount());
	}
}
