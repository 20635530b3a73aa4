/*
 * Robolectric tests drive the teachers-round feed end to end: they log in through LoginActivity,
 * open the round tab of NmainActivity, then page, filter by city, praise, reply, release posts
 * with picked images and zoom into thumbnails. Each check compares list ids, row texts, toasts or
 * emoji ImageSpans with what the stubserver classes answer. The static helpers unwrap a
 * PullToRefreshListView into its adapter, item ids and freshly bound rows, and fire the library's
 * refresh callbacks directly. The Gallery provider answers MediaStore queries from the static
 * gallery array, so a test fills that array before registering the provider. Two tests call the
 * adapters and EmojiUtil without any screen.
 */
package com.garvoto.sjtujj.teachers_round;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garvoto.AppTest;
import com.garvoto.net.teachers_round.PickImgInfo;
import com.garvoto.net.teachers_round.ReplierInfo;
import com.garvoto.net.teachers_round.TeachersRoundItemInfo;
import com.garvoto.sjtujj.LoginActivity;
import com.garvoto.sjtujj.NmainActivity;
import com.garvoto.sjtujj.R;
import com.garvoto.sjtujj.entity.OtherInfo;
import com.garvoto.sjtujj.teachers_round.ReleaseTeachRoundActivity.FormFile;
import com.garvoto.sjtujj.teachers_round.ReleaseTeachRoundActivity.UpLoadFile;
import com.garvoto.sjtujj.teachers_round.adapter.TeachersRoundAdapter;
import com.garvoto.sjtujj.teachers_round.adapter.TeachersRoundItemAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.TeacherCenterServer;

public class TeachersRoundTest extends AppTest {

	/**
	 * Logs in with a fixed phone and password, then builds NmainActivity from the intent
	 * LoginActivity started, so main gets whatever extras login passed. setup() runs create, start
	 * and resume, and the controller is returned so a test can pause and restart main later.
	 */
	private static ActivityController<NmainActivity> login() {
		LoginActivity login = open(LoginActivity.class, new Intent());
		type(login, R.id.login_et_phone, "13800000004");
		type(login, R.id.login_et_pwd, "123456");
		tap(login, R.id.login_btn);
		return Robolectric.buildActivity(NmainActivity.class, next(login)).setup();
	}

