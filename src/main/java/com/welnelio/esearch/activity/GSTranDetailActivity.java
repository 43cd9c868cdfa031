/*
 * Shows one transaction on a detail screen. The TranModel arrives as the serializable "channel"
 * extra, and each of its getters fills one TextView. The fields are set once in onCreate and are
 * not reloaded.
 */
package com.welnelio.esearch.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.welnelio.esearch.R;
import com.welnelio.esearch.model.TranModel;

/**
 * 交易详情：GanSuTransactionActivity 的一行，以 "channel" 传入。
 */
public class GSTranDetailActivity extends BaseActivity {
    private TextView title, time, price, name, add, phone, intro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tran_detail);
        initView();
    }

    private void initView() {
        initBackView();
        // Callers must put a TranModel under "channel". Without it, model is null and the first
        // setText below throws.
        TranModel model = (TranModel) getIntent().getSerializableExtra(
                "channel");

        title = (TextView) findViewById(R.id.title);
        time = (TextView) findViewById(R.id.time);
        price = (TextView) findViewById(R.id.price);
        name = (TextView) findViewById(R.id.name);
        add = (TextView) findViewById(R.id.add);
        phone = (TextView) findViewById(R.id.phone);
        intro = (TextView) findViewById(R.id.intro);

        title.setText(model.getTitle());
        time.setText(model.getRelTime());
        price.setText(model.getPrice());
        name.setText(model.getComName());
        add.setText(model.getComAddress());
        phone.setText(model.getPhone());
        intro.setText(model.getDescription());
    }

}
