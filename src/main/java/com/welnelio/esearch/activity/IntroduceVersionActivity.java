/*
 * Shows the app's name from resources and its version string from StringUtil.getAppVersion, with
 * the back control set up by initBackView.
 */
package com.welnelio.esearch.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.welnelio.esearch.R;
import com.welnelio.esearch.utils.StringUtil;

public class IntroduceVersionActivity extends BaseActivity {

    private TextView name,version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce_version);
        initView();
    }

    private void initView() {
        initBackView();
        name = (TextView) findViewById(R.id.app_name);
        version = (TextView) findViewById(R.id.app_version);
        name.setText(this.getResources().getString(R.string.app_name));
        // The version text is set once, when the screen is created, from the current context.
        version.setText(StringUtil.getAppVersion(mContext));
    }

}
