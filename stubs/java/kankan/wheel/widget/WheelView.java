// Stand-in for the kankan android-wheel library's WheelView (no Maven registry serves that
// library). It holds only the members this app calls: a plain ListView showing the adapter's
// texts, with the current item highlighted.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Lists the adapter's texts, one row per item. Tapping a row makes it current; when a scroll
 * settles, the row at the middle of the view becomes current. The current row has a coloured
 * background and bold text.
 */
public class WheelView extends ListView {
	private static final int VISIBLE_ROWS = 5;
	private static final int CURRENT_BACKGROUND = 0xFFCCE4FF;

	private final int rowHeight;
	private AbstractWheelTextAdapter wheelAdapter;
	private int currentItem = 0;

	private final BaseAdapter rows = new BaseAdapter() {
		@Override
		public int getCount() {
			return wheelAdapter == null ? 0 : wheelAdapter.getItemsCount();
		}

		@Override
		public Object getItem(int position) {
			return wheelAdapter.textAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = (TextView) convertView;
			if (tv == null) {
				tv = new TextView(parent.getContext());
				tv.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				tv.setTextColor(0xFF222222);
				tv.setSingleLine(true);
			}
			tv.setText(wheelAdapter.textAt(position));
			style(tv, position);
			return tv;
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
				context.getResources().getDisplayMetrics());
		if (getBackground() == null) {
			setBackgroundColor(Color.WHITE);
		}
		setAdapter(rows);
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					int position = pointToPosition(getWidth() / 2, getHeight() / 2);
					if (position != INVALID_POSITION) {
						select(position);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
	}

	/**
	 * Replaces the items with the adapter's and makes item 0 current. A null adapter gives no
	 * items.
	 */
	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		wheelAdapter = adapter;
		currentItem = 0;
		rows.notifyDataSetChanged();
		setSelection(0);
	}

	/**
	 * Makes item index current and scrolls it to the middle of the view. An index outside
	 * 0..count-1 is ignored.
	 */
	public void setCurrentItem(int index) {
		if (index < 0 || index >= rows.getCount()) {
			return;
		}
		select(index);
		setSelectionFromTop(index, Math.max(0, (getHeight() - rowHeight) / 2));
	}

	/** Index of the current item (0 when there are no items). */
	public int getCurrentItem() {
		return currentItem;
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		select(position);
		return super.performItemClick(view, position, id);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Unless the layout fixes the height, show about five rows.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int height = VISIBLE_ROWS * rowHeight + getPaddingTop() + getPaddingBottom();
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void select(int position) {
		currentItem = position;
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof TextView) {
				style((TextView) child, first + i);
			}
		}
	}

	private void style(TextView tv, int position) {
		boolean current = position == currentItem;
		tv.setBackgroundColor(current ? CURRENT_BACKGROUND : Color.TRANSPARENT);
		tv.setTypeface(current ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
	}
}
