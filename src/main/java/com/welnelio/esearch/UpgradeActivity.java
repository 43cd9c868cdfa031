/*
 * Downloads a new application package to external storage on a background thread, shows its
 * progress and lets the user open the system installer once it is complete. onCreate checks the
 * network and the storage state, then upgrade() starts the download Runnable. The Runnable posts
 * progress, completion and failure codes to the handler so all view changes happen on the main
 * thread. On completion the handler enables the install button and stores the finish time in
 * shared preferences. The failure dialog can retry with a fresh Thread, and a confirmed cancel
 * finishes the activity, which the download loop checks through isFinishing().
 */
package com.welnelio.esearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnelio.esearch.http.MyHttpHelper;
import com.welnelio.esearch.util.Constants;
import com.welnelio.esearch.util.DateUtil;
import com.welnelio.esearch.util.NetIOUtils;
import com.welnelio.statapi.StatApi;
import com.eshore.network.stat.NetStat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;

public class UpgradeActivity extends Activity {
	/**
	 * Set to true only by onUpgradeDownloaded and reset by upgrade(); the install button opens the
	 * installer only while it is true.
	 */
	private boolean isSuccess = false;
	File sdcardDir = Environment.getExternalStorageDirectory();
	/**
	 * Single fixed target path: the download deletes any existing file here before writing, and
	 * setup() hands this same path to the installer.
	 */
	String filename = sdcardDir.getPath() + "/download/ESearch.apk";
	Context mContext;
	static ProgressBar downloadProgress = null;
	private TextView upgrade_sd;
	private TextView upgrade_time;
	/**
	 * Holds the cancel confirmation dialog so onStop can dismiss it if it is still showing.
	 */
	private static AlertDialog ad;
	private static final String SP_NAME = "UPGRADE_SP";
	private static final String UPGRADE_LASTTIME = "upgrade_lasttime";
	private Button setupBtn, upgradeBtn;
	/**
	 * DOWNLOADFAIL and SDCARDUNABLE serve both as handler message codes and as onCreateDialog ids.
	 */
	protected static final int DOWNLOADFAIL = 1;
	protected static final int SDCARDUNABLE = 2;
	public static final int UPGRADEAPP = 1000;
	private static final int NETWORKUNAVAILABLE = 100101;
	private static final int UPDATE_UPGRADE = 100100;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upgrade);
		init();
		mContext = this;
		// When offline, the code is posted through the handler, whose case for it calls
		// showDialog, and no download is started.
		if (!NetIOUtils.isNetworkAvailable(this)) {
			Message msg = new Message();
			msg.what = NETWORKUNAVAILABLE;
			handler.sendMessage(msg);
		} else {
			if (avaiableMedia()) {
				// The download starts only when storage is mounted; the notification posted under
				// the UPGRADEAPP id is also cancelled here.
				upgrade();
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(UpgradeActivity.UPGRADEAPP);
			} else {
				showDialog(SDCARDUNABLE);
			}
		}
	}

	private void init() {
		
		downloadProgress=(ProgressBar)findViewById(R.id.upgrade_pb);
		upgrade_sd=(TextView)findViewById(R.id.upgrade_sd);
		upgrade_time=(TextView)findViewById(R.id.upgrade_time);
		downloadProgress=(ProgressBar)findViewById(R.id.upgrade_pb);
		upgradeBtn=(Button)findViewById(R.id.upgradeBtn);
		setupBtn=(Button)findViewById(R.id.setupBtn);
		upgradeBtn.setOnClickListener(new MyOnListener());
		setupBtn.setOnClickListener(new MyOnListener());
		// The install button stays disabled until onUpgradeDownloaded enables it.
		setupBtn.setEnabled(false);
		downloadProgress.setMax(100);
		upgradeBtn.setText("取消下载");
		SharedPreferences sp = getSharedPreferences(SP_NAME, 0);
		String upgrade_lasttime = sp.getString(UPGRADE_LASTTIME, "");
		// The prefix is added only when a time was stored; on the first run the label is set to
		// the empty default.
		if (!upgrade_lasttime.equals("")){
			upgrade_lasttime="最后更新："+upgrade_lasttime;
		}
		upgrade_time.setText(upgrade_lasttime);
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
		// Dismisses the cancel dialog if it is still showing when the activity stops.
		if (ad != null) {
			if (ad.isShowing()) {
				ad.dismiss();
			}
		}
	}

	public boolean avaiableMedia() {
		// Only MEDIA_MOUNTED counts as usable, so read-only, removed or unmounted storage all
		// return false.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}
	
	Runnable download = new Runnable() {
		@Override
		public void run() {
			InputStream inputStream = null;
			long filesize = 0;
			String url = ((CTApplication) getApplication()).getCurrentAppNewVersionAddress();
			// Without an address, run returns before posting any message, so the bar stays at 0%.
			if (url == null)
				return;
			try {
				HttpEntity entity = MyHttpHelper.doRequestForEntity(
						UpgradeActivity.this, url, MyHttpHelper.METHOD_GET, null);
				filesize = entity.getContentLength();
				inputStream = entity.getContent();
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (NullPointerException e1) {
				e1.printStackTrace();
			}
			
			try {
				OutputStream outputStream = null;
				File dir = new File(sdcardDir.getPath() + "/download/");
				// mkdir creates just this one folder under the storage root before the file is
				// written.
				if (!dir.exists()) {
					dir.mkdir();
				}
				File file = new File(filename);
				if (file.exists()) {
					file.delete();
				}
				outputStream = new FileOutputStream(filename);
				byte[] buffer = new byte[1024 * 10];
				int readsize = 0;
				int downloadsize = 0;
				// Checking isFinishing() lets a confirmed cancel, which calls finish(), stop the
				// loop after the current 10 KB chunk.
				while (!isFinishing() && (readsize = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, readsize);
					downloadsize += readsize;
					// The 100L keeps the multiplication in long, so large downloads do not
					// overflow int; for example, 500000 bytes of 2000000 gives 50000000 / 2000000
					// = 25. An unknown length (0 or less) always reports 0.
					int progress = filesize > 0 ? (int) (downloadsize * 100L / filesize) : 0;
					Message mes = new Message();
					// Only a progress of exactly 100 is sent as the completion code; every other
					// value only moves the bar.
					if (progress == 100) {
						
						mes.what = Constants.UPGRADE;
					} else {
						mes.what = UPDATE_UPGRADE;
					}
					mes.arg1 = progress;
					handler.sendMessage(mes);
					// Leaves the loop once the declared length has arrived, without waiting for
					// one more read to return -1.
					if (readsize == -1 || filesize > 0 && downloadsize >= filesize)
						break;
				}
				outputStream.flush();
				outputStream.close();
				inputStream.close();
				// An empty body shows the failure dialog.
				if (downloadsize == 0 && readsize == -1) {
					handler.sendEmptyMessage(DOWNLOADFAIL);
				} else if (filesize <= 0 && readsize == -1) {
					handler.sendMessage(handler.obtainMessage(Constants.UPGRADE, 100, 0));
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(DOWNLOADFAIL);
			}

		}
	};
	/**
	 * A Java Thread can be started only once, so the retry path assigns a new Thread here before
	 * calling upgrade() again.
	 */
	Thread thread = new Thread(download);
	
	public void upgrade() {
		// The thread is started first, then the success flag is reset and the bar and label go
		// back to 0%.
		thread.start();
		isSuccess = false;
		changeProgress(0);
	}
	
	private void cancelUpgrade() {
		ad = new AlertDialog.Builder(UpgradeActivity.this).setTitle("提示")
				.setMessage("您确定要取消更新吗？").setCancelable(false).setPositiveButton(
						"确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// Confirming finishes the activity; a running download sees
								// isFinishing() and stops its loop.
								finish();
							}
						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								// If the download thread has already ended, UPDATE_UPGRADE is
								// posted with arg1 left at 0, which sets the bar and label to 0%.
								if (!thread.isAlive()) {
									Message msg = new Message();
				    				msg.what = UPDATE_UPGRADE;
				    				handler.sendMessage(msg);
								}
							}
						}).create();
		ad.show();
	}
	
	/**
	 * Builds the dialog for each id passed to showDialog: download failure with retry or cancel,
	 * unusable storage, and no network.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog=null;
		switch (id) {
		case DOWNLOADFAIL:
			dialog = new AlertDialog.Builder(UpgradeActivity.this).setTitle(
					R.string.alert_dialog_tip).setMessage(
					getString(R.string.downloadfail)).setPositiveButton(
							getString(R.string.repeat),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							thread = new Thread(download);
							upgrade();
						}
					}).setNegativeButton(
							getString(R.string.alert_dialog_button_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).create();
			break;
		case SDCARDUNABLE:
			dialog = new AlertDialog.Builder(UpgradeActivity.this)
			.setTitle(R.string.alert_dialog_tip).setMessage(
					getString(R.string.sdcardunable)).setPositiveButton(
							getString(R.string.alert_dialog_button_ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).create();
			break;
		case NETWORKUNAVAILABLE:
			dialog = new AlertDialog.Builder(UpgradeActivity.this)
			.setTitle(R.string.alert_dialog_tip).setMessage(
					getString(R.string.unavailablenetwork))
							.setPositiveButton(
									getString(R.string.alert_dialog_button_ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Opens the wireless settings screen; this dialog does
											// not finish the activity.
											startActivity(new Intent(
													android.provider.Settings.ACTION_WIRELESS_SETTINGS));
										}
									}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}


    /**
     * Created during construction on the main thread, so it runs the UI updates that the download
     * thread posts to it.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case Constants.UPGRADE:
                changeProgress(msg.arg1);
                // Completion sets the bar to the posted value and then switches the buttons and
                // records the time.
                onUpgradeDownloaded();
                break;
            case UPDATE_UPGRADE:
                changeProgress(msg.arg1);
                break;
            case DOWNLOADFAIL:
                showDialog(DOWNLOADFAIL);
                break;
            case NETWORKUNAVAILABLE:
                showDialog(NETWORKUNAVAILABLE);
            }
            super.handleMessage(msg);
        }
    };
    
	
	/**
	 * Marks the download as complete, swaps which button is enabled, and stores the current time
	 * that init() shows on the next launch.
	 */
	private void onUpgradeDownloaded(){
		isSuccess=true;
		setupBtn.setEnabled(true);
		setupBtn.setBackgroundResource(R.drawable.btn_blue_selector);
		upgradeBtn.setEnabled(false);
		upgradeBtn.setBackgroundResource(R.drawable.btn_blue_bg1_disable);
		//记录更新时间
		SharedPreferences sp = UpgradeActivity.this.getSharedPreferences(SP_NAME, 0);
		String time = DateUtil.getDateTime();
		sp.edit().putString(UPGRADE_LASTTIME, time).commit();
	}
	
	/**
	 * num is a percentage from 0 to 100, matching the bar maximum set in init(), and is also shown
	 * as text.
	 */
	private void changeProgress(int num) {
		downloadProgress.setProgress(num);
		upgrade_sd.setText("已完成："+String.valueOf(num)+"%");
	}
	
	public void setup() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// FLAG_ACTIVITY_NEW_TASK starts the installer in its own task, with the same file that the
		// download wrote.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(filename)),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	private class MyOnListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.upgradeBtn:
				cancelUpgrade();	
				break;
			case R.id.setupBtn:
				// Pressing the button does nothing until a download has completed in this
				// instance.
				if (isSuccess)
					setup();
				break;
			}
		}
	}

}
