/*
 * Shows an about screen with the installed package's version name and a support-number text. When
 * Utils.isCall allows it, that text dials the number on click or on touch release. onCreate reads
 * the version, then initView binds the views and reads it again. initView is rerun after a
 * configuration change because the layout is re-inflated there. Resume and pause are forwarded to
 * two statistics classes, and onKeyDown recolours the support text by whether it holds focus.
 */
package com.welnelio.esearch;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.welnelio.esearch.util.PhoneUtil;
import com.welnelio.esearch.util.Utils;
import com.welnelio.statapi.StatApi;
import com.eshore.network.stat.NetStat;

public class AboutUs extends Activity implements OnClickListener{
	private TextView support,email,tversion;
	private Button mback;
	/**
	 * Stays empty if the package lookup fails, so the label then shows only its prefix and the
	 * "Beta" suffix.
	 */
	private String version="";
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_us);
		
		PackageManager packageManager = getPackageManager();
        try {
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			// Concatenating "" turns a null versionName into the text "null" instead of keeping
			// null.
			version = packageInfo.versionName+"";
		} catch (NameNotFoundException e) {
			e.printStackTrace();			
		}
        
		initView();

	}

	private void initView() {
		mback=(Button)findViewById(R.id.BtnBack);
		support = (TextView)findViewById(R.id.support);
		email = (TextView)findViewById(R.id.email);
		tversion = (TextView)findViewById(R.id.version);
		
        PackageManager packageManager = getPackageManager();
        try {
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packageInfo.versionName+"";
		} catch (NameNotFoundException e) {
			e.printStackTrace();			
		}
		tversion.setText("版本号: "+version+"Beta");
		mback.setOnClickListener(this);
		// The support text's listeners are attached only when Utils.isCall returns true; otherwise
		// it does not react.
		if(Utils.isCall(this)){
			support.setOnClickListener(this);
			
			// Returning true consumes every touch, so touches never reach the click listener; the
			// call is placed here on ACTION_UP instead, and focus is requested first so
			// onKeyDown's colour check sees it.
			support.setOnTouchListener(new OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					support.requestFocus();
					if(event.getAction() == MotionEvent.ACTION_UP){
						support.setTextColor(getResources().getColor(R.color.font_blue));
						callSupport();
					}
					return true;
				}
				
			});
		}
	}

	
	private void callSupport() {
		String number = "";
		// The label is split on the full-width colon, e.g. "Label：12345" gives "12345"; text
		// without that colon is dialled as it stands.
		if(support.getText().toString().contains("：")){
			number = support.getText().toString().split("：")[1].trim();
		}else{
			number = support.getText().toString();
		}
		PhoneUtil.callTel(AboutUs.this, number);
	}

	@Override
	public void onConfigurationChanged(Configuration newCon) {
		super.onConfigurationChanged(newCon);
		// Re-inflating replaces every view, so initView must run again to rebind the fields and
		// listeners.
		setContentView(R.layout.about_us);
		initView();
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

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.support:
			callSupport();
			break;
		case R.id.BtnBack:
			finish();
			break;
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// getCurrentFocus can be null when no view is focused, so the colour is changed only when
		// something holds focus.
		if(getCurrentFocus() != null){
			if(getCurrentFocus().getId() == R.id.support){
				support.setTextColor(getResources().getColor(R.color.bottom_font));
			}else{
				support.setTextColor(getResources().getColor(R.color.font_blue));
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
