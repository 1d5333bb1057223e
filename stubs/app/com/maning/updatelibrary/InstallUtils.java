/*
 * Downloads the APK at apkUrl with one shared OkHttpClient into files/update/update.apk under the
 * app's files directory; installAPK then hands a saved APK to the package installer, and
 * openBrowser opens a URL in the browser. setApkUrl and setCallBack must be called before
 * startDownload, which calls onStart at once and reports a malformed URL through onFail on the
 * calling thread. After that, onLoading (each new whole percent, only when the length is known),
 * onComplete and onFail are posted to the main thread.
 */
package com.maning.updatelibrary;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in for the unserved maning updatelibrary (InstallUtils): downloads an APK over okhttp into
 * the app's files (files/update/update.apk), reporting progress, then hands it to the package
 * installer; or opens a page in the browser. Callbacks arrive on the main thread.
 */
public class InstallUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String apkUrl;
    private DownloadCallBack callBack;

    public interface DownloadCallBack {
        void onStart();

        void onComplete(String path);

        void onLoading(long total, long current);

        void onFail(Exception e);

        void cancle();
    }

    public interface InstallCallBack {
        void onSuccess();

        void onFail(Exception e);
    }

    private InstallUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static InstallUtils with(Context context) {
        return new InstallUtils(context);
    }

    public InstallUtils setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public InstallUtils setCallBack(DownloadCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    /**
     * Downloads apkUrl in the background. onLoading is called each time the whole percent grows
     * (only when the server sends the length); a failed request, an HTTP error or a write error
     * ends in onFail.
     */
    public void startDownload() {
        callBack.onStart();
        final File file = new File(new File(context.getFilesDir(), "update"), "update.apk");
        Request request;
        try {
            request = new Request.Builder().url(apkUrl).build();
        } catch (final IllegalArgumentException e) {
            callBack.onFail(e);
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    save(body, file);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onComplete(file.getAbsolutePath());
                        }
                    });
                } catch (IOException e) {
                    fail(e);
                }
            }
        });
    }

    private void save(ResponseBody body, File file) throws IOException {
        file.getParentFile().mkdirs();
        final long total = body.contentLength();
        long current = 0;
        long lastPercent = -1;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                current += n;
                if (total > 0 && current * 100 / total != lastPercent) {
                    lastPercent = current * 100 / total;
                    final long done = current;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onLoading(total, done);
                        }
                    });
                }
            }
        }
    }

    private void fail(final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFail(e);
            }
        });
    }

    /**
     * Opens the package installer on the APK; from API 24 through this app's FileProvider
     * (authority: package name + ".fileprovider").
     */
    public static void installAPK(Context context, String apkPath, InstallCallBack callBack) {
        try {
            File file = new File(apkPath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
            callBack.onSuccess();
        } catch (Exception e) {
            callBack.onFail(e);
        }
    }

    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
