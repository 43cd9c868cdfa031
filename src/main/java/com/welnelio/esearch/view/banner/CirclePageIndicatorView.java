/*
 * Draws one dot per image under a ViewPager. The selected image's dot is white, and the rest are
 * half-transparent. setViewPager registers a page-change listener that turns each page number into
 * a dot index. Sizes come from density, onMeasure fits all dots, and onDraw centres them.
 */
package com.welnelio.esearch.view.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 横幅下方的圆点指示：每张图一个点，当前图的点为白色，其余为半透明。
 */
public class CirclePageIndicatorView extends View {

	private ViewPager mViewPager;
	private Paint mPaint;
	/** 圆点半径和间距（像素） */
	private float mRadius;
	private float mGap;
	private int mCurrent;

	public CirclePageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// At density 2 this gives a 6 px radius and a 12 px gap.
		mRadius = 3 * density;
		mGap = 6 * density;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * 绑定横幅，此后跟随它的翻页
	 */
	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		// setOnPageChangeListener keeps one listener per ViewPager, so this replaces any listener
		// set the same way earlier.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setCurrent(position);
			}
		});
		setCurrent(mViewPager.getCurrentItem());
		requestLayout();
	}

	private void setCurrent(int position) {
		int count = getCount();
		// The endless pager's page number is folded onto the dots: page 100004 with 3 images
		// selects dot 1.
		mCurrent = count == 0 ? 0 : position % count;
		invalidate();
	}

	/**
	 * 圆点数：无限循环的横幅按实际图片数
	 */
	private int getCount() {
		if (mViewPager == null) {
			return 0;
		}
		PagerAdapter adapter = mViewPager.getAdapter();
		if (adapter instanceof BannerPagerAdapter) {
			return ((BannerPagerAdapter) adapter).getRealCount();
		}
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// 4 dots at radius 6 and gap 12 need 4 × 12 + 3 × 12 + 1 = 85 px plus padding. The extra 1
		// px keeps the float-to-int cast from clipping the edge.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2
				* mRadius + Math.max(0, count - 1) * mGap + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		float total = count * 2 * mRadius + (count - 1) * mGap;
		// The row of dots is centred in the view: its start is half the spare width, plus one
		// radius to reach the first centre.
		float left = (getWidth() - total) / 2 + mRadius;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			mPaint.setColor(i == mCurrent ? Color.WHITE : 0x88FFFFFF);
			canvas.drawCircle(left + i * (2 * mRadius + mGap), cy, mRadius,
					mPaint);
		}
	}
}
