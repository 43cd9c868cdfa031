/*
 * Lists trade postings for one category, paged from the server into a ListView in the same way as
 * the recruit list. The category arrives in the "ChannelId" extra, and onCreate loads page 1. A
 * footer view, attached while more items remain or after a failed load, fetches the page held in
 * currentIndex. Each page runs in a GetTranTask, which shows a cancellable progress dialog and
 * parses the response into TranModel objects off the main thread. On the main thread it then
 * appends them and updates the page counter and footer. A tapped row opens GSTranDetailActivity
 * with its model under "channel".
 */
package com.welnelio.esearch.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.welnelio.esearch.R;
import com.welnelio.esearch.adapter.TranAdapter;
import com.welnelio.esearch.model.TranModel;
import com.welnelio.esearch.utils.web.HttpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GanSuTransactionActivity extends BaseActivity {
    private List<TranModel> list;
    private ListView tran_ListView;
    private TranAdapter tranAdapter;
    private LayoutInflater mInfalter;
    private GetTranTask mSearchTask;
    private View mFootView;
    /**
     * Cleared by onPreExecute and set again by onPostExecute or by cancelling the dialog; the
     * footer ignores taps while it is false.
     */
    private boolean mGetDataComplete = true;
    /**
     * Advanced only when a page succeeds with a parsed item list, so a failed page keeps its
     * number and is retried by the next footer tap.
     */
    private int currentIndex = 1;
    private String ChannelId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gs_transaction);
        mInfalter = LayoutInflater.from(mContext);
        ChannelId = getIntent().getStringExtra("ChannelId");
        initView();
        // The first page goes through doSearch too, so its task is the one the cancel listener and
        // onDestroy cancel.
        doSearch(currentIndex);// 默认加载最新交易信息
    }

    private void initView() {
        initBackView();
        tran_ListView = (ListView) findViewById(R.id.tranlist);
        list = new ArrayList<TranModel>();
        mFootView = mInfalter.inflate(R.layout.get_more_view, null);
        tranAdapter = new TranAdapter(mContext, list);
        tran_ListView.setAdapter(tranAdapter);
        tran_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                TranModel model = list.get(position);
                Intent mIntent = new Intent(mContext, GSTranDetailActivity.class);
                // The detail screen reads the model back under this same "channel" key.
                mIntent.putExtra("channel", model);
                startActivity(mIntent);
            }
        });
        mFootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGetDataComplete) {
                    // The page requested is whatever currentIndex holds now, either the next page
                    // or one that failed last time.
                    doSearch(currentIndex);
                }
            }
        });
    }

    private void doSearch(int pageNum) {
        // Cancelling the older task before replacing it keeps its onPostExecute from running, so a
        // stale page is never appended on top of a newer one.
        if (mSearchTask != null
                && mSearchTask.getStatus() != AsyncTask.Status.FINISHED) {
            mSearchTask.cancel(true);
        }
        mSearchTask = new GetTranTask();
        mSearchTask.execute(pageNum);
    }

    /** A page still loading is dropped with its progress dialog when the screen goes. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSearchTask != null && mSearchTask.getStatus() != AsyncTask.Status.FINISHED) {
            mSearchTask.cancel(true);
            mSearchTask.dialog.dismiss();
        }
    }

    private String getCityCode() {
        String cityCode = mApp.getCityCode();
        String locCityCode = mApp.getLocCityCode();

        return TextUtils.isEmpty(cityCode) ? locCityCode : cityCode;

    }

    /**
     * Loads one page of trade items for the page number passed to execute. trlist and total are
     * filled in doInBackground and consumed in onPostExecute; the Boolean result is false on an
     * empty body or any exception.
     */
    private class GetTranTask extends AsyncTask<Integer, Integer, Boolean> {
        private List<TranModel> trlist;
        private Dialog dialog;
        private int total;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cancelling this dialog cancels the running task and sets mGetDataComplete back
            // itself, since a cancelled task never reaches onPostExecute.
            dialog = ProgressDialog
                    .show(mContext,
                            "提示",
                            "数据加载中...",
                            true, true, new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    dialogInterface.dismiss();
                                    if (mSearchTask != null
                                            && mSearchTask.getStatus() != AsyncTask.Status.FINISHED) {
                                        mSearchTask.cancel(true);
                                    }
                                    mGetDataComplete = true;
                                }
                            });
            mGetDataComplete = false;
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            // This endpoint is shared with the recruit list; the category parameter from ChannelId
            // selects which postings come back.
            String apiUrl = mContext.getString(R.string.url_get_detail_card);
            Map<String, String> params_ = new HashMap<String, String>();
            params_.put("pageNum", params[0] + "");
            // With 20 per page and a server total of 30, page 1 brings 20 items and page 2 the
            // last 10.
            params_.put("pageSize", "20");
            // 默认城市
            params_.put("city", getCityCode());
            params_.put("category", ChannelId);
            try {
                String entity = HttpHelper.doRequestForString(mContext, apiUrl,
                        HttpHelper.METHOD_POST, params_, 8000, 8000, true);
                System.out.println("jsonString===" + entity);
                if (!TextUtils.isEmpty(entity)) {
                    JSONObject json = new JSONObject(entity);
                    String message = json.optString("message");
                    // When message is not "OK", the method still returns true with trlist null,
                    // and onPostExecute then shows a no-data toast instead of a failure.
                    if (!TextUtils.isEmpty(message) && message.equals("OK")) {
                        JSONArray jsonObjects = json.getJSONArray("models");
                        if (jsonObjects != null) {
                            trlist = new ArrayList<TranModel>();
                            // Only models[0] is read; it holds the items array and the total count
                            // used for the footer decision. An empty models array throws here and
                            // the result becomes false.
                            JSONObject newObj = jsonObjects.getJSONObject(0);
                            JSONArray newarray = newObj.getJSONArray("items");
                            total = newObj.optInt("total");
                            if (newarray != null) {
                                for (int j = 0; j < newarray.length(); j++) {
                                    JSONObject arrayJSONObject = newarray
                                            .getJSONObject(j);
                                    TranModel model = new TranModel();
                                    model.setId(arrayJSONObject.optString("id"));
                                    // Missing keys become empty strings through optString;
                                    // commTitle, commDes and the org fields map to title,
                                    // description and company details.
                                    model.setTitle(arrayJSONObject
                                            .optString("commTitle"));
                                    model.setRelTime(arrayJSONObject
                                            .optString("relTime"));
                                    model.setPic(arrayJSONObject
                                            .optString("pic"));
                                    model.setPrice(arrayJSONObject
                                            .optString("price"));
                                    model.setComName(arrayJSONObject
                                            .optString("orgName"));
                                    model.setComAddress(arrayJSONObject
                                            .optString("orgAddress"));
                                    model.setPhone(arrayJSONObject
                                            .optString("orgTel"));
                                    model.setDescription(arrayJSONObject
                                            .optString("commDes"));
                                    trlist.add(model);
                                }
                            }
                        }
                    }
                } else {
                    return false;
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if ((dialog != null) && (dialog.isShowing())) {
                dialog.dismiss();
            }
            mGetDataComplete = true;
            // Detaching the footer before deciding keeps it from being attached twice across
            // successive pages.
            tran_ListView.removeFooterView(mFootView);
            if (result) {
                if (trlist != null) {
                    currentIndex++;
                    list.addAll(trlist);
                    // With total 30: after page 1 the list holds 20 < 30 and the footer returns;
                    // after page 2 it holds 30 and stays off. A total of 0 keeps it off.
                    if (list.size() < total) {
                        tran_ListView.addFooterView(mFootView);
                    }
                    tranAdapter.notifyDataSetChanged();
                } else {
                    // A currentIndex of 1 means nothing has loaded yet, so the toast says there is
                    // no data at all rather than no more data.
                    if (currentIndex == 1) {
                        Toast.makeText(mContext, "无数据", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Toast.makeText(mContext, "无更多数据", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            } else {
                // A failed load restores the footer so the same page can be retried, and shows a
                // load-failed toast.
                tran_ListView.addFooterView(mFootView);
                Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
