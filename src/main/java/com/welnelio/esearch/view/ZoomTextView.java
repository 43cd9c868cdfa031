/*
 * Measures how many lines the whole text needs at the current width, even when maxLines cuts the
 * view shorter.
 */
package com.welnelio.esearch.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 可以展开、收起的文字：getCurrentMaxLine 给出全部文字需要的行数，不受 maxLines 限制，
 * 页面据此决定是否显示展开按钮。
 */
public class ZoomTextView extends TextView {

	public ZoomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 全部文字按当前宽度排版后的行数。设置文字后马上调用时还没有布局、宽度为 0，
	 * 这时按屏幕宽度估算。
	 */
	public int getCurrentMaxLine() {
		int width = getWidth();
		if (width <= 0) {
			width = getResources().getDisplayMetrics().widthPixels;
		}
		// Compound padding (padding plus any drawables) is subtracted: a 1080 px width with 20 px
		// on each side leaves 1040 px for text.
		width = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
		if (width <= 0) {
			return getLineCount();
		}
		// A fresh StaticLayout is built with the view's own Paint, so font and size match. The
		// final false skips extra font padding, and the count ignores maxLines.
		StaticLayout layout = new StaticLayout(getText(), getPaint(), width,
				Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
		return layout.getLineCount();
	}
}
