/*
 * Shows the channels held by the application object, leaving out those whose normal tag is "1",
 * and opens a screen for the tapped one. onCreate builds the filtered list before setupViews and
 * init, because init hands that list to the adapter and the click handler indexes into it by
 * position. Two channel ids open their own activities with only the id as "ChannelId"; every other
 * channel opens ChannelListActivity with the whole model and its position.
 */
package com.welnelio.esearch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welnelio.esearch.R;
import com.welnelio.esearch.adapter.HomeChannelListAdapter;
import com.welnelio.esearch.model.ChannelModel;

import java.util.ArrayList;
import java.util.List;

public class ChannelSelectActivity extends BaseActivity {
	private List<ChannelModel> list;
	private HomeChannelListAdapter mChannelAdapter;
	private ListView mLvChannel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel_select);
		initData();
		setupViews();
		init();
	}

	private void initData() {
		list = getChannelList();
	}

	private void setupViews() {
		mLvChannel = (ListView) findViewById(R.id.lv_channel);
		backView();
	}

	private void init() {
		mChannelAdapter = new HomeChannelListAdapter(mContext, list);
		mLvChannel.setAdapter(mChannelAdapter);
		mLvChannel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ChannelModel model = list.get(position);
				String modelId = model.getId();
				if(modelId.equals(GSRECRUIT_ID)) { // 招聘
					Intent intent = new Intent(mContext,
							GanSuRecruitActivity.class);
					intent.putExtra("ChannelId", modelId);
					mContext.startActivity(intent);
				}else if(modelId.equals(GSTRANSACTION_ID)) { // 交易
					Intent intent = new Intent(mContext,
							GanSuTransactionActivity.class);
					intent.putExtra("ChannelId", modelId);
					mContext.startActivity(intent);
				} else {
					Intent intent = new Intent(mContext,
							ChannelListActivity.class);
					intent.putExtra("model", list.get(position));
					// The position indexes the filtered list, not mApp's full list: if the first
					// of three channels is tagged "1", tapping the top row sends position 0 for
					// what is index 1 in the full list.
					intent.putExtra("position", position);
					startActivity(intent);
				}
			}
		});
	}

	private List<ChannelModel> getChannelList() {
		List<ChannelModel> list = mApp.getChannelList();
		List<ChannelModel> cList = new ArrayList<ChannelModel>();
		for (ChannelModel m : list) {
			// Keeps every channel whose normal tag is anything but "1"; calling equals on
			// getNormalTag means each channel needs a non-null tag.
			if (!m.getNormalTag().equals("1")) {
				cList.add(m);
			}
		}
		return cList;
	}
}
