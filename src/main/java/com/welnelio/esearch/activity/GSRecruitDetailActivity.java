/*
 * Shows one job posting in full: the RecruitModel passed under the "channel" extra is read once in
 * onCreate, and its fields are copied into the text views of the detail layout.
 */
package com.welnelio.esearch.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.welnelio.esearch.R;
import com.welnelio.esearch.model.RecruitModel;

public class GSRecruitDetailActivity extends BaseActivity {
    private TextView title, time, money, name, add, place, number, education,
            intro, phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recruit_detail);
        initView();
    }

    private void initView() {
        // The key "channel" must match the one GanSuRecruitActivity uses when it opens this screen
        // from a tapped row.
        RecruitModel model = (RecruitModel) getIntent().getSerializableExtra(
                "channel");

        title = (TextView) findViewById(R.id.title);
        time = (TextView) findViewById(R.id.time);
        money = (TextView) findViewById(R.id.money);
        name = (TextView) findViewById(R.id.name);
        add = (TextView) findViewById(R.id.add);
        place = (TextView) findViewById(R.id.place);
        number = (TextView) findViewById(R.id.number);
        education = (TextView) findViewById(R.id.education);
        intro = (TextView) findViewById(R.id.intro);
        phone = (TextView) findViewById(R.id.phone);

        title.setText(model.getJob());
        time.setText(model.getReleaseTime());
        money.setText(model.getPay());
        name.setText(model.getCompanyName());
        add.setText(model.getAdd());
        place.setText(model.getWorkPlace());
        // An empty head-count string from the server is shown as "1", so this field never appears
        // blank.
        number.setText(model.getRecruitNum().equals("") ? "1" : model
                .getRecruitNum());
        education.setText(model.getEducation());
        intro.setText(model.getJobDescription());
        phone.setText(model.getPhone());

    }

}
