/*
 * Routes clicks on the share dialog's buttons, by view id, to the matching ShareUtil sharing
 * method. The activity is passed to every target except the QR code option, which receives the
 * separate context. Clicks on any other view id do nothing.
 */
package com.welnelio.esearch.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.welnelio.esearch.R;
import com.welnelio.esearch.activity.BaseActivity;

public class ShareDialogOnClickListener implements View.OnClickListener {

    private Activity mActivity;
    private Context mContext;

    public ShareDialogOnClickListener(BaseActivity activity, Context mContext) {
        mActivity = activity;
        this.mContext = mContext;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.share_weixin_friend:
            ShareUtil.shareToWXFriend(mActivity);
            break;
        case R.id.share_weixin_circle:
            ShareUtil.shareToWXCircle(mActivity);
            break;
        case R.id.share_sina_weibo:
            ShareUtil.shareToSina(mActivity);
            break;
        case R.id.share_qq:
            ShareUtil.shareToQQ(mActivity);
            break;
        case R.id.share_qq_zone:
            ShareUtil.shareToQQZone(mActivity);
            break;
        case R.id.share_qr_code:
            ShareUtil.shareAppByQRCode(mContext);
            break;
        }
    }
}
