/*
 * Stand-in for the SlidingMenu UI library (com.jeremyfeinstein.slidingmenu.lib), which no package
 * registry serves: a small working replacement. attachToActivity takes the window's content
 * (SLIDING_WINDOW: the decor view's child) into this layout and lays the menu view beside it,
 * behindWidth pixels wide at the right edge (RIGHT, the one mode the app uses). showMenu moves
 * the content aside and shows the menu; showContent puts it back and hides the menu; a tap on the
 * content while the menu shows closes the menu. No animation, fading or swiping: the touch mode
 * and fade degree are kept only.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int SLIDING_WINDOW = 0;

	public static final int RIGHT = 1;

	public static final int TOUCHMODE_NONE = 2;

	private View mContent;
	private View mMenu;
	private int mTouchModeAbove = TOUCHMODE_NONE;
	private int mBehindWidth = ViewGroup.LayoutParams.MATCH_PARENT;
	private float mFadeDegree;
	private boolean mMenuShowing;

	public SlidingMenu(Context context) {
		super(context);
	}

	/** The menu always lies at the right edge (RIGHT). */
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void setBehindWidth(int width) {
		mBehindWidth = width;
		if (mMenu != null) {
			mMenu.setLayoutParams(menuParams());
		}
		placeContent();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	/** Puts the window's content into this layout (SLIDING_WINDOW). */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = (ViewGroup) activity.getWindow().getDecorView();
		View content = parent.getChildAt(0);
		parent.removeView(content);
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mContent = content;
		addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		placeContent();
	}

	/** The menu view, laid behind the content and hidden until showMenu. */
	public void setMenu(View menu) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = menu;
		mMenu.setVisibility(mMenuShowing ? View.VISIBLE : View.GONE);
		addView(mMenu, 0, menuParams());
	}

	public void showMenu() {
		mMenuShowing = true;
		if (mMenu != null) {
			mMenu.setVisibility(View.VISIBLE);
		}
		placeContent();
	}

	public void showContent() {
		mMenuShowing = false;
		if (mMenu != null) {
			mMenu.setVisibility(View.GONE);
		}
		placeContent();
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		placeContent();
	}

	/** While the menu shows, a touch on the content closes it and goes no further. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mMenuShowing && onContent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMenuShowing && onContent(ev)) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				showContent();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private boolean onContent(MotionEvent ev) {
		return ev.getX() < getWidth() - menuWidth();
	}

	private FrameLayout.LayoutParams menuParams() {
		return new FrameLayout.LayoutParams(mBehindWidth, ViewGroup.LayoutParams.MATCH_PARENT,
				Gravity.RIGHT | Gravity.TOP);
	}

	private int menuWidth() {
		return mBehindWidth >= 0 ? mBehindWidth : getWidth();
	}

	/** Moves the content aside by the menu's width while the menu shows. */
	private void placeContent() {
		if (mContent == null) {
			return;
		}
		if (mMenuShowing) {
			mContent.setTranslationX(-menuWidth());
		} else {
			mContent.setTranslationX(0);
		}
	}
}
