/*
 * Lists the brands of one category sent in the Intent under "model". The screen title is the
 * category name, the rows come from its brand list through BrandAdapter, and tapping a row opens
 * BrandDetailActivity with that BrandModel.
 */
package com.welnelio.esearch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelio.esearch.R;
import com.welnelio.esearch.adapter.BrandAdapter;
import com.welnelio.esearch.model.BrandModel;
import com.welnelio.esearch.model.SecondCategoryModel;
import com.welnelio.esearch.utils.Util;

import java.util.List;

public class BrandActivity extends BaseActivity {

    private TextView title;
    private ListView mList;
    private SecondCategoryModel model;
    private List<BrandModel> list;
    private BrandAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_list);

        // The extra must be present, since initView reads its name straight away.
        model = (SecondCategoryModel) getIntent().getSerializableExtra("model");
        initView();
        setList();
    }

    private void initView() {
        initBackView();
        title = (TextView) findViewById(R.id.top_title);
        mList = (ListView) findViewById(R.id.brand_list);

        title.setText(model.getName());
    }

    private void setList() {
        list = model.getList();

        // With a null or empty brand list the ListView gets no adapter and no click listener, so
        // it stays empty.
        if (list != null && list.size() > 0) {
            adapter = new BrandAdapter(mContext, list, false, mList);
            mList.setAdapter(adapter);
            mList.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    Intent i = new Intent(mContext, BrandDetailActivity.class);
                    // position indexes the same list the adapter was built from, so the row and
                    // the passed model match.
                    i.putExtra("model", list.get(position));
                    startActivity(i);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the base class has removed this activity from the shared stack.
        Util.removeBitmapFromFile(mContext);
    }
}
