/*
 * Builds three list pages inside a ViewPager, each backed by its own ScoreAdapter, and keeps the
 * three tab labels in step with the visible page. Tabs and pages share the index order 0, 1, 2. A
 * tap calls setCurrentItem and a swipe changes the page directly; both end in onPageSelected,
 * which recolours the tabs through selectTab. Data comes only from onResume, which opens
 * ScoreDBHelper, fills all three adapters and closes it.
 */
package com.welnelio.esearch.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelio.esearch.R;
import com.welnelio.esearch.adapter.ScoreAdapter;
import com.welnelio.esearch.adapter.ViewPagerAdapter;
import com.welnelio.esearch.db.ScoreDBHelper;
import com.welnelio.esearch.model.ScoreModel;
import com.welnelio.esearch.utils.data.DBUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的评分：全部、已评分、未评分三页，左右滑动或点上方的标签切换。
 * 每次回到本页都重新读评分库，在评分修改页改过的评分随即显示。
 */
public class ScoreActivity extends BaseActivity {

	/**
	 * Indexed like the pages, so a page position picks its label directly.
	 */
	private TextView[] tabs;
	private ViewPager viewPager;
	private ScoreAdapter allAdapter, hasAdapter, noAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score);
		initView();
	}

	private void initView() {
		initBackView();
		TextView all = (TextView) findViewById(R.id.menu_all);
		TextView has = (TextView) findViewById(R.id.menu_has);
		TextView no = (TextView) findViewById(R.id.menu_no);
		tabs = new TextView[] { all, has, no };
		all.setOnClickListener(this);
		has.setOnClickListener(this);
		no.setOnClickListener(this);

		// 三页的顺序与标签一致：全部、已评分、未评分
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View allView = inflater.inflate(R.layout.score_all_list, null);
		View hasView = inflater.inflate(R.layout.score_has_list, null);
		View noView = inflater.inflate(R.layout.score_no_list, null);
		ListView allList = (ListView) allView.findViewById(R.id.score_all_list);
		ListView hasList = (ListView) hasView.findViewById(R.id.score_has_list);
		ListView noList = (ListView) noView.findViewById(R.id.score_no_list);
		// Created with null data. loadScore fills them each time the screen resumes, including the
		// first time it is shown.
		allAdapter = new ScoreAdapter(mContext, null);
		hasAdapter = new ScoreAdapter(mContext, null);
		noAdapter = new ScoreAdapter(mContext, null);
		allList.setAdapter(allAdapter);
		hasList.setAdapter(hasAdapter);
		noList.setAdapter(noAdapter);

		List<View> viewList = new ArrayList<View>();
		viewList.add(allView);
		viewList.add(hasView);
		viewList.add(noView);
		viewPager = (ViewPager) findViewById(R.id.viewpage);
		viewPager.setAdapter(new ViewPagerAdapter(viewList));
		// Fires when the page changes, either from a swipe or from setCurrentItem in onClick, so
		// the tab colours follow both routes.
		viewPager.setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// onPageSelected is not called for the page the pager starts on, so the first tab is
		// coloured by hand here.
		selectTab(0);
	}

	@Override
	public void onResume() {
		super.onResume();
		loadScore();
	}

	/**
	 * 从评分库读出三个列表（都按评分时间倒序）
	 */
	private void loadScore() {
		// A fresh helper is used for each load and closed only after all three queries. Each
		// cursor has already been read and closed in toList by then.
		ScoreDBHelper helper = new ScoreDBHelper(mContext);
		allAdapter.setData(toList(helper.selectAll()));
		hasAdapter.setData(toList(helper.selectHasScore()));
		noAdapter.setData(toList(helper.selectNOScore()));
		helper.close();
	}

	/**
	 * 把查询结果转成评分列表，并关闭游标
	 */
	private List<ScoreModel> toList(Cursor cursor) {
		List<ScoreModel> list = new ArrayList<ScoreModel>();
		// moveToNext starts before the first row, so an empty result gives an empty list rather
		// than an error.
		while (cursor.moveToNext()) {
			list.add(DBUtil.toScoreModel(cursor));
		}
		cursor.close();
		return list;
	}

	/**
	 * 选中的标签文字为红色，其余为灰色
	 */
	private void selectTab(int position) {
		for (int i = 0; i < tabs.length; i++) {
			if (i == position) {
				tabs[i].setTextColor(getResources().getColor(R.color.main_red));
			} else {
				tabs[i].setTextColor(getResources().getColor(R.color.text_grey));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_all:
			viewPager.setCurrentItem(0);
			break;
		case R.id.menu_has:
			viewPager.setCurrentItem(1);
			break;
		case R.id.menu_no:
			viewPager.setCurrentItem(2);
			break;
		default:
			break;
		}
		// Every click is passed on to BaseActivity after the tab handling, including clicks on the
		// tabs.
		super.onClick(v);
	}
}
