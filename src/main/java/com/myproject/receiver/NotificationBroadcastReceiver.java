/*
 * Opens a downloaded file when its notification is tapped: the path extra is turned into a content
 * URI by the app's FileProvider, and a view intent asks an app that handles PDF to show it.
 */
package com.myproject.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 点击下载成功通知：用 PDF 阅读器打开下载的文件
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        File file = new File(intent.getStringExtra("path"));
        // getUriForFile throws if no provider with this authority covers the file's directory.
        Uri uri = FileProvider.getUriForFile(context, "com.myproject.jinganyixiao.file", file);
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(uri, "application/pdf");
        // NEW_TASK is required because a receiver's context is not an activity; the grant lets the
        // viewer read the content URI.
        view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(view);
    }
}
