/*
 * Downloads one file per start request, on its own thread, into the app's external files directory
 * under the last segment of the URL. A bound client gets the service through DownLoadBinder and
 * registers a listener; the outcome is passed to it at once if one is set, otherwise kept in
 * result and file until setOnProgressListener hands it over. done and setOnProgressListener both
 * hold the service's lock, so a download ending while a client binds cannot fall between the check
 * and the store.
 */
package com.myproject.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载手册文件到应用的外部文件目录，完成（100）或失败（-1）时通知监听
 */
public class DolAppService extends Service {
    private OnProgressListener onProgressListener;
    private int result;//还没有监听听到的结果：100 完成，-1 失败，0 没有
    private File file;

    public interface OnProgressListener {
        void onProgress(int arg, File file);
    }

    public class DownLoadBinder extends Binder {
        public DolAppService getService() {
            return DolAppService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new DownLoadBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String url = intent.getStringExtra("url");
        // Clears any result left from an earlier download before the new one begins.
        result = 0;
        new Thread() {
            @Override
            public void run() {
                download(url);
            }
        }.start();
        // NOT_STICKY: if the process is killed, the system does not restart the download.
        return START_NOT_STICKY;
    }

    /**
     * The listener is set once binding connects; a result that no listener has heard yet it hears now, once.
     */
    public synchronized void setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
        // The listener is called on the caller's thread with the stored code; a stored -1 comes
        // with a null file. The argument must be non-null when a result is waiting.
        if (result != 0) onProgressListener.onProgress(result, file);
        result = 0;
    }

    private synchronized void done(int arg, File file) {
        // Runs on the download thread, so the listener is called off the main thread and must post
        // to it before touching views.
        if (onProgressListener != null) onProgressListener.onProgress(arg, file);
        else {
            result = arg;
            this.file = file;
        }
    }

    private void download(String url) {
        // The name is everything after the last slash, so a URL ending in /docs/book.pdf is saved
        // as book.pdf, overwriting any file of that name.
        File f = new File(getExternalFilesDir(null), url.substring(url.lastIndexOf("/") + 1));
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(f);
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.close();
            in.close();
            conn.disconnect();
            done(100, f);
        } catch (Exception e) {
            e.printStackTrace();
            done(-1, null);
        }
    }
}
