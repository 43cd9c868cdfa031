/*
 * Shows the user's followed listings and brands from the local database in two lists, rebuilt on
 * every onResume so changes made elsewhere appear. The edit button switches edit mode on both
 * adapters, and onResume resets it to off. Tapping a listing opens DetailActivity by ID; tapping a
 * brand opens BrandDetailActivity with the brand model. The listing adapter reports a dial through
 * call(), so the next onResume shows a score dialog. An empty-state view replaces the lists when
 * both are empty.
 */
package com.welnelio.esearch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelio.esearch.R;
import com.welnelio.esearch.adapter.FollowAdapter;
import com.welnelio.esearch.adapter.FollowBrandAdapter;
import com.welnelio.esearch.model.BrandModel;
import com.welnelio.esearch.model.DetailModel;
import com.welnelio.esearch.utils.data.DBUtil;
import com.welnelio.esearch.view.ScoreSubmitDialog;

import java.util.List;

public class FollowActivity extends BaseActivity implements FollowAdapter.CallListener {
	private TextView edit;

	private ListView cateListView;
	private List<DetailModel> cateList;
	private FollowAdapter followAdapter;

	private ListView braListView;
	private FollowBrandAdapter fBrandAdaper;
	private List<BrandModel> braList;

	private LinearLayout noMsg;

	private boolean isToCall = false;
	private String mNumber;
	private ScoreSubmitDialog mScoreSubmitDialog;
	private boolean isEdit = false;
	/**
	 * True means the list is null or has no entries; showFollowNull reads both flags.
	 */
	private boolean cateIsNull=true;
	private boolean braIsNull=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow);
		initView();

	}

	private void initView() {
		initBackView();

		edit = (TextView) findViewById(R.id.top_edit);
		cateListView = (ListView) findViewById(R.id.category_list);
		braListView = (ListView) findViewById(R.id.brand_list);
		noMsg = (LinearLayout) findViewById(R.id.no_msg_remain);

		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editList();
			}
		});
	}

	private void editList() {
		String msg;
		// Flips edit mode and relabels the button, which reads "完成" while editing.
		if (isEdit) {
			isEdit = false;
			msg = "编辑";
		} else {
			isEdit = true;
			msg = "完成";
		}
		edit.setText(msg);
		setEdit(isEdit);
	}

	private void setEdit(boolean edit) {
		// The adapters exist only after the first onResume, so they can still be null here.
		if (followAdapter != null) {
			followAdapter.setEdit(edit);
		}
		if (fBrandAdaper != null) {
			fBrandAdaper.setEdit(edit);
		}
	}

	private void initCateFollowList() {
		cateList = DBUtil.getFollowList(mContext);
		if (cateList != null && cateList.size() > 0) {
			cateIsNull=false;
		} else {
			cateIsNull=true;
		}
		// The adapter is built even when the list is null or empty, so the view is always reset.
		followAdapter = new FollowAdapter(this, cateList);
		followAdapter.setCallListener(this);
		cateListView.setAdapter(followAdapter);
		cateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent i = new Intent(mContext,
						DetailActivity.class);
				// Only the id is passed, so DetailActivity reloads the listing through its search
				// task.
				i.putExtra("ID", cateList.get(position).getId());
				i.putExtra("from", "follow");
				startActivity(i);

			}
		});
	}

	private void initBrandFollowList() {
		braList = DBUtil.getBrandFollowList(mContext);
		if (braList != null && braList.size() > 0) {
			braIsNull=false;
		} else {
			braIsNull=true;
		}
		fBrandAdaper = new FollowBrandAdapter(this, braList);
		braListView.setAdapter(fBrandAdaper);
		braListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(mContext, BrandDetailActivity.class);
				i.putExtra("model", braList.get(position));
				startActivity(i);

			}
		});
	}
	
	private void showFollowNull(){
		if(cateIsNull && braIsNull){
			noMsg.setVisibility(View.VISIBLE);
			edit.setVisibility(View.GONE);
		}else{
			noMsg.setVisibility(View.GONE);
			edit.setVisibility(View.VISIBLE);
		}
	}

	public void checkListIsEmptyByCate(int cateSize) {
		// Shows the empty state only when this list's reported size is zero and the brand list is
		// empty; it never hides the empty state.
		if (cateSize == 0 && (braList == null || braList.size() == 0)) {
			noMsg.setVisibility(View.VISIBLE);
			edit.setVisibility(View.GONE);
		}
	}

	public void checkListIsEmptyByBrand(int brandSize) {
		if (brandSize == 0 && (cateList == null || cateList.size() == 0)) {
			noMsg.setVisibility(View.VISIBLE);
			edit.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The lists are rebuilt with fresh adapters, so the button and flag go back to non-edit
		// mode to stay in step.
		edit.setText("编辑");
		isEdit = false;
		initCateFollowList();
		initBrandFollowList();
		showFollowNull();
		// Set by call() before the dialer opens; it is handled here once when the user returns.
		if (isToCall) {
			mScoreSubmitDialog = new ScoreSubmitDialog(this);
			mScoreSubmitDialog.show(mNumber);
			isToCall = false;
		}
	}

	@Override
	public void call(String number) {
		isToCall = true;
		// Dashes and spaces are stripped, so "010-1234 567" becomes "0101234567".
		mNumber = number.replace("-", "").replace(" ", "");
	}

}
