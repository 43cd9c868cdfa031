/*
 * Lists job postings for one category, fetched from the server page by page and appended to a
 * ListView. onCreate reads the category from the "ChannelId" extra and loads page 1. After that, a
 * footer view loads the page named by currentIndex when tapped; the footer is shown only while
 * more items remain or after a failed load. Each page is fetched by a GetRecruitsTask: it shows a
 * cancellable progress dialog, parses the JSON into RecruitModel objects in the background, then
 * on the main thread appends them, advances currentIndex and decides whether the footer returns.
 * Tapping a row opens GSRecruitDetailActivity with that row's model.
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
import com.welnelio.esearch.adapter.RecruitAdapter;
import com.welnelio.esearch.model.RecruitModel;
import com.welnelio.esearch.utils.web.HttpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GanSuRecruitActivity extends BaseActivity {
    private List<RecruitModel> list;
    private ListView re_ListView;
    private RecruitAdapter recAdapter;
    private LayoutInflater mInfalter;
    private GetRecruitsTask mSearchTask;
    private View mFootView;
    /**
     * True when no page load is running: onPreExecute clears it, and onPostExecute or a cancelled
     * dialog sets it back, so footer taps made during a load do nothing.
     */
    private boolean mGetDataComplete = true;
    /**
     * Next page to request, starting at 1. It grows only after a successful page with parsed
     * items, so after a failure the same page is asked for again.
     */
    private int currentIndex = 1;
    private String ChannelId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gs_recruit);
        mInfalter = LayoutInflater.from(mContext);
        ChannelId = getIntent().getStringExtra("ChannelId");
        initView();
        // The first page goes through doSearch too, so its task is the one the dialog's cancel
        // listener and onDestroy cancel.
        doSearch(currentIndex);// 默认加载最新招聘信息
    }

    private void initView() {
        initBackView();
        re_ListView = (ListView) findViewById(R.id.recruitlist);
        list = new ArrayList<RecruitModel>();
        // The footer is inflated once and then only attached or detached by onPostExecute; it is
        // not attached before the first page arrives.
        mFootView = mInfalter.inflate(R.layout.get_more_view, null);
        recAdapter = new RecruitAdapter(mContext, list);
        re_ListView.setAdapter(recAdapter);
        re_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                RecruitModel model = list.get(position);
                Intent mIntent = new Intent(mContext, GSRecruitDetailActivity.class);
                mIntent.putExtra("channel", model);
                startActivity(mIntent);
            }
        });
        mFootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGetDataComplete) {
                    // Requests currentIndex rather than a fixed page, so a tap after a failure
                    // retries that page and a tap after a success fetches the next one.
                    doSearch(currentIndex);
                }
            }
        });
    }

    private void doSearch(int pageNum) {
        // Any earlier task still pending or running is cancelled first. A cancelled AsyncTask
        // skips onPostExecute, so its items are never appended and only the task held in
        // mSearchTask updates the list.
        if (mSearchTask != null
                && mSearchTask.getStatus() != AsyncTask.Status.FINISHED) {
            mSearchTask.cancel(true);
        }
        mSearchTask = new GetRecruitsTask();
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

    /**
     * Fetches one page: the Integer parameter is the page number, and the Boolean result tells
     * onPostExecute whether the request and parsing finished without error. relist and total are
     * written in the background and read only in onPostExecute.
     */
    private class GetRecruitsTask extends AsyncTask<Integer, Integer, Boolean> {
        private List<RecruitModel> relist;
        private Dialog dialog;
        private int total;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog can be cancelled; doing so cancels the current task and re-enables the
            // footer itself, because onPostExecute will not run for a cancelled task.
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
            // This endpoint is the same one the transaction list calls; only the category value
            // taken from ChannelId differs between the two screens.
            String apiUrl = mContext.getString(R.string.url_get_detail_card);
            Map<String, String> params_ = new HashMap<String, String>();
            params_.put("pageNum", params[0] + "");
            // Pages hold 20 items, so with a total of 45 the server is asked for pages 1, 2 and 3,
            // returning 20, 20 and 5.
            params_.put("pageSize", "20");
            // 默认城市
            params_.put("city", getCityCode());
            params_.put("category", ChannelId);
            try {
                System.out.println("123123123123123123123123123");
                String entity = HttpHelper.doRequestForString(mContext, apiUrl,
                        HttpHelper.METHOD_POST, params_, 8000, 8000, true);
                System.out.println("jsonString===" + entity);
                // An empty body counts as failure. A body whose message is not "OK" returns true
                // with relist still null, which onPostExecute reports as no data.
                if (!TextUtils.isEmpty(entity)) {
                    JSONObject json = new JSONObject(entity);
                    String message = json.optString("message");
                    if (!TextUtils.isEmpty(message) && message.equals("OK")) {
                        JSONArray jsonObjects = json.getJSONArray("models");
                        if (jsonObjects != null) {
                            relist = new ArrayList<RecruitModel>();
                            // Only the first element of models is read; it carries both the items
                            // array and the overall total that decides whether more pages remain.
                            JSONObject newObj = jsonObjects.getJSONObject(0);
                            JSONArray newarray = newObj.getJSONArray("items");
                            // optInt gives 0 when total is absent, and then the footer is not
                            // re-added after a successful page.
                            total = newObj.optInt("total");
                            if (newarray != null) {
                                for (int j = 0; j < newarray.length(); j++) {
                                    JSONObject arrayJSONObject = newarray
                                            .getJSONObject(j);
                                    RecruitModel model = new RecruitModel();
                                    // Each field is read with optString, so a missing key becomes
                                    // an empty string rather than an error; orgName, orgAddress
                                    // and orgTel fill the company name, address and phone.
                                    model.setId(arrayJSONObject.optString("id"));
                                    model.setJob(arrayJSONObject
                                            .optString("job"));
                                    model.setJobDescription(arrayJSONObject
                                            .optString("jobDescription"));
                                    model.setReleaseTime(arrayJSONObject
                                            .optString("releaseTime"));
                                    model.setPay(arrayJSONObject
                                            .optString("pay"));
                                    model.setCompanyName(arrayJSONObject
                                            .optString("orgName"));
                                    model.setAdd(arrayJSONObject
                                            .optString("orgAddress"));
                                    model.setWorkPlace(arrayJSONObject
                                            .optString("workPlace"));
                                    model.setRecruitNum(arrayJSONObject
                                            .optString("recruitNum"));
                                    model.setEducation(arrayJSONObject
                                            .optString("education"));
                                    model.setGeneralities(arrayJSONObject
                                            .optString("generalities"));
                                    model.setPhone(arrayJSONObject
                                            .optString("orgTel"));
                                    model.setPic(arrayJSONObject
                                            .optString("orgIcon"));

                                    relist.add(model);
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
            // The footer is always detached first and then re-attached only where needed, so it is
            // never attached twice.
            re_ListView.removeFooterView(mFootView);
            if (result) {
                if (relist != null) {
                    currentIndex++;
                    list.addAll(relist);
                    // With total 45: after page 1 the list holds 20 and the footer returns; after
                    // page 2 it holds 40 and returns again; after page 3 it holds 45 and stays
                    // off.
                    if (list.size() < total) {
                        re_ListView.addFooterView(mFootView);
                    }
                    recAdapter.notifyDataSetChanged();
                } else {
                    // currentIndex is still 1 only if no page has loaded yet, which picks the "no
                    // data" toast over the "no more data" one.
                    if (currentIndex == 1) {
                        Toast.makeText(mContext, "无数据", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Toast.makeText(mContext, "无更多数据", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            } else {
                // On failure the footer is put back so the same page can be retried, and a
                // load-failed toast is shown.
                re_ListView.addFooterView(mFootView);
                Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private String getCityCode() {
        String cityCode = mApp.getCityCode();
        String locCityCode = mApp.getLocCityCode();

        // The city the user picked takes precedence; when that code is empty or null, the located
        // city code is sent instead.
        return TextUtils.isEmpty(cityCode) ? locCityCode : cityCode;

    }
}
