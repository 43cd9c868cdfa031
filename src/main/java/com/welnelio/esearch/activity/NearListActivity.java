/*
 * Shows a paged list of nearby shops around the coordinates passed in the launching intent, with
 * three drop-down menus (nearby, category, sort) that narrow the query. Each menu choice edits the
 * shared SearchModel through setMenuSearch, which resets paging and starts a SearchTask. The task
 * fetches one page in the background, and its onPostExecute fills searchList, toggles the empty
 * view and shows either the loading footer or the add-shop footer. Scrolling to the last row while
 * hasNext is set asks for the next page. selectMenu rebuilds the menu views on each tap, and
 * showMenu and allMenuDimiss swap them in and out of menuContainer.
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

import java.util.ArrayList;
import java.util.List;

public class NearListActivity extends BaseActivity {

    private TextView title;
    private ImageView filter;
    private LinearLayout nearMenu, classMenu, sortMenu;//nearMenu ：附近，classMenu;分类菜单，sortMenu：排序菜单
    private ImageView nearImg, classImg, sortImg;
    private TextView nearMenuTxt, classMenuTxt, sortMenuTxt;
    private RelativeLayout menuContainer, viewContainer;
    private LinearLayout noMsg;

    private Intent intent;
    private String ID;
    private String longitude;
    private String lagitude;
    private LayoutInflater inflater;
    private DialogUtil dialogUtil;

    //三个菜单的索引，依次对应附近，分类菜单和排序菜单
    private final int NEAR_MENU = 0;
    private final int CLASS_MENU = 1;
    private final int SORT_MENU = 2;
    /**
     * Passed to MenuChannelSecondAdapter in place of a real child index when the browsed
     * first-level channel is not the committed one.
     */
    private final int NO_SELECT_NUM = 1000;

    /**
     * Arrow icons in menu order, filled by selectMenu; allMenuDimiss reads it, so it must not run
     * before a menu has been opened.
     */
    private ImageView[] imgs;
    private View nearView;
    private View classView;
    private View sortView;
    /**
     * Menu view currently added to menuContainer, removed before another is added so at most one
     * is shown at a time.
     */
    private View oldView;

    /**
     * 是否还有下一页
     */
    private boolean hasNext = true;
    private View mLoadFooterView;
    private View mAddFooterView;
    /**
     * Number of rows up to and including the last visible one, updated by onScroll and compared
     * with the adapter count to detect the bottom of the list.
     */
    private int lastVisibleIndex;
    private ListView mList;
    private List<DetailModel> searchList;
    private SearchListAdapter searchListAdapter;

    /**
     * 附近菜单
     */
    private List<DistrictModel> disList;
    private NearListAdapter nearListAdapter;
    private NearDistanceAdapter nearDistanceAdapter;
    private NearDistrictAdapter nearDistrictAdapter;
    /**
     * Committed left-column choice of the local nearby menu: 0 is distance, 1 is district, 2 is
     * the third entry. It changes only when a right-column row or a district row is picked.
     */
    private int nearLeftSelect;
    /**
     * Left column being browsed in the open menu; it may differ from nearLeftSelect until a
     * right-column row is chosen.
     */
    private int nearLeftTempSelect;

    /**
     * 分类菜单
     */
    private List<ChannelModel> mChannelList;
    private MenuChannelFirstAdapter cFirstAdapter;
    private MenuChannelSecondAdapter cSecondAdapter;
    private ChannelModel firstModel;
    /**
     * Index of firstModel in mChannelList. secondPosition is the child's position in the right
     * list including its header row, so the child's adapter index is secondPosition - 1.
     */
    private int firstPosition;
    private ChannelModel secondModel;
    private int secondPosition;
    /**
     * First-level channel being browsed, copied into firstModel only when a child or the ShView
     * header is clicked.
     */
    private ChannelModel tempFirstModel;
    private int tempFirstPosition;

    /**
     * 排序菜单
     */
    private MenuSortAdapter menuSortAdapter;

    /**
     * 全部菜单
     */
    private View FhView;
    private TextView FhName;
    private View ShView;
    private TextView ShName;
    private ImageView ShSelect;

    private SearchModel searchModel;
    private String[] distanceValue;
    private String[] sortValues;

    /**
     * Set once a SearchTask finishes; scroll paging waits for it, so no next page is asked for
     * before a result has arrived.
     */
    private boolean mGetDataComplete;
    /**
     * Page number of the latest request, used by onPostExecute to tell an empty first page from an
     * empty later page.
     */
    private int searchIndex;

    /**
     * 频道全部与否
     */
    private boolean allChannel;

    /**
     * 菜单选择
     */
    private boolean menuNearSelect = false;
    private boolean menuClassSelect = false;
    private boolean menuSortSelect = false;

    //菜单选择，为三个菜单的选择bool集合
    private boolean[] selects = new boolean[]{menuNearSelect, menuClassSelect, menuSortSelect};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_list);
        // initView must run before initSearch, since the search result handler writes into the
        // list, footer container and empty view that initView looks up.
        initView();
        // Channel tree for the category menu, taken from the application object.
        mChannelList = mApp.getChannelList();
        initSearch();

    }

    private void initView() {
        initBackView();
        inflater = LayoutInflater.from(mContext);

        noMsg = (LinearLayout) findViewById(R.id.no_msg_remain);

        title = (TextView) findViewById(R.id.channel_list_title);
        filter = (ImageView) findViewById(R.id.channel_list_filter);

        nearMenu = (LinearLayout) findViewById(R.id.menu_near);
        classMenu = (LinearLayout) findViewById(R.id.menu_class);
        sortMenu = (LinearLayout) findViewById(R.id.menu_sort);
        nearImg = (ImageView) findViewById(R.id.menu_near_img);
        classImg = (ImageView) findViewById(R.id.menu_class_img);
        sortImg = (ImageView) findViewById(R.id.menu_sort_img);
        nearMenuTxt = (TextView) findViewById(R.id.menu_near_txt);
        classMenuTxt = (TextView) findViewById(R.id.menu_class_txt);
        sortMenuTxt = (TextView) findViewById(R.id.menu_sort_txt);
        // Bottom strip that holds the loading footer while a page loads, or the add-shop footer
        // once no more pages remain.
        viewContainer = (RelativeLayout) findViewById(R.id.bottom_fuction_view);
        mLoadFooterView = LayoutInflater.from(mContext).inflate(
                R.layout.footer_loading_view, null);
        mAddFooterView = LayoutInflater.from(mContext).inflate(
                R.layout.list_item_add, null);
        mAddFooterView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, AddShopActivity.class));
            }
        });
        mList = (ListView) findViewById(R.id.list);
        searchList = new ArrayList<DetailModel>();
        searchListAdapter = new SearchListAdapter(mContext, searchList);
        mList.setAdapter(searchListAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent detailIntent = new Intent(mContext, DetailActivity.class);
                // The clicked position maps straight into searchList because this list has no
                // header views.
                detailIntent.putExtra("model", searchList.get(position));
                startActivity(detailIntent);
            }
        });
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //如果滚动的距离加上当前现实的数量和总数相同的话则说明是到了底部了
                if (scrollState == SCROLL_STATE_IDLE
                        && lastVisibleIndex == searchListAdapter.getCount()) {
                    // Example: with firstVisibleItem 10 and 5 visible rows, lastVisibleIndex is
                    // 15. If the adapter holds 15 items, page pageIndex + 1 is requested and the
                    // loading footer stays until onPostExecute replaces it.
                    if (mGetDataComplete && hasNext) {
                        doSearch(searchModel.getPageIndex() + 1, false);
                        viewContainer.setVisibility(View.VISIBLE);
                        viewContainer.removeAllViews();
                        viewContainer.addView(mLoadFooterView);
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                lastVisibleIndex = firstVisibleItem + visibleItemCount;
            }
        });
        title.setText("附近商户");

        menuContainer = (RelativeLayout) findViewById(R.id.menu_container);

        filter.setOnClickListener(this);
        nearMenu.setOnClickListener(this);
        classMenu.setOnClickListener(this);
        sortMenu.setOnClickListener(this);
    }

    private void initSearch() {
        // allChannel starts true because no category has been chosen yet.
        allChannel = true;
        searchModel = new SearchModel();
        intent = getIntent();
        ID = intent.getStringExtra("ID");
        longitude = intent.getStringExtra("lon");
        lagitude = intent.getStringExtra("lat");

        // The default radius is the fifth entry of near_value_items; getLocNearView marks the same
        // index 4 in the distance adapter, so the menu and the query agree.
        distanceValue = this.getResources().getStringArray(R.array.near_value_items);
        searchModel.setRadius(distanceValue[4]);
        searchModel.setAutoRadius(true);
        searchModel.setGpsX(longitude);
        searchModel.setGpsY(lagitude);
        // The ID extra is handed to the model's except-id field together with the lon and lat
        // extras.
        searchModel.setExceptId(ID);

        searchModel.setPageIndex(1);

        doSearch(1, true);
    }

    /**
     * Cancels any unfinished task before starting a new one, so a late result from an older query
     * cannot overwrite the list. With no network it only shows a toast and leaves all state
     * unchanged.
     */
    private void doSearch(final int pageIndex, boolean showDialog) {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            if (searchTask != null && searchTask.getStatus() != AsyncTask.Status.FINISHED) {
                searchTask.cancel(true);
            }
            // Recorded before execute so onPostExecute knows which page this request was for.
            searchIndex = pageIndex;
            searchTask = new SearchTask(showDialog);
            searchTask.execute(pageIndex);
        } else {
            Toast.makeText(mContext, "网络不给力", Toast.LENGTH_LONG).show();
        }
    }

    private SearchTask searchTask;

    private class SearchTask extends AsyncTask<Integer, Integer, Page<DetailModel>> {
        private boolean showDialog;
        private Dialog dialog;

        public SearchTask(boolean showDialog) {
            this.showDialog = showDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only searches from initSearch and setMenuSearch pass true; scroll paging relies on
            // the footer instead of the dialog.
            if (showDialog) {
                if (dialogUtil == null) {
                    dialogUtil = new DialogUtil(mContext);
                }
                dialog = dialogUtil.getWaitingPointDialog();
                // Cancelling the dialog cancels the task too, and a cancelled AsyncTask skips
                // onPostExecute, so the list stays as it was.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface cancelledDialog) {
                        cancelledDialog.dismiss();
                        if (SearchTask.this.getStatus() != Status.FINISHED) {
                            SearchTask.this.cancel(true);
                        }
                    }
                });
                dialog.show();
                dialogUtil.starMoving();
            }
        }

        @Override
        protected Page<DetailModel> doInBackground(Integer... params) {
            // Runs off the UI thread and reads the shared searchModel, with the requested page
            // number in params[0].
            return ChannelUtils.searchChannelList(mContext, mApp,
                    searchModel, params[0]);
        }

        @Override
        protected void onPostExecute(Page<DetailModel> result) {
            super.onPostExecute(result);

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // The footer is cleared first; each branch below puts the add-shop footer back when
            // paging ends.
            viewContainer.setVisibility(View.GONE);
            viewContainer.removeAllViews();

            mGetDataComplete = true;
            if (null != result) {
                ArrayList<DetailModel> cardList = result.getResultList();
                // An empty page ends paging. On page 1 the list is cleared and the empty view
                // shown; on later pages only a toast appears. In both cases the add-shop footer is
                // shown and hasNext becomes false.
                if (null == cardList || 0 == cardList.size()) {
                    if (searchIndex == 1) {
                        searchList.clear();
                        searchListAdapter.notifyDataSetChanged();
                        //设置没有数据时的显示
                        if (noMsg.getVisibility() == View.INVISIBLE || noMsg.getVisibility() == View.GONE)
                            noMsg.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(mContext, "无更多数据", Toast.LENGTH_LONG).show();
                    }
                    viewContainer.setVisibility(View.VISIBLE);
                    viewContainer.removeAllViews();
                    viewContainer.addView(mAddFooterView);
                    hasNext = false;
                    return;
                }
                // The page index comes from the returned result, so the next scroll request builds
                // on it rather than on searchIndex.
                searchModel.setPageIndex(result.getPageIndex());
                // Page 1 replaces the list contents; later pages are appended.
                if (searchModel.getPageIndex() == 1) {
                    searchList.clear();
                    noMsg.setVisibility(View.GONE);
                }

                searchList.addAll(cardList);
                if (result.hasNext()) {
                    viewContainer.setVisibility(View.GONE);
                } else {
                    viewContainer.setVisibility(View.VISIBLE);
                    viewContainer.removeAllViews();
                    viewContainer.addView(mAddFooterView);
                    hasNext = false;
                }
                if (searchModel.getPageIndex() == 1) {
                    // Setting the adapter again and selecting row 0 returns the list to the top
                    // after a new query.
                    mList.setAdapter(searchListAdapter);
                    mList.setSelection(0);
                }
                searchListAdapter.notifyDataSetChanged();
            } else {
                // A null result is handled like an empty page, but here the first-page test uses
                // the model's stored page index rather than searchIndex.
                if (searchModel.getPageIndex() == 1) {
                    searchList.clear();
                    searchListAdapter.notifyDataSetChanged();
                    //没有数据显示
                    if (noMsg.getVisibility() == View.INVISIBLE || noMsg.getVisibility() == View.GONE)
                        noMsg.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(mContext, "无数据", Toast.LENGTH_LONG).show();
                }
                viewContainer.setVisibility(View.VISIBLE);
                viewContainer.removeAllViews();
                viewContainer.addView(mAddFooterView);
                hasNext = false;
            }
        }
    }

    /**
     * Merges one menu choice into searchModel and restarts from page 1. Radius and sort are
     * applied only when non-empty. District and channel id are applied whenever they are non-null,
     * so an empty string is still written into those fields, while null leaves them unchanged.
     * Fields not passed keep their earlier values, so picking a district keeps the current radius.
     */
    private void setMenuSearch(String mRadius,
                               String mZone, String mDistrict, String mChannelId, String mSort) {
        if (!TextUtils.isEmpty(mRadius)) {
            searchModel.setRadius(mRadius);
        }
        if (mDistrict != null) {
            searchModel.setDistrict(mDistrict);
        }
        if (mChannelId != null) {
            searchModel.setChannelId(mChannelId);
        }
        if (!TextUtils.isEmpty(mSort)) {
            searchModel.setSort(mSort);
        }
        searchModel.setPageIndex(1);
        // hasNext is reset so scroll paging works again for the new query.
        hasNext = true;
        doSearch(1, true);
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
        // Every click, including those handled above, is then passed on to the base class.
        super.onClick(v);
    }

    /**
     * 显示或隐藏菜单内容，点击菜单区域以外时隐藏菜单
     *
     * @param show 是否显示标识
     * @param view 显示的界面
     */
    private void showMenu(boolean show, View view) {

        // The previously shown menu is removed first, so switching menus replaces the view rather
        // than stacking it.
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


        // Touches outside the shown menu view hide the container. Returning true consumes every
        // touch, so none reaches the list underneath.
        menuContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean inRangeOfView = ViewUtil.inRangeOfView(view, event);
                if (!inRangeOfView) {
                    menuContainer.setVisibility(View.GONE);
                }
                return true;
            }
        });
    }

    /**
     * 附近
     */
    private View getNearView() {
        String city = mApp.getCityCode();
        String locCity = mApp.getLocCityCode();
        System.out.println("city : " + city);
        System.out.println("locCity : " + locCity);
        View v;
        // The two-column local menu is used when no city is chosen or the chosen city equals the
        // located one; otherwise the district-only menu is used. For example, a set city with an
        // empty located city gives the district-only menu.
        if (TextUtils.isEmpty(city)) {
            v = getLocNearView();
        } else if (!TextUtils.isEmpty(locCity) && city.equals(locCity)) {
            v = getLocNearView();
        } else {
            v = getSelectNearView();
        }
        return v;
    }

    /**
     * 外地
     */
    private View getSelectNearView() {
        View view = inflater.inflate(R.layout.menu_sort_view, null);
        ListView list = (ListView) view.findViewById(R.id.sort_menu_list);
        // The district list and its adapter are built once and shared with the local menu, so the
        // chosen row stays highlighted between openings.
        if (nearDistrictAdapter == null) {
            if (disList == null) {
                disList = DBUtil.getDistrictList(mContext);
                // Index 0 holds the all-districts row, so list positions line up with disList
                // indexes.
                disList.add(0, getHeaderDistrictModel());
            }
            nearDistrictAdapter = new NearDistrictAdapter(mContext, disList);
        }
        list.setAdapter(nearDistrictAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Marks the district column as committed, so getLocNearView opens on it if the
                // local menu is shown later.
                nearLeftSelect = 1;
                nearDistrictAdapter.setSelect(position);
                nearMenuTxt.setText(disList.get(position).getName());
                allMenuDimiss();
                setMenuSearch(null, null, disList.get(position).getCode(),
                        null, null);
            }
        });
        return view;
    }

    /**
     * 本地
     */
    private View getLocNearView() {
        View view = inflater.inflate(R.layout.menu_class_view, null);
        ListView nLeft = (ListView) view.findViewById(R.id.class_left);
        final ListView nRight = (ListView) view.findViewById(R.id.class_right);
        // Browsing starts from the committed column. The left adapter is rebuilt on each call, so
        // its highlight follows that value.
        nearLeftTempSelect = nearLeftSelect;

        nearListAdapter = new NearListAdapter(mContext, nearLeftTempSelect);
        nLeft.setAdapter(nearListAdapter);

        switch (nearLeftSelect) {
            case 0:
                if (nearDistanceAdapter == null) {
                    nearDistanceAdapter = new NearDistanceAdapter(mContext);
                    // Index 4 matches the default radius chosen in initSearch.
                    nearDistanceAdapter.setSelect(4);
                }
                nRight.setAdapter(nearDistanceAdapter);
                break;

            case 1:
                if (nearDistrictAdapter == null) {
                    if (disList == null) {
                        disList = DBUtil.getDistrictList(mContext);
                        disList.add(0, getHeaderDistrictModel());
                    }
                    nearDistrictAdapter = new NearDistrictAdapter(mContext,
                            disList);
                }
                nRight.setAdapter(nearDistrictAdapter);
                break;

            default:
                break;
        }

        nLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Clicking the column already being browsed does nothing; otherwise the right list
                // is swapped, and the third entry leaves it empty.
                if (nearLeftTempSelect != position) {
                    nearLeftTempSelect = position;
                    nearListAdapter.setSelect(position);
                    if (position == 0) {
                        if (nearDistanceAdapter == null) {
                            nearDistanceAdapter = new NearDistanceAdapter(
                                    mContext);
                        }
                        nRight.setAdapter(nearDistanceAdapter);
                    } else if (position == 1) {
                        if (nearDistrictAdapter == null) {
                            if (disList == null) {
                                disList = DBUtil.getDistrictList(mContext);
                                disList.add(0, getHeaderDistrictModel());
                            }
                            nearDistrictAdapter = new NearDistrictAdapter(
                                    mContext, disList);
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
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The commit follows the browsed column. Distance rows index getNearItems and
                // distanceValue by the same position, so both arrays must share their order.
                // District rows search by the district's code.
                if (nearLeftTempSelect == 0) {
                    nearLeftSelect = 0;
                    nearDistanceAdapter.setSelect(position);
                    nearMenuTxt.setText(nearDistanceAdapter.getNearItems()[position]);
                    allMenuDimiss();
                    setMenuSearch(distanceValue[position], null, null, null, null);
                } else if (nearLeftTempSelect == 1) {
                    nearLeftSelect = 1;
                    nearDistrictAdapter.setSelect(position);
                    nearMenuTxt.setText(disList.get(position).getName());
                    allMenuDimiss();
                    setMenuSearch(null, null, disList.get(position).getCode(), null, null);
                } else if (nearLeftTempSelect == 2) {
                    // The third column has no right-side rows to choose from, so committing it
                    // only closes the menu.
                    nearLeftSelect = 2;
                    allMenuDimiss();
                }
            }
        });

        return view;
    }

    /**
     * Builds the leading all-districts row placed at index 0 of disList; its code is what
     * setMenuSearch receives when that row is chosen.
     */
    private DistrictModel getHeaderDistrictModel() {
        DistrictModel model = new DistrictModel();
        model.setCode("");
        model.setName("全部行政区");
        return model;
    }

    /**
     * 分类
     */
    private View getClassView() {

        // Browsing starts from the committed first-level channel, if there is one.
        if (firstModel != null) {
            tempFirstModel = firstModel;
            tempFirstPosition = firstPosition;
        }
        // Browsing a first-level row sets allChannel false before anything is picked, so it is
        // taken again from the committed channel.
        allChannel = firstModel == null;
        View view = inflater.inflate(R.layout.menu_class_view, null);
        ListView cListFirst = (ListView) view.findViewById(R.id.class_left);
        final ListView cListRecond = (ListView) view.findViewById(R.id.class_right);
        // Header views are inflated fresh on each build because they are attached to newly
        // inflated ListViews.
        initFhView();
        initShView();
        // FhView is header 0 of the left list, so the first-level channel at index i sits at list
        // position i + 1, which is why setSelection uses firstPosition + 1.
        cListFirst.addHeaderView(FhView);
        setFHView("全部频道", allChannel);
        // With no channel committed, the right list starts empty. Otherwise the committed
        // channel's children are listed, and ShView is marked when the whole channel was chosen
        // rather than a child.
        if (allChannel) {
            cListRecond.setAdapter(null);
            cFirstAdapter = new MenuChannelFirstAdapter(mContext, mChannelList);
            cListFirst.setAdapter(cFirstAdapter);
        } else {
            cFirstAdapter = new MenuChannelFirstAdapter(mContext, firstPosition, mChannelList);
            cListFirst.setAdapter(cFirstAdapter);
            cListFirst.setSelection(firstPosition + 1);
            if (secondModel == null) {
                setShView("全部" + firstModel.getName(), true);
                cSecondAdapter = new MenuChannelSecondAdapter(mContext,
                        mChannelList.get(firstPosition).getChildChannelList());
            } else {
                setShView("全部" + firstModel.getName(), false);
                cSecondAdapter = new MenuChannelSecondAdapter(mContext,
                        mChannelList.get(firstPosition).getChildChannelList(), secondPosition - 1);
            }
            cListRecond.addHeaderView(ShView);
            cListRecond.setAdapter(cSecondAdapter);
            if (secondModel != null) {
                cListRecond.setSelection(secondPosition);
            }
        }
        FhView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears every channel choice, including the one being browsed, and searches
                // across all channels.
                allChannel = true;
                allMenuDimiss();
                title.setText("全部频道");
                classMenuTxt.setText("全部频道");
                firstModel = null;
                secondModel = null;
                tempFirstModel = null;
                setMenuSearch(null, null, null, "", null);
            }
        });
        ShView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Commits the browsed first-level channel as a whole and searches by its id;
                // secondModel is cleared so that reopening the menu marks ShView.
                allChannel = false;
                allMenuDimiss();
                firstModel = tempFirstModel;
                firstPosition = tempFirstPosition;
                secondModel = null;
                title.setText(firstModel.getName());
                classMenuTxt.setText(firstModel.getName());
                setMenuSearch(null, null, null, firstModel.getId(), null);
            }
        });
        cListFirst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions are shifted by one because of the FhView header. The committed child
                // stays highlighted only when the browsed channel is the committed one and a child
                // was chosen; otherwise NO_SELECT_NUM is passed.
                boolean second = false;
                int select = position - 1;
                cFirstAdapter.setSelect(select);
                cFirstAdapter.notifyDataSetChanged();
                tempFirstModel = mChannelList.get(select);
                tempFirstPosition = select;
                if (firstModel != null && firstPosition == tempFirstPosition
                        && secondModel != null) {
                    second = true;
                    cSecondAdapter = new MenuChannelSecondAdapter(
                            mContext,
                            tempFirstModel
                                    .getChildChannelList(),secondPosition - 1);
                } else {
                    second = false;
                    cSecondAdapter = new MenuChannelSecondAdapter(
                            mContext,
                            tempFirstModel
                                    .getChildChannelList(),NO_SELECT_NUM);
                }

                // ShView is marked only when this channel was committed as a whole, without a
                // child.
                if (firstModel != null
                        && firstPosition == tempFirstPosition
                        && secondModel == null) {
                    setShView("全部" + tempFirstModel.getName(), true);
                } else {
                    setShView("全部" + tempFirstModel.getName(), false);
                }
                // ShView is added only while allChannel is true, which means no header is attached
                // to this right list yet. allChannel is then cleared, so later clicks reuse the
                // header instead of adding it again.
                if (allChannel) {
                    cListRecond.addHeaderView(ShView);
                }
                cListRecond.setAdapter(cSecondAdapter);
                if (second) {
                    // secondPosition already counts the header, so it is used directly as the list
                    // position.
                    cListRecond.setSelection(secondPosition);
                }
                allChannel = false;
            }
        });
        cListRecond.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Commits both levels: the browsed first-level channel becomes firstModel, and the
                // clicked child becomes secondModel. The child is read through getItemAtPosition,
                // which accounts for the header, and its list position is stored in
                // secondPosition.
                allChannel = false;
                setShViewSelect(false);
                // Adapter index of the child, one less than the list position because of ShView.
                int select = position - 1;

                cSecondAdapter.setSelect(select);
                cSecondAdapter.notifyDataSetChanged();
                ListView lv = (ListView) parent;
                firstModel = tempFirstModel;
                firstPosition = tempFirstPosition;
                secondModel = (ChannelModel) lv.getItemAtPosition(position);
                secondPosition = position;
                System.out.println("model的name ： " + secondModel.getName());
                classMenuTxt.setText(secondModel.getName());
                allMenuDimiss();
                title.setText(secondModel.getName());
                setMenuSearch(null, null, null, secondModel.getId(), null);
            }
        });
        return view;
    }

    private View getSortView() {
        View view = inflater.inflate(R.layout.menu_sort_view, null);
        ListView list = (ListView) view.findViewById(R.id.sort_menu_list);
        // The sort adapter is kept across openings so its highlighted row persists.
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
                // sort_value_items is read at the same position as getSortItems, so the two arrays
                // must share their order.
                sortValues = NearListActivity.this.getResources().getStringArray(R.array.sort_value_items);
                sortMenuTxt.setText(menuSortAdapter.getSortItems()[position]);
                allMenuDimiss();
                setMenuSearch(null, null, null, null, sortValues[position]);
            }
        });
        return view;
    }

    /**
     * Inflates the all-of-this-channel header for the right list, with a name and a check mark.
     */
    private void initShView() {
        ShView = inflater.inflate(R.layout.menu_list_i_check, null);
        ShName = (TextView) ShView.findViewById(R.id.name);
        ShSelect = (ImageView) ShView.findViewById(R.id.select);
    }

    private void setShView(String name, boolean selected) {
        ShName.setText(name);
        setShViewSelect(selected);
    }

    /**
     * A selected row shows red text and its check mark. An unselected row uses grey text and hides
     * the mark with INVISIBLE, so the row keeps its size.
     */
    private void setShViewSelect(boolean selected) {
        if (selected) {
            ShName.setTextColor(mContext.getResources().getColor(
                    R.color.main_red));
            ShSelect.setVisibility(View.VISIBLE);
        } else {
            ShName.setTextColor(mContext.getResources().getColor(
                    R.color.text_grey));
            ShSelect.setVisibility(View.INVISIBLE);
        }
    }

    private void initFhView() {
        FhView = inflater.inflate(R.layout.menu_list_i, null);
        FhName = (TextView) FhView.findViewById(R.id.name);
    }

    /**
     * FhView shows selection by its background: white when all channels are chosen, grey
     * otherwise.
     */
    private void setFHView(String name, boolean selected) {
        FhName.setText(name);
        if (selected) {
            FhView.setBackgroundResource(R.color.white);
        } else {
            FhView.setBackgroundResource(R.color.boarder_grey);
        }
    }

    /**
     * Closes whatever menu is open: arrows of open menus turn back to pull-down, their flags are
     * cleared, and the shown view is removed. imgs is set in selectMenu, so this is reached only
     * after a menu has been opened.
     */
    private void allMenuDimiss() {
        for (int i = 0; i < 3; i++) {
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

    /**
     * Rebuilds all three menu views on every tap so each reflects the current choices, then
     * toggles the tapped menu and closes the others. Example: with sort open (selects[2] true),
     * tapping nearby sets selects[0], shows the nearby view in place of the sort view, then resets
     * the sort arrow and flag.
     */
    private void selectMenu(int position) {
        nearView = getNearView();
        classView = getClassView();
        sortView = getSortView();
        imgs = new ImageView[]{nearImg, classImg, sortImg};
        View[] views = {nearView, classView, sortView};
        for (int i = 0; i < 3; i++) {
            if (i == position) {
                if (selects[i]) {
                    imgs[i].setImageResource(R.drawable.tabulation_pull_down);
                    selects[i] = false;
                    showMenu(selects[i], views[i]);
                } else {
                    imgs[i].setImageResource(R.drawable.tabulation_pull_up);
                    selects[i] = true;
                    showMenu(selects[i], views[i]);
                }
            } else {
                imgs[i].setImageResource(R.drawable.tabulation_pull_down);
                selects[i] = false;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // Back first closes an open menu; only when no menu is shown does the key reach the base
        // class.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && menuContainer.getVisibility() == View.VISIBLE) {
            allMenuDimiss();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
