/*
 * Shared base for the app's screens. Each activity registers itself in a static stack, so any
 * screen can finish every screen or unwind back to HomeActivity. Each also reports resume and
 * pause to the analytics agent and turns off transition animations. It also runs the in-app
 * upgrade: updateDialog records whether an update exists and whether it is forced, downLoadDialog
 * swaps the same dialog to a progress view, downLoadApp picks storage and starts DownloadThread,
 * and that thread's messages reach handler, which moves the bar, enables install or offers a
 * retry. When the update is forced, cancel paths end in destroyApp. Subclasses reuse the helper
 * dialogs and override getDataAgain for reloads.
 */
package com.welnelio.esearch.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.StatFs;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.esearch.MyApplication;
import com.welnelio.esearch.R;
import com.welnelio.esearch.utils.DialogUtil;
import com.welnelio.esearch.utils.LogUtils;
import com.welnelio.esearch.utils.web.HttpHelper;
import com.welnelio.esearch.utils.web.NetworkUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Stack;

import org.apache.http.HttpEntity;

public class BaseActivity extends Activity implements OnClickListener {

    public static final int UPGRADE = 1504;
    public static final int NETWORKUNAVAILABLE = 1501;// 网络不可用
    /**
     * Message code for a partial-progress update; UPGRADE is sent instead once the download
     * reaches 100%.
     */
    private final int UPDATE_UPGRADE = 100100;

    protected static MyApplication mApp;
    /**
     * Static, so it is shared by every subclass instance: onCreate pushes, onDestroy removes, and
     * destroyApp and finishToMain pop from it.
     */
    private static Stack<Activity> mActivityStack = new Stack<Activity>();
    protected Context mContext;

    private final int CALL_RECORDS = 1001;
    protected View mBack;

    private DialogUtil dialogUtil;
    private Dialog dialog, cancelDialog;
    private TextView updatingMsg, updatingInstall, updatingCancel;
    private ProgressBar progressBar;
    private boolean mCanUpdate; // 是否有更新，如果false，也有可能是网络错误或则读取数据错误
    private boolean isForced; // 是否强制更新

    /**
     * Address DownloadThread requests; when it is null the thread returns without doing anything.
     */
    private String mAppAddress;

    /**
     * Holds the one download thread; upgrade starts a new one only when this is null or no longer
     * alive.
     */
    private Thread thread;
    private File mDirPath;
    private String mFileName;

    // 内部存储路径和名称
    private File mInternalDirPath;
    private String mInternalFileName;

    public final String GSRECRUIT_ID = "62010020";
    public final String GSTRANSACTION_ID = "62010021";

    /**
     * The Handler is built during construction on the activity's thread, so DownloadThread posts
     * progress here instead of touching views itself. Returning false lets Handler.handleMessage
     * run as well, which does nothing by default.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case UPGRADE:
                // UPGRADE carries 100 in arg1, so the bar is filled before the install button is
                // enabled.
                changeProgress(msg.arg1);
                onUpgradeDownloaded();
                break;
            case UPDATE_UPGRADE:
                changeProgress(msg.arg1);
                break;
            case UNKNOWERROR:
                // Uses the managed-dialog API: onCreateDialog builds the DOWNLOADFAIL dialog on
                // first use, and later calls show that same instance again.
                showDialog(DOWNLOADFAIL);
                break;
            default:
                break;
            }
            return false;
        }
    });
    public final int UNKNOWERROR = 1500;
    private final int EXTERNAL_STORAGE = 0;
    private final int INTERNAL_STORAGE = 1;
    /**
     * Stays -1 until avaiableInternalMemory or avaiableMedia succeeds; DownloadThread treats any
     * value other than EXTERNAL_STORAGE as internal storage.
     */
    private int mStorageMode = -1;

