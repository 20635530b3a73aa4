/*
 * Drives the sign-up and profile screens end to end against the test server. This covers
 * registering with a city, school and verification code, filling personal and teaching info row by
 * row, and uploading photos from a stubbed gallery. It also covers the result and failed-audit
 * screens, and how each screen behaves when the server refuses a load. The fill helpers tap a row,
 * let a lambda act on the screen it opened, require that screen to finish, and feed its result
 * code and Intent back to the caller. choose, checked and rows read list rows as laid-out
 * children, and the h1200dp qualifier makes lists tall enough for every row to be laid out.
 */
package com.garvoto.sjtujj.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garvoto.AppTest;
import com.garvoto.sjtujj.LoginActivity;
import com.garvoto.sjtujj.R;
import com.garvoto.sjtujj.train.DataAuditingFailActivity;
import com.garvoto.sjtujj.train.TrainActivity;
import com.garvoto.util.CustomProgressDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.Map;
import java.util.function.Consumer;

import kankan.wheel.widget.WheelView;

/** Register, personal info, teaching info, the result and audit-failed screens (a tall screen shows every list row). */
@Config(shadows = SignUpTest.FileImageDecoder.class, qualifiers = "h1200dp")
public class SignUpTest extends AppTest {

	/** At SDK 35 Robolectric's legacy ImageDecoder cannot open a file (ImageView.setImageURI): read it as a stream. */
	@Implements(ImageDecoder.class)
	public static class FileImageDecoder extends ShadowImageDecoder {
		/**
		 * Wraps the descriptor in a FileInputStream and hands it to the stream-based decoder, so
		 * images set by file URI decode. The length and animated arguments are not used.
		 */
		@Implementation
		protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated, ImageDecoder.Source source) {
			return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[0], source);
		}
	}

	/**
	 * Personal-info text views in the order texts() joins them: name, sex, city, school, faculty,
	 * campus, year and degree, then birthplace.
	 */
	static final int[] PERSONAL = {R.id.perfect_personal_info_name, R.id.perfect_personal_info_sex,
			R.id.perfect_personal_info_city, R.id.perfect_personal_info_school, R.id.perfect_personal_info_faculty,
			R.id.perfect_personal_info_school_area, R.id.perfect_personal_info_in_school,
			R.id.perfect_personal_info_birthday_address};
	/**
	 * Teaching-info text views in the order the expected strings list them: grades, area, slogan,
	 * experience, subjects, prizes, hobby.
	 */
	static final int[] TEACH = {R.id.perfect_teach_info_tv_give_lesson_grade, R.id.perfect_teach_info_tv_give_lesson_area,
			R.id.perfect_teach_info_tv_teach_manifesto, R.id.perfect_teach_info_tv_teach_experience,
			R.id.perfect_teach_info_tv_give_subject, R.id.perfect_teach_info_tv_win_experience, R.id.perfect_teach_info_tv_hobby};

	/**
	 * Logs in with the shared password and returns the started Intent without following it. Tests
	 * that only need the session ignore the result.
	 */
	private static Intent login(String phone) {
		LoginActivity a = open(LoginActivity.class, new Intent());
		type(a, R.id.login_et_phone, phone);
		type(a, R.id.login_et_pwd, "123456");
		tap(a, R.id.login_btn);
		return next(a);
	}

	private static String texts(Activity a, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			// Each text is trimmed and joined with "|", so an empty view leaves an empty field, as
			// in "上海||".
			sb.append(sb.length() == 0 ? "" : "|").append(text(a, id).trim());
		}
		return sb.toString();
	}

	private static <T extends Activity> void fill(Activity from, int row, Consumer<T> user) {
		fill(from, from.findViewById(row), user);
	}

	/** Taps the row, lets the user act on the screen it opens and hands that screen's result back. */
	private static <T extends Activity> void fill(Activity from, View row, Consumer<T> user) {
		row.performClick();
		Intent started = next(from);
		T screen = follow(started);
		// Lets the opened screen finish its own loading before the lambda acts on it.
		settle();
		user.accept(screen);
		// The lambda must end the screen. The result code and Intent it set are then handed to the
		// caller's onActivityResult through receiveResult.
		assertTrue(screen.isFinishing());
		shadowOf(from).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		// Lets any request or update triggered by the returned result complete before the next
		// step.
		settle();
	}

	private static void input(Activity a, String text) {
		type(a, R.id.input_info_et, text);
		tap(a, R.id.input_info_submit);
	}

	/** Taps the rows of a RegisterOtherActivity list that show these names. */
	private static void choose(Activity list, String... names) {
		ListView lv = (ListView) list.findViewById(R.id.teacher_register_list_lv);
		for (String name : names) {
			for (int i = 0; i < lv.getChildCount(); i++) {
				// Only laid-out children are searched, so a name below the fold is never found.
				// Each match is clicked with its child index as both position and id.
				if (((TextView) lv.getChildAt(i).findViewById(R.id.teacher_register_list_item_cb_title)).getText().toString().equals(name)) {
					lv.performItemClick(lv.getChildAt(i), i, i);
				}
			}
		}
	}

	private static String checked(Activity list) {
		ListView lv = (ListView) list.findViewById(R.id.teacher_register_list_lv);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getChildCount(); i++) {
			CheckBox cb = (CheckBox) lv.getChildAt(i).findViewById(R.id.teacher_register_list_item_cb_title);
			// Checked titles joined by spaces in row order, e.g. "初一 初二 初三", or "" when none is
			// checked.
			sb.append(cb.isChecked() ? cb.getText() + " " : "");
		}
		return sb.toString().trim();
	}

	/** Taps the item (none when -1) of the wheel in the latest popup, then 确定. */
	private static void wheel(int item) {
		// Reads the most recent popup, so the wheel must have been opened just before this call.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		WheelView wv = (WheelView) popup.findViewById(R.id.give_subject_wheel_id);
		// With -1 nothing is tapped and 确定 takes the wheel's current item. In these tests that
		// leaves the first entry, e.g. "北京".
		if (item >= 0) {
			wv.performItemClick(wv.getChildAt(item), item, item);
		}
		popup.findViewById(R.id.give_subject_wheel_btn_ok).performClick();
	}

	/** Whether a loading dialog of this screen still shows. */
	private static boolean loading(Activity a) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Only CustomProgressDialogs whose base context is this activity count. The dialog's
			// context is a ContextWrapper around the activity.
			if (d instanceof CustomProgressDialog && ((ContextWrapper) d.getContext()).getBaseContext() == a && d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	private static String alert() {
		// The alert follows a server answer, so the helper waits for it before reading the
		// message.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The view of a GiveSubjectActivity row. */
	private static View row(Activity a, int position, int id) {
		// Child index equals list position only while every row is laid out, which the tall screen
		// ensures.
		return ((ListView) a.findViewById(R.id.give_lesson_lv)).getChildAt(position).findViewById(id);
	}

	private static String rows(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.give_lesson_lv);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getChildCount(); i++) {
			// Every row ends with '|', so two filled rows and two empty ones give "数学|物理||".
			sb.append(((TextView) row(a, i, R.id.give_lesson_item_tv_title)).getText()).append('|');
		}
		return sb.toString();
	}

	/** The gallery answers HeadSelectPageActivity's ACTION_PICK with a PNG of this colour. */
	private static void gallery(Activity head, int color) {
		Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, png);
		// The URI id is the colour's low 24 bits, so Color.RED gives 16711680 and Color.BLUE gives
		// 255, keeping the two pictures apart.
		Uri uri = Uri.parse("content://media/external/images/media/" + (color & 0xffffff));
		// The content resolver returns these PNG bytes for the URI, so the app can decode the
		// picked image.
		shadowOf(head.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		// HeadSelectPageActivity must have started ACTION_PICK. The result hands back the URI as
		// its data.
		Intent pick = shadowOf(head).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(head).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
	}

	@Test
	public void registerOpensPersonalInfoWithCityAndSchool() {
		RegisterActivity a = open(RegisterActivity.class, new Intent());
		settle();
		tap(a, R.id.teacher_register_et_provide);
		// Item 2 of the city wheel is chosen, and settle() lets that city's schools load before
		// the school wheel opens.
		wheel(2);
		settle();
		tap(a, R.id.teacher_register_et_school);
		wheel(1);
		assertEquals("杭州|杭州师范大学", texts(a, R.id.teacher_register_et_provide, R.id.teacher_register_et_school));
		type(a, R.id.teacher_register_et_phoneu, "13900000009");
		tap(a, R.id.teacher_register_btn_identifiying);
		// The code button starts counting down and stops being clickable. The code itself is read
		// from the server once it has been issued.
		waitFor(() -> text(a, R.id.teacher_register_btn_identifiying).endsWith("秒后重发"));
		assertFalse(a.findViewById(R.id.teacher_register_btn_identifiying).isClickable());
		waitFor(() -> server.lastVerifyCode("13900000009") != null); // the countdown may start before the answer
		type(a, R.id.teacher_register_et_code_identifiying, server.lastVerifyCode("13900000009"));
		type(a, R.id.teacher_register_et_pwd, "abc123");
		tap(a, R.id.teacher_register_btn_next);
		PerfectPersonalInfoActivity p = follow(next(a));
		// The chosen city and school carry over into personal info.
		assertEquals("杭州|杭州师范大学", texts(p, R.id.perfect_personal_info_city, R.id.perfect_personal_info_school));
		settle();
		// the new teacher's session holds: the school's faculties load
		fill(p, R.id.perfect_personal_info_ll_faculty, (RegisterOtherActivity s) -> choose(s, "理学院"));
		assertEquals("理学院", text(p, R.id.perfect_personal_info_faculty));
	}

	@Test
	public void personalInfoRowsFillInAndUploadWithPhotos() {
		login("13800000001");
		// These extras stand in for what RegisterActivity passes: register mode, school 32 and
		// city 3.
		PerfectPersonalInfoActivity a = open(PerfectPersonalInfoActivity.class, new Intent().putExtra("isRegister", true)
				.putExtra("schoolId", "32").putExtra("schoolName", "杭州师范大学").putExtra("cityId", "3").putExtra("cityName", "杭州"));
		settle();
		fill(a, R.id.perfect_personal_info_ll_name, (InputInfoActivity s) -> input(s, "赵小明"));
		fill(a, R.id.perfect_personal_info_ll_sex, (SexActivity s) -> tap(s, R.id.teacher_register_sex_girl));
		fill(a, R.id.perfect_personal_info_ll_faculty, (RegisterOtherActivity s) -> choose(s, "理学院"));
		fill(a, R.id.perfect_personal_info_ll_school_area, (RegisterOtherActivity s) -> choose(s, "仓前校区"));
		// A nested fill: the in-school screen opens its own list screens for year and degree, then
		// submits. The result later reads "2015级硕士".
		fill(a, R.id.perfect_personal_info_ll_in_school, (InSchoolActivity s) -> {
			fill(s, R.id.teacher_register_in_school_tr_year, (RegisterOtherActivity y) -> choose(y, "2015"));
			fill(s, R.id.teacher_register_in_school_tr_degree, (RegisterOtherActivity y) -> choose(y, "硕士"));
			tap(s, R.id.teacher_register_in_school_submit);
		});
		fill(a, R.id.perfect_personal_info_ll_birthday_address, (BirthdayAddressActivity s) -> {
			fill(s, R.id.teacher_register_birthday_address_tr_province, (RegisterOtherActivity y) -> choose(y, "江苏省"));
			fill(s, R.id.teacher_register_birthday_address_tr_city, (RegisterOtherActivity y) -> choose(y, "苏州市"));
			fill(s, R.id.teacher_register_birthday_address_tr_area, (RegisterOtherActivity y) -> choose(y, "吴中区"));
			tap(s, R.id.teacher_register_birthday_address_submit);
		});
		// Head photo and student-id photo each go through HeadSelectPageActivity and the gallery
		// stub, with different colours.
		fill(a, R.id.perfect_personal_info_ll_head, (HeadSelectPageActivity s) -> gallery(s, Color.RED));
		fill(a, R.id.perfect_personal_info_ll_student_id, (HeadSelectPageActivity s) -> gallery(s, Color.BLUE));
		tap(a, R.id.perfect_personal_info_btn_next);
		Intent teach = next(a);
		assertEquals(PerfectTeachInfoActivity.class.getName(), teach.getComponent().getClassName());
		assertTrue(teach.getBooleanExtra("isRegister", false));
		Map<String, Object> t = server.teacher("13800000001");
		// Both uploads are stored under names of the form upN.jpg.
		assertTrue((t.get("photo") + " " + t.get("card_photo")).matches("up\\d\\.jpg up\\d\\.jpg"));

		// Reopening without extras loads the saved info. The student-id image appearing is what
		// marks the load as done.
		PerfectPersonalInfoActivity mine = open(PerfectPersonalInfoActivity.class, new Intent());
		waitFor(() -> ((ImageView) mine.findViewById(R.id.perfect_personal_info_iv_student_id)).getDrawable() != null);
		assertEquals("赵小明|女|杭州|杭州师范大学|理学院|仓前校区|2015级硕士|江苏省 苏州市 吴中区", texts(mine, PERSONAL));
	}

	@Test
	public void teachInfoIsSavedAndComesBack() {
		login("13800000001");
		PerfectTeachInfoActivity a = open(PerfectTeachInfoActivity.class, new Intent().putExtra("isRegister", true));
		settle();
		fill(a, R.id.perfect_teach_info_ll_give_lesson_grade, (RegisterOtherActivity s) -> {
			// Grade and area lists take several choices and return only on submit.
			choose(s, "初一", "初二");
			tap(s, R.id.teacher_register_list_tv_submit);
		});
		fill(a, R.id.perfect_teach_info_ll_give_lesson_area, (RegisterOtherActivity s) -> {
			choose(s, "海淀区");
			tap(s, R.id.teacher_register_list_tv_submit);
		});
		fill(a, R.id.perfect_teach_info_ll_teach_manifesto, (InputInfoActivity s) -> input(s, "耐心负责"));
		fill(a, R.id.perfect_teach_info_ll_teach_experience, (InputInfoActivity s) -> input(s, "辅导过两名高中生"));
		fill(a, R.id.perfect_teach_info_ll_win_experience, (InputInfoActivity s) -> input(s, "数学竞赛二等奖"));
		fill(a, R.id.perfect_teach_info_tr_hobby, (InputInfoActivity s) -> input(s, "围棋"));
		fill(a, R.id.perfect_teach_info_ll_give_subject, (GiveSubjectActivity s) -> {
			// The icon of empty row 0 opens the subject wheel, and item 1 adds 数学. Its edit link
			// then takes the understanding text.
			row(s, 0, R.id.give_lesson_item_iv).performClick();
			wheel(1);
			settle();
			fill(s, row(s, 0, R.id.give_lesson_item_tv_edit), (InputInfoActivity u) -> input(u, "数学重在思路"));
			tap(s, R.id.give_lesson_submit);
		});
		tap(a, R.id.perfect_teach_info__btn_next);
		assertEquals(RegisterSuccessActivity.class.getName(), next(a).getComponent().getClassName());

		PerfectTeachInfoActivity mine = open(PerfectTeachInfoActivity.class, new Intent());
		waitFor(() -> !text(mine, R.id.perfect_teach_info_tv_give_lesson_grade).isEmpty());
		assertEquals("初一、初二|海淀区|耐心负责|辅导过两名高中生|数学|数学竞赛二等奖|围棋", texts(mine, TEACH));
		assertTrue(server.teacher("13800000001").get("subjects").toString().contains("数学重在思路"));
	}

	@Test
	public void resultScreenClosesUnderReviewOrOpensTraining() {
		RegisterActivity register = open(RegisterActivity.class, new Intent());
		// RegisterActivity is opened first so the test can check that the result button finishes
		// it as well.
		RegisterSuccessActivity review = follow(login("13800000001"));
		tap(review, R.id.teacher_register_success_btn);
		assertTrue(review.isFinishing() && register.isFinishing());
		assertNull(shadowOf(review).getNextStartedActivity());

		RegisterSuccessActivity passed = follow(login("13800000003"));
		tap(passed, R.id.teacher_register_success_btn);
		// An account that passed the audit opens training from the same button.
		assertEquals(TrainActivity.class.getName(), next(passed).getComponent().getClassName());
	}

	@Test
	public void failedAuditShowsReasonAndRefillsPersonalInfo() {
		DataAuditingFailActivity f = follow(login("13800000002"));
		assertEquals("学生证照片不清晰，请重新上传", text(f, R.id.data_auditing_fail_tv_error));
		tap(f, R.id.data_auditing_fail_btn);
		Intent refill = next(f);
		// The refill Intent carries unWrite, and the failed-audit screen finishes.
		assertTrue(refill.getBooleanExtra("unWrite", false) && f.isFinishing());
		PerfectPersonalInfoActivity a = follow(refill);
		waitFor(() -> !text(a, R.id.perfect_personal_info_school_area).isEmpty());
		settle();
		assertEquals("王浩然|男|杭州|浙江大学|计算机科学与技术学院|紫金港校区|2015级硕士|浙江省 宁波市 海曙区", texts(a, PERSONAL));
		// the register path: city (code 20) and school (code 21) may change, and clear what hangs on them
		fill(a, R.id.perfect_personal_info_ll_city, (RegisterOtherActivity s) -> choose(s, "上海"));
		// Choosing 上海 clears the school and faculty, which depended on the old city.
		assertEquals("上海||", texts(a, R.id.perfect_personal_info_city, R.id.perfect_personal_info_school, R.id.perfect_personal_info_faculty));
		fill(a, R.id.perfect_personal_info_ll_school, (RegisterOtherActivity s) -> choose(s, "同济大学"));
		fill(a, R.id.perfect_personal_info_ll_faculty, (RegisterOtherActivity s) -> choose(s, "外国语学院"));
		fill(a, R.id.perfect_personal_info_ll_school_area, (RegisterOtherActivity s) -> choose(s, "嘉定校区"));
		tap(a, R.id.perfect_personal_info_btn_next);
		Intent teach = next(a);
		assertTrue(teach.getBooleanExtra("isRegister", false) && teach.getBooleanExtra("unWrite", false));
		Map<String, Object> t = server.teacher("13800000002");
		// State 1, school 22 and department 2202 are stored. The photo stays head2.png because no
		// new one was picked.
		assertEquals("1 22 2202 head2.png", t.get("state") + " " + t.get("school") + " " + t.get("department") + " " + t.get("photo"));
	}

	@Test
	public void registerRefusesEachEmptyFieldAndBadCodes() {
		RegisterActivity a = open(RegisterActivity.class, new Intent());
		settle();
		// Checks run in field order: city, school, phone, code, then password. Each tap toasts the
		// first one still missing.
		tap(a, R.id.teacher_register_btn_next);
		assertEquals("所属城市不能为空", toast());
		tap(a, R.id.teacher_register_et_provide);
		wheel(2);
		settle(); // the app shows the schools of whichever answer comes last
		tap(a, R.id.teacher_register_et_provide);
		// Reopening the city wheel and confirming without a tap keeps the first city.
		wheel(-1);
		assertEquals("北京", text(a, R.id.teacher_register_et_provide));
		settle();
		tap(a, R.id.teacher_register_btn_next);
		assertEquals("所属学校不能为空", toast());
		tap(a, R.id.teacher_register_et_school);
		wheel(-1);
		assertEquals("北京大学", text(a, R.id.teacher_register_et_school));
		tap(a, R.id.teacher_register_btn_next);
		assertEquals("输入手机号为空", toast());
		type(a, R.id.teacher_register_et_phoneu, "123");
		tap(a, R.id.teacher_register_btn_identifiying);
		// A malformed phone number is refused: the button returns to its retry text and is
		// clickable again.
		waitFor(() -> text(a, R.id.teacher_register_btn_identifiying).equals("重新获取"));
		assertEquals("手机号格式不正确", toast());
		assertTrue(a.findViewById(R.id.teacher_register_btn_identifiying).isClickable());
		tap(a, R.id.teacher_register_btn_next);
		assertEquals("验证码不能为空", toast());
		type(a, R.id.teacher_register_et_code_identifiying, "000000");
		tap(a, R.id.teacher_register_btn_next);
		assertEquals("密码不能为空", toast());
		type(a, R.id.teacher_register_et_pwd, "abc123");
		tap(a, R.id.teacher_register_btn_next);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// A wrong code passes every local check, is refused by the server with a dialog, and
		// starts no screen.
		assertEquals("验证码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void personalInfoFromMineSubmitsChanges() {
		login("13800000004");
		PerfectPersonalInfoActivity a = open(PerfectPersonalInfoActivity.class, new Intent());
		waitFor(() -> !text(a, R.id.perfect_personal_info_school_area).isEmpty());
		settle();
		assertEquals("个人资料|提交修改", texts(a, R.id.perfect_personal_info_title, R.id.perfect_personal_info_btn_next));
		// From the mine screen the city row opens nothing.
		tap(a, R.id.perfect_personal_info_ll_city);
		assertNull(shadowOf(a).getNextStartedActivity());
		fill(a, R.id.perfect_personal_info_ll_sex, (SexActivity s) -> {
			// Sex comes prefilled from the server as 男, and the test switches it to 女.
			assertTrue(((RadioButton) s.findViewById(R.id.teacher_register_sex_boy)).isChecked());
			tap(s, R.id.teacher_register_sex_girl);
		});
		tap(a, R.id.perfect_personal_info_btn_next);
		waitFor(a::isFinishing);
		assertEquals("提交成功", toast());
		// The server stores "2" after 女 is chosen.
		assertEquals("2", server.teacher("13800000004").get("sex"));

		// Register mode with nothing filled in is refused at the first field, the name.
		PerfectPersonalInfoActivity empty = open(PerfectPersonalInfoActivity.class, new Intent().putExtra("isRegister", true));
		tap(empty, R.id.perfect_personal_info_btn_next);
		assertEquals("请输入姓名", toast());
	}

	@Test
	public void choiceListsPickOneAtOnceOrSeveralOnSubmit() {
		login("13800000004");
		PerfectPersonalInfoActivity p = open(PerfectPersonalInfoActivity.class, new Intent());
		waitFor(() -> !text(p, R.id.perfect_personal_info_school_area).isEmpty());
		settle();
		fill(p, R.id.perfect_personal_info_ll_faculty, (RegisterOtherActivity s) -> {
			// The faculty list shows the current faculty checked. A single tap on another one
			// returns at once with it.
			assertEquals("数学科学学院", checked(s));
			choose(s, "物理学系");
		});
		assertEquals("物理学系", text(p, R.id.perfect_personal_info_faculty));

		PerfectTeachInfoActivity a = open(PerfectTeachInfoActivity.class, new Intent());
		waitFor(() -> !text(a, R.id.perfect_teach_info_tv_give_lesson_grade).isEmpty());
		settle();
		fill(a, R.id.perfect_teach_info_ll_give_lesson_grade, (RegisterOtherActivity s) -> {
			assertEquals("初一 初二 初三", checked(s));
			// Multi-choice taps toggle: 初二 is unchecked and 幼儿 added. The remaining choices keep
			// their order with the new one last.
			choose(s, "初二", "幼儿");
			tap(s, R.id.teacher_register_list_tv_submit);
		});
		assertEquals("初一、初三、幼儿", text(a, R.id.perfect_teach_info_tv_give_lesson_grade).trim());
		tap(a, R.id.perfect_teach_info_ll_give_lesson_area);
		RegisterOtherActivity none = follow(next(a));
		// Tapping these two areas leaves none chosen, so submit is refused with a toast and the
		// list stays open.
		choose(none, "徐汇区", "杨浦区");
		tap(none, R.id.teacher_register_list_tv_submit);
		assertEquals("没有选中数据", toast());
		assertFalse(none.isFinishing());
	}

	@Test
	public void inputInfoModesPrefillCapAndRefuseEmpty() {
		login("13800000004");
		PerfectTeachInfoActivity a = open(PerfectTeachInfoActivity.class, new Intent());
		waitFor(() -> !text(a, R.id.perfect_teach_info_tv_teach_manifesto).isEmpty());
		settle();
		fill(a, R.id.perfect_teach_info_ll_teach_manifesto, (InputInfoActivity s) -> {
			assertEquals("教学宣言|耐心细致，因材施教", texts(s, R.id.input_info_title, R.id.input_info_et));
			// The slogan screen opens prefilled with the current slogan. An 18-character input is
			// cut to its first 16 characters.
			input(s, "一二三四五六七八九十一二三四五六七八");
		});
		assertEquals("一二三四五六七八九十一二三四五六", text(a, R.id.perfect_teach_info_tv_teach_manifesto));
		tap(a, R.id.perfect_teach_info_ll_teach_experience);
		InputInfoActivity experience = follow(next(a));
		// An empty experience is refused with a toast and the screen stays open.
		input(experience, "");
		assertEquals("请输入信息", toast());
		assertFalse(experience.isFinishing());
		// The prize screen accepts an empty input, which is stored as an empty prize.
		fill(a, R.id.perfect_teach_info_ll_win_experience, (InputInfoActivity s) -> input(s, ""));
		tap(a, R.id.perfect_teach_info__btn_next);
		waitFor(a::isFinishing);
		assertEquals("提交成功", toast());
		Map<String, Object> t = server.teacher("13800000004");
		assertEquals("一二三四五六七八九十一二三四五六|", t.get("slogan") + "|" + t.get("prize"));
	}

	@Test
	public void subjectsAreAddedChangedAndDeletedWithAnUnderstandingEach() {
		login("13800000004");
		PerfectTeachInfoActivity a = open(PerfectTeachInfoActivity.class, new Intent());
		waitFor(() -> !text(a, R.id.perfect_teach_info_tv_give_subject).isEmpty());
		settle();
		fill(a, R.id.perfect_teach_info_ll_give_subject, (GiveSubjectActivity s) -> {
			// Two saved subjects followed by two empty rows.
			assertEquals("数学|物理||", rows(s));
			// The edit link of an empty row only toasts. Picking 数学 again is refused as already
			// added, and item 2 adds 英语.
			row(s, 2, R.id.give_lesson_item_tv_edit).performClick();
			assertEquals("请先添加授课科目", toast());
			row(s, 2, R.id.give_lesson_item_iv).performClick();
			wheel(1);
			assertEquals("已添加过", toast());
			wheel(2);
			settle();
			tap(s, R.id.give_lesson_submit);
			// Submit is refused while any subject lacks an understanding, and the toast names that
			// subject.
			assertEquals("英语 没有编辑学科理解", toast());
			fill(s, row(s, 2, R.id.give_lesson_item_tv_edit), (InputInfoActivity u) -> {
				assertEquals("学科解读", text(u, R.id.input_info_title));
				input(u, "英语多听多说");
			});
			// Tapping row 0's title reopens the wheel, and item 0 replaces 数学 with 语文, which has
			// no understanding yet.
			row(s, 0, R.id.give_lesson_item_tv_title).performClick();
			wheel(0);
			settle();
			tap(s, R.id.give_lesson_submit);
			assertEquals("语文 没有编辑学科理解", toast());
			row(s, 1, R.id.give_lesson_item_iv).performClick();
			// Deleting row 1 asks for confirmation. After it 物理 is gone and 英语 moves up.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			settle();
			assertEquals("语文|英语||", rows(s));
			fill(s, row(s, 0, R.id.give_lesson_item_tv_edit), (InputInfoActivity u) -> input(u, "语文重在阅读"));
			tap(s, R.id.give_lesson_submit);
		});
		assertEquals("语文、英语", text(a, R.id.perfect_teach_info_tv_give_subject));
		tap(a, R.id.perfect_teach_info__btn_next);
		waitFor(a::isFinishing);
		// Subjects are stored as JSON with ids 1 and 3 and each understanding.
		assertEquals("[{\"id\":\"1\",\"content\":\"语文重在阅读\"},{\"id\":\"3\",\"content\":\"英语多听多说\"}]",
				server.teacher("13800000004").get("subjects").toString());
	}

	@Test
	public void personalInfoThatFailsToLoadClosesItsDialogAndStillTakesInput() {
		login("13800000004");
		// A refused personal-info load shows the reason, closes the loading dialog and still lets
		// rows take input.
		server.refuse("getPersonalInfo", "资料暂不可用");
		PerfectPersonalInfoActivity a = open(PerfectPersonalInfoActivity.class, new Intent());
		assertEquals("资料暂不可用", alert());
		assertFalse(loading(a));
		fill(a, R.id.perfect_personal_info_ll_name, (InputInfoActivity s) -> input(s, "赵小明"));
		assertEquals("赵小明", text(a, R.id.perfect_personal_info_name));
	}

	@Test
	public void registerWithoutOpenCitiesOpensNoEmptyPicker() {
		// Without open cities, neither the city nor the school field opens a popup.
		server.refuse("getOpenCity", "城市暂不可用");
		RegisterActivity r = open(RegisterActivity.class, new Intent());
		assertEquals("城市暂不可用", alert());
		tap(r, R.id.teacher_register_et_provide);
		tap(r, R.id.teacher_register_et_school);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

		PerfectPersonalInfoActivity a = open(PerfectPersonalInfoActivity.class, new Intent().putExtra("isRegister", true)
				.putExtra("schoolId", "32").putExtra("schoolName", "杭州师范大学").putExtra("cityId", "3").putExtra("cityName", "杭州"));
		settle();
		// Personal info in register mode shows no loading dialog here, and its city row opens
		// nothing.
		assertFalse(loading(a));
		tap(a, R.id.perfect_personal_info_ll_city);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void teachInfoThatFailsToLoadClosesItsDialogAndOpensNoEmptyPicker() {
		login("13800000004");
		// A refused teaching-info load closes its dialog. The grade and subject rows then open
		// nothing, while text rows still work.
		server.refuse("getTutorInfo", "资料暂不可用");
		PerfectTeachInfoActivity a = open(PerfectTeachInfoActivity.class, new Intent());
		assertEquals("资料暂不可用", alert());
		assertFalse(loading(a));
		tap(a, R.id.perfect_teach_info_ll_give_lesson_grade);
		tap(a, R.id.perfect_teach_info_ll_give_subject);
		assertNull(shadowOf(a).getNextStartedActivity());
		fill(a, R.id.perfect_teach_info_ll_teach_manifesto, (InputInfoActivity s) -> input(s, "耐心负责"));
		assertEquals("耐心负责", text(a, R.id.perfect_teach_info_tv_teach_manifesto));

		// With the session gone, teaching info in register mode sends the user to login and closes
		// its loading dialog.
		server.forgetSessions();
		PerfectTeachInfoActivity register = open(PerfectTeachInfoActivity.class, new Intent().putExtra("isRegister", true));
		assertEquals(LoginActivity.class.getName(), next(register).getComponent().getClassName());
		assertFalse(loading(register));
	}

	/** On a short screen the chosen grades lie below the fold: submitting unchanged keeps them all. */
	@Test
	@Config(qualifiers = "h320dp")
	public void gradesBelowTheFoldStayChosen() {
		login("13800000004");
		PerfectTeachInfoActivity a = open(PerfectTeachInfoActivity.class, new Intent());
		waitFor(() -> !text(a, R.id.perfect_teach_info_tv_give_lesson_grade).isEmpty());
		settle();
		fill(a, R.id.perfect_teach_info_ll_give_lesson_grade, (RegisterOtherActivity s) -> {
			// On the short screen the chosen grades are not laid out, so none shows as checked.
			// Submitting unchanged still keeps all three, in the order shown below.
			assertEquals("", checked(s));
			tap(s, R.id.teacher_register_list_tv_submit);
		});
		assertEquals("初一、初三、初二", text(a, R.id.perfect_teach_info_tv_give_lesson_grade).trim());
	}
}
