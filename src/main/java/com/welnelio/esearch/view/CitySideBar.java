/*
 * Draws a vertical strip of "#" and A–Z in equal rows. It maps touch y to a row and asks the
 * attached ListView's SectionIndexer adapter for the position to jump to. mChoose holds the
 * pressed row between touch events and onDraw. It highlights that letter and darkens the
 * background until the finger lifts.
 */
package com.welnelio.esearch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 城市列表右侧的字母条。按住或划过一个字母，列表跳到简拼以这个字母开头的第一个城市；
 * "#" 跳到第一行（定位城市）。位置由列表adapter的 SectionIndexer 给出。
 */
public class CitySideBar extends View {

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E",
			"F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
			"S", "T", "U", "V", "W", "X", "Y", "Z" };

	private ListView mListView;
	private Paint mPaint;
	/** 正在按住的字母下标，-1 表示没有按住 */
	private int mChoose = -1;

	public CitySideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * 设置字母条控制的城市列表
	 */
	public void setListView(ListView listView) {
		mListView = listView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		if (height <= 0) {
			return;
		}
		// Each of the 27 letters gets an equal share of the height: 540 px gives 20 px per row.
		float itemHeight = (float) height / LETTERS.length;
		// 字号随高度缩放，最大 12sp
		float maxSize = 12 * getResources().getDisplayMetrics().scaledDensity;
		mPaint.setTextSize(Math.min(itemHeight * 0.8f, maxSize));
		if (mChoose != -1) {
			canvas.drawColor(0x22000000);
		}
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? Color.RED : Color.GRAY);
			// The text baseline is shifted by half of (descent + ascent) so each letter is centred
			// vertically in its row, not sitting on the row's midline.
			float y = itemHeight * i + itemHeight / 2
					- (mPaint.descent() + mPaint.ascent()) / 2;
			canvas.drawText(LETTERS[i], width / 2f, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// y is mapped proportionally to a row: y = 100 on a 540 px strip gives 100 / 540 × 27 = 5,
		// which is "E".
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// A jump happens only when the finger enters a new row, so moving inside one letter
			// does not call setSelection again.
			if (index >= 0 && index < LETTERS.length && index != mChoose) {
				mChoose = index;
				scrollToLetter(LETTERS[index]);
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mChoose = -1;
			invalidate();
			break;
		default:
			break;
		}
		// Returning true keeps receiving MOVE and UP for the whole gesture, which is what clears
		// mChoose on release.
		return true;
	}

	/**
	 * 列表跳到这个字母的第一行；列表里没有这个字母时不动
	 */
	private void scrollToLetter(String letter) {
		if (mListView == null) {
			return;
		}
		ListAdapter adapter = mListView.getAdapter();
		if (adapter instanceof SectionIndexer) {
			// The letter's char code is passed as the section ('A' is 65, '#' is 35), so the
			// adapter's getPositionForSection must accept character codes and return -1 for
			// letters it does not have.
			int position = ((SectionIndexer) adapter)
					.getPositionForSection(letter.charAt(0));
			if (position != -1) {
				mListView.setSelection(position);
			}
		}
	}
}