    private final int DOWNLOADFAIL = 1;
    private final int STORAGEUNABLE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivityStack.add(this);
        mContext = this;
        // Static field, so each activity's onCreate overwrites it with the same Application
        // object.
        mApp = (MyApplication) getApplication();
    }

    /**
     * 初始化返回按钮
     */
    protected void initBackView() {
        // Layouts without btn_back return null here and are simply left without a back handler.
        mBack = findViewById(R.id.btn_back);
        if (mBack != null) {
            mBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    public void backView() {
        initBackView();
    }

    public void keyBoardMiss() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 获取来电或通话记录的标识
     */
    public int getCallFromTag() {
        return CALL_RECORDS;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Passing 0 for both animations shows the screen with no transition; finish does the same
        // on exit.
        overridePendingTransition(0, 0);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Either dialog may never have been built, hence the null checks; both the update dialog and
     * its cancel confirmation are closed.
     */
    private void dismissAllDialog() {
        if (cancelDialog != null && cancelDialog.isShowing()) {
            cancelDialog.dismiss();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closing the dialogs in onStop keeps them from staying attached to a window that is no
        // longer visible.
        dismissAllDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mActivityStack.remove(this);
    }

    public void destroyApp() {
        // Pops every registered activity, finishing those not already finishing, then kills the
        // process so static state such as this stack does not survive.
        while (!mActivityStack.isEmpty()) {
            Activity activity = mActivityStack.pop();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        Process.killProcess(Process.myPid());
    }

    public void finishToMain() {
        // Pops from the top, finishing each activity until a HomeActivity is found, then pushes
        // that one back so it stays registered. If none exists, every popped activity is finished
        // and the stack ends empty.
        if (!mActivityStack.isEmpty()) {
            Activity activity = mActivityStack.pop();
            while ((activity != null) && !(activity instanceof HomeActivity)) {
                activity.finish();
                activity = mActivityStack.isEmpty() ? null : mActivityStack.pop();
            }
            if (activity != null) {
                mActivityStack.push(activity);
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    protected void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Saves the flags for later handlers. netIsOk only matters when canUpdate is false: it chooses
     * between an up-to-date message and a failure message, and the cancel button and divider are
     * then hidden.
     */
    public void updateDialog(boolean netIsOk, final boolean canUpdate,
            boolean forced, String appAddress) {
        isForced = forced;
        mAppAddress = appAddress;
        mCanUpdate = canUpdate;
        LinearLayout view = (LinearLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.make_sure_dialog, null);
        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        TextView msg = (TextView) view.findViewById(R.id.dialog_msg);
        TextView confirm = (TextView) view.findViewById(R.id.dialog_confirm);
        TextView cancel = (TextView) view.findViewById(R.id.dialog_cancel);
        TextView lin = (TextView) view.findViewById(R.id.dialog_line);
        title.setText("版本更新");
        // Kept in a field because downLoadDialog later replaces this dialog's content with the
        // progress view.
        dialog = new Dialog(mContext, R.style.dialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (isForced) {
                    destroyApp();
                }

            }
        });
        // Consuming the back key stops the dialog from cancelling itself and sends it through
        // cancelUpgrade, which asks for confirmation when an update exists.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    cancelUpgrade();
                    return true;
                } else {
                    return false;
                }

            }
        });

        dialog.show();
        if (canUpdate) {
            msg.setText("检测的最新版本，请及时更新。");
            // A forced update relabels cancel as an exit; cancelUpgrade then ends the app after
            // confirmation.
            if (isForced) {
                cancel.setText("退出");
            }
        } else {
            if (netIsOk) {
                msg.setText("您已是最新版本啦！");
            } else {
                msg.setText("更新失败，请稍后再试！");
            }
            cancel.setVisibility(View.GONE);
            lin.setVisibility(View.GONE);
        }
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an update, confirm starts the download in the same dialog; otherwise it
                // only closes it.
                if (canUpdate) {
                    downLoadDialog();
                } else {
                    dialog.dismiss();
                }
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelUpgrade();
            }
        });
    }

    /**
     * Install stays disabled and greyed until onUpgradeDownloaded runs, while cancel stays usable
     * during the download. The view fields must be assigned before downLoadApp, because upgrade
     * calls changeProgress on them at once.
     */
    private void downLoadDialog() {
        LinearLayout view = (LinearLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.is_updating_dialog, null);
        updatingMsg = (TextView) view.findViewById(R.id.dialog_msg);
        updatingInstall = (TextView) view.findViewById(R.id.dialog_install);
        updatingCancel = (TextView) view.findViewById(R.id.dialog_cancel);
        progressBar = (ProgressBar) view.findViewById(R.id.is_updating_pb);
        updatingInstall.setEnabled(false);
        updatingCancel.setEnabled(true);
        updatingInstall.setTextColor(getResources().getColor(R.color.text_grey));
        updatingCancel.setTextColor(getResources().getColor(R.color.text_grey));
        dialog.setContentView(view);
        downLoadApp();

        updatingInstall.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                installApp();
            }
        });
        updatingCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelUpgrade();
            }
        });
    }

    /**
     * Opens the downloaded APK with the package-archive MIME type, in a new task. For a forced
     * update the process is killed right after the installer is launched.
     */
    private void installApp() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (mStorageMode == EXTERNAL_STORAGE) {
            intent.setDataAndType(Uri.fromFile(new File(mFileName)),
                    "application/vnd.android.package-archive");
        } else if (mStorageMode == INTERNAL_STORAGE) {
            // Runs chmod 644 on the file in the app's private files directory so the installer,
            // running as another process, can read it; an IOException is only logged and the
            // intent is still sent.
            String chmod = "chmod";
            String permission = "644";
            String[] command = { chmod, permission, mInternalFileName };
            ProcessBuilder builder = new ProcessBuilder(command);
            try {
                builder.start();
            } catch (IOException e) {
                e.printStackTrace();
            }

            intent.setDataAndType(Uri.fromFile(new File(mInternalFileName)),
                    "application/vnd.android.package-archive");
        }
        startActivity(intent);
        if (isForced) {
            destroyApp();
        }
    }

    /**
     * Recomputes both target paths on every call. Internal storage is preferred when it has at
     * least 10 MB free, then mounted external storage; otherwise the STORAGEUNABLE dialog appears.
     * Without network, only a toast is shown and no thread starts.
     */
    private void downLoadApp() {// 如果有网络，提示更新，点击方法
        String sdcardPath = Environment.getExternalStorageDirectory().getPath();
        mDirPath = new File(sdcardPath + "/download/");
        mFileName = mDirPath + this.getString(R.string.app_name) + ".apk";

        // 内部存储
        mInternalDirPath = getFilesDir();
        // Rebuilds the path as the files directory's parent plus its name, then the app name with
        // .apk, which puts the APK inside getFilesDir().
        mInternalFileName = mInternalDirPath.getParent() + File.separator
                + mInternalDirPath.getName() + File.separator
                + this.getString(R.string.app_name) + ".apk";
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            if (avaiableInternalMemory()) {
                LogUtils.d("onCreate --> avaiableInternalMemory");
                upgrade();
            } else if (avaiableMedia()) {
                LogUtils.d("onCreate --> avaiableMedia");
                upgrade();
            } else {
                showDialog(STORAGEUNABLE);
            }
        } else {// 网络不能用，点击方法
            Toast.makeText(mContext, "网络不可用，请稍后再试！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Also reached from the DOWNLOADFAIL retry button. Resetting the bar to 0 needs the views from
     * downLoadDialog to exist already.
     */
    public void upgrade() {
        if (thread == null || !thread.isAlive()) {
            thread = new DownloadThread();
            thread.start();
        }
        changeProgress(0);
    }

    /**
     * Checks only that external storage is mounted, not how much space it has.
     */
    private boolean avaiableMedia() {
        boolean result = false;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            mStorageMode = EXTERNAL_STORAGE;
            result = true;
        }
        return result;
    }

    /**
     * Free bytes are available blocks times block size, and anything under 10 MB (10,485,760
     * bytes) fails. Example: 3000 blocks × 4096 = 12,288,000 bytes passes and is logged as 11MB
     * (12,288,000 / 1024 = 12,000 KB, 12,000 / 1024 = 11 in integer math).
     */
    private boolean avaiableInternalMemory() {
        boolean result = true;
        long availMem = 0;
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        availMem = availableBlocks * blockSize;
        String tempStr = "";
        if (availMem < 10 * 1024L * 1024L) {
            result = false;
        } else {
            // Only formats the log line; past the 10 MB check both divisions always run, so the
            // unit is always MB.
            if (availMem >= 1024) {
                tempStr = "KB";
                availMem = availMem / 1024;
                if (availMem >= 1024) {
                    tempStr = "MB";
                    availMem = availMem / 1024;
                }
            }
            LogUtils.d("*****InternalMemory:" + availMem + tempStr);
            mStorageMode = INTERNAL_STORAGE;
        }
        return result;
    }

    /**
     * Background download: requests mAppAddress with POST, streams the body in 10 KB chunks into
     * the file chosen by mStorageMode, and reports each chunk's percentage to handler.
     */
    private class DownloadThread extends Thread {
        @Override
        public void run() {
            if (mAppAddress != null) {
                InputStream input = null;
                long totalSize = 0;
                try {
                    HttpEntity entity = HttpHelper.doRequestForEntity(mContext,
                            mAppAddress, HttpHelper.METHOD_POST, null, true);
                    // The length may be negative when the server does not send it; the loop and
                    // the final checks handle that case.
                    totalSize = entity.getContentLength();
                    input = entity.getContent();
                } catch (IllegalStateException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (NullPointerException e1) {
                    e1.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = UNKNOWERROR;
                    handler.sendMessage(msg);
                }
                // Any failure to obtain a stream ends the run with UNKNOWERROR, which shows the
                // retry dialog.
                if (input == null) {
                    handler.sendEmptyMessage(UNKNOWERROR);
                    return;
                }
                OutputStream output = null;
                try {
                    // Any earlier APK at the target path is deleted before a new stream is opened;
                    // on the external path only the last directory level is created with mkdir.
                    if (mStorageMode == EXTERNAL_STORAGE) {
                        LogUtils.d("ExternalFileDir=" + mDirPath.getPath());
                        LogUtils.d("ExternalFilePath=" + mFileName);
                        if (!mDirPath.exists()) {
                            mDirPath.mkdir();
                        }
                        File file = new File(mFileName);
                        if (file.exists())
                            file.delete();
                        output = new FileOutputStream(mFileName);
                    } else {
                        LogUtils.d("InternalFileDir="
                                + mInternalDirPath.getPath());
                        LogUtils.d("InternalFilePath=" + mInternalFileName);
                        File file = new File(mInternalFileName);
                        if (file.exists())
                            file.delete();
                        output = new FileOutputStream(mInternalFileName);
                    }
                    byte[] data = new byte[1024 * 10];
                    int readSize = 0;
                    int totalReadSize = 0;
                    do {
                        readSize = input.read(data);
                        if (readSize != -1) {
                            output.write(data, 0, readSize);
                            totalReadSize += readSize;
                            // Multiplying by 100L keeps the product in long math. Example:
                            // 5,242,880 bytes read of 10,485,760 gives 524,288,000 / 10,485,760 =
                            // 50. An unknown length always reports 0, so only a known length can
                            // reach 100 and send UPGRADE.
                            int progressAmount = totalSize > 0 ? (int) (totalReadSize * 100L / totalSize) : 0;
                            Message mes = new Message();
                            if (progressAmount == 100) {
                                mes.what = UPGRADE;
                            } else {
                                mes.what = UPDATE_UPGRADE;
                            }
                            mes.arg1 = progressAmount;
                            handler.sendMessage(mes);
                        }

                    } while ((readSize != -1) && (totalSize < 0 || totalReadSize < totalSize)
                            && !isInterrupted());
                    output.flush();
                    output.close();
                    input.close();
                    // An empty body counts as a failure. An unknown-length download that ended
                    // normally never reached 100 in the loop, so UPGRADE with 100 is sent here to
                    // enable install.
                    if (totalReadSize == 0 && readSize == -1) {
                        handler.sendEmptyMessage(UNKNOWERROR);
                    } else if (totalSize < 0 && readSize == -1) {
                        handler.sendMessage(handler.obtainMessage(UPGRADE, 100, 0));
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(UNKNOWERROR);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(UNKNOWERROR);
                }
            }
        }
    }

    /**
     * Touches views, so it must run on the UI thread after downLoadDialog has created progressBar
     * and updatingMsg.
     */
    private void changeProgress(int num) {
        progressBar.setProgress(num);
        updatingMsg.setText("已下载：" + num + "%");
    }

    /**
     * Called once the download hits 100%: install becomes clickable and turns green.
     */
    private void onUpgradeDownloaded() {
        updatingInstall.setEnabled(true);
        updatingCancel.setEnabled(true);
        updatingInstall.setTextColor(getResources().getColor(
                R.color.confirm_green));
        updatingCancel.setTextColor(getResources().getColor(R.color.text_grey));
    }

    /**
     * Without an update this just closes the dialog. Otherwise it shows a confirmation whose
     * negative button, labelled as confirm, interrupts the download thread and either exits
     * (forced) or closes both dialogs. Its positive button, labelled as cancel, only closes the
     * confirmation.
     */
    private void cancelUpgrade() {
        if (!mCanUpdate) {
            dialog.dismiss();
        } else {
            if (dialogUtil == null) {
                dialogUtil = new DialogUtil(mContext);
            }
            cancelDialog = dialogUtil.getYesOrNoDialog();
            dialogUtil.setTitle("提示");
            dialogUtil.setMessage("您确定要取消更新吗？");
            dialogUtil.setNegativeButton("确定", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (thread != null) {
                        thread.interrupt();
                        thread = null;
                    }
                    if (isForced) {
                        destroyApp();
                    } else {
                        cancelDialog.dismiss();
                        dialog.dismiss();
                    }
                }
            });

            dialogUtil.setPositiveButton("取消", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelDialog.dismiss();
                }
            });
            cancelDialog.show();
        }
    }

    /**
     * Called by the managed-dialog API once per id; the result is cached and reshown.
     * NETWORKUNAVAILABLE opens wireless settings, DOWNLOADFAIL offers a retry through upgrade, and
     * STORAGEUNABLE only acknowledges. For a forced update each acknowledgement ends the app;
     * otherwise it closes the upgrade dialogs.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case NETWORKUNAVAILABLE:
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("提示");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                        if (isForced) {
                            destroyApp();
                        } else {
                            dismissAllDialog();
                        }
                    }
                });
            builder.setMessage("网络连接错误");
            builder.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (isForced) {
                        destroyApp();
                    }
                }
            });
            dialog = builder.create();
            break;
        case DOWNLOADFAIL:
            dialog = new AlertDialog.Builder(BaseActivity.this).setTitle("提示")
                    .setMessage("软件下载失败，是否重试?")
                    .setNegativeButton("重试",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    upgrade();
                                }
                            })
                    .setPositiveButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    if (isForced) {
                                        destroyApp();
                                    } else {
                                        dismissAllDialog();
                                    }
                                }
                            }).create();
            break;
        case STORAGEUNABLE:
            dialog = new AlertDialog.Builder(BaseActivity.this).setTitle("提示")
                    .setMessage("更新需要使用SDCard或者手机内存空间")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    if (isForced) {
                                        destroyApp();
                                    } else {
                                        dismissAllDialog();
                                    }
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
     * One-button notice that shows the text as its title. Its dialog is local, not the dialog
     * field, so dismissAllDialog never closes it.
     */
    public void msgIsNullDialog(String msgTxt) {
        LinearLayout view = (LinearLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.make_sure_dialog, null);
        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        TextView msg = (TextView) view.findViewById(R.id.dialog_msg);
        TextView confirm = (TextView) view.findViewById(R.id.dialog_confirm);
        TextView cancel = (TextView) view.findViewById(R.id.dialog_cancel);
        TextView lin = (TextView) view.findViewById(R.id.dialog_line);

        title.setText(msgTxt);
        msg.setVisibility(View.GONE);
        cancel.setVisibility(View.GONE);
        lin.setVisibility(View.GONE);

        final Dialog dialog = new Dialog(mContext, R.style.dialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Lazily creates the single DialogUtil that cancelUpgrade and notGetDataDialog share.
     */
    protected DialogUtil getDialogUtil() {
        if (dialogUtil == null) {
            dialogUtil = new DialogUtil(mContext);
        }
        return dialogUtil;
    }

    protected final int NOT_GET_TYPE_ON_NET = 1;
    protected final int NOT_GET_TYPE_ON_SERVICE = 2;

    /**
     * type picks the message (network trouble or load failure); any other value sets no message.
     * task is passed through unchanged to getDataAgain when the user chooses reload, and the
     * dialog is then cancelled.
     */
    protected void notGetDataDialog(int type, final int task) {
        if (dialogUtil == null) {
            dialogUtil = new DialogUtil(mContext);
        }
        final Dialog networkDialog = dialogUtil.getYesOrNoDialog();
        dialogUtil.setTitle("提示");
        if (type == NOT_GET_TYPE_ON_NET) {
            dialogUtil.setMessage("网络不给力，是否重新加载");
        } else if (type == NOT_GET_TYPE_ON_SERVICE) {
            dialogUtil.setMessage("加载失败，是否重新加载");
        }
        dialogUtil.setNegativeButton("否", new OnClickListener() {
            @Override
            public void onClick(View view) {
                networkDialog.cancel();
            }
        });
        dialogUtil.setPositiveButton("重新加载",
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getDataAgain(task);
                        networkDialog.cancel();
                    }
                });
        networkDialog.show();
    }

    /**
     * Reload hook for notGetDataDialog; it does nothing unless a subclass overrides it.
     */
    protected void getDataAgain(int task) {
    }

}
