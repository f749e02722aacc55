/*
 * Runs an update across two threads. showDownloadDialog puts a non-cancelable progress dialog on
 * screen and starts a worker thread that runs download. download streams the response into one
 * fixed file in the cache directory and posts each change of percentage back through the
 * main-looper handler. On success the dialog is dismissed and install hands the file to the
 * package installer; on a failure the partial file is deleted and a toast is shown. The dialog's
 * 取消 button and the worker share cancelled and mCall, which is why both are volatile.
 */
package com.zaldatia.kkl.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a new APK behind a progress dialog, then starts the system installer.
 */
public class UpdateManager {

    private final Context mContext;
    private final String mUrl;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ProgressDialog mDialog;
    /**
     * Written by the 取消 button on the main thread and read by the worker after each chunk and in
     * the error path.
     */
    private volatile boolean cancelled;
    /**
     * Set by the worker just before execute, so the button can abort a blocking read; it is null
     * until then, and the flag alone covers that window.
     */
    private volatile Call mCall;

    public UpdateManager(Context context, String url) {
        this.mContext = context;
        this.mUrl = url;
    }

    public void showDownloadDialog() {
        mDialog = new ProgressDialog(mContext);
        mDialog.setTitle("正在更新");
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setMax(100);
        mDialog.setCancelable(false);
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flag is set before cancel, so the IOException that the cancelled call raises
                // is treated as a cancel, not a failure, and no toast appears.
                cancelled = true;
                Call call = mCall;
                if (call != null) {
                    call.cancel();
                }
                dialog.dismiss();
            }
        });
        mDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }).start();
    }

    private File apkFile() {
        return new File(mContext.getCacheDir(), "kkl_update.apk");
    }

    private void download() {
        // The same file name is used on every run, so FileOutputStream overwrites any earlier
        // download.
        final File file = apkFile();
        try {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();
            mCall = client.newCall(new Request.Builder().url(mUrl).build());
            Response response = mCall.execute();
            try {
                ResponseBody body = response.body();
                // A non-2xx status or a missing body goes through the catch block like any I/O
                // error: the file is deleted and the toast is shown.
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("HTTP " + response.code());
                }
                // OkHttp gives -1 when the server sends no length; the total > 0 check then keeps
                // the bar at 0 for the whole download.
                long total = body.contentLength();
                InputStream in = body.byteStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buf = new byte[8192];
                    long done = 0;
                    int lastPercent = -1;
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        // Checked after each read, so a cancel stops the copy within one 8 KB
                        // chunk; the partial file is removed below.
                        if (cancelled) {
                            break;
                        }
                        out.write(buf, 0, n);
                        done += n;
                        if (total > 0) {
                            // done and total are longs, so done * 100 cannot overflow for large
                            // files: 8192 of 4,000,000 bytes gives 819200 / 4000000 = 0, and
                            // 2,000,000 bytes gives 50. A post happens only when the integer
                            // percent changes, so there are at most 101 posts per download.
                            final int percent = (int) (done * 100 / total);
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mDialog.setProgress(percent);
                                    }
                                });
                            }
                        }
                    }
                } finally {
                    out.close();
                }
            } finally {
                // Closing the response releases the connection whether the copy finished, stopped
                // on cancel or threw.
                response.close();
            }
            if (cancelled) {
                file.delete();
                return;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    // Runs on the main thread after the dialog is gone, since install starts an
                    // activity.
                    install(file);
                }
            });
        } catch (final Exception e) {
            file.delete();
            if (cancelled) {
                return;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    Toast.makeText(mContext, "下载失败,请稍后再试", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // getUriForFile needs a FileProvider registered under this authority whose configured
        // paths include the cache directory.
        Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity Context start the installer; the grant flag lets the
        // installer read the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(intent);
    }
}
