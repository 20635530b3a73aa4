/*
 * Loads the emoji table from the emoji string-array resource and uses it in two ways. setEmojiView
 * turns bracketed tokens in a string into image spans, and the pager grids insert an emoji at the
 * cursor of a target TextView. initEmoji fills the emoji list first. Only when a TextView is known
 * does initViewPagerData split that list into 28-item pages, after which initGridView builds one
 * 7-column GridView and adapter per page. getPageViews therefore stays null until a TextView is
 * supplied through the two-argument constructor or setShowEmojiView. Both paths size their images
 * through getImageSpan.
 */
package com.garvoto.sjtujj.teachers_round;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.garvoto.net.teachers_round.EmojiInfo;
import com.garvoto.sjtujj.R;
import com.garvoto.sjtujj.teachers_round.adapter.EmojiGridAdapter;
import com.garvoto.sjtujj.util.DentisyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EmojiUtil {

	private static final String TAG = "EmojiUtil";

	/**
	 * 表情按页展示，每页 28 个（7 列），最后一页可能不满
	 */
	List<EmojiInfo> emoji = null;
	List<List<EmojiInfo>> pageData = null;
	List<View> pageViews = null;
	List<EmojiGridAdapter> mEmojiAdapter = null;

	private static EmojiUtil mEmojiUtil = null;
	private TextView mTextView;
	private int emojiSize;

	private final Context mContext;

	private EmojiUtil(Context context) {
		this(context, null);
	}

	private EmojiUtil(Context context, TextView textView) {
		mContext = context;
		if (textView != null) {
			mTextView = textView;
		}
		initEmoji();
	}

	public static EmojiUtil getInstance(Context context) {
		return mEmojiUtil == null ? new EmojiUtil(context) : mEmojiUtil;
	}

	public static EmojiUtil getInstance(Context context, TextView textView) {
		return mEmojiUtil == null ? new EmojiUtil(context, textView)
				: mEmojiUtil;
	}

	/**
	 * Building pages here needs emoji and pageData, which initEmoji creates only when the resource
	 * array has at least one entry.
	 */
	public void setShowEmojiView(TextView textView) {
		if (textView != null) {
			mTextView = textView;
			initViewPagerData();
		}
	}

	/**
	 * 将文本中形如 [xxx] 的表情文本替换为对应的表情图片
	 * 
	 * @param text
	 * @return 文本为空时返回 null
	 */

	public SpannableString setEmojiView(String text) {
		SpannableString spannableString = null;
		if (text != null && !text.equals("")) {
			//初始化SpannableString, 在初始化的过程中就是比较普通的字符串了  
			spannableString = new SpannableString(text);
			//通过正则匹配，为表情设置图片资源 这里的正则表达式需要跟emoji string array中的格式保持一致  
			String regexEmoji = "\\[[^\\]]+\\]";
			ImageSpan span = null;
			Pattern patternEmoji = Pattern.compile(regexEmoji,
					Pattern.CASE_INSENSITIVE);
			Matcher matcherEmoji = patternEmoji.matcher(spannableString);
			// Each match is a '[', then one or more non-']' characters, then ']'. For "hi[smile]"
			// the key is "[smile]", which is compared exactly against each entry's text. A key
			// with no matching entry keeps id 0 and stays plain text.
			while (matcherEmoji.find()) {
				String key = matcherEmoji.group();
				int drawableId = 0;
				for (EmojiInfo e : emoji) {
					if (key.equals(e.emojiValueOne)) {
						drawableId = e.emojiId;
						break;
					}
				}
				if (drawableId > 0) {
					span = getImageSpan(drawableId);
					spannableString.setSpan(span, matcherEmoji.start(),
							matcherEmoji.start() + key.length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return spannableString;
	}

	private ImageSpan getImageSpan(int drawableId) {
		Drawable drawable = mContext.getResources().getDrawable(drawableId);
		// For example, a 64x48 drawable gives max 64, shifted right by one gives 32, and 27 is
		// passed to dp2px. The bounds are always square.
		int number = Math.max(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight()) >> 1;
		// 取图片宽高中较大者的一半，再缩放作为显示尺寸  
		number = DentisyUtil.dp2px(mContext, number - 5);
		drawable.setBounds(0, 0, number, number);
		ImageSpan span = new ImageSpan(drawable);
		return span;
	}

	public List<View> getPageViews() {
		return pageViews;
	}

	private void initEmoji() {
		/**
		 * 读取 R.array.emoji，每一项的格式为“图片资源名,表情文本”
		 */
		String[] emojiList = mContext.getResources().getStringArray(
				R.array.emoji);
		// emojiSize counts every entry, including those whose drawable was not found, and later
		// drives the page count.
		emojiSize = emojiList.length;
		if (emojiSize > 0) {
			emoji = new ArrayList<EmojiInfo>();
			pageData = new ArrayList<List<EmojiInfo>>();
			String[] dataSplit = null;
			EmojiInfo e = null;
			int emojiId = 0;
			/**
			 * 根据图片资源名查找 drawable 的 id，与表情文本一起保存
			 */
			for (int i = 0; i < emojiSize; i++) {
				// Each entry must contain a comma, or dataSplit[1] throws. Any text after a second
				// comma is dropped.
				dataSplit = emojiList[i].split(",");
				// getIdentifier returns 0 for an unknown name. Such entries stay in the list but
				// are never drawn, because both the text parser and the click handler skip id 0.
				emojiId = mContext.getResources().getIdentifier(dataSplit[0],
						"drawable", mContext.getPackageName());
				e = new EmojiInfo(emojiId, dataSplit[1]);
				emoji.add(e);
			}
			if (mTextView != null) {
				initViewPagerData();
			}
		}
	}

	/**
	 * 初始化ViewPager相关数据
	 */
	private void initViewPagerData() {
		// The page count rounds up. For 60 emojis, 60/28 is 2 with remainder 4, so there are 3
		// pages of 28, 28 and 4.
		int pageTotal = (emojiSize % 28 == 0) ? emojiSize / 28
				: emojiSize / 28 + 1;
		for (int i = 0; i < pageTotal; i++) {
			pageData.add(getSubList(i));
		}
		initGridView(pageTotal);
	}

	private List<EmojiInfo> getSubList(int page) {
		List<EmojiInfo> mList = new ArrayList<EmojiInfo>();
		// For page 2 of 60 emojis, start is 56 and end 84 is clamped to 60.
		int start = page * 28;
		int end = (page + 1) * 28;
		if (end > emoji.size()) {
			end = emoji.size();
		}
		mList.addAll(emoji.subList(start, end));
		return mList;
	}

	private void initGridView(int pageTotal) {
		// pageViews and mEmojiAdapter stay parallel: index i in each holds the grid and the
		// adapter for page i of pageData.
		pageViews = new ArrayList<View>();
		mEmojiAdapter = new ArrayList<EmojiGridAdapter>();
		for (int i = 0; i < pageTotal; i++) {
			GridView gv = new GridView(mContext);
			gv.setNumColumns(7);
			gv.setBackgroundColor(Color.TRANSPARENT);
			int temp = DentisyUtil.dp2px(mContext, 5);
			gv.setHorizontalSpacing(temp);
			gv.setVerticalSpacing(DentisyUtil.dp2px(mContext, 20));
			gv.setVerticalScrollBarEnabled(false);
			gv.setHorizontalScrollBarEnabled(false);
			gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gv.setCacheColorHint(Color.TRANSPARENT);
			gv.setFadingEdgeLength(0);
			gv.setScrollingCacheEnabled(false);
			int vertical = DentisyUtil.dp2px(mContext, 15);
			gv.setPadding(temp, vertical, temp, vertical);
			gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
			ViewGroup.LayoutParams ll = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			gv.setLayoutParams(ll);
			gv.setGravity(Gravity.CENTER);
			pageViews.add(gv);
			// All grids share one listener. It reads the tapped EmojiInfo from the tapped grid's
			// own adapter, so positions are page-local.
			gv.setOnItemClickListener(mOnItemClickListener);
			EmojiGridAdapter ega = new EmojiGridAdapter(mContext,
					pageData.get(i));
			gv.setAdapter(ega);
			mEmojiAdapter.add(ega);
		}
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			EmojiInfo ei = (EmojiInfo) parent.getAdapter().getItem(position);
			int start = mTextView.getSelectionStart();
			int drawableId = ei.emojiId;
			if (drawableId > 0) {
				String content = ei.emojiValueOne;
				// The span covers the whole emoji text, so the inserted token shows as an image
				// while still being the same bracketed text that setEmojiView parses. mTextView's
				// text must be an Editable, as an EditText's is, or the cast fails.
				SpannableString ss = new SpannableString(content);
				ss.setSpan(getImageSpan(drawableId), 0, content.length(),
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				((Editable) mTextView.getText()).insert(start, ss);
			}
		}
	};
}
