/*
 * Two-level category picker: the left list shows the top-level channels held by the application,
 * and the right list shows the children of the selected one. Tapping a child returns it to the
 * caller. A channel without children appears on the right as a single entry for itself, so it can
 * still be chosen. The caller reads the chosen ChannelModel from the "model" extra of the result
 * intent.
 */
package com.welnelio.esearch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welnelio.esearch.R;
import com.welnelio.esearch.adapter.AddCategoryFirstAdapter;
import com.welnelio.esearch.adapter.AddCategorySecondAdapter;
import com.welnelio.esearch.model.ChannelModel;

import java.util.ArrayList;
import java.util.List;

public class AddBusiCategoryActivity extends BaseActivity {
	private ListView firstListView, secondListView ;
	private AddCategoryFirstAdapter firstAdapter;
	private AddCategorySecondAdapter secondAdapter;
	private List<ChannelModel> firstList;
	private List<ChannelModel> seocndsList;
	/**
	 * Index of the top-level channel shown at start; clicks use their own position instead.
	 */
	private int firstPosition = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_busi_category);
		
		initView();
	}
	
	private void initView() {
		initBackView();
		
		firstList = mApp.getChannelList();
		
		firstListView = (ListView)findViewById(R.id.first_category);
		secondListView = (ListView)findViewById(R.id.second_category);
		
		firstAdapter = new AddCategoryFirstAdapter(mContext, firstList);
		firstListView.setAdapter(firstAdapter);
		
		// The first channel's children are shown at start, since firstPosition is 0. The channel
		// list must hold at least one entry.
		ChannelModel positionModel = firstList.get(firstPosition);
		
		seocndsList = positionModel.getChildChannelList();
		// For a childless channel, a fresh model carrying only its name and id becomes the one
		// right-hand entry.
		if (seocndsList == null || seocndsList.size() == 0) {
			if (seocndsList == null) {
				seocndsList = new ArrayList<ChannelModel>();
			}
			ChannelModel model = new ChannelModel();
			model.setName(positionModel.getName());
			model.setId(positionModel.getId());
			seocndsList.add(model);
		}
		
		secondAdapter = new AddCategorySecondAdapter(mContext, seocndsList);
		secondListView.setAdapter(secondAdapter);
		
		firstListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				firstAdapter.setSelect(position);
				
				seocndsList = firstList.get(position).getChildChannelList();
				
				ChannelModel positionModel = firstList.get(position);
				
				seocndsList = positionModel.getChildChannelList();
				if (seocndsList == null || seocndsList.size() == 0) {
					if (seocndsList == null) {
						seocndsList = new ArrayList<ChannelModel>();
					}
					seocndsList.add(positionModel);
				}
				// A new adapter is built on each click rather than updating the old one, so the
				// right list resets to the new channel's children.
				secondAdapter = new AddCategorySecondAdapter(mContext, seocndsList);
				secondListView.setAdapter(secondAdapter);
			}
			
		});
		
		secondListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				secondAdapter.setSelect(position);
				
				ChannelModel model = (ChannelModel) secondAdapter.getItem(position);
				selectCategory(model);
			}
			
		});
	}
	
	private void selectCategory(ChannelModel model) {
		Intent intent = getIntent();
		// Reuses the launching intent as the result, so the chosen model travels back under the
		// key "model", which AddShopActivity reads in onActivityResult.
		intent.putExtra("model", model);
		
		setResult(RESULT_OK, intent);
		finish();
	}
}
