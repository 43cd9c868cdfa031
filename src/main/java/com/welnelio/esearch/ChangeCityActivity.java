/*
 * Lets the user pick a city and returns it to the caller as the "CityName" extra with RESULT_OK.
 * Two tab buttons switch between a hot-city list built from Constants.HOT_CITY and an expandable
 * province list. The province list is loaded from CityDBHelper only when the all-city tab is first
 * clicked or focused. Groups are rows with city_type "1". Each group's children are the rows whose
 * parent_code equals that province's code, stored at the same index in mChildData. Tapping a
 * province that has no children returns the province itself.
 */
package com.welnelio.esearch;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.SimpleExpandableListAdapter;

import com.welnelio.esearch.sql.CityDBHelper;
import com.welnelio.esearch.util.Constants;
import com.welnelio.statapi.StatApi;
import com.eshore.network.stat.NetStat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChangeCityActivity extends Activity implements OnClickListener,OnFocusChangeListener{
	private ExpandableListView mAllCityList;
	private Button mHotCityBtn,mAllCityBtn;
	private ListView mHotCityList;
	/**
	 * nParentData and mChildData are parallel lists: index i of each describes the same province,
	 * and the adapter and both click listeners rely on that.
	 */
	private ArrayList<Map<String,String>> mHotData,nParentData;
	/**
	 * Filled by setAllCityData with one list per province, appended in nParentData's order.
	 */
	private ArrayList<List<Map<String,String>>> mChildData = new ArrayList<List<Map<String,String>>>();
	private SimpleExpandableListAdapter mExpandAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_city);
		initView();
	}
	
	private void initView() {
		String[] mHotCity = Constants.HOT_CITY;
		
		mHotData=new ArrayList<Map<String,String>>();
		for(int i=0;i<mHotCity.length;i++)
		{
			Map<String,String> item=new HashMap<String,String>();
			item.put("HotCity", mHotCity[i]);
			mHotData.add(item);
		}
		
		mHotCityList = (ListView)findViewById(R.id.hot_city_list);
		mHotCityList.setAdapter(new SimpleAdapter(this,
				mHotData,
				R.layout.hot_city_item, 
				new String[] {"HotCity"}, 
				new int[] {R.id.city})
				);
		mHotCityList.setOnItemClickListener(new OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The launching intent is reused as the result, so any extras the caller set come
				// back alongside CityName.
				Intent i = getIntent();
				i.putExtra("CityName", mHotData.get(position).get("HotCity"));
				setResult(RESULT_OK, i);
				finish();
			}
			
		});
		
		mAllCityList = (ExpandableListView)findViewById(R.id.province_list);
		
		mHotCityBtn = (Button)findViewById(R.id.hot_city_btn);
		mHotCityBtn.setOnClickListener(this);
		mHotCityBtn.setOnFocusChangeListener(this);
		mAllCityBtn = (Button)findViewById(R.id.all_city_btn);
		mAllCityBtn.setOnClickListener(this);
		mAllCityBtn.setOnFocusChangeListener(this);
		
	}

	
	@Override
	public void onResume() {
		super.onResume();
		StatApi.ActivityOnResume(this);
		NetStat.onResumePage();
	}

	@Override
	public void onPause() {
		super.onPause();
		StatApi.ActivityOnPause(this);
		NetStat.onPausePage("ESearch");
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	private void setAllListView() {
		

		mAllCityList.setAdapter(mExpandAdapter);
		// Returning false keeps normal expand and collapse for provinces that have cities; only a
		// childless group is returned as the choice.
		mAllCityList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				
				// For example, if group 3 has 0 child rows, its ProvinceName is sent back and the
				// activity finishes.
				int count = mChildData.get(groupPosition).size();
				if(count==0)
				{
					Intent i = getIntent();
					i.putExtra("CityName", nParentData.get(groupPosition).get("ProvinceName").toString());
					setResult(RESULT_OK, i);
					finish();
				
				}
				
				return false;
			}
			
		});
		
		mAllCityList.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				
				Intent i = getIntent();
				i.putExtra("CityName", mChildData.get(groupPosition).get(childPosition).get("CityName"));
				setResult(RESULT_OK, i);
				finish();
				
				// True marks the child click as handled so the list does no further processing.
				return true;
			}
			
		});
		
	}
	

	public void setAllCityData() {
		// Skips the database work when the adapter already exists and is attached to the current
		// list, so repeated tab clicks or focus changes do not reload.
		if(mExpandAdapter!=null&&mAllCityList.getAdapter()!=null)
		{
			return;
		}
		nParentData=new ArrayList<Map<String,String>>();
		
		CityDBHelper cityDB = new CityDBHelper(this);
		// For each matching row, column 1 is read as the name and column 2 as the code.
		Cursor cursor=cityDB.select("city_type", "1");
		// On an empty cursor moveToFirst fails and isAfterLast is true, so the loop body never
		// runs and the list stays empty.
		for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
		{
			Map<String,String> item = new HashMap<String,String>(); 
			item.put("ProvinceName", cursor.getString(1));
			item.put("ProvinceCode", cursor.getString(2));
			nParentData.add(item);
			
		}
		cursor.close();
		// One query runs per province, in nParentData's order, so each child list lands at its
		// group's index.
		for(int i=0;i<nParentData.size();i++)
		{
			ArrayList<Map<String,String>> list=new ArrayList<Map<String,String>>();
			cursor = cityDB.select("parent_code", nParentData.get(i).get("ProvinceCode"));
			for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
			{
				Map<String,String> item = new HashMap<String,String>(); 
				item.put("CityName", cursor.getString(1));
				item.put("CityCode", cursor.getString(2));
				list.add(item);
			}
			cursor.close();
			mChildData.add(list);
		}
		cityDB.close();
		// Group rows show ProvinceName and child rows show CityName, both in the R.id.city view of
		// their layouts.
		mExpandAdapter =new SimpleExpandableListAdapter(
				this,
				nParentData,
				R.layout.group_city_item, 
				new String[] {"ProvinceName"}, 
				new int[] {R.id.city},
				mChildData,
				R.layout.expend_city_item,
				new String[] {"CityName"}, 
				new int[] {R.id.city}
				);
				
		setAllListView();
		
	}
	
	public void pressHotCityButton()
	{
		// Only visibility and styling change here; the hot list is always built by initView.
		mHotCityList.setVisibility(View.VISIBLE);
		mAllCityList.setVisibility(View.GONE);
		mHotCityBtn.setBackgroundResource(R.drawable.city_hot_press_selector);
		mHotCityBtn.setTextColor(Color.WHITE);
		
		mAllCityBtn.setBackgroundResource(R.drawable.city_all_normal_selector);
		mAllCityBtn.setTextColor(0xff35669b);
		
		
	}
	private void pressAllCityButton() {
		
		mAllCityList.setVisibility(View.VISIBLE);
		mHotCityList.setVisibility(View.GONE);
		mHotCityBtn.setBackgroundResource(R.drawable.city_hot_normal_selector);
		mHotCityBtn.setTextColor(0xff35669b);
		
		mAllCityBtn.setBackgroundResource(R.drawable.city_all_press_selector);
		mAllCityBtn.setTextColor(Color.WHITE);
		
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.hot_city_btn:
			pressHotCityButton();
			break;
		case R.id.all_city_btn:
			pressAllCityButton();
			// The list is shown first and filled afterwards; setAllCityData returns early once the
			// data is already attached.
			setAllCityData();
			break;
		}
		
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch(v.getId())
		{
		case R.id.hot_city_btn:
			if(hasFocus)
			pressHotCityButton();
			break;
		case R.id.all_city_btn:
			if(hasFocus)
			{
				pressAllCityButton();
				setAllCityData();
			}
			break;
		}
		
	}

	@Override
	public void onConfigurationChanged(Configuration newCon) {
		super.onConfigurationChanged(newCon);
		// The new layout holds fresh views, so initView rebuilds the hot list and rebinds both
		// buttons.
		setContentView(R.layout.change_city);
		initView();
	}
	
}
