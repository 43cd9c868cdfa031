/*
 * Shows a paged list of search results for a channel, a keyword or a fixed category, and lets the
 * user narrow it with three drop-down menus: near, channel class and sort. checkFrom reads the
 * launching Intent, fills the shared searchModel and starts the first search. Later, every menu
 * pick goes through setMenuSearch, which changes searchModel and restarts at page 1. SearchTask
 * runs ChannelUtils.searchChannelList off the UI thread and merges each page into searchList.
 * Scrolling to the bottom asks for the next page while hasNext holds. The channel menu keeps a
 * browsed selection (temp fields) apart from the committed one (firstModel, secondModel, lastID).
 */
package com.welnelio.esearch.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.esearch.R;
import com.welnelio.esearch.adapter.MenuChannelFirstAdapter;
import com.welnelio.esearch.adapter.MenuChannelSecondAdapter;
import com.welnelio.esearch.adapter.MenuSortAdapter;
import com.welnelio.esearch.adapter.NearDistanceAdapter;
import com.welnelio.esearch.adapter.NearDistrictAdapter;
import com.welnelio.esearch.adapter.NearListAdapter;
import com.welnelio.esearch.adapter.SearchListAdapter;
import com.welnelio.esearch.model.ChannelModel;
import com.welnelio.esearch.model.DetailModel;
import com.welnelio.esearch.model.DistrictModel;
import com.welnelio.esearch.model.Page;
import com.welnelio.esearch.model.SearchModel;
import com.welnelio.esearch.utils.DialogUtil;
import com.welnelio.esearch.utils.ViewUtil;
import com.welnelio.esearch.utils.data.ChannelUtils;
import com.welnelio.esearch.utils.data.DBUtil;
import com.welnelio.esearch.utils.web.NetworkUtils;
import com.welnelio.esearch.view.ScoreSubmitDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Result list screen; it also acts as the adapter's CallListener so a call request from a row can
 * trigger a score dialog on return.
 */
public class ChannelListActivity extends BaseActivity implements SearchListAdapter.CallListener{
	
	/**
	 * Set by call() and read and cleared in onResume, so the score dialog opens once after the
	 * user comes back.
	 */
	private boolean isToCall = false;
	
	
	//菜单按钮相关
	private final int NEAR_MENU = 0;
	/**
	 * NEAR_MENU, CLASS_MENU and SORT_MENU are indexes into the parallel selects, imgs and views
	 * arrays used by selectMenu and allMenuDimiss.
	 */
	private final int CLASS_MENU = 1;
	private final int SORT_MENU = 2;
	/**
	 * Passed to MenuChannelSecondAdapter as the selected position when the browsed first-level row
	 * is not the committed one, so no real child index is given.
	 */
	private final int NO_SELECT_NUM = 1000;
	
	//获取数据相关
	private ScoreSubmitDialog mScoreSubmitDialog;
	/**
	 * Channel tree from the application; getFirstPositionByID, getChannelModelByID and the class
	 * menu all index into it.
	 */
	private List<ChannelModel> mChannelList;
	private List<DetailModel> searchList;
	private SearchListAdapter searchListAdapter;
	private String channelID;
	/**
	 * Single query object shared by checkFrom, the menus and SearchTask; its page index advances
	 * only when a page arrives with results.
	 */
	private SearchModel searchModel;
	
	private DialogUtil dialogUtil;
	
	private SearchTask searchTask;
	/**
	 * firstVisibleItem + visibleItemCount from the last onScroll call; when it equals the adapter
	 * count, the list is scrolled to its end.
	 */
	private int lastVisibleIndex;
	/**
	 * Becomes true when any search finishes; the scroll listener needs it before it asks for
	 * another page.
	 */
	private boolean mGetDataComplete;
	/**
	 * First-level channel being browsed in the class menu; it is copied into firstModel only when
	 * the user taps a second-level row or the "all of channel" header.
	 */
	private ChannelModel tempFirstModel;
	/**
	 * Cleared when a page comes back null, empty or without a next page; setMenuSearch sets it
	 * back to true for a fresh query.
	 */
	private boolean hasNext = true;
	private String keyWord;
	
	//初始化相关
	private Intent intent;
	/**
	 * Keyword mode; it makes setTitlle keep the search prefix and forces distance index 0.
	 */
	private boolean isKeyWord;
	/**
	 * Set when the screen opens by channel id alone; the class menu is then disabled.
	 */
	private boolean isSpecialCategory;
	/**
	 * True when no channel is committed; getClassView recomputes it and uses it to choose between
	 * the two menu layouts.
	 */
	private boolean allChannel;
	private ChannelModel firstModel;
	private ChannelModel secondModel;
	/**
	 * Index of the committed first-level channel in mChannelList, without the header offset.
	 */
	private int firstPosition;
	/**
	 * ListView position of the committed second-level row, header included, so the adapter index
	 * is secondPosition - 1.
	 */
	private int secondPosition;
	private int tempFirstPosition;
	private boolean needNearLimit;
	private boolean menuNearSelect = false;
	private boolean menuClassSelect = false;
	private boolean menuSortSelect = false;
	/**
	 * The array holds copies of the three flags at construction; selectMenu and allMenuDimiss read
	 * and write only the array elements.
	 */
	private boolean[] selects = new boolean[]{menuNearSelect,menuClassSelect, menuSortSelect};
	/**
	 * Id of the last committed channel; setMenusForZongGongHui compares the new id against it
	 * before it is overwritten.
	 */
	private String lastID = "";
	
