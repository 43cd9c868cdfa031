/*
 * Start-up screen that initialises logging and statistics, prepares local database files and
 * records whether the app was opened from the launcher icon. It shows the app version and checks
 * for a newer version in the background. When the check finishes, a Handler message opens
 * LauncherActivity with the fetched VersionInfo. An exit dialog can hold that navigation back:
 * isInto blocks the launch while the dialog is up, and its dismiss listener launches if the check
 * has already finished (isRunning false).
 */
package com.welnelio.esearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import com.welnelio.esearch.http.NumberAccessor;
import com.welnelio.esearch.log.DebugLog;
import com.welnelio.esearch.model.VersionInfo;
import com.welnelio.esearch.util.Constants;
import com.welnelio.statapi.StatApi;
import com.eshore.network.stat.NetStat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Set;

public class LauncherWait extends Activity {
    /**
     * Message code that GetNewVersionTask posts to mHandler when the version check is done.
     */
    private static final int INTI_LAUNCHER = (10000 + 1);
    private VersionInfo versionInfo = null;
    /**
     * Cleared while the exit dialog is open, so a finished version check does not leave the screen
     * under the dialog.
     */
    private boolean isInto = true;
    /**
     * Kept, so the current exit dialog can be dismissed from onResume and onStop.
     */
    private AlertDialog exitDialog;
    private GetNewVersionTask mGetNewVersionTask;
    private String mCurrentVersionName;
    /**
     * Stays true until onPostExecute. While it is true, dismissing the exit dialog does not
     * launch, because the Handler message will do that later.
     */
    private boolean isRunning = true;

    @Override
    public void onCreate(Bundle saveBundle) {
        super.onCreate(saveBundle);
        setContentView(R.layout.launcher_waiting);
        DebugLog.InitLogMode(this);
        StatApi.init(this);
        NetStat.init(this, (short) 6, 0);
        // Runs before the version check starts, so the database files are prepared before
        // LauncherActivity opens.
        initDataBase();
        // ICON_FLAG becomes "1" when the start intent has the LAUNCHER category and "0" otherwise.
        // It is left untouched when the intent has no categories.
        Set<String> categories = getIntent().getCategories();
        if (categories != null) {
            boolean iconflags = categories
                    .contains("android.intent.category.LAUNCHER");
            if (iconflags) {
                Constants.ICON_FLAG = "1";
            } else {
                Constants.ICON_FLAG = "0";
            }
        }

        PackageManager packageManager = this.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    this.getPackageName(), 0);
            mCurrentVersionName = packageInfo.versionName + "";
            TextView tx = (TextView) this.findViewById(R.id.TvAppVersion);
            tx.setText(mCurrentVersionName);
            // The version check only starts if the package info lookup succeeds. Otherwise no
            // launch message is ever sent.
            mGetNewVersionTask = new GetNewVersionTask();
            mGetNewVersionTask.execute();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INTI_LAUNCHER: {
                    // If the exit dialog is open, the launch is skipped here and happens in that
                    // dialog's dismiss listener instead.
                    if (isInto) {
                        customStartActivity();
                    }
                }
                break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        StatApi.ActivityOnResume(this);
        NetStat.onResumePage();
        // Dismissing here also fires the dismiss listener, which launches LauncherActivity if the
        // version check has finished.
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        StatApi.ActivityOnPause(this);
        NetStat.onPausePage("ESearch");
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Both the back callback and the key handler open the exit dialog instead of leaving the
     * screen.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Passes versionInfo, which can be null if the check failed, and finishes this screen so back
     * does not return to it.
     */
    public void customStartActivity() {
        Intent i = new Intent(LauncherWait.this, LauncherActivity.class);
        i.putExtra("versionInfo", versionInfo);
        startActivity(i);
        finish();
    }

    /**
     * Yes ends the whole process after NetStat.exit(). No or any other dismissal restores isInto
     * and resumes the normal flow.
     */
    public void showExitDialog() {
        isInto = false;
        exitDialog = new AlertDialog.Builder(this).setTitle(R.string.alert_dialog_tip)
                .setMessage("您确定要退出查号吗？").setCancelable(true)
                .setPositiveButton(R.string.alert_dialog_button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        NetStat.exit();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }).setNegativeButton(R.string.alert_dialog_button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).create();
        // Covers the case where the check finished while the dialog was open and its launch
        // message was skipped.
        exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                isInto = true;
                if (!isRunning) {
                    customStartActivity();
                }
            }
        });
        exitDialog.show();
    }

    /**
     * Uses the isFirst preference so favour.db is removed only on the first run. The city.db copy
     * runs only while Constants.UPDATE_CITY_DB is true.
     */
    private void initDataBase() {
        SharedPreferences sp = getSharedPreferences("favourDB",
                Context.MODE_PRIVATE);
        int isFirst = sp.getInt("isFirst", 0);
        // 如果是刚开始安装程序，之前没有数据库的时候，删除之，这样才能复制预处理的数据库进手机。
        if (isFirst == 0) {
            // The path is the app's own databases folder (getDatabasePath). It is deleted only if
            // it exists.
            String favourDatabaseName = getDatabasePath("favour.db").getPath();
            File favourFile = new File(favourDatabaseName);
            if (favourFile.exists()) {
                favourFile.delete();
            }
        }
        // The databases folder is created first, because FileOutputStream cannot create missing
        // parent folders.
        if (Constants.UPDATE_CITY_DB) {
            try {
                File dir = getDatabasePath("city.db").getParentFile();
                if (!dir.exists()) {
                    dir.mkdir();
                }
                String allCityDatabaseName = getDatabasePath("city.db").getPath();
                File allCityFile = new File(allCityDatabaseName);
                if (allCityFile.exists()) {
                    allCityFile.delete();
                }
                InputStream cityIn = getResources().openRawResource(
                        R.raw.city);
                FileOutputStream cityfos = new FileOutputStream(allCityDatabaseName);
                int citycount = 0;
                // The raw resource is copied in chunks of up to 18000 bytes. Each write uses the
                // count read, so a short final chunk is written at its exact length.
                byte[] citybuffer = new byte[18000];
                while ((citycount = cityIn.read(citybuffer)) > 0) {
                    cityfos.write(citybuffer, 0, citycount);
                }
                cityfos.close();
                cityIn.close();
                // This is a static flag, so it stays cleared for the rest of the process. If the
                // copy throws, it stays true and the copy is tried again on the next start.
                Constants.UPDATE_CITY_DB = false; // 第一次之后都不需要更新城市数据库了
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Written even if the city copy fails, so favour.db is never deleted again.
        sp.edit().putInt("isFirst", 1).commit();
    }

    /**
     * Fetches VersionInfo for the current version name and stores it in the shared versionInfo
     * field for customStartActivity.
     */
    private class GetNewVersionTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            isRunning = true;
            int result = 0;
            versionInfo = NumberAccessor.getVersionInfo(LauncherWait.this,
                    mCurrentVersionName);
            // Returns 1 only when result is exactly "enable". A null object, a null result or any
            // other value gives 0.
            if (versionInfo == null || versionInfo.result == null
                    || !"enable".equals(versionInfo.result)) {
                result = 0;
            } else {
                result = 1;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The launch message is sent whatever doInBackground returned. isRunning is cleared
            // right after, before the Handler processes the message.
            Message mes = new Message();
            mes.what = INTI_LAUNCHER;
            mHandler.sendMessage(mes);
            isRunning = false;
        }
    }

}
