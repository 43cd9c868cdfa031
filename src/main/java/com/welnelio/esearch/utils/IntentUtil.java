/*
 * Opens the app's own page in an installed app store through a market URI, and shows a short toast
 * instead when no activity can handle it.
 */
package com.welnelio.esearch.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import java.util.List;

public class IntentUtil {
    public static Intent getMarketIntent(Context mContext) {
        String pkgName = mContext.getPackageName();
        Uri uri = Uri.parse("market://details?id=" + pkgName);
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * True when at least one activity resolves the intent; startMarket checks this first so that
     * startActivity does not throw ActivityNotFoundException.
     */
    public static boolean hasIntent(Context mContext, Intent intent) {
        boolean hasIntent = false;
        List<ResolveInfo> activities = mContext.getPackageManager()
                .queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
        if (activities != null && activities.size() > 0) {
            hasIntent = true;
        }
        return hasIntent;
    }

    public static void startMarket(Context mContext) {
        Intent i = getMarketIntent(mContext);
        boolean hasIntent = hasIntent(mContext, i);
        if (hasIntent) {
            mContext.startActivity(i);
        } else {
            Toast.makeText(mContext, "请先下载软件市场", Toast.LENGTH_SHORT).show();
        }
    }
}
