/*
 * Collects user feedback (message content, optional name and phone) and sends it to a server URL
 * in the background, then reports success or failure in a dialog. The submit button validates the
 * fields, runs a FeedbackTask, and that task's onPostExecute parses the JSON reply and shows the
 * result. Typing a fixed diagnostic code into the content field shows channel, product id and
 * versionCode instead of submitting. Tapping the complaint phone number dials it. On a
 * configuration change the layout is rebuilt and the typed text, cursor positions and focus are
 * restored.
 */
package com.welnelio.esearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.esearch.http.MyHttpHelper;
import com.welnelio.esearch.log.DebugLog;
import com.welnelio.esearch.util.PhoneUtil;
import com.welnelio.esearch.util.TextWatcherHelper;
import com.welnelio.esearch.util.Utils;
import com.welnelio.statapi.StatApi;
import com.eshore.network.stat.NetStat;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBack extends Activity {
    private Button submit;
    private EditText name;
    private EditText phone;
    private EditText content;

    /**
     * Diagnostic code compared against the whole content text. An exact match opens the build-info
     * dialog instead of sending feedback.
     */
    private String mobiletest = "*#*#mobiletest#*#*";
    /**
     * Shared by the build-info, success and failure dialogs. Each new dialog replaces the
     * reference, and onDestroy cancels whichever one is still showing.
     */
    public AlertDialog alert;
    /**
     * Progress dialog created in onPreExecute and dismissed in onPostExecute, or in onDestroy when
     * the request has not finished.
     */
    private ProgressDialog mPd;
    /**
     * Kept so onDestroy can cancel a request that has not finished.
     */
    private FeedbackTask mFeedBackTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_feedback);
        initView();
    }

    /**
     * Finds the views and attaches all listeners. onConfigurationChanged calls it again after
     * re-inflating the layout, so every listener is bound to the new view instances.
     */
    private void initView() {
        submit = (Button) findViewById(R.id.BtnSubmit);
        name = (EditText) findViewById(R.id.EditName);
        phone = (EditText) findViewById(R.id.EditPhone);
        content = (EditText) findViewById(R.id.EditContent);
        // Each field gets its own TextWatcherHelper, built with that field and a per-field number
        // (500 for content, 30 for name, 20 for phone).
        TextWatcherHelper textWatcher = new TextWatcherHelper(this, content, 500);
        content.addTextChangedListener(textWatcher);
        textWatcher = new TextWatcherHelper(this, name, 30);
        name.addTextChangedListener(textWatcher);
        textWatcher = new TextWatcherHelper(this, phone, 20);
        phone.addTextChangedListener(textWatcher);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation shake = AnimationUtils.loadAnimation(FeedBack.this, R.anim.shake);
                // Content is checked first, so an empty message is rejected even when the phone
                // field is also invalid.
                if (content.getText().length() <= 0) {
                    content.requestFocus();
                    content.startAnimation(shake);
                    Toast.makeText(FeedBack.this, "内容不可为空！", Toast.LENGTH_LONG).show();
                    return;
                }
                // This check comes before the phone check, so the diagnostic code works with the
                // phone field left empty.
                if (content.getText().toString().equals(mobiletest)) {
                    String channelId = "0";
                    String productId = null;
                    try {
                        Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(),
                                PackageManager.GET_META_DATA).metaData;
                        // With no metadata, channelId stays "0" and productId stays null, so the
                        // dialog shows the "0" label and the text "null".
                        if (metaData != null) {
                            channelId = String.valueOf(metaData.getInt("STAT_AGENT"));
                            productId = metaData.getString("STAT_PRODUCT_ID");
                        }
                        PackageInfo mPackageInfo = getPackageManager().getPackageInfo(getPackageName(),
                                0);
                        String versionCode = mPackageInfo.versionCode + "";
                        // Turns the numeric channel into a readable label before it is shown.
                        channelId = changeAgent(channelId);
                        alert = new AlertDialog.Builder(FeedBack.this)
                        .setMessage("渠道： " + channelId + "\n产品ID：  " + productId + "\nversionCode: " + versionCode + "beta版")
                        .setPositiveButton(R.string.alert_dialog_button_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        }).create();
                        alert.show();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                // Rejects an empty phone, or one longer than 11 characters. For example, a
                // 12-digit entry focuses and shakes the phone field and shows a toast.
                if ((phone.getText().length() <= 0 || phone.getText().length() > 11)) {
                    phone.requestFocus();
                    phone.startAnimation(shake);
                    Toast.makeText(FeedBack.this, "请输入有效的手机号码！", Toast.LENGTH_LONG).show();
                    return;
                }
                // A new task is created on every submit, because an AsyncTask can only be executed
                // once.
                mFeedBackTask = new FeedbackTask();
                mFeedBackTask.execute();
            }
        });

        TextView complainPhone = (TextView) findViewById(R.id.complainPhone);
        // The touch listener is attached only when Utils.isCall allows it. The click and key
        // listeners below are always attached.
        if (Utils.isCall(this)) {
            complainPhone.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Shows a pressed colour on finger down, restores the normal colour on finger
                    // up, and dials on finger up.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ((TextView) findViewById(R.id.complainPhone)).setTextColor(
                                getResources().getColor(R.color.bottom_font));
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        ((TextView) findViewById(R.id.complainPhone)).setTextColor(
                                getResources().getColor(R.color.font_blue));
                        callPhone(complainPhone.getText().toString());
                    }
                    // Returning true consumes the touch, so the view's own click handling does not
                    // also run and the number is not dialled twice.
                    return true;
                }
            });
        }
        // Covers clicks that do not come through the touch listener, for example when that
        // listener was not attached or the click came from a key.
        complainPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) findViewById(R.id.complainPhone)).setTextColor(
                        getResources().getColor(R.color.font_blue));
                callPhone(complainPhone.getText().toString());
            }
        });

        complainPhone.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    ((TextView) findViewById(R.id.complainPhone)).setTextColor(
                            getResources().getColor(R.color.bottom_font));
                }
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    ((TextView) findViewById(R.id.complainPhone)).setTextColor(
                            getResources().getColor(R.color.font_blue));
                }
                // Returning false leaves the key to default handling, so a key press can still
                // fire the click listener after the colour change.
                return false;
            }
        });
    }

    private void callPhone(String phoneNumber) {
        PhoneUtil.callTel(this, phoneNumber);
    }

    /**
     * Rebuilds the layout in place when the configuration changes. It first saves the focused view
     * id, each field's text and cursor position, then re-inflates and restores them.
     */
    @Override
    public void onConfigurationChanged(Configuration newCon) {
        int id = 0;
        if (getCurrentFocus() != null) {
            id = getCurrentFocus().getId();
        }
        String oname = "";
        String ophone = "";
        String ocontent = "";
        if (name != null) {
            oname = name.getText().toString();
        }
        if (phone != null) {
            ophone = phone.getText().toString();
        }
        if (content != null) {
            ocontent = content.getText().toString();
        }
        // Cursor positions are read before setContentView replaces the views. After that, the
        // fields point to new, empty EditTexts.
        int name_len = name.getSelectionStart();
        int phone_len = phone.getSelectionStart();
        int content_len = content.getSelectionStart();
        super.onConfigurationChanged(newCon);
        setContentView(R.layout.user_feedback);
        initView();
        name.setText(oname);
        phone.setText(ophone);
        content.setText(ocontent);
        name.setSelection(name_len);
        phone.setSelection(phone_len);
        content.setSelection(content_len);
        // An id of 0 means nothing had focus, so the name field gets focus by default.
        if (id == 0) {
            name.requestFocus();
        } else {
            findViewById(id).requestFocus();
        }
    }

    /**
     * Only logs. The field contents are carried across rebuilds by onConfigurationChanged, not
     * through this Bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        DebugLog.i("onSaveInstanceState<<<<<<<<<<<<<<<<<<<<<", "onSaveInstanceState");
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        DebugLog.i("onRestoreInstanceState<<<<<<<<<<<<<<<<<<<<<", "onRestoreInstanceState");
    }

    /**
     * Pause and resume are reported to StatApi and NetStat in matching pairs.
     */
    @Override
    public void onPause() {
        super.onPause();
        StatApi.ActivityOnPause(this);
        NetStat.onPausePage("ESearch");
    }

    @Override
    public void onResume() {
        super.onResume();
        StatApi.ActivityOnResume(this);
        NetStat.onResumePage();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Cancels an unfinished request and closes any open dialog, so neither outlives the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFeedBackTask != null
                && mFeedBackTask.getStatus() != AsyncTask.Status.FINISHED) {
            mFeedBackTask.cancel(true);
        }
        if (alert != null && alert.isShowing()) {
            alert.cancel();
        }
        if (mPd != null && mPd.isShowing()) {
            mPd.dismiss();
        }
    }

    /**
     * Maps channel "0", "1" and "2" to display labels. Any other value is returned unchanged, for
     * example "5" stays "5".
     */
    public String changeAgent(String channelId) {
        String channelResult = channelId;
        if (channelId.equals("0")) {
            channelResult = "预装";
        } else if (channelId.equals("1")) {
            channelResult = "下载";
        } else if (channelId.equals("2")) {
            channelResult = "后期更新";
        }
        return channelResult;
    }

    final int SUCCESS = 0;
    final int FAIL = 1;

    /**
     * Runs the feedback request off the main thread. A progress dialog is shown before the request
     * and replaced by a result dialog after it.
     */
    private class FeedbackTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // setCancelable(true) lets the user dismiss the progress dialog with back. The request
            // keeps running, and onPostExecute still shows a result.
            mPd = ProgressDialog.show(FeedBack.this, "请稍后", "意见反馈中...");
            mPd.setCancelable(true);
        }

        /**
         * Builds the request parameters from device identifiers, the app version and the current
         * field text, then returns the raw reply string.
         */
        @Override
        protected String doInBackground(Void... params) {
            // 调用接口
            HashMap<String, String> hparams = new HashMap<String, String>();
            String url = getResources().getString(R.string.messageurl);
            hparams.put("appName", "esearch");
            hparams.put("platForm", "android");
            hparams.put("UDID", PhoneUtil.getEsn(FeedBack.this));
            hparams.put("extend", PhoneUtil.getImsi(FeedBack.this));
            hparams.put("messageContent", content.getText().toString());
            hparams.put("version", Utils.getCurrentVersion(FeedBack.this));
            // Name and phone are sent only when non-empty, so an empty name leaves out userName
            // entirely.
            if (name.getText().length() > 0) {
                hparams.put("userName", name.getText().toString());
            }
            if (phone.getText().length() > 0) {
                hparams.put("userPhone", phone.getText().toString());
            }
            // A null or empty reply is treated as a failure in onPostExecute.
            String jsonString = MyHttpHelper.doRequestForString(FeedBack.this, url, MyHttpHelper.METHOD_POST, hparams);
            DebugLog.d("***", "**jsonString = " + jsonString);
            return jsonString;
        }

        /**
         * Success requires a JSON object whose resultcode is exactly "00". A null or empty reply,
         * a parse error, a missing key or any other code all lead to the failure dialog.
         */
        @Override
        protected void onPostExecute(String result) {
            if (mPd != null) {
                mPd.dismiss();
            }
            boolean isSuccess = false;
            // isSuccess starts as false, so every path that does not reach the "00" match ends up
            // in the failure branch.
            if (result == null || "".equals(result)) {
                isSuccess = false;
            } else {
                try {
                    JSONObject objresult = new JSONObject(result);
                    if (objresult.has("resultcode")) {
                        String ret = objresult.optString("resultcode");
                        if ("00".equals(ret)) {
                            isSuccess = true;
                        } else {
                            isSuccess = false;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Any exception thrown while building or showing either dialog is logged, not
            // propagated.
            if (isSuccess) {
                try {
                    alert = new AlertDialog.Builder(FeedBack.this)
                            .setTitle("提示")
                            .setMessage("谢谢您的反馈，我们会尽快处理！")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Confirming the success dialog closes the feedback screen.
                                    // The failure dialog has no listener, so the user stays on the
                                    // form and can retry.
                                    finish();
                                }
                            }).create();
                    alert.show();
                } catch (Exception e) {
                    DebugLog.d("***", "***Exception");
                }
            } else {
                try {
                    alert = new AlertDialog.Builder(FeedBack.this)
                            .setTitle("提示")
                            .setMessage("对不起，反馈失败，请稍后再试！")
                            .setPositiveButton(android.R.string.ok, null).create();
                    alert.show();
                } catch (Exception e) {
                    DebugLog.d("***", "***Exception");
                }
            }
        }
    }

}
