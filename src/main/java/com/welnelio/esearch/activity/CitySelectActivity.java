/*
 * Lets the user pick a city from the database list, either by scrolling or by a prefix search on
 * each city's getJP value. Row 0 is kept for the located city: location() reuses a location cached
 * on the application object or starts LocUtil when the network is up, and the outcome rewrites row
 * 0's name and code or marks it failed. Choosing a city saves its name and code to preferences and
 * the application object, then opens HomeNewActivity when fromTag is 1 or returns the city as the
 * result otherwise. initCityDB must run before location(), since both success and failure write
 * into list and adapter.
 */
package com.welnelio.esearch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.esearch.R;
import com.welnelio.esearch.adapter.CityAdapter;
import com.welnelio.esearch.adapter.CitySearchAdapter;
import com.welnelio.esearch.model.CityModel;
import com.welnelio.esearch.model.LocationModel;
import com.welnelio.esearch.utils.data.DBUtil;
import com.welnelio.esearch.utils.data.SharedUtil;
import com.welnelio.esearch.utils.phone.LocUtil;
import com.welnelio.esearch.utils.phone.PhoneUtil;
import com.welnelio.esearch.view.CitySideBar;

import java.util.ArrayList;
import java.util.List;

public class CitySelectActivity extends BaseActivity {
	/**
	 * Shadows any inherited mContext; onCreate sets it to this activity before any view or adapter
	 * uses it.
	 */
	private Context mContext;
	private ListView mCityList;
	private ListView mSearchList;
	private CitySideBar sideBar;
	private EditText searchTxt;
	private TextView back;
	
	private RelativeLayout cityPart;
	private RelativeLayout searchPart;

	private List<CityModel> list;
	private List<CityModel> searchList;
	private CityAdapter adapter;
	private CitySearchAdapter searchAdapter;
	private LocationModel locModel;
	private LocUtil locUtil;
	/**
	 * 1 hides the back text and makes a selection open HomeNewActivity; any other value, including
	 * the default 0, returns the city to the caller.
	 */
	private int fromTag;

	/**
	 * Becomes true only when getLocInfo finds a match; until then tapping row 0 shows a toast
	 * instead of selecting the placeholder.
	 */
	private boolean canClickLoc = false;// 是否可点击定位的按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_select);
		
		mContext = this;
		fromTag = getIntent().getIntExtra("fromTag", 0);
		
