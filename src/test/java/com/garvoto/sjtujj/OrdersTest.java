/*
 * Tests the order list on the first page of the main screen and the screens it opens. adapter()
 * unwraps the T2_adapter from the header adapter. row() renders a row through getView and joins
 * name, status and countdown with "|". tapRow() shifts positions by one for the refresh header.
 * The tests cover the eleven orders and their status texts, and which detail screen each status
 * opens. They also cover the countdown that ticks each second on the main looper and reloads the
 * list when an order expires, Countdown's two conversions, class records, refused loads, and the
 * countdown stopping when the screen is destroyed.
 */
package com.garvoto.sjtujj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvoto.AppTest;
import com.garvoto.net.Order_net;
import com.garvoto.util.Countdown;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class OrdersTest extends AppTest {

	private static Intent login() {
		return LoginActivityTest.login(open(LoginActivity.class, new Intent()), "13800000004", "123456");
	}

	private static ListView list(Activity main) {
		return ((PullToRefreshListView) main.findViewById(R.id.t2_t1_lv1)).getRefreshableView();
	}

	/** The first page's order adapter, once the list has loaded. */
	private static T2_adapter adapter(Activity main) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) list(main).getAdapter();
		// Returns null until the first load sets an adapter, so callers poll it in waitFor to know
		// the list has loaded.
		return a == null ? null : (T2_adapter) a.getWrappedAdapter();
	}

	private static NmainActivity main(Intent login) {
		NmainActivity main = follow(login);
		waitFor(() -> adapter(main) != null);
		// The empty loop drains the started-for-result queue, so tapRow later sees only the screen
		// its own tap opened.
		while (shadowOf(main).getNextStartedActivityForResult() != null) {
		}
		return main;
	}

	/** Name, status and countdown texts of row i, as the adapter draws it. */
	private static String row(Activity main, int i) {
		// A null convertView makes getView build a fresh row, so the texts reflect the order as it
		// is now.
		View v = adapter(main).getView(i, null, list(main));
		int[] ids = { R.id.t2_item_tv_name, R.id.t2_item_tv_status, R.id.t2_item_tv_cd };
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			// A separator goes only between fields, giving e.g. "王女士家长  2课时|待接单|01:59:58". An
			// order without a countdown ends in "|".
			s.append(s.length() == 0 ? "" : "|").append(((TextView) v.findViewById(id)).getText());
		}
		return s.toString();
	}

	/** Taps row i (the refresh header comes first) and returns what it started, or null. */
	private static IntentForResult tapRow(Activity main, int i) {
		// Position i + 1 skips the refresh header at position 0.
		list(main).performItemClick(null, i + 1, 0);
		return shadowOf(main).getNextStartedActivityForResult();
	}

	@Test
	public void listShowsOrdersTabsFollowPagerAndBackReloads() {
		NmainActivity main = main(login());
		assertEquals(11, adapter(main).getCount());
		// Row 0 is pending with just under two hours left, so only its seconds are matched by
		// pattern. Row 9 is expired and shows no countdown.
		assertTrue(row(main, 0).matches("王女士家长  2课时\\|待接单\\|01:59:\\d\\d"));
		assertEquals("冯先生家长  2课时|已过期|", row(main, 9));

		IntentForResult started = tapRow(main, 1);
		assertEquals(T2_nksstActivity.class.getName(), started.intent.getComponent().getClassName());
		// The server moves order 1002 to status 3 while its screen is open. Returning cancelled
		// reloads the list, and row 1 shows the new status.
		server.order("1002").put("order_status", "3");
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		waitFor(() -> row(main, 1).equals("张先生家长  3课时|试听中|"));

		ViewPager pager = (ViewPager) main.findViewById(R.id.t2_viewpager);
		View line = main.findViewById(R.id.view1);
		int width = main.getWindowManager().getDefaultDisplay().getWidth();
		tap(main, R.id.t2_tv2);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(0xff36a5df, ((TextView) main.findViewById(R.id.t2_tv2)).getCurrentTextColor());
		// The underline moves by a third of the screen width per tab: tab 1 sits at width/3 and
		// tab 2 at 2*width/3. Tapping a title and paging the ViewPager both move it and recolour
		// the titles.
		assertEquals(width / 3, ((RelativeLayout.LayoutParams) line.getLayoutParams()).leftMargin);
		pager.setCurrentItem(2);
		assertEquals(0xff36a5df, ((TextView) main.findViewById(R.id.t2_tv3)).getCurrentTextColor());
		assertEquals(0xff646464, ((TextView) main.findViewById(R.id.t2_tv2)).getCurrentTextColor());
		assertEquals(2 * width / 3, ((RelativeLayout.LayoutParams) line.getLayoutParams()).leftMargin);
	}

	@Test
	public void eachStatusOpensItsScreenWithTheOrder() {
		NmainActivity main = main(login());
		// One screen per row in list order. Row 9, the expired order, is null because tapping it
		// starts nothing.
		Class<?>[] screens = { T2_nyjddActivity.class, T2_nksstActivity.class, T2_nstskzActivity.class,
				T2_nstwcActivity.class, T2_nksskActivity.class, T2_nskzActivity.class, T2_nddxqActivity.class,
				T2_nt9Activity.class, T2_nt10Activity.class, null, T2_nt11Activity.class };
		for (int i = 0; i < screens.length; i++) {
			IntentForResult started = tapRow(main, i);
			if (screens[i] == null) {
				assertNull(started);
				continue;
			}
			assertEquals(screens[i].getName(), started.intent.getComponent().getClassName());
			Order_net order = (Order_net) adapter(main).getItem(i);
			// Orders come back with ids from 1001 upward in list order, so row i holds order 1001
			// + i.
			assertEquals(String.valueOf(1001 + i), order.getR_id());
			// Each detail screen lists id, parent, phone, hours, discount and trial time of the
			// order it received, one per line and in this order.
			String shown = text(follow(started.intent), R.id.t2_detail_tv);
			assertTrue(shown, shown.startsWith("订单号：" + order.getR_id() + "\n家长：" + order.getParentname()
					+ "\n电话：" + order.getPhone() + "\n课时：" + order.getHours() + "\n折扣：" + order.getDiscount()
					+ "\n试听时间：" + order.getListentime()));
		}
	}

	@Test
	public void countdownStepsEachSecondThenExpiresAndReloads() throws Exception {
		Intent login = login();
		// Order 1001 is set to end eight seconds from now, so its countdown runs out within the
		// test.
		long end = System.currentTimeMillis() + 8000;
		server.setOrderEnd("1001", end);
		NmainActivity main = main(login);
		final T2_adapter first = adapter(main);
		final Order_net order = (Order_net) first.getItem(0);
		final List<String> shown = new ArrayList<String>();
		first.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				// Records the countdown text at each data-set change, one entry per tick.
				shown.add(order.cd);
			}
		});
		// Logging in and loading take some time, so only a range of 2 to 8 seconds left is
		// required.
		long left = Countdown.formatterTime4(order.cd);
		assertTrue(order.cd, left >= 2000 && left <= 8000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// One second of looper time gives one tick showing the remaining time less 1000 ms; for
		// example 6000 ms left shows "00:00:05".
		assertEquals(Countdown.formatterTime1(left - 1000), shown.get(0));
		// Sleeps until 100 ms past the end, so real time has also passed the end before the looper
		// is advanced further.
		Thread.sleep(Math.max(0, end - System.currentTimeMillis() + 100));
		// Runs at most nine more one-second ticks and stops as soon as the expired text has been
		// recorded.
		for (int i = 0; i < 9 && !shown.contains("订单已过期"); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		// left / 1000 truncates: with 6400 ms left, six texts are expected, ending with the
		// expired one.
		assertEquals(left / 1000, shown.size());
		// Expiry reloads the list, which installs a new adapter object. The reloaded order 1001
		// has status 10 and shows as expired.
		waitFor(() -> adapter(main) != first);
		waitFor(() -> row(main, 0).equals("王女士家长  2课时|已过期|"));
		assertEquals("10", ((Order_net) adapter(main).getItem(0)).getOrder_status());
	}

	@Test
	public void countdownTextAndMillisConvertBothWays() {
		// formatterTime1 drops the milliseconds, so 3725999 ms (1 h 2 min 5.999 s) prints
		// "01:02:05", and formatterTime4 parses that back to 3725000. Hours are not capped at two
		// digits, so 100 hours prints "100:00:00", and anything under a second prints all zeros.
		assertEquals("01:02:05", Countdown.formatterTime1(3725999));
		assertEquals(3725000, Countdown.formatterTime4("01:02:05"));
		assertEquals("100:00:00", Countdown.formatterTime1(360000000));
		assertEquals(360000000, Countdown.formatterTime4("100:00:00"));
		assertEquals("00:00:00", Countdown.formatterTime1(999));
	}

	@Test
	public void detailOpensTheOrdersClassRecords() {
		NmainActivity main = main(login());
		T2_nstwcActivity detail = follow(tapRow(main, 3).intent);
		// Row 3 is order 1004, which opens T2_nstwcActivity. Its record button opens the class
		// records, which hold two entries for that order.
		assertTrue(text(detail, R.id.t2_detail_tv).startsWith("订单号：1004\n家长：赵先生\n电话：13912340004"));
		tap(detail, R.id.t2_detail_btn_record);
		Class_recordActivity records = follow(next(detail));
		ListView lv = (ListView) records.findViewById(R.id.class_record_lv);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals(2, lv.getAdapter().getCount());
	}

	@Test
	public void classRecordsShowRowsOrTheEmptyImage() {
		login();
		// The rid extra alone selects the order, and the earlier login supplies the session. Order
		// 1005 has three records, the first confirmed by the parent and the last still waiting, so
		// the empty image stays hidden.
		Class_recordActivity records = open(Class_recordActivity.class, new Intent().putExtra("rid", "1005"));
		ListView lv = (ListView) records.findViewById(R.id.class_record_lv);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals(3, lv.getAdapter().getCount());
		View first = lv.getAdapter().getView(0, null, lv);
		assertEquals("第1次课", ((TextView) first.findViewById(R.id.class_item_title1)).getText().toString());
		assertEquals("家长已确认", ((TextView) first.findViewById(R.id.class_item_title2)).getText().toString());
		assertEquals("力与运动复习", ((TextView) first.findViewById(R.id.class_item_tv2)).getText().toString());
		View last = lv.getAdapter().getView(2, null, lv);
		assertEquals("待家长确认", ((TextView) last.findViewById(R.id.class_item_title2)).getText().toString());
		assertTrue(records.findViewById(R.id.class_record_iv).getVisibility() != View.VISIBLE);

		// Order 1001 has no records: the list gets an adapter with no rows and the empty image
		// shows.
		Class_recordActivity none = open(Class_recordActivity.class, new Intent().putExtra("rid", "1001"));
		ListView empty = (ListView) none.findViewById(R.id.class_record_lv);
		waitFor(() -> empty.getAdapter() != null);
		assertEquals(0, empty.getAdapter().getCount());
		assertEquals(View.VISIBLE, none.findViewById(R.id.class_record_iv).getVisibility());
	}

	@Test
	public void refusedLoadAndReloadShowTheReasonAndKeepTheList() {
		Intent login = login();
		// A refused orderList load toasts the server's reason and sets no adapter.
		server.refuse("orderList", "系统维护中");
		NmainActivity refused = follow(login);
		waitFor(() -> "系统维护中".equals(toast()));
		settle();
		assertNull(adapter(refused));

		server.refuse("orderList", null);
		NmainActivity main = main(login());
		// A refusal after a good load: the reload on returning from an order toasts the new reason
		// and keeps all eleven orders.
		server.refuse("orderList", "订单服务暂停");
		IntentForResult started = tapRow(main, 1);
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		waitFor(() -> "订单服务暂停".equals(toast()));
		assertEquals(11, adapter(main).getCount());
	}

	@Test
	public void countdownStopsTickingWhenTheScreenIsDestroyed() {
		// Built through a controller rather than follow() so the test can drive the lifecycle down
		// to destroy.
		ActivityController<NmainActivity> screen = Robolectric.buildActivity(NmainActivity.class, login()).setup();
		waitFor(() -> adapter(screen.get()) != null);
		settle();
		final int[] ticks = { 0 };
		adapter(screen.get()).registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				ticks[0]++;
			}
		});
		// After destroy, three seconds of looper time cause no data-set change, so the countdown
		// no longer ticks.
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(0, ticks[0]);
	}
}
