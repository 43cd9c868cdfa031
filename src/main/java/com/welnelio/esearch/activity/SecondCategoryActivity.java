/*
 * Shows the brands of one first-level category, received as the "model" intent extra, grouped by
 * its second-level categories in a single list. Each time the screen starts, the second-level
 * categories are loaded from the database and flattened into title, brand and "more" rows. Those
 * rows go to SecondCategoryNewAdapter, which calls back into this activity on taps. Taps are
 * resolved against both the flattened rows and the loaded categories, so list and showList must
 * always be built from the same load.
 */
package com.welnelio.esearch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelio.esearch.R;
import com.welnelio.esearch.adapter.SecondCategoryNewAdapter;
import com.welnelio.esearch.model.BrandModel;
import com.welnelio.esearch.model.BrandShowModel;
import com.welnelio.esearch.model.FirstCategoryModel;
import com.welnelio.esearch.model.SecondCategoryModel;
import com.welnelio.esearch.utils.ImageUtil;
import com.welnelio.esearch.utils.Util;
import com.welnelio.esearch.utils.data.DBUtil;

import java.util.ArrayList;
import java.util.List;

public class SecondCategoryActivity extends BaseActivity implements
		SecondCategoryNewAdapter.SecondCategorySelect {

	Thread t;
	private ListView mList;
	private TextView title;
	private FirstCategoryModel model;
	private SecondCategoryNewAdapter adapter;
	private List<SecondCategoryModel> list;
	private List<BrandShowModel> showList;
	/**
	 * Maximum number of brand rows shown per category when there is more than one category; a
	 * larger category gets a "more" row in place of the rest.
	 */
	private final int EACH_TYPE_SHOW_LIMIT_SIZE = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand_list);
		// initView reads this model's name for the title, so the model must be set before initView
		// runs.
		model = (FirstCategoryModel) getIntent().getSerializableExtra("model");
		initView();
	}

	private void initView() {
		initBackView();
		title = (TextView) findViewById(R.id.top_title);
		mList = (ListView) findViewById(R.id.brand_list);

		title.setText(model.getName());
	}

	/**
	 * Rebuilds both list and showList from the database. When the query returns null, the previous
	 * adapter and rows stay in place.
	 */
	private void setList() {
		list = DBUtil.getSecondCategoryList(mContext, model.getId());
		if (list != null) {
			setShowList(list);
			adapter = new SecondCategoryNewAdapter(mContext, showList);
			adapter.setSecondCategorySelect(this);
			mList.setAdapter(adapter);
		}
	}

	/**
	 * Flattens the categories into display rows. With several categories, each one gets a TITLE
	 * row, then at most six ITEM rows, plus a BOTTOM row only when it holds more than six. For
	 * example, categories of 8 and 3 brands give 1+6+1 and 1+3 rows, twelve in all, while a
	 * category of exactly 6 gets no BOTTOM row. A single category yields only ITEM rows, with no
	 * title and no limit. An empty list yields no rows.
	 */
	private void setShowList(List<SecondCategoryModel> list) {
		showList = new ArrayList<BrandShowModel>();
		if (list.size() > 1) {
			for (int i = 0; i < list.size(); i++) {
				SecondCategoryModel m = list.get(i);
				List<BrandModel> lm = m.getList();
				int secondSize = lm.size();

				BrandShowModel tSmodel = new BrandShowModel();
				tSmodel.setType(BrandShowModel.TITLE);
				tSmodel.setTypeName(m.getName());
				showList.add(tSmodel);
				if (secondSize > EACH_TYPE_SHOW_LIMIT_SIZE) {

					for (int j = 0; j < EACH_TYPE_SHOW_LIMIT_SIZE; j++) {
						BrandShowModel sModel = new BrandShowModel();
						sModel.setType(BrandShowModel.ITEM);
						sModel.setTypeName(m.getName());
						BrandModel model = lm.get(j);

						sModel.setId(model.getId());
						sModel.setCategoryID(m.getId());
						sModel.setName(model.getName());
						sModel.setLogo(ImageUtil.getLocalPicFullPath(this,
								model.getLogo()));
						sModel.setWeb(model.getWeb());
						String st = model.getFirstTel();
						// A null, empty or all-whitespace number label falls back to a fixed
						// default, and a colon is appended in either case.
						if (TextUtils.isEmpty(st) || TextUtils.isEmpty(st.trim())) {
							st = "客服热线";
						}
						sModel.setFirstTel(st + ":");
						sModel.setFirstNum(model.getFirstNum());
						sModel.setIsFollow(model.getIsFollow());
						showList.add(sModel);

					}
					BrandShowModel bM = new BrandShowModel();
					bM.setType(BrandShowModel.BOTTOM);
					bM.setTypeName(m.getName());
					// The BOTTOM row carries the category id so that onBottomItemClick can find
					// the category it stands for.
					bM.setCategoryID(m.getId());
					showList.add(bM);
				} else {
					for (int j = 0; j < secondSize; j++) {
						BrandShowModel sModel = new BrandShowModel();
						sModel.setType(BrandShowModel.ITEM);
						sModel.setTypeName(m.getName());
						BrandModel model = lm.get(j);

						sModel.setId(model.getId());
						sModel.setCategoryID(m.getId());
						sModel.setName(model.getName());
						sModel.setLogo(ImageUtil.getLocalPicFullPath(this,
								model.getLogo()));
						sModel.setWeb(model.getWeb());
						String st = model.getFirstTel();
						if (TextUtils.isEmpty(st) || TextUtils.isEmpty(st.trim())) {
							st = "客服热线";
						}
						sModel.setFirstTel(st + ":");
						sModel.setFirstNum(model.getFirstNum());
						sModel.setIsFollow(model.getIsFollow());
						showList.add(sModel);

					}
				}
			}
		} else if (list.size() == 1) {
			SecondCategoryModel m = list.get(0);
			List<BrandModel> lm = m.getList();
			int secondSize = lm.size();
			for (int j = 0; j < secondSize; j++) {
				BrandShowModel sModel = new BrandShowModel();
				sModel.setType(BrandShowModel.ITEM);
				sModel.setTypeName(m.getName());
				BrandModel model = lm.get(j);
				sModel.setId(model.getId());
				sModel.setCategoryID(m.getId());
				sModel.setName(model.getName());
				sModel.setLogo(ImageUtil
						.getLocalPicFullPath(this, model.getLogo()));
				sModel.setWeb(model.getWeb());
				String st = model.getFirstTel();
				if (TextUtils.isEmpty(st) || TextUtils.isEmpty(st.trim())) {
					st = "客服热线";
				}
				sModel.setFirstTel(st + ":");
				sModel.setFirstNum(model.getFirstNum());
				sModel.setIsFollow(model.getIsFollow());
				showList.add(sModel);
			}

		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Loading here rather than in onCreate rebuilds the rows each time the activity comes back
		// to the foreground.
		setList();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Util.removeBitmapFromFile(mContext);
	}

	@Override
	public void onItemClick(int position) {
		BrandModel model = getBrandModelInList(position);
		Intent i = new Intent(mContext, BrandDetailActivity.class);
		i.putExtra("model", model);
		mContext.startActivity(i);
	}

	/**
	 * Maps a row to its brand by id. It searches every category in order and returns the first
	 * brand whose id matches, so a duplicate id resolves to the earlier category. It returns null
	 * when nothing matches.
	 */
	private BrandModel getBrandModelInList(int position) {
		BrandModel model = null;
		BrandShowModel bModel = showList.get(position);
		for (int i = 0; i < list.size(); i++) {
			SecondCategoryModel m = list.get(i);
			List<BrandModel> lm = m.getList();
			for (BrandModel mm : lm) {
				if (mm.getId().equals(bModel.getId())) {
					return mm;
				}
			}
		}
		return model;
	}

	@Override
	public void onBottomItemClick(int position) {
		SecondCategoryModel model = getSecondCategoryModel(position);
		Intent i = new Intent(mContext, BrandActivity.class);
		i.putExtra("model", model);
		mContext.startActivity(i);
	}

	/**
	 * Returns the loaded category whose id equals the row's category id, or null when none
	 * matches.
	 */
	private SecondCategoryModel getSecondCategoryModel(int position) {
		SecondCategoryModel model = null;
		BrandShowModel bModel = showList.get(position);
		for (int i = 0; i < list.size(); i++) {
			model = list.get(i);
			if (model.getId().equals(bModel.getCategoryID())) {
				return model;
			}
		}
		return null;
	}
}
