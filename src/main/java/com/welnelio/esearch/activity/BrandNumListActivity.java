/*
 * Lists the phone numbers of the brand received as the "model" extra, taking them from the list
 * stored on that model instead of reading the database. Tapping a row dials the raw number and
 * keeps a copy without dashes or spaces; the next onResume then shows a ScoreSubmitDialog for that
 * copy and clears isToCall, so the dialog appears once per call.
 */
package com.welnelio.esearch.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelio.esearch.R;
import com.welnelio.esearch.adapter.BrandDetailNumListAdapter;
import com.welnelio.esearch.model.BrandModel;
import com.welnelio.esearch.model.ScoreModel;
import com.welnelio.esearch.utils.data.DBUtil;
import com.welnelio.esearch.utils.phone.PhoneUtil;
import com.welnelio.esearch.view.ScoreSubmitDialog;

import java.util.List;
import java.util.Map;

public class BrandNumListActivity extends BaseActivity {

	private TextView title;
	private ListView listView;
	private BrandModel model;
	private List<Map<String, String>> numList;
	private ScoreSubmitDialog mScoreSubmitDialog;
	private boolean isToCall = false;
	private String mNumber;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand_num_list);
		model = (BrandModel) getIntent().getSerializableExtra("model");
		initView();
		initInfo();
	}

	private void initView() {
		initBackView();
		title = (TextView) findViewById(R.id.top_title);
		listView = (ListView) findViewById(R.id.brand_num_list);
	}

	private void initInfo() {
		title.setText(model.getName());
		setList();
	}

	private void setList() {
		// BrandDetailActivity sets this list on the model only when its database query returned at
		// least one number; the list arrives with the serialized model.
		numList = model.getNumList();
		listView.setAdapter(new BrandDetailNumListAdapter(mContext, numList, 0));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				isToCall = true;
				// Only this copy is stripped; the dialer below gets the number as stored.
				mNumber = numList.get(position).get("number").replace("-", "").replace(" ", "");
				ScoreModel sm = DBUtil.modelToScoreModel(model,null);
				PhoneUtil.Dial(mContext, numList.get(position).get("number"),sm);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is true only on the first resume after a tap, so coming back from anywhere else
		// shows no dialog.
		if (isToCall) {
			// 拨号返回后弹出评分对话框
			mScoreSubmitDialog = new ScoreSubmitDialog(BrandNumListActivity.this);
			mScoreSubmitDialog.show(mNumber);
			isToCall = false;
		}
	}
}
