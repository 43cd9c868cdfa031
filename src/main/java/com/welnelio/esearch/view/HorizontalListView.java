/*
 * Shows every row of a ListAdapter side by side in a horizontal scroll view. All rows are built at
 * once into one horizontal LinearLayout, with no recycling.
 */
package com.welnelio.esearch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向滚动的列表：把adapter的每一行从左到右排成一排，可以左右滑动查看。
 */
public class HorizontalListView extends HorizontalScrollView {

	private LinearLayout mContainer;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setHorizontalScrollBarEnabled(false);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		// The container wraps its content in width so it can be wider than the view, which is what
		// makes it scroll; it fills the height.
		addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT));
	}

	/**
	 * 用adapter的全部行替换当前内容
	 */
	public void setAdapter(ListAdapter adapter) {
		mContainer.removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built with no convertView. The adapter's change notifications are not
			// observed, so new data needs another setAdapter call.
			mContainer.addView(adapter.getView(i, null, mContainer));
		}
	}
}
