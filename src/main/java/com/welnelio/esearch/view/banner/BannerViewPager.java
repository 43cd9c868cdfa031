/*
 * Adds timed auto-advance to a ViewPager and caps page numbers. A Handler message re-posts itself
 * every 4 s to move one page forward, and leaving the window removes it. Every setCurrentItem call
 * passes through toSafeItem, which swaps a page number above 500000 for one near 100000 that shows
 * the same image.
 */
package com.welnelio.esearch.view.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 首页横幅：startAutoScroll 后每隔几秒翻到下一页，离开窗口时停止。
 */
public class BannerViewPager extends ViewPager {

	/** 自动翻页间隔（毫秒） */
	private static final int SCROLL_DELAY = 4000;
	private static final int MSG_SCROLL = 1;
	/**
	 * 本版 ViewPager 用 int 计算“页宽 × 页号”的滚动位置，页号太大时会溢出。超过 MAX_ITEM
	 * 的页号换成 SAFE_ITEM 附近显示同一张图的页，两个方向仍可翻很多页。
	 */
	private static final int MAX_ITEM = 500000;
	private static final int SAFE_ITEM = 100000;

	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == MSG_SCROLL) {
				if (getRealCount() > 1) {
					setCurrentItem(getCurrentItem() + 1, true);
				}
				// The message is posted again even with one image or none, so the timer keeps
				// ticking and resumes paging once there are more images.
				mHandler.sendEmptyMessageDelayed(MSG_SCROLL, SCROLL_DELAY);
			}
			return true;
		}
	});

	public BannerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 开始自动翻页（重复调用只保留一个计时）
	 */
	public void startAutoScroll() {
		// Removing first keeps a single pending message, so repeated calls do not speed up paging.
		mHandler.removeMessages(MSG_SCROLL);
		mHandler.sendEmptyMessageDelayed(MSG_SCROLL, SCROLL_DELAY);
	}

	@Override
	protected void onDetachedFromWindow() {
		// After the view is detached no message is pending, and auto-paging resumes only after
		// another startAutoScroll call.
		mHandler.removeMessages(MSG_SCROLL);
		super.onDetachedFromWindow();
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(toSafeItem(item));
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(toSafeItem(item), smoothScroll);
	}

	/**
	 * 页号过大时换成 SAFE_ITEM 附近、图片相同的页号（同余于图片数）
	 */
	private int toSafeItem(int item) {
		int count = getRealCount();
		if (item > MAX_ITEM && count > 0) {
			// Example with 3 images: item 500001 becomes 100000 − 1 + 0 = 99999, and 99999 % 3 = 0
			// = 500001 % 3, so the same image stays in view.
			return SAFE_ITEM - SAFE_ITEM % count + item % count;
		}
		return item;
	}

	private int getRealCount() {
		PagerAdapter adapter = getAdapter();
		if (adapter instanceof BannerPagerAdapter) {
			return ((BannerPagerAdapter) adapter).getRealCount();
		}
		// For any other adapter, its page count is used directly.
		return adapter == null ? 0 : adapter.getCount();
	}
}
