/*
 * Shows the about screen with the app version, an introduction text and a service number. A long
 * press on the version shows the install channel from the manifest meta-data, and a tap on the
 * number row dials it.
 */
package com.welnelio.esearch.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.esearch.R;
import com.welnelio.esearch.utils.StringUtil;
import com.welnelio.esearch.utils.phone.PhoneUtil;

public class AboutUsActivity extends BaseActivity {
	private TextView version, introTxt, numTxt;
	private String num;
	private RelativeLayout numPart;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		initView();
	}
	
	private void initView() {
		initBackView();
		
		version = (TextView) findViewById(R.id.about_version);
		version.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				try {
					// Reads the channel string from the application's meta-data bundle, which is
					// only filled in when GET_META_DATA is requested.
					String msg = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL");
					Toast.makeText(AboutUsActivity.this, msg, Toast.LENGTH_LONG).show();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// Returning false leaves the long click unconsumed, so other handling on the view
				// can still run.
				return false;
			}
			
		});
		
		introTxt = (TextView)findViewById(R.id.intro_txt);
		numTxt = (TextView)findViewById(R.id.num_txt);
		numPart = (RelativeLayout)findViewById(R.id.num_part);
		
		version.setText(StringUtil.getAppVersion(mContext));
		String introduceTxt = getResources().getString(R.string.introcuce);
		introTxt.setText(introduceTxt);
		// Kept in a field so the click listener below dials the same number that is displayed.
		num = getResources().getString(R.string.service_num);
		numTxt.setText(num);
		
		numPart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PhoneUtil.Dial(mContext, num);
			}
			
		});
	}
}