		initView();		
		initCityDB();
		location();

	}

	private void initView() {
		initBackView();
		back = (TextView) findViewById(R.id.btn_back);
		cityPart = (RelativeLayout) findViewById(R.id.city_part);
		searchPart = (RelativeLayout) findViewById(R.id.search_part);
		searchTxt = (EditText) findViewById(R.id.search_txt);
		searchTxt.setHintTextColor(getResources().getColor(R.color.CCCCCC));
		mSearchList = (ListView) findViewById(R.id.city_search_list);
		mCityList = (ListView) findViewById(R.id.city_list);
		sideBar = (CitySideBar) findViewById(R.id.city_sideBar);
		sideBar.setListView(mCityList);
		searchTxt.addTextChangedListener(textWatcher);
		// searchList is still null at this point; every non-empty search replaces this adapter
		// with a new one built on fresh results.
		searchAdapter = new CitySearchAdapter(mContext, searchList);
		mSearchList.setAdapter(searchAdapter);
		
		if (fromTag== 1) {
			back.setVisibility(View.GONE);
		}

		mSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectComplete(searchList.get(position));
			}
		});
	}

	private void location() {
		// A location already held by the app is reused without starting a new LocUtil request.
		locModel = mApp.getLocModel();
		if (locModel == null) {
			initLocation();
		} else {
			LocSuccess();
		}
	}

	/**
	 * 开始定位
	 */
	private void startLocation() {
		locUtil = new LocUtil(mContext);
		locUtil.setOnGetLocationListener(new LocUtil.GetLocationListener() {
			@Override
			public LocationModel getLocation(LocationModel model) {
				// A null model marks row 0 as failed; otherwise the new model replaces locModel
				// before LocSuccess reads it.
				if (model != null) {
					locModel = model;
					LocSuccess();
				} else {
					LocFail();
				}
				return null;
			}
		});
	}

	/**
	 * 初始化定位
	 */
	private void initLocation() {
		// 检查网络是否连上
		if (PhoneUtil.isNetworkAvailable(mContext)) {
			startLocation();
		} else {
			LocFail();
		}
	}

	/**
	 * 定位成功
	 */
	private void LocSuccess() {
		String cityName = locModel.getCityName();
		if (!TextUtils.isEmpty(cityName)) {
			// The location is cached on the app only when it has a city name, so a later visit
			// skips locating.
			mApp.setLocModel(locModel);

			CityModel cityModel = getLocInfo(cityName);
			if (cityModel != null) {
				// 存入当前定位的位置
				list.get(0).setName(cityModel.getName());
				list.get(0).setCode(cityModel.getCode());
				adapter.notifyDataSetChanged();
				Toast.makeText(mContext,
						"城市定位于： " + cityModel.getName(), Toast.LENGTH_SHORT)
						.show();
			} else {
				LocFail();
			}
		} else {
			LocFail();
		}
	}

	/**
	 * 从城市列表中去找定位信息
	 */
	private CityModel getLocInfo(String cityName) {
		// Strips the city, province and autonomous-region suffixes, then takes the first entry in
		// list order whose name equals, contains or is contained in the result, so "X市" matches an
		// entry named "X".
		cityName = cityName.replace("市", "").replace("省", "")
				.replace("自治区", "");
		// A new model is returned rather than the matching entry, because LocSuccess copies its
		// fields into row 0, which is itself an entry of the list.
		CityModel cityModel = new CityModel();
		for (CityModel model : list) {
			String name = model.getName();
			if (name.equals(cityName) || name.contains(cityName)
					|| cityName.contains(name)) {
				cityModel.setName(name);
				cityModel.setCode(model.getCode());
				canClickLoc = true;
				return cityModel;
			}
		}
		return null;
	}

	/**
	 * 定位失败
	 */
	private void LocFail() {
		// Only the name changes; row 0 keeps its previous code and canClickLoc keeps its value.
		list.get(0).setName("定位失败");
		adapter.notifyDataSetChanged();
	}

	/**
	 * 获取搜索结果
	 */
	private List<CityModel> getSearchList(String msg) {
		List<CityModel> sList = new ArrayList<CityModel>();

		// Empty input gives an empty list. Only entries whose tag ends in "noamal" are searched,
		// and the input is upper-cased before the prefix test, so "lz" matches a JP value starting
		// "LZ"; results are new models holding just name and code.
		if (!TextUtils.isEmpty(msg)) {
			for (CityModel model : list) {
				if (model.getTag().endsWith("noamal")
						&& model.getJP().startsWith(msg.toUpperCase())) {
					CityModel newModel = new CityModel();
					newModel.setName(model.getName());
					newModel.setCode(model.getCode());
					sList.add(newModel);
				}
			}

		}

		return sList;
	}

	private void initCityDB() {
		list = DBUtil.getCityList(mContext);
		adapter = new CityAdapter(mContext, list);
		mCityList.setAdapter(adapter);
		mCityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 0 is the location row and can be chosen only after a successful match set
				// canClickLoc.
				if (position == 0) {
					if (canClickLoc) {
						selectComplete(list.get(position));
					} else {
						Toast.makeText(mContext, "暂无定位信息", Toast.LENGTH_SHORT)
								.show();
						return;
					}
				} else {
					selectComplete(list.get(position));
				}
			}
		});
	}

	/**
	 * 选择完成
	 */
	private void selectComplete(CityModel model) {
		// 存入偏好设置
		SharedUtil.setString(mContext, "CITY_NAME", model.getName());
		SharedUtil.setString(mContext, "CITY_CODE", model.getCode());
		// 存入全局变量
		mApp.setCityCode(model.getCode());
		mApp.setCityName(model.getName());

		// Reads fromTag from the Intent again, the same value stored in the fromTag field;
		// otherwise the city goes back on the launching Intent under "cityModel" with RESULT_OK.
		if (getIntent().getIntExtra("fromTag", 0) == 1) {
			Intent intent = new Intent(mContext, HomeNewActivity.class);
			intent.putExtra("cityModel", model);
			startActivity(intent);

			finish();
		} else {
			Intent intent = getIntent();
			intent.putExtra("cityModel", model);
			setResult(RESULT_OK, intent);
			finish();
		}
		
		// finish() only requests the close and does not end this method, so this call still runs
		// on both paths.
		keyBoardMiss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 输入框内容改变的监听
	 */
	private final TextWatcher textWatcher = new TextWatcher() {

		// Holds the CharSequence passed to beforeTextChanged; afterTextChanged compares its length
		// with the limit of 8.
		private CharSequence temp;
		private int selectionStart;
		private int selectionEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
		}

		@Override
		public void afterTextChanged(Editable s) {
			selectionStart = searchTxt.getSelectionStart();
			selectionEnd = searchTxt.getSelectionEnd();
			if (temp.length() > 8) {
				Toast.makeText(mContext, "输入字符长度超出限制",
						Toast.LENGTH_SHORT).show();
				// Cuts the excess just before the cursor: with a length of 10 and the cursor at
				// 10, it deletes from 8 to 10, leaving 8 characters.
				s.delete(selectionStart - (temp.length() - 8), selectionEnd);
				int tempSelection = Math.min(selectionStart, s.length());
				searchTxt.setText(s);
				searchTxt.setSelection(tempSelection);// 恢复光标位置
			}

			String msg = s.toString();
			// Empty text brings back the full city list; any other text shows search results
			// rebuilt from scratch on every change.
			if (TextUtils.isEmpty(msg)) {
				cityPart.setVisibility(View.VISIBLE);
				searchPart.setVisibility(View.INVISIBLE);
			} else {
				cityPart.setVisibility(View.INVISIBLE);
				searchPart.setVisibility(View.VISIBLE);
				searchList = getSearchList(msg);

				searchAdapter = new CitySearchAdapter(mContext, searchList);
				mSearchList.setAdapter(searchAdapter);
			}

		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens HomeActivity and finishes. Other keys get the default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		Intent intent = new Intent(mContext, HomeActivity.class);
		startActivity(intent);

		finish();
		return super.onKeyDown(keyCode, event);
	}
	
}
