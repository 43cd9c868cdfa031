/*
 * Feeds BannerViewPager with an endlessly repeating set of image pages. Each page is a new
 * ImageView loaded through ImageLoader, and its click reports the real image index. The URL list
 * is read on every call, so changes to it show after notifyDataSetChanged.
 */
package com.welnelio.esearch.view.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 首页横幅的无限循环 adapter：有图片时页数为 Integer.MAX_VALUE，第 position 页显示第
 * position % 图片数 张图。
 */
public class BannerPagerAdapter extends PagerAdapter {

	private Context mContext;
	/** 与页面共用同一个列表，页面清空后重新填入图片地址 */
	private ArrayList<String> mUrlList;
	private OnBannerClickListener mOnBannerClickListener;

	public BannerPagerAdapter(Context context, ArrayList<String> urlList) {
		this.mContext = context;
		this.mUrlList = urlList;
	}

	public void setOnBannerClickListener(OnBannerClickListener listener) {
		this.mOnBannerClickListener = listener;
	}

	/**
	 * 实际的图片数
	 */
	public int getRealCount() {
		return mUrlList == null ? 0 : mUrlList.size();
	}

	@Override
	public int getCount() {
		// An empty list gives 0 pages, so instantiateItem never runs with a zero divisor in
		// position % getRealCount().
		return getRealCount() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page key, so a view and key match
		// only when they are the same object.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The pager's page number is folded onto the image list: page 7 with 3 images shows image
		// 1.
		final int realPos = position % getRealCount();
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageLoader.getInstance().displayImage(mUrlList.get(realPos), imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnBannerClickListener != null) {
					mOnBannerClickListener.onBannerClickListener(realPos);
				}
			}
		});
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * 图片换了以后（如换了城市）notifyDataSetChanged 重建所有页面
	 */
	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE for every page makes notifyDataSetChanged destroy and recreate
		// all pages, at the cost of rebuilding pages that did not change.
		return POSITION_NONE;
	}

	/**
	 * 横幅点击
	 */
	public interface OnBannerClickListener {
		/**
		 * @param realPos
		 *            被点击的图片在图片列表中的下标
		 */
		void onBannerClickListener(int realPos);
	}
}