	private View mLoadFooterView;
	private View mAddFooterView;
	private LayoutInflater inflater;
	private TextView title;
	private ImageView filter;
	private LinearLayout nearMenu;
	private LinearLayout classMenu;
	private LinearLayout sortMenu;
	private ImageView nearImg;
	private ImageView classImg;
	private ImageView sortImg;
	private TextView nearMenuTxt;
	private TextView classMenuTxt;
	private TextView sortMenuTxt; 
	private ListView mList;
	private RelativeLayout viewContainer;
	private LinearLayout menuPart;
	private LinearLayout noMsg;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before checkFrom, because checkFrom writes to title, classMenu and
		// menuPart. mChannelList must be loaded before checkFrom, because the id lookups walk it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel_list);
		initView();
		mChannelList = mApp.getChannelList();
		checkFrom();
	}


	private void initView() {
		initBackView();
		inflater = LayoutInflater.from(mContext);
		noMsg = (LinearLayout) findViewById(R.id.no_msg_remain);
		
		title = (TextView) findViewById(R.id.channel_list_title);
		filter = (ImageView) findViewById(R.id.channel_list_filter);
		
		nearMenu = (LinearLayout)findViewById(R.id.menu_near);
		classMenu = (LinearLayout)findViewById(R.id.menu_class);
		sortMenu = (LinearLayout)findViewById(R.id.menu_sort);
		
		nearImg = (ImageView)findViewById(R.id.menu_near_img);
		classImg = (ImageView)findViewById(R.id.menu_class_img);
		sortImg = (ImageView)findViewById(R.id.menu_sort_img);
		
		nearMenuTxt = (TextView)findViewById(R.id.menu_near_txt);
		classMenuTxt = (TextView)findViewById(R.id.menu_class_txt);
		sortMenuTxt = (TextView)findViewById(R.id.menu_sort_txt);
		
		viewContainer = (RelativeLayout)findViewById(R.id.bottom_fuction_view);
		
		// Two footers share viewContainer: the loading footer while a next page is fetched, and
		// the add-shop footer once no more data is expected.
		mLoadFooterView = LayoutInflater.from(mContext).inflate(R.layout.footer_loading_view, null);
		mAddFooterView = LayoutInflater.from(mContext).inflate(R.layout.list_item_add, null);
		mAddFooterView.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext,AddShopActivityT.class));
			}
		});
				
		menuPart = (LinearLayout)findViewById(R.id.channel_list_menu);
		mList = (ListView)findViewById(R.id.list);
		searchList = new ArrayList<DetailModel>();
		searchListAdapter = new SearchListAdapter(mContext, searchList);
		searchListAdapter.setCallListener(this);
		mList.setAdapter(searchListAdapter);
		// Opens DetailActivity with the tapped row's DetailModel under the "model" extra.
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(mContext, DetailActivity.class);
				i.putExtra("model", (DetailModel) parent.getItemAtPosition(position));
				startActivity(i);
			}
		});
		
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Example: first visible 12, visible 8, so lastVisibleIndex is 20. With 20 items
				// loaded, a result complete and hasNext true, page pageIndex + 1 is requested
				// without the waiting dialog.
				if (scrollState == SCROLL_STATE_IDLE && lastVisibleIndex == searchListAdapter.getCount()
						&& mGetDataComplete && hasNext) {
					doSearch(searchModel.getPageIndex() + 1,false);
					viewContainer.setVisibility(View.VISIBLE);
					viewContainer.removeAllViews();
					viewContainer.addView(mLoadFooterView);
				}
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Only records the bottom edge; the load itself waits for the scroll to go idle,
				// so one fling does not start many requests.
				lastVisibleIndex = firstVisibleItem + visibleItemCount;
			}
		});
		
		menuContainer = (RelativeLayout)findViewById(R.id.menu_container);
		// The filter, the three menu tabs and the back view inherited from BaseActivity share the
		// onClick below.
		filter.setOnClickListener(this);
		
		nearMenu.setOnClickListener(this);
		classMenu.setOnClickListener(this);
		sortMenu.setOnClickListener(this);
	}
	
	/**
	 * Entry mode comes from the extras, in this priority: a ChannelModel under "model", then a
	 * non-empty "keyWord", then a non-empty "id". With none of them, only the distance and GPS
	 * settings are applied before the search.
	 */
	private void checkFrom() {
		searchModel = new SearchModel();
		
		intent = getIntent();
		firstModel = (ChannelModel) intent.getSerializableExtra("model");
		keyWord = intent.getStringExtra("keyWord");
		channelID = intent.getStringExtra("id");
        
        // Every entry starts at page 1; onPostExecute treats page 1 as a replace, not an append.
        searchModel.setPageIndex(1);
        
		if (firstModel != null) {
			String id = firstModel.getId();
			// Returns 0 when the id is not in mChannelList, so the menu then highlights the first
			// channel.
			firstPosition = getFirstPositionByID(id);
			title.setText(firstModel.getName());
			lastID = id;
	        searchModel.setChannelId(id);
	        
	        allChannel = false;
	        needNearLimit = true;
	        System.out.println("channelID : " + id);
		} else if(!TextUtils.isEmpty(keyWord)) {
			isKeyWord = true;
			// Defaults to true, so the title reads as a search unless the caller passes false.
			boolean isSearch = intent.getBooleanExtra("is_search", true);
			if (isSearch) {
				title.setText("搜索\"" + keyWord + "\"");
			} else {
				title.setText(keyWord);
			}
			
	        searchModel.setKeyword(keyWord);
	        
    	    allChannel = true;
	        needNearLimit = false;
	        
		} else if (!TextUtils.isEmpty(channelID)) {
			lastID = channelID;
			// This lookup also sets firstPosition. It returns null when the id is not in
			// mChannelList.
			firstModel = getChannelModelByID(channelID);
			title.setText(firstModel.getName());
	        searchModel.setChannelId(firstModel.getId());
	        allChannel = false;
	        needNearLimit = false;
	        isSpecialCategory = true;
	        classMenu.setClickable(false);
        	classMenuTxt.setText(firstModel.getName());
        	classMenu.setBackgroundColor(getResources().getColor(R.color.boarder_grey));
		}
		
		// The final distance index is chosen in order. The city test gives 4 when there is no city
		// code or the city equals the located city, and 5 otherwise. Keyword mode then forces 0,
		// and the special category id forces 5. Example: city "A", located city "B", no keyword
		// gives 5.
		distanceValue = getResources().getStringArray(R.array.near_value_items);
		if (needNearLimit) {
			distanceSelect = 4;
		} 
        
        
        String city = mApp.getCityCode();
        String locCity = mApp.getLocCityCode();
        
        if (TextUtils.isEmpty(city)) {
        	distanceSelect = 4;
        } else if (!TextUtils.isEmpty(locCity) && city.equals(locCity)) {
        	distanceSelect = 4;
        } else {
        	distanceSelect = 5;
        }
        
        if (isKeyWord) {
        	distanceSelect = 0;
        }
        
        if (isSpecialCategory) {
        	// For this category id the whole menu bar is hidden as well, so the user cannot change
        	// the query.
        	if (firstModel.getId().equals("3101010")) {
        		distanceSelect = 5;
            	menuPart.setVisibility(View.GONE);
            }
        }
        
        // distanceSelect indexes R.array.near_value_items, so that array needs more than five
        // entries.
        searchModel.setRadius(distanceValue[distanceSelect]);
        searchModel.setAutoRadius(true);
        
        // Longitude goes to GPS X and latitude to GPS Y, both as decimal strings; without a
        // location neither is set.
        if (mApp.getLocModel() != null) {
        	searchModel.setGpsX("" + mApp.getLocModel().getLongitude());
        	searchModel.setGpsY("" + mApp.getLocModel().getLatitude());
        }
        doSearch(1, true);
	}
	
	/**
	 * Fetches the page whose number is passed to execute() and applies it to the list on the UI
	 * thread; showDialog picks a blocking waiting dialog over the footer spinner.
	 */
	private class SearchTask extends AsyncTask<Integer, Integer, Page<DetailModel>> {
		private Dialog dialog;
		private boolean showDialog;
		
		public SearchTask (boolean showDialog) {
			this.showDialog = showDialog;
		}
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (noMsg.getVisibility() == View.VISIBLE) {
				 noMsg.setVisibility(View.GONE);
			 }
			if (showDialog) {
				if (dialogUtil == null) {
					dialogUtil = new DialogUtil(mContext);
				}
				dialog = dialogUtil.getWaitingPointDialog();
				// Cancelling the waiting dialog also cancels the task if it is still running.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						if (getStatus() != AsyncTask.Status.FINISHED) {
							cancel(true);
						}
					}
				});
				dialog.show();
				dialogUtil.starMoving();
			}
			
		}
		
		@Override
		protected Page<DetailModel> doInBackground(Integer... params) {
			// searchModel is read here on the worker thread while the menus may change it on the
			// UI thread.
			return ChannelUtils.searchChannelList(mContext, mApp, searchModel, params[0]);
		}
		
		@Override
		protected void onPostExecute(Page<DetailModel> page) {
			super.onPostExecute(page);
			
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			
			viewContainer.setVisibility(View.GONE);
			viewContainer.removeAllViews();
			mGetDataComplete = true;
			// A null page means no usable response. With the model at page 1 the list is emptied
			// and the no-data view shown; otherwise only a toast appears. Both paths stop further
			// paging.
			if (page == null) {
				 if (searchModel.getPageIndex() == 1) {
					 searchList.clear();
					 searchListAdapter.notifyDataSetChanged();
					 if (noMsg.getVisibility() == View.INVISIBLE || noMsg.getVisibility() == View.GONE) {
						 noMsg.setVisibility(View.VISIBLE);
					 }
				 } else {
					 Toast.makeText(mContext, "无数据", Toast.LENGTH_LONG).show();
				 }
				 viewContainer.setVisibility(View.VISIBLE);
				 viewContainer.removeAllViews();
				 viewContainer.addView(mAddFooterView);
				 hasNext = false;
				 return;
			}
			List<DetailModel> cardList = page.getResultList();
			
			// Same handling for an empty result: the list is cleared only on page 1, and later
			// pages just report that there is no more data.
			if (cardList == null || cardList.size() == 0) {
				 if (searchModel.getPageIndex() == 1) {
					 searchList.clear();
					 searchListAdapter.notifyDataSetChanged();
					 if (noMsg.getVisibility() == View.INVISIBLE || noMsg.getVisibility() == View.GONE) {
						 noMsg.setVisibility(View.VISIBLE);
					 }
				 } else {
					 Toast.makeText(mContext, "无更多数据", Toast.LENGTH_LONG).show();
				 }
				 viewContainer.setVisibility(View.VISIBLE);
				 viewContainer.removeAllViews();
				 viewContainer.addView(mAddFooterView);
				 hasNext = false;
				 return;
			}
			// The page number comes from the response, not from the requested value, so a later
			// scroll asks for the server's page + 1.
			searchModel.setPageIndex(page.getPageIndex());
			if (searchModel.getPageIndex() == 1) {
				searchList.clear();
			}
			searchList.addAll(cardList);
			
			// When the response has a next page only the footer is hidden; hasNext stays as it
			// was.
			if (page.hasNext()) {
				viewContainer.setVisibility(View.GONE);
			} else  {
				viewContainer.setVisibility(View.VISIBLE);
				viewContainer.removeAllViews();
				viewContainer.addView(mAddFooterView);
				hasNext = false;
			}
			
			if (searchModel.getPageIndex() == 1) {
				// Setting the adapter again and selecting row 0 jumps back to the top after a new
				// query replaces the list.
				mList.setAdapter(searchListAdapter);
				mList.setSelection(0);
			}
			searchListAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * At most one SearchTask runs: an unfinished one is cancelled before the new one starts.
	 * Without a network only a toast is shown, so searchModel, hasNext and the list stay
	 * unchanged.
	 */
	private void doSearch(int pageIndex, boolean showDialog) {
		if (NetworkUtils.isNetworkAvailable(mContext)) {
			if(searchTask != null && searchTask.getStatus() != AsyncTask.Status.FINISHED) {
				searchTask.cancel(true);
			}
			searchTask = new SearchTask(showDialog);
			searchTask.execute(pageIndex);
		 } else {
			 Toast.makeText(mContext, "网络不给力", Toast.LENGTH_LONG).show();
		 }
	}
	
	/**
	 * A null argument leaves that field of searchModel as it is; an empty string is stored, as the
	 * all-channels header does for channel. The page index resets to 1 and paging is re-enabled
	 * before the search.
	 */
	private void setMenuSearch(String distance,String province, String district, String channel, String sort) {
		if (distance != null) {
			searchModel.setRadius(distance);
		}
		if (district != null) {
			searchModel.setDistrict(district);
		}
		if (channel != null) {
			searchModel.setChannelId(channel);
		}
		if (sort != null) {
			searchModel.setSort(sort);
		}
		searchModel.setPageIndex(1);
		hasNext = true;
		doSearch(1, true);
	}
	
	/**
	 * Number from the last call() with dashes and spaces removed, passed to ScoreSubmitDialog.
	 */
	private String mNumber;
	
	private int getFirstPositionByID(String id) {
		for (int i=0; i<mChannelList.size(); i++) {
			ChannelModel m = mChannelList.get(i);
			if (m.getId().equals(id)) {
				return i;
			}
		}
		return 0;
	}
	
	private ChannelModel getChannelModelByID(String id) {
		int position = 0;
		for (ChannelModel m : mChannelList) {
			if (m.getId().equals(id)) {
				firstPosition = position;
				return m;
			}
			position ++;
		}
		return null;
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.channel_list_filter:
			Toast.makeText(mContext, "筛选", Toast.LENGTH_SHORT).show();
			break;
		case R.id.menu_near:
			selectMenu(NEAR_MENU);
			break;
		case R.id.menu_class:
			selectMenu(CLASS_MENU);
			break;
		case R.id.menu_sort:
			selectMenu(SORT_MENU);
			break;
		default:
			break;
		}
		// super.onClick still runs for every view, so views handled by BaseActivity keep working.
		super.onClick(v);
	}



	/**
	 * The menu view currently added to menuContainer; it is removed before another is added so
	 * only one is shown.
	 */
	private View oldView;
	/**
	 * 展示/隐藏菜单部分
	 * @param show	是否显示
	 * @param view 菜单视图
	 */
	private void showMenu(boolean show, View view) {
		
		if (oldView != null) {
			menuContainer.removeView(oldView);
		}
		if (show) {
			menuContainer.setVisibility(View.VISIBLE);
			menuContainer.addView(view);
			oldView = view;
		} else {
			menuContainer.setVisibility(View.GONE);
		}
		
		// Every touch on the container is consumed; a touch outside the open menu view closes all
		// menus.
		menuContainer.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!ViewUtil.inRangeOfView(view, event)) {
					allMenuDimiss();
				}
				return true;
			}
		});
	}
	
	/**
	 * Uses the same city test as checkFrom: with no city code, or when the city matches the
	 * located city, the two-pane distance/district menu is shown; otherwise only the district
	 * list.
	 */
	private View getNearView() {
		View view = null;
		String city = mApp.getCityCode();
        String locCity = mApp.getLocCityCode();
		if (TextUtils.isEmpty(city)) {
        	view = getLocNearView();
        } else if (!TextUtils.isEmpty(locCity) && city.equals(locCity)){
        	view = getLocNearView();
        } else {
        	view = getSelectNearView();
        }
		return view;
	}
	/**
	 * Districts from DBUtil with a "全部行政区" header row inserted at index 0, so list positions match
	 * disList indexes; it is loaded once and reused.
	 */
	private List<DistrictModel> disList;
	
	private View getSelectNearView() {
		View view = inflater.inflate(R.layout.menu_sort_view, null);
		ListView list = (ListView) view.findViewById(R.id.sort_menu_list);
		if (nearDistrictAdapter == null) {
			if (disList == null) {
				 disList = DBUtil.getDistrictList(mContext); 
				 disList.add(0, getHeaderDistrictModel());
			}
			nearDistrictAdapter = new NearDistrictAdapter(mContext, disList);
		}
		list.setAdapter(nearDistrictAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Marks district as the committed near mode, so a later two-pane menu opens on the
				// district side.
				nearLeftSelect = 1;
				nearDistrictAdapter.setSelect(position);
				nearMenuTxt.setText(disList.get(position).getName());
				allMenuDimiss();
				setMenuSearch(null, null, disList.get(position).getCode(), null, null);
			}
		});
		return view;
	}
	
	private View getLocNearView() {
		View view = inflater.inflate(R.layout.menu_class_view, null);
		ListView nLeft = (ListView) view.findViewById(R.id.class_left);
		final ListView nRight = (ListView) view.findViewById(R.id.class_right);
		// nearLeftTempSelect follows the left-pane rows the user browses; nearLeftSelect changes
		// only when a right-pane row is picked.
		nearLeftTempSelect = nearLeftSelect;
		
		nearListAdapter = new NearListAdapter(mContext, nearLeftTempSelect );
		nLeft.setAdapter(nearListAdapter);
		
		switch (nearLeftSelect ) {
		case 0:
			if (nearDistanceAdapter == null) {
				nearDistanceAdapter = new NearDistanceAdapter(mContext);
				// The initial highlight comes from checkFrom's distanceSelect, and only when the
				// adapter is first created.
				nearDistanceAdapter.setSelect(distanceSelect);
			}
			nRight.setAdapter(nearDistanceAdapter);
			break;
		case 1:
			if (nearDistrictAdapter == null) {
				if (disList == null) {
					 disList = DBUtil.getDistrictList(mContext);
					 disList.add(0, getHeaderDistrictModel());
				}
				nearDistrictAdapter = new NearDistrictAdapter(mContext, disList);
			}
			nRight.setAdapter(nearDistrictAdapter);
			break;
		default:
			break;
		}
		
		nLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
	                long id) {
				// Taps on the left row already shown are ignored. Row 0 shows distances, row 1
				// districts, and row 2 clears the right pane.
				if (nearLeftTempSelect != position) {
					nearLeftTempSelect = position;
					nearListAdapter.setSelect(position);
					if (position == 0) {
						if (nearDistanceAdapter == null) {
							nearDistanceAdapter = new NearDistanceAdapter(mContext);
						}
						nRight.setAdapter(nearDistanceAdapter);
					} else if (position == 1) {
						if (nearDistrictAdapter == null) {
							if (disList == null) {
								 disList = DBUtil.getDistrictList(mContext); 
								 disList.add(0, getHeaderDistrictModel());
							}
							nearDistrictAdapter = new NearDistrictAdapter(mContext, disList);
						}
						nRight.setAdapter(nearDistrictAdapter);
					} else if (position == 2) {
						nRight.setAdapter(null);
					}
				}
			}
		});
		
		
		nRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
	                long id) {
				// What a right-pane tap means depends on the left row being browsed: a distance, a
				// district code, or (for row 2) just closing the menu.
				if (nearLeftTempSelect == 0) {
					nearLeftSelect = 0;
					nearDistanceAdapter.setSelect(position);
					nearMenuTxt.setText(nearDistanceAdapter.getNearItems()[position]);
					allMenuDimiss();
					// The tapped position indexes both the adapter's labels and distanceValue, so
					// both hold the same entries in the same order.
					setMenuSearch(distanceValue[position], null, null, null, null);
				} else if (nearLeftTempSelect == 1) {
					nearLeftSelect = 1;
					nearDistrictAdapter.setSelect(position);
					nearMenuTxt.setText(disList.get(position).getName());
					allMenuDimiss();
					setMenuSearch(null, null, disList.get(position).getCode(), null, null);
				} else if (nearLeftTempSelect == 2) {
					nearLeftSelect = 2;
					allMenuDimiss();
				}
			}
		});
		
		
		return view;

	}
	
	/**
	 * Header district row; its name is the "all districts" label and its code is an empty string.
	 */
	private DistrictModel getHeaderDistrictModel() {
		DistrictModel model = new DistrictModel();
		model.setCode("");
		model.setName("全部行政区");
		return model;
	}
	
	private View getClassView() {
		// Browsing starts from the committed channel each time the menu is built, so unfinished
		// browsing from the last opening is dropped.
		tempFirstModel = firstModel;
		tempFirstPosition = firstPosition;
		// Browsing a first-level row sets allChannel false before anything is picked, so it is
		// taken again from the committed channel.
		allChannel = firstModel == null;
		View view = inflater.inflate(R.layout.menu_class_view, null);
		ListView cListFirst = (ListView) view.findViewById(R.id.class_left);
		final ListView cListRecond = (ListView) view.findViewById(R.id.class_right);
		// Fresh header views are inflated on each build and added as list headers, which is why
		// list positions are offset by one (row 3 is mChannelList index 2).
		initFhView();
		initShView();
		cListFirst.addHeaderView(FhView);
		setFHView("全部频道",allChannel);
		if (allChannel) {
			cListRecond.setAdapter(null);
			cFirstAdapter = new MenuChannelFirstAdapter(mContext,mChannelList);
			cListFirst.setAdapter(cFirstAdapter);
		} else {
			cFirstAdapter = new MenuChannelFirstAdapter(mContext, firstPosition, mChannelList);
			cListFirst.setAdapter(cFirstAdapter);
			// +1 skips the "全部频道" header so the committed channel scrolls into view.
			cListFirst.setSelection(firstPosition + 1);
			if(secondModel != null) {
				setShView("全部" + firstModel.getName(), false);
				// secondPosition - 1 turns the stored ListView position back into the adapter's
				// child index.
				cSecondAdapter = new MenuChannelSecondAdapter(mContext,mChannelList.get(firstPosition)
						.getChildChannelList(),secondPosition - 1);
			} else {
				setShView("全部" + firstModel.getName(), true);
				cSecondAdapter = new MenuChannelSecondAdapter(mContext,mChannelList.get(firstPosition)
						.getChildChannelList());
			}
			cListRecond.addHeaderView(ShView);
			cListRecond.setAdapter(cSecondAdapter);
			if(secondModel != null) {
				cListRecond.setSelection(secondPosition);
			}
		}
		
		// "全部频道" clears every channel selection, enables the near and sort menus, and searches
		// with an empty channel id.
		FhView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				allChannel = true;
				setTitlle("全部频道");
				classMenuTxt.setText("全部频道");
				allMenuDimiss();
				firstModel = null;
				secondModel = null;
				tempFirstModel = null;
				setMenusForZongGongHui("");
				lastID = "";
				makeMenuCanClick();
				setMenuSearch(null, null,null, "", null);
			}
		});
		
		ShView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				System.out.println("header");
				allChannel = false;
				allMenuDimiss();
				firstModel = tempFirstModel;
				setTitlle(firstModel.getName());
				classMenuTxt.setText(firstModel.getName());
				firstPosition = tempFirstPosition;
				secondModel = null;
				// This must run before lastID is updated, because setMenusForZongGongHui compares
				// against the previous id to decide whether to re-enable the near and sort menus.
				setMenusForZongGongHui(firstModel.getId());
				lastID = firstModel.getId();
				setMenuSearch(null, null,null, firstModel.getId(), null);
			}
		});
		
		// Browsing a first-level row only refills the second list; nothing is committed and no
		// search runs until a second-level row or its header is tapped.
		cListFirst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				boolean hasSecond = false;
				// position 0 is the header view
				int select = position - 1;
				cFirstAdapter.setSelect(select);
				cFirstAdapter.notifyDataSetChanged();
				
				tempFirstModel = mChannelList.get(select);
				tempFirstPosition = select;
				
				// The committed child is highlighted only when the user returns to the committed
				// first-level row; any other row gets NO_SELECT_NUM.
				if (firstModel != null && firstPosition == tempFirstPosition && secondModel != null) {
					hasSecond = true;
					cSecondAdapter = new MenuChannelSecondAdapter(mContext,tempFirstModel
							.getChildChannelList(),secondPosition - 1);
				} else {
					hasSecond = false;
					cSecondAdapter = new MenuChannelSecondAdapter(mContext,tempFirstModel
							.getChildChannelList(), NO_SELECT_NUM);
				}
	
				if (firstModel != null && firstPosition == tempFirstPosition && secondModel == null) {
					setShView("全部" + tempFirstModel.getName(), true);
				} else {
					setShView("全部" + tempFirstModel.getName(), false);
				}
				
				// When the menu was built in all-channels mode the second list has no header yet.
				// It is added once here, and allChannel set to false below keeps later taps from
				// adding it again.
				if (allChannel) {
					cListRecond.addHeaderView(ShView);
				} 
					
				cListRecond.setAdapter(cSecondAdapter);
				if (hasSecond) {
					cListRecond.setSelection(secondPosition);
				}
				
				allChannel = false;
			}
		});
		cListRecond.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println("cListRecond");
				allChannel = false;
				setShViewSelect(false);
				// position - 1 removes the header offset for the adapter; secondPosition keeps the
				// raw position for later setSelection calls.
				int select = position - 1;
				cSecondAdapter.setSelect(select);
				cSecondAdapter.notifyDataSetChanged();
				ListView lv = (ListView) parent;
				firstModel = tempFirstModel;
				firstPosition = tempFirstPosition;
				secondModel = (ChannelModel) lv.getItemAtPosition(position);
				secondPosition = position;
				setTitlle(firstModel.getName());
				classMenuTxt.setText(secondModel.getName());
				makeMenuCanClick();
				setMenusForZongGongHui(secondModel.getId());
				lastID = secondModel.getId();
				allMenuDimiss();
				setMenuSearch(null, null, null, secondModel.getId(), null);
			}
		});
		return view;
	}
	
	/**
	 * For the category id 3101010, near and sort are greyed out, their labels reset and the radius
	 * cleared. For any other id, they are restored, with the radius from distanceSelect, only when
	 * the previous lastID was 3101010. Example: lastID 3101010, new id "X" restores the radius to
	 * distanceValue[distanceSelect].
	 */
	private void setMenusForZongGongHui(String id) {
		
		if (id.equals("3101010")) {
			nearMenu.setClickable(false);
			sortMenu.setClickable(false);
			nearMenu.setBackgroundColor(getResources().getColor(R.color.boarder_grey));
			sortMenu.setBackgroundColor(getResources().getColor(R.color.boarder_grey));
			nearMenuTxt.setText("附近");
			sortMenuTxt.setText("排序");
			searchModel.setRadius("");
		} else {
			System.out.println("lastID : " + lastID);
			if (lastID.equals("3101010")) {
				nearMenu.setClickable(true);
				nearMenu.setBackgroundColor(getResources().getColor(R.color.white));
				sortMenu.setClickable(true);
				sortMenu.setBackgroundColor(getResources().getColor(R.color.white));
				searchModel.setRadius(distanceValue[distanceSelect]);
			}
		}
		
	}
	
	/**
	 * Enables near and sort whatever the last channel was; the class-menu callers pair it with
	 * setMenusForZongGongHui.
	 */
	private void makeMenuCanClick() {
		nearMenu.setClickable(true);
		nearMenu.setBackgroundColor(getResources().getColor(R.color.white));
		sortMenu.setClickable(true);
		sortMenu.setBackgroundColor(getResources().getColor(R.color.white));
	}
	
	private View getSortView() {
		View view = inflater.inflate(R.layout.menu_sort_view, null);
		ListView list = (ListView) view.findViewById(R.id.sort_menu_list);
		if (menuSortAdapter == null) {
			menuSortAdapter = new MenuSortAdapter(mContext);
		} 
		list.setAdapter(menuSortAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				menuSortAdapter.setSelect(position);
				menuSortAdapter.notifyDataSetChanged();
				// position indexes both the sort labels and R.array.sort_value_items, so the two
				// lists line up.
				sortValues = getResources().getStringArray(R.array.sort_value_items);
				sortMenuTxt.setText(menuSortAdapter.getSortItems()[position]);
				allMenuDimiss();
				setMenuSearch(null, null, null, null, sortValues[position]);
			}
		});
		return view;
	}
		
	/**
	 * Resets the arrow only on a menu marked open, then removes the shown view and hides the
	 * container.
	 */
	private void allMenuDimiss() {
		for (int i = 0; i < selects.length; i++) {
			if (selects[i]) {
				imgs[i].setImageResource(R.drawable.tabulation_pull_down);
				selects[i] = false;
			}
		}
		if (oldView != null) {
			menuContainer.removeView(oldView);
		}
		menuContainer.setVisibility(View.GONE);
	}
	
	private ImageView[] imgs;
	private View nearView,classView, sortView;
	
	/**
	 * All three menu views are rebuilt on every tab tap, which also resets class-menu browsing.
	 * Tapping an open tab closes it. Tapping another tab opens it and marks the rest closed.
	 * Example: near open, class tapped: near's arrow goes down and class opens.
	 */
	private void selectMenu(int position) {
		nearView = getNearView();
		classView = getClassView();
		sortView = getSortView();
		imgs = new ImageView[]{nearImg, classImg, sortImg};
		View[] views = new View[]{nearView, classView, sortView};
		for (int i = 0; i < 3; i++) {
			if (i == position) {
				if (selects[i]) {
					imgs[i].setImageResource(R.drawable.tabulation_pull_down);
					selects[i] = false;
					showMenu(false, views[i]);
				} else {
					imgs[i].setImageResource(R.drawable.tabulation_pull_up);
					selects[i] = true;
					showMenu(true,views[i]);
				}
			} else {
				imgs[i].setImageResource(R.drawable.tabulation_pull_down);
				selects[i] = false;
			}
		}
	}
	
	
	/**
	 * Header rows of the class menu: FhView heads the first-level list ("全部频道") and ShView the
	 * second-level list ("全部" plus channel name).
	 */
	private View FhView;
	private TextView FhName;
	
	private View ShView;
	private TextView ShName;
	private ImageView ShSelect;
	
	/**
	 * Index into distanceValue chosen in checkFrom; it restores the radius when leaving the
	 * special category.
	 */
	private int distanceSelect;
	private String[] distanceValue;
	private String[] sortValues;
	
	private NearListAdapter nearListAdapter;
	private NearDistrictAdapter nearDistrictAdapter;
	private NearDistanceAdapter nearDistanceAdapter;
	private MenuSortAdapter menuSortAdapter;
	private MenuChannelFirstAdapter cFirstAdapter;
	private MenuChannelSecondAdapter cSecondAdapter;
	
	/**
	 * Committed near-menu mode: 0 distance, 1 district, 2 the third left row.
	 */
	private int nearLeftSelect;
	private int nearLeftTempSelect;
	private RelativeLayout menuContainer;
	
	private void initShView() {
		ShView = inflater.inflate(R.layout.menu_list_i_check, null);
		ShName = (TextView) ShView.findViewById(R.id.name);
		ShSelect = (ImageView) ShView.findViewById(R.id.select);
	}
	
	private void setShView(String name,boolean selected) {
		ShName.setText(name);
		setShViewSelect(selected);
	}
	
	/**
	 * The selected header gets red text and a visible tick; otherwise grey text and a hidden tick
	 * that still takes its space.
	 */
	private void setShViewSelect(boolean selected) {
		if(selected ) {
			System.out.println("VISIBLE");
			ShName.setTextColor(mContext.getResources().getColor(R.color.main_red));
			ShSelect.setVisibility(View.VISIBLE);
		} else {
			System.out.println("in   VISIBLE");
			ShName.setTextColor(mContext.getResources().getColor(R.color.text_grey));
			ShSelect.setVisibility(View.INVISIBLE);
		}
	}
	private void initFhView() {
		FhView = inflater.inflate(R.layout.menu_list_i, null);
		FhName = (TextView) FhView.findViewById(R.id.name);
	}
	
	/**
	 * White background marks "all channels" as the active choice; grey marks it as inactive.
	 */
	private void setFHView(String name, boolean selected) {
		FhName.setText(name);
		if(selected) {
			FhView.setBackgroundResource(R.color.white);
		} else {
			FhView.setBackgroundResource(R.color.boarder_grey);
		}
	}
	
	/**
	 * In keyword mode the search prefix is kept: keyword "tea" and channel "Food" give
	 * 搜索"tea"-Food.
	 */
	private void setTitlle(String titleStr) {
		if (isKeyWord) {
			title.setText("搜索\"" + keyWord + "\"-" + titleStr);
		} else {
			title.setText(titleStr);
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open menu first and consumes the key; only a second back goes to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && menuContainer.getVisibility() == View.VISIBLE) {
			allMenuDimiss();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void call(String number) {
		// Only records the request: "12-34 56" is stored as "123456", and onResume shows the score
		// dialog when the user comes back.
		isToCall = true;
		mNumber = number.replace("-", "").replace(" ", "");
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared after showing, so later resumes do not reopen the dialog.
		if (isToCall) {
			mScoreSubmitDialog = new ScoreSubmitDialog(this);
			mScoreSubmitDialog.show(mNumber);
			isToCall = false;
		}
		
	}
 }
