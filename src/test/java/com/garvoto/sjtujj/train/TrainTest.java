package com.garvoto.sjtujj.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garvoto.AppTest;
import com.garvoto.sjtujj.LoginActivity;
import com.garvoto.sjtujj.NmainActivity;
import com.garvoto.sjtujj.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The training exam, its videos and question pages. */
public class TrainTest extends AppTest {

	static final int[] PAGE1 = {2, 3, 1, 4, 2, 3, 1, 4, 2, 3};
	static final int[] PAGE2 = {1, 3, 4, 2, 1};
	static final int[] OPTION = {0, R.id.answer_subject_rb_one, R.id.answer_subject_rb_two,
			R.id.answer_subject_rb_three, R.id.answer_subject_rb_four};
	static final String MEND = "您有题目选择错误，题号为红色的是答错的题目，可以点击题号返回修改";

	private static Intent login(String phone) {
		LoginActivity a = open(LoginActivity.class, new Intent());
		type(a, R.id.login_et_phone, phone);
		type(a, R.id.login_et_pwd, "123456");
		tap(a, R.id.login_btn);
		return next(a);
	}

	/** From the explanation to the exam's first video page. */
	private static TrainAnswerActivtiy exam() {
		login("13800000003");
		TrainActivity t = open(TrainActivity.class, new Intent());
		tap(t, R.id.train_explain_btn);
		TrainAnswerActivtiy a = follow(next(t));
		settle();
		return a;
	}

	private static void video(Activity a) {
		tap(a, R.id.answer_video_btn_next);
		settle();
	}

	/** Picks the option (none for 0) and taps the next button. */
	private static void answer(Activity a, int option) {
		if (option > 0) {
			tap(a, OPTION[option]);
		}
		tap(a, R.id.answer_subject_btn);
		settle();
	}

	/** Taps a question's number in the grid. */
	private static void revisit(Activity a, int number) {
		GridView gv = (GridView) a.findViewById(R.id.answer_subject_gv);
		gv.performItemClick(gv.getChildAt(number - 1), number - 1, number - 1);
	}

	private static int color(Activity a, int number) {
		GridView gv = (GridView) a.findViewById(R.id.answer_subject_gv);
		return ((TextView) gv.getChildAt(number - 1)).getCurrentTextColor();
	}

	private static String texts(Activity a, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			sb.append(sb.length() == 0 ? "" : "|").append(text(a, id));
		}
		return sb.toString();
	}

	@Test
	public void examIsPassedAndLeadsToMainScreen() {
		TrainAnswerActivtiy a = exam();
		assertEquals("第一部分：家教基本规范|上门辅导的礼仪与守时|家教上门礼仪讲解",
				texts(a, R.id.answer_tv_title, R.id.answer_video_tv_title, R.id.answer_video_tv_name));
		video(a);
		assertEquals("第一部分测试题|第一次上门辅导前，老师应当怎么做？", texts(a, R.id.answer_subject_tv_title, R.id.answer_subject_tv_name));
		for (int i = 0; i < 10; i++) {
			answer(a, i == 1 ? 1 : PAGE1[i]);
		}
		assertEquals(Color.RED, color(a, 2));
		assertEquals(MEND, toast());
		revisit(a, 2);
		answer(a, 3);
		assertEquals("第二部分：平台规则与安全|订单与课时规则", texts(a, R.id.answer_tv_title, R.id.answer_video_tv_title));
		video(a);
		for (int option : PAGE2) {
			answer(a, option);
		}
		TrainSuccessActivity done = follow(next(a));
		tap(done, R.id.train_success_btn);
		assertEquals(NmainActivity.class.getName(), next(done).getComponent().getClassName());
		assertEquals(NmainActivity.class.getName(), login("13800000003").getComponent().getClassName());
	}

	@Test
	public void answersTurnGreenOrRedAndTheLastPageWaitsUntilAllAreRight() {
		TrainAnswerActivtiy a = exam();
		video(a);
		answer(a, 0);
		assertEquals("请选择答案", toast());
		answer(a, 2);
		assertEquals(Color.parseColor("#2BAF2B"), color(a, 1));
		revisit(a, 1);
		assertTrue(((RadioButton) a.findViewById(R.id.answer_subject_rb_two)).isChecked());
		answer(a, 1);
		assertEquals(Color.RED, color(a, 1));
		for (int i = 1; i < 10; i++) {
			answer(a, PAGE1[i]);
		}
		revisit(a, 1);
		answer(a, 2);
		a.onBackPressed();
		settle();
		assertEquals("订单与课时规则", text(a, R.id.answer_video_tv_title));
		video(a);
		for (int i = 0; i < 5; i++) {
			answer(a, i == 4 ? 2 : PAGE2[i]);
		}
		assertEquals(Color.RED, color(a, 5));
		assertEquals(MEND, toast());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("3", server.teacher("13800000003").get("state"));
		revisit(a, 5);
		answer(a, 1);
		assertEquals(TrainSuccessActivity.class.getName(), next(a).getComponent().getClassName());
		assertEquals("4", server.teacher("13800000003").get("state"));
	}

	@Test
	public void examLoadedWhileInTheBackgroundShowsOnReturn() {
		login("13800000003");
		ActivityController<TrainAnswerActivtiy> exam = Robolectric.buildActivity(TrainAnswerActivtiy.class,
				new Intent(RuntimeEnvironment.getApplication(), TrainAnswerActivtiy.class));
		exam.create().start().resume().pause().saveInstanceState(new Bundle()).stop();
		settle();
		exam.restart().start().resume();
		assertEquals("第一部分：家教基本规范|上门辅导的礼仪与守时",
				texts(exam.get(), R.id.answer_tv_title, R.id.answer_video_tv_title));
	}
}
