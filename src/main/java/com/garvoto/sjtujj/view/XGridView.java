/*
 * A GridView that measures to the full height of all its rows, so the whole grid shows inside a
 * scrolling parent.
 */
package com.garvoto.sjtujj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 在列表头部中完整显示所有行的 GridView
 */
public class XGridView extends GridView {

	public XGridView(Context context) {
		super(context);
	}

	public XGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 fits the size bits of a MeasureSpec. AT_MOST with it lets every
		// row be measured.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
