package com.welnelio.esearch.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 占位图片的事件
 * 
**/
public interface OnImageDownload {
    /**
     * 下载成功后调用
     * @param bitmap
     * @param label
     * @param iv
     */
    public void onDownloadSucc(Bitmap bitmap, String label, ImageView iv);
}