	/** The 家吧 tab of the main screen, once its first page is shown. */
	private static PullToRefreshListView round(NmainActivity main) {
		tap(main, R.id.main_tv_round);
		// The list view is looked up inside waitFor because it is not yet in the hierarchy right
		// after the tab tap.
		waitFor(() -> main.findViewById(R.id.teachers_round_list) != null);
		PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.teachers_round_list);
		// A non-empty adapter means the first page has arrived, so callers can read rows at once.
		waitFor(() -> adapter(list) != null && adapter(list).getCount() > 0);
		return list;
	}

	private static TeachersRoundItemActivity detail(String id) {
		TeachersRoundItemActivity d = open(TeachersRoundItemActivity.class, new Intent().putExtra("id", id));
		// Waits only until an adapter is set on the reply list; a post with no replies, such as
		// post 4, still counts as loaded with zero rows.
		waitFor(() -> adapter((PullToRefreshListView) d.findViewById(R.id.teachers_round_item_detailinfo_list)) != null);
		return d;
	}

	private static BaseAdapter adapter(PullToRefreshListView list) {
		// ListView wraps an adapter in HeaderViewListAdapter when header or footer views are
		// present, so the screen's own adapter is unwrapped; null means no page has been set yet.
		HeaderViewListAdapter a = (HeaderViewListAdapter) list.getRefreshableView().getAdapter();
		return a == null ? null : (BaseAdapter) a.getWrappedAdapter();
	}

	private static String ids(PullToRefreshListView list) {
		StringBuilder b = new StringBuilder();
		// Joins the ids of every item in adapter order, e.g. three posts give "1,2,3". Replies and
		// posts are told apart by type, and the adapter is reread on each pass so a waitFor sees
		// new pages.
		for (int i = 0; i < adapter(list).getCount(); i++) {
			Object o = adapter(list).getItem(i);
			b.append(i == 0 ? "" : ",").append(o instanceof ReplierInfo ? ((ReplierInfo) o).getId() : ((TeachersRoundItemInfo) o).getId());
		}
		return b.toString();
	}

	private static View row(PullToRefreshListView list, int i) {
		// A null convertView makes the adapter inflate and bind a new row, so the check sees the
		// current data rather than a recycled on-screen view.
		return adapter(list).getView(i, null, list.getRefreshableView());
	}

	private static CharSequence text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText();
	}

	private static int emojis(CharSequence text) {
		// The text must be Spanned; bracket tags that were not turned into images add nothing to
		// the count.
		return ((Spanned) text).getSpans(0, text.length(), ImageSpan.class).length;
	}

	/** What the library does when a pull is released: the refreshing state, then its OnRefreshListener2. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void pull(PullToRefreshListView list, boolean down) throws Exception {
		// The listener is private in PullToRefreshBase with no getter, so reflection reads the one
		// the screen registered.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) f.get(list);
		// setRefreshing(false) enters the refreshing state without the scroll animation; the
		// screen's callbacks must end it, which tests check with isRefreshing().
		list.setRefreshing(false);
		if (down) {
			listener.onPullDownToRefresh(list);
		} else {
			listener.onPullUpToRefresh(list);
		}
	}

	/** Taps the reply row at adapter index i among the rows the list shows. */
	private static void tapReply(PullToRefreshListView list, int i) {
		ListView lv = list.getRefreshableView();
		// Settling first lets the list lay out its children so getChildAt finds the row.
		settle();
		// ListView positions count header views first, while getChildAt counts only visible
		// children: with one header and nothing scrolled, i = 0 becomes position 1 and child 1.
		int pos = lv.getHeaderViewsCount() + i;
		lv.performItemClick(lv.getChildAt(pos - lv.getFirstVisiblePosition()), pos, lv.getItemIdAtPosition(pos));
	}

	/** The user taps the reply box; Robolectric's getCurrentFocus only knows what it is told. */
	private static EditText focus(TeachersRoundItemActivity d) {
		tap(d, R.id.teachers_round_item_detailinfo_et_text);
		EditText et = (EditText) d.findViewById(R.id.teachers_round_item_detailinfo_et_text);
		shadowOf(d).setCurrentFocus(et);
		return et;
	}

	@Test
	public void listLoadsPagesFiltersByCityAndPraises() throws Exception {
		NmainActivity main = login().get();
		PullToRefreshListView list = round(main);
		// The first page holds ten posts in id order.
		assertEquals("1,2,3,4,5,6,7,8,9,10", ids(list));
		View first = row(list, 0);
		assertEquals("李明轩 男", text(first, R.id.teachers_round_item_tv_name).toString());
		assertEquals("复旦大学", text(first, R.id.teachers_round_item_tv_school).toString());
		// The time is relative to now, so only its minutes-ago suffix is fixed.
		assertTrue(text(first, R.id.teachers_round_item_tv_time).toString().endsWith("分钟前"));
		CharSequence content = text(first, R.id.teachers_round_item_tv_text);
		assertEquals("今天第一次给初二的学生上物理课，孩子很认真[微笑]", content.toString());
		assertEquals(1, emojis(content));
		// Counts are shown with two leading spaces.
		assertEquals("  1", text(first, R.id.teachers_round_item_tv_agree).toString());
		assertEquals("  2", text(first, R.id.teachers_round_item_tv_message).toString());
		// The fifth post's thumbnails are ImageSpans in one TextView and load asynchronously; the
		// wait counts only spans whose bitmap is already 160 pixels wide and needs three.
		TextView thumbs = (TextView) row(list, 4).findViewById(R.id.teachers_round_item_gv);
		waitFor(() -> {
			Spanned s = (Spanned) thumbs.getText();
			int shown = 0;
			for (ImageSpan span : s.getSpans(0, s.length(), ImageSpan.class)) {
				shown += ((BitmapDrawable) span.getDrawable()).getBitmap().getWidth() == 160 ? 1 : 0;
			}
			return shown == 3;
		});

		// Pull-up appends a second page of four posts; a further pull-up finds none and toasts
		// instead of changing the list.
		pull(list, false);
		waitFor(() -> ids(list).equals("1,2,3,4,5,6,7,8,9,10,11,12,13,14"));
		pull(list, false);
		waitFor(() -> "没有更多数据".equals(toast()));

		// The location tap is retried inside waitFor until the city popup shows; a one-element
		// array carries the window out of the lambda.
		PopupWindow[] popup = new PopupWindow[1];
		waitFor(() -> {
			tap(main, R.id.teachers_round_tv_location);
			popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return popup[0] != null && popup[0].isShowing();
		});
		ListView cities = (ListView) popup[0].getContentView();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < cities.getCount(); i++) {
			names.append(((OtherInfo) cities.getItemAtPosition(i)).getName()).append(' ');
		}
		assertEquals("全国 北京 上海 杭州 ", names.toString());
		// Position 2 is 上海 in the order asserted above; picking it reloads the list with only that
		// city's posts.
		cities.performItemClick(null, 2, 2);
		waitFor(() -> ids(list).equals("1,2,5,6,9,10,12,14"));

		((RadioButton) row(list, 0).findViewById(R.id.teachers_round_item_tv_agree)).performClick();
		// Praising a row brings the list back to the first page of all posts, with that post's
		// count raised from 1 to 2 and its button checked.
		waitFor(() -> ids(list).equals("1,2,3,4,5,6,7,8,9,10"));
		assertEquals("  2", text(row(list, 0), R.id.teachers_round_item_tv_agree).toString());
		RadioButton agree = (RadioButton) row(list, 0).findViewById(R.id.teachers_round_item_tv_agree);
		assertTrue(agree.isChecked());
		// A second tap on a praised post changes nothing: no dialog, still checked, count still 2.
		agree.performClick();
		settle();
		assertTrue(agree.isChecked());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("  2", text(row(list, 0), R.id.teachers_round_item_tv_agree).toString());
		// Paging after that reload goes on from the second page again.
		pull(list, false);
		waitFor(() -> ids(list).equals("1,2,3,4,5,6,7,8,9,10,11,12,13,14"));

		// Tapping a row's body opens the detail screen with that post's id.
		row(list, 0).findViewById(R.id.teachers_round_item_ll).performClick();
		Intent opened = next(main);
		assertEquals(TeachersRoundItemActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("1", opened.getStringExtra("id"));
		// The upload helper needs its static context set before a post is sent straight through
		// it. A pull-down then shows post 15 first while the page stays ten long, so post 10 drops
		// off.
		UpLoadFile.mContext = main;
		UpLoadFile.post1("http://x/TeacherCenterInterface/jiabaquanRelease", Collections.singletonMap("content", "新帖"), new FormFile[0]);
		pull(list, true);
		waitFor(() -> ids(list).equals("15,1,2,3,4,5,6,7,8,9"));
	}

	@Test
	public void detailRepliesWithEmojiAndPraises() {
		login();
		TeachersRoundItemActivity d = detail("1");
		PullToRefreshListView list = (PullToRefreshListView) d.findViewById(R.id.teachers_round_item_detailinfo_list);
		assertEquals("李明轩 男", text(d, R.id.teachers_round_item_detailinfo_header_tv_name));
		assertEquals("复旦大学", text(d, R.id.teachers_round_item_detailinfo_header_tv_school));
		assertEquals(1, emojis(((TextView) d.findViewById(R.id.teachers_round_item_detailinfo_header_tv_text)).getText()));
		assertEquals("  2", text(d, R.id.teachers_round_item_detailinfo_header_tv_message));
		// Replies come newest first, and a reply to someone carries the "回复 @ name:" prefix.
		assertEquals("1002,1001", ids(list));
		assertEquals("回复 @ 陈思远:一起加油", text(row(list, 0), R.id.teachers_round_item_detailinfo_item_text).toString());

		// Tapping a reply row with the box focused makes that reply's author the target, shown in
		// the hint.
		EditText et = focus(d);
		tapReply(list, 0);
		assertEquals("回复 @ 张晓雨", et.getHint().toString());
		tap(d, R.id.teachers_round_item_detailinfo_iv_feeling);
		ViewPager pager = (ViewPager) d.findViewById(R.id.teachers_round_item_detailinfo_vp);
		assertEquals(View.VISIBLE, pager.getVisibility());
		// The emoji pager fills its pages asynchronously.
		waitFor(() -> pager.getChildCount() > 0);
		et.setText("谢谢");
		// With the cursor after "谢谢", the first emoji of the first page is inserted there as its
		// tag and shown as one image.
		et.setSelection(2);
		((GridView) pager.getChildAt(0)).performItemClick(null, 0, 0);
		assertEquals("谢谢[微笑]", et.getText().toString());
		assertEquals(1, emojis(et.getText()));
		// Sending puts the new reply at the top with the same prefix, its emoji as an image and
		// its time shown as just now.
		tap(d, R.id.teachers_round_item_detailinfo_tv_ok);
		waitFor(() -> adapter(list).getCount() == 3);
		CharSequence reply = text(row(list, 0), R.id.teachers_round_item_detailinfo_item_text);
		assertEquals("回复 @ 张晓雨:谢谢[微笑]", reply.toString());
		assertEquals(1, emojis(reply));
		assertEquals("刚刚", text(row(list, 0), R.id.teachers_round_item_detailinfo_item_tv_time).toString());

		// Tapping the post header makes the post itself the target, shown by the 150-character
		// hint, and such a reply has no prefix.
		d.findViewById(R.id.teachers_round_item_detailinfo_header_ll).performClick();
		assertEquals("回复 帖子（150字）", et.getHint().toString());
		et.setText("继续加油");
		tap(d, R.id.teachers_round_item_detailinfo_tv_ok);
		waitFor(() -> adapter(list).getCount() == 4);
		assertEquals("继续加油", text(row(list, 0), R.id.teachers_round_item_detailinfo_item_text).toString());
		// The header's reply count goes from 2 to 4 after the two replies.
		assertEquals("  4", text(d, R.id.teachers_round_item_detailinfo_header_tv_message));

		// Praising the post raises its count to 2; praising a reply checks its button and shows 1.
		tap(d, R.id.teachers_round_item_detailinfo_header_tv_agree);
		waitFor(() -> "  2".equals(text(d, R.id.teachers_round_item_detailinfo_header_tv_agree)));
		assertTrue(((RadioButton) d.findViewById(R.id.teachers_round_item_detailinfo_header_tv_agree)).isChecked());
		row(list, 1).findViewById(R.id.teachers_round_item_detailinfo_item_agress).performClick();
		waitFor(() -> ((RadioButton) row(list, 1).findViewById(R.id.teachers_round_item_detailinfo_item_agress)).isChecked());
		assertEquals("  1", text(row(list, 1), R.id.teachers_round_item_detailinfo_item_agress).toString());

		// Whitespace-only text is refused with a toast and adds no row.
		et.setText("  ");
		tap(d, R.id.teachers_round_item_detailinfo_tv_ok);
		assertEquals("回复内容不能为空", toast());
		settle();
		assertEquals(4, adapter(list).getCount());
	}

	/**
	 * Files the Gallery provider serves, newest last: entry i - 1 becomes row _id i. Each test
	 * fills it before registering the provider.
	 */
	static File[] gallery;

	/**
	 * The device's gallery as MediaStore answers it: _id, _data, _display_name, _size, newest first,
	 * paged by "limit from,30" in the order; the second page is slow to come.
	 */
	public static class Gallery extends ContentProvider {
		/**
		 * Returning true lets Robolectric register the provider.
		 */
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "_data", "_display_name", "_size" });
			// The start row comes from the "limit from,30" clause at the end of the sort order; an
			// order without that clause makes parseInt throw, and a null order gives every row.
			int from = order == null ? 0 : Integer.parseInt(order.replaceAll(".*limit (\\d+),30", "$1"));
			// to is the exclusive lowest id: with 65 files, from 0 gives ids 65 to 36, from 30
			// gives 35 to 6, and from 60 gives 5 to 1 because to is clamped at 0.
			int to = order == null ? 0 : Math.max(0, gallery.length - from - 30);
			try {
				// The 300 ms delay on the second page lets a test fire the bottom-reached callback
				// again before that page arrives.
				Thread.sleep(from == 30 ? 300 : 0);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			for (int i = gallery.length - from; i > to; i--) {
				c.addRow(new Object[] { i, gallery[i - 1].getPath(), gallery[i - 1].getName(), gallery[i - 1].length() });
			}
			return c;
		}

		/**
		 * Only query is used by the tests; the other operations report nothing.
		 */
		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void releaseUploadsPickedImagesAndListShowsItFirst() throws Exception {
		File dir = Files.createTempDirectory("gallery").toFile();
		gallery = new File[3];
		// Three PNGs of widths 40, 41 and 42 give three distinct files.
		for (int i = 0; i < 3; i++) {
			gallery[i] = new File(dir, "pic" + i + ".png");
			ImageIO.write(new BufferedImage(40 + i, 30, BufferedImage.TYPE_INT_RGB), "png", gallery[i]);
		}
		// Registering under the "media" authority makes MediaStore content URIs resolve to
		// Gallery.
		Robolectric.setupContentProvider(Gallery.class, "media");
		ActivityController<NmainActivity> main = login();
		PullToRefreshListView list = round(main.get());
		tap(main.get(), R.id.teachers_round_ll_release);
		ReleaseTeachRoundActivity release = follow(next(main.get()));
		// Main is paused and stopped while the release screen is in front, so restarting it later
		// runs its resume path.
		main.pause().stop();

		// An empty post is refused with a toast.
		tap(release, R.id.release_tv_ok);
		assertEquals("请输入发布内容", toast());
		tap(release, R.id.release_iv_add);
		// The picker is started for a result; follow builds it from that intent.
		ShadowActivity.IntentForResult pickIntent = shadowOf(release).getNextStartedActivityForResult();
		PickImageActivity pick = follow(pickIntent.intent);
		GridView grid = (GridView) pick.findViewById(R.id.pick_image_activity_gv);
		waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 3);
		// Tapping the same picture twice selects then clears it, so confirming with nothing picked
		// toasts.
		grid.getChildAt(1).performClick();
		grid.getChildAt(1).performClick();
		tap(pick, R.id.pick_image_activity_ok);
		assertEquals("请选择发布图片", toast());
		// With the first and third pictures picked, confirming finishes the picker.
		grid.getChildAt(0).performClick();
		grid.getChildAt(2).performClick();
		tap(pick, R.id.pick_image_activity_ok);
		assertTrue(pick.isFinishing());
		// The result is handed to the release screen by hand, since the two activities were built
		// separately.
		shadowOf(release).receiveResult(pickIntent.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertEquals(2, ((GridView) release.findViewById(R.id.release_gv)).getAdapter().getCount());
		type(release, R.id.release_et, "新帖子[微笑]");
		tap(release, R.id.release_tv_ok);
		waitFor(release::isFinishing);

		// Bringing main back reloads the round list, which now starts with post 15 holding both
		// images and its emoji shown as one image.
		main.restart().start().resume();
		waitFor(() -> ids(list).startsWith("15,1,2"));
		TeachersRoundItemInfo post = (TeachersRoundItemInfo) adapter(list).getItem(0);
		assertEquals("新帖子[微笑]", post.getContent());
		assertEquals(2, post.getImgs().size());
		assertEquals(1, emojis(text(row(list, 0), R.id.teachers_round_item_tv_text)));
	}

	@Test
	public void galleryPagesAppendInOrderWhenTheBottomIsReachedTwice() throws Exception {
		File pic = File.createTempFile("pic", ".png");
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", pic);
		// All 65 rows share one file; only their ids, 65 down to 1, tell them apart.
		gallery = new File[65];
		Arrays.fill(gallery, pic);
		Robolectric.setupContentProvider(Gallery.class, "media");
		PickImageActivity pick = open(PickImageActivity.class, new Intent());
		GridView grid = (GridView) pick.findViewById(R.id.pick_image_activity_gv);
		// The first page holds 30 rows.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 30);
		// The grid's scroll listener is private in AbsListView, so reflection reads the one the
		// picker set.
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) f.get(grid);
		// the bottom is reached and the callback fires again before page 2 has come
		scroll.onScroll(grid, 21, 9, 30);
		// 21 + 9 = 30 means the last row is visible; both calls land while the provider is still
		// sleeping on the second page.
		scroll.onScroll(grid, 21, 9, 30);
		waitFor(() -> grid.getAdapter().getCount() >= 60);
		// 51 + 9 = 60 reaches the bottom again and asks for the last five rows.
		scroll.onScroll(grid, 51, 9, 60);
		waitFor(() -> grid.getAdapter().getCount() == 65);
		// Exactly 65 rows with ids falling from 65 show each page came once and in order; a page
		// loaded twice would repeat ids.
		for (int i = 0; i < 65; i++) {
			assertEquals(String.valueOf(65 - i), ((PickImgInfo) grid.getAdapter().getItem(i)).getId());
		}
	}

	@Test
	public void failedThumbnailLoadsOnTheNextBind() throws Exception {
		int port;
		// A free port is taken and released at once, so the first image request finds nothing
		// listening.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		TeachersRoundAdapter posts = new TeachersRoundAdapter(a, JSON.parseArray("[{id:'1',content:'a',imgs:['http://127.0.0.1:"
				+ port + "/upload/post1_1.png']}]", TeachersRoundItemInfo.class), null);
		// The first bind starts a load that fails.
		posts.getView(0, null, null);
		settle(); // nothing answers on that port yet
		// With the server on that port, the next bind must load the image, seen as a
		// 160-pixel-wide bitmap; the earlier failure must not block it.
		TeacherCenterServer up = new TeacherCenterServer(port);
		try {
			TextView thumbs = (TextView) posts.getView(0, null, null).findViewById(R.id.teachers_round_item_gv);
			waitFor(() -> {
				for (ImageSpan span : ((Spanned) thumbs.getText()).getSpans(0, thumbs.length(), ImageSpan.class)) {
					Bitmap b = ((BitmapDrawable) span.getDrawable()).getBitmap();
					if (b != null && b.getWidth() == 160) {
						return true;
					}
				}
				return false;
			});
		} finally {
			// Stopping in finally frees the port even when the wait fails.
			up.stop();
		}
	}

	@Test
	public void thumbnailAndGridImageOpenZoomOnThatImage() {
		NmainActivity main = login().get();
		PullToRefreshListView list = round(main);
		TextView thumbs = (TextView) row(list, 0).findViewById(R.id.teachers_round_item_gv);
		// Post 1 has two images; the one-element array carries their clickable spans out of the
		// lambda.
		ClickableSpan[][] spans = new ClickableSpan[1][];
		waitFor(() -> (spans[0] = ((Spanned) thumbs.getText()).getSpans(0, thumbs.length(), ClickableSpan.class)).length == 2);
		// Tapping the second thumbnail opens the zoom screen on page 1 of 2.
		spans[0][1].onClick(thumbs);
		ZoomImageActivity zoom = follow(next(main));
		// The pager is the first child of the content view.
		ViewPager pager = (ViewPager) ((ViewGroup) zoom.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(2, pager.getAdapter().getCount());
		waitFor(() -> pager.getChildCount() == 2 && ((ImageView) pager.getChildAt(0)).getDrawable() != null
				&& ((ImageView) pager.getChildAt(1)).getDrawable() != null);
		// A tap on an image closes the zoom screen.
		pager.getChildAt(0).performClick();
		assertTrue(zoom.isFinishing());

		row(list, 0).findViewById(R.id.teachers_round_item_ll).performClick();
		TeachersRoundItemActivity d = follow(next(main));
		GridView grid = (GridView) d.findViewById(R.id.teachers_round_item_detailinfo_header_gv);
		waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getChildCount() == 2);
		// Tapping the second image in the detail header grid passes position 1 and the post's
		// image list, and a zoom screen built from that intent opens on page 1.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent opened = next(d);
		assertEquals(1, opened.getIntExtra("image_position", 0));
		assertEquals(((TeachersRoundItemInfo) adapter(list).getItem(0)).getImgs(), opened.getStringArrayListExtra("image_list"));
		assertEquals(1, ((ViewPager) ((ViewGroup) follow(opened).findViewById(android.R.id.content)).getChildAt(0)).getCurrentItem());
	}

	@Test
	public void pagingStopsWhereNothingMoreIsAndPraiseCountsOnce() throws Exception {
		PullToRefreshListView list = round(login().get());
		// A pull-down that finds nothing new toasts and keeps the ten posts.
		pull(list, true);
		waitFor(() -> "暂无数据".equals(toast()));
		assertEquals("1,2,3,4,5,6,7,8,9,10", ids(list));

		TeachersRoundItemActivity d = detail("2");
		PullToRefreshListView replies = (PullToRefreshListView) d.findViewById(R.id.teachers_round_item_detailinfo_list);
		// Post 2 has 13 replies: ten on the first page, three on the second, then a toast and no
		// change.
		assertEquals(10, adapter(replies).getCount());
		pull(replies, false);
		waitFor(() -> ids(replies).endsWith("1006,1005,1004,1003"));
		pull(replies, false);
		waitFor(() -> "没有更多评论".equals(toast()));
		assertEquals(13, adapter(replies).getCount());
		// Pull-down replaces the list with the first page again.
		pull(replies, true);
		waitFor(() -> adapter(replies).getCount() == 10);

		// Both the post and reply 1008 start out praised; tapping them again shows no dialog and
		// keeps the post's count at 2.
		RadioButton post = (RadioButton) d.findViewById(R.id.teachers_round_item_detailinfo_header_tv_agree);
		RadioButton reply = (RadioButton) row(replies, 7).findViewById(R.id.teachers_round_item_detailinfo_item_agress);
		assertEquals("1008", ((ReplierInfo) adapter(replies).getItem(7)).getId());
		assertTrue(post.isChecked() && reply.isChecked());
		post.performClick();
		reply.performClick();
		settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("  2", post.getText().toString());
		assertTrue(post.isChecked());

		// Post 4 has no replies, so pull-up toasts and ends the refreshing state at once.
		PullToRefreshListView none = (PullToRefreshListView) detail("4").findViewById(R.id.teachers_round_item_detailinfo_list);
		assertEquals(0, adapter(none).getCount());
		pull(none, false);
		assertEquals("没有更多数据", toast());
		assertFalse(none.isRefreshing());
	}

	@Test
	public void detailWaitsForItsPostAndPagesOnAfterAReply() throws Exception {
		login();
		server.refuse("jiabaquanNoteInfo", "帖子不存在"); // pull-up and reply find no post yet
		// The detail screen opens while the post endpoint is refused.
		TeachersRoundItemActivity d = open(TeachersRoundItemActivity.class, new Intent().putExtra("id", "2"));
		settle();
		PullToRefreshListView list = (PullToRefreshListView) d.findViewById(R.id.teachers_round_item_detailinfo_list);
		// Pull-up before any post has loaded ends the refreshing state at once; a reply is then
		// tried in the same state.
		pull(list, false);
		assertFalse(list.isRefreshing());
		focus(d).setText("好");
		tap(d, R.id.teachers_round_item_detailinfo_tv_ok);
		// With the endpoint answering again, a pull-down loads the first ten replies.
		server.refuse("jiabaquanNoteInfo", null);
		pull(list, true);
		waitFor(() -> adapter(list) != null && adapter(list).getCount() == 10);

		// The second page brings the count to 13.
		pull(list, false);
		waitFor(() -> adapter(list).getCount() == 13);
		tap(d, R.id.teachers_round_item_detailinfo_tv_ok); // the reply reloads the first page; paging goes on after it
		waitFor(() -> adapter(list).getCount() == 10);
		// After that reload a pull-up asks for the second page again and gets the same last four
		// replies.
		pull(list, false);
		waitFor(() -> ids(list).endsWith("1006,1005,1004,1003"));
	}

	@Test
	public void emojiTextBecomesImagesAndPickerPagesHold28() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		EmojiUtil util = EmojiUtil.getInstance(a);
		// Null or empty text gives null, and there are no picker pages until setShowEmojiView
		// builds them.
		assertNull(util.setEmojiView(null));
		assertNull(util.setEmojiView(""));
		assertNull(util.getPageViews());
		// "[微笑]" spans 1 to 5 and "[玫瑰]" 9 to 13; "[强]" between them gets no image, so only two
		// spans are found.
		Spanned s = util.setEmojiView("a[微笑]b[强][玫瑰]");
		ImageSpan[] spans = s.getSpans(0, s.length(), ImageSpan.class);
		assertEquals(2, spans.length);
		assertEquals(1, s.getSpanStart(spans[0]));
		assertEquals(9, s.getSpanStart(spans[1]));
		assertEquals(13, s.getSpanEnd(spans[1]));

		EditText et = new EditText(a);
		util.setShowEmojiView(et);
		// The picker splits its emojis into a page of 28 and a page of 2.
		List<View> pages = util.getPageViews();
		assertEquals(2, pages.size());
		assertEquals(28, ((GridView) pages.get(0)).getAdapter().getCount());
		assertEquals(2, ((GridView) pages.get(1)).getAdapter().getCount());
		et.setText("ab");
		// With the cursor between a and b, item 1 of the second page is inserted there as "[玫瑰]"
		// and shown as one image.
		et.setSelection(1);
		((GridView) pages.get(1)).performItemClick(null, 1, 1);
		assertEquals("a[玫瑰]b", et.getText().toString());
		assertEquals(1, emojis(et.getText()));
	}

	@Test
	public void adaptersAppendPagesAndReplaceOnRefresh() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		List<TeachersRoundItemInfo> page = JSON.parseArray("[{id:'1',content:'abc[xy'},{id:'2',content:'[xy'},{id:'3',content:'a[微笑]'}]",
				TeachersRoundItemInfo.class);
		// addData appends to what the adapter holds, so two pages give four posts in order.
		TeachersRoundAdapter posts = new TeachersRoundAdapter(a, new ArrayList<TeachersRoundItemInfo>(), null);
		posts.addData(page);
		posts.addData(JSON.parseArray("[{id:'4',content:'d'}]", TeachersRoundItemInfo.class));
		assertEquals(4, posts.getCount());
		assertEquals("4", ((TeachersRoundItemInfo) posts.getItem(3)).getId());
		// A "[" with no closing bracket after other text is cut there and ended with "...", while
		// text starting with "[" and a known emoji tag are left as they are.
		String[] shown = { "abc...", "[xy", "a[微笑]", "d" };
		for (int i = 0; i < 4; i++) {
			assertEquals(shown[i], text(posts.getView(i, null, null), R.id.teachers_round_item_tv_text).toString());
		}
		// refreshData replaces the whole list.
		posts.refreshData(JSON.parseArray("[{id:'9',content:'e'}]", TeachersRoundItemInfo.class));
		assertEquals(1, posts.getCount());
		assertEquals("9", ((TeachersRoundItemInfo) posts.getItem(0)).getId());

		// A null starting list still takes appended pages.
		TeachersRoundItemAdapter replies = new TeachersRoundItemAdapter(a, null, EmojiUtil.getInstance(a), null);
		replies.addData(JSON.parseArray("[{id:'1',content:'好',replier:'3',repliername:'陈思远',revoverytime:'前'},"
				+ "{id:'2',content:'[微笑]',replier:'0',revoverytime:'5分钟前'}]", ReplierInfo.class));
		replies.addData(JSON.parseArray("[{id:'3',content:'c',revoverytime:'1小时前'}]", ReplierInfo.class));
		assertEquals(3, replies.getCount());
		// A reply to replier 3 gets the "回复 @ name:" prefix; replier 0 or none shows its content
		// alone. The time "前" is shown as just now while other times pass through.
		String[][] rows = { { "回复 @ 陈思远:好", "刚刚" }, { "[微笑]", "5分钟前" }, { "c", "1小时前" } };
		for (int i = 0; i < 3; i++) {
			View r = replies.getView(i, null, null);
			assertEquals(rows[i][0], text(r, R.id.teachers_round_item_detailinfo_item_text).toString());
			assertEquals(rows[i][1], text(r, R.id.teachers_round_item_detailinfo_item_tv_time).toString());
		}
		// The emoji tag in the second reply becomes one image.
		assertEquals(1, emojis(text(replies.getView(1, null, null), R.id.teachers_round_item_detailinfo_item_text)));
	}
}
