/*
 * Requests the app's runtime permissions, and separately downloads an APK behind a progress
 * dialog. GetPermission shows an explanation dialog one time, tracked by the stored
 * "permissionVersion" value, before handing off to GoGetPermission. GoGetPermission asks for eight
 * storage, network, phone-state and location permissions through AndPermission. Its rationale
 * dialog resumes or cancels the paused request, and when a refused permission is permanently
 * denied it offers the system settings page. DownLoadApk stands apart: it drives a DownloadDialog
 * from InstallUtils callbacks and hands the saved file path to an OkListener.
 */
package com.jalrevio.movienow.ui.home;

import app.widget.dialog.tip.TipDialog;

import android.content.Context;

import com.jalrevio.movienow.App;
import com.jalrevio.movienow.util.PreferenceMgr;
import com.jalrevio.movienow.util.ToastMgr;
import com.jalrevio.movienow.view.DownloadDialog;
import com.maning.updatelibrary.InstallUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.Setting;

import java.util.List;

public class MainUtil {

    /**
     * Shows an explanation dialog once before the first permission request.
     */
    public static void GetPermission(Context context) {
        // A stored value below 1 means the explanation has never been shown; the default 0 covers
        // a fresh install.
        int preVersion = (int) PreferenceMgr.get(context, "permissionVersion", 0);
        if (preVersion < 1) {
            // The flag is written before the dialog appears, so later calls go straight to the
            // request even if the grant button is never tapped.
            PreferenceMgr.put(context, "permissionVersion", 1);
            new TipDialog(context).setTitle("\u6e29\u99a8\u63d0\u793a")
                    .setMessage("\u4eb2\u7231\u7684\u7528\u6237\uff0c\u6211\u4eec\u9700\u8981\u60a8\u6388\u6743\u8bfb\u5199\u5b58\u50a8\u3001\u5b9a\u4f4d\u3001\u8bfb\u53d6IMEI\u6743\u9650\u624d\u80fd\u6b63\u5e38\u8fd0\u884c\uff0c\u8bbf\u95ee\u5b58\u50a8\u662f\u4e3a\u4e86\u4e0b\u8f7d\u89c6\u9891\uff0c\u8bfb\u53d6\u624b\u673a\u8bbe\u5907\u53f7\u548c\u5b9a\u4f4d\u662f\u4e3a\u4e86\u7edf\u8ba1\u7528\u6237\u552f\u4e00ID\uff0c\u8fd9\u4e9b\u6743\u9650\u5fc5\u4e0d\u53ef\u5c11\uff0c\u5426\u5219\u53ef\u80fdAPP\u65e0\u6cd5\u6b63\u5e38\u8fd0\u884c\uff01")
                    .setPositiveButton("\u6388\u6743", new TipDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(TipDialog dialog) {
                            // On first run the request starts only once the user taps the positive
                            // button of the explanation dialog.
                            GoGetPermission(context);
                            dialog.dismiss();
                        }
                    }).show();
        } else {
            GoGetPermission(context);
        }
    }

    private static void GoGetPermission(Context context) {
        // AndPermission calls this when an explanation is due. executor.execute() lets the paused
        // request continue, and executor.cancel() abandons it.
        Rationale rationale = new Rationale() {
            @Override
            public void showRationale(Context context, Object data, RequestExecutor executor) {
                new TipDialog(context).setTitle("\u6e29\u99a8\u63d0\u793a")
                        .setMessage("\u4eb2\u7231\u7684\u7528\u6237\uff0c\u8bbf\u95ee\u5b58\u50a8\u662f\u4e3a\u4e86\u4e0b\u8f7d\u89c6\u9891\uff0c\u8bfb\u53d6\u624b\u673a\u8bbe\u5907\u53f7\u548c\u5b9a\u4f4d\u662f\u4e3a\u4e86\u7edf\u8ba1\u7528\u6237\u552f\u4e00ID\uff0c\u8fd9\u4e9b\u6743\u9650\u5fc5\u4e0d\u53ef\u5c11\uff0c\u5426\u5219\u53ef\u80fdAPP\u65e0\u6cd5\u6b63\u5e38\u8fd0\u884c\uff01")
                        .setPositiveButton("\u6388\u6743", new TipDialog.OnButtonClickListener() {
                            @Override
                            public void onClick(TipDialog dialog) {
                                executor.execute();
                                dialog.dismiss();
                            }
                        }).setNegativeButton("\u62d2\u7edd", new TipDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(TipDialog dialog) {
                        dialog.dismiss();
                        executor.cancel();
                    }
                }).show();
            }
        };
        // All eight permissions go in one request, so a single rationale dialog and a single
        // denied callback cover them together.
        AndPermission.with(context).runtime().permission(
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.ACCESS_WIFI_STATE",
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.CHANGE_WIFI_STATE",
                "android.permission.READ_PHONE_STATE",
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION"
        ).rationale(rationale).
                onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // A dialog appears only when at least one refused permission is marked
                        // never-ask-again; ordinary refusals end here with nothing shown.
                        if (AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
                            new TipDialog(context).setTitle("\u6e29\u99a8\u63d0\u793a")
                                    .setMessage("\u4eb2\u7231\u7684\u7528\u6237\uff0c\u8bbf\u95ee\u5b58\u50a8\u662f\u4e3a\u4e86\u4e0b\u8f7d\u89c6\u9891\uff0c\u8bfb\u53d6\u624b\u673a\u8bbe\u5907\u53f7\u548c\u5b9a\u4f4d\u662f\u4e3a\u4e86\u7edf\u8ba1\u7528\u6237\u552f\u4e00ID\uff0c\u8fd9\u4e9b\u6743\u9650\u5fc5\u4e0d\u53ef\u5c11\uff0c\u5426\u5219\u53ef\u80fdAPP\u65e0\u6cd5\u6b63\u5e38\u8fd0\u884c\uff01")
                                    .setPositiveButton("\u6388\u6743", new TipDialog.OnButtonClickListener() {
                                        @Override
                                        public void onClick(TipDialog dialog) {
                                            ToastMgr.toastShortBottomCenter(context, "\u8bf7\u7ed9\u4e88\u8bfb\u5199\u3001\u5b9a\u4f4d\u3001\u8bfb\u53d6\u8bbe\u5907\u6743\u9650");
                                            // Opens the app's system settings page, the only place
                                            // where a permanently denied permission can still be
                                            // granted.
                                            AndPermission.with(context)
                                                    .runtime()
                                                    .setting()
                                                    .onComeback(new Setting.Action() {
                                                        @Override
                                                        public void onAction() {

                                                        }
                                                    })
                                                    .start();

                                            dialog.dismiss();
                                        }
                                    }).setNegativeButton("\u62d2\u7edd", new TipDialog.OnButtonClickListener() {
                                @Override
                                public void onClick(TipDialog dialog) {
                                    // Refusing here only shows a reminder toast; the permissions
                                    // stay denied.
                                    ToastMgr.toastShortBottomCenter(context, "\u8bf7\u52a1\u5fc5\u7ed9\u4e88\u8bfb\u5199\u3001\u5b9a\u4f4d\u3001\u8bfb\u53d6\u8bbe\u5907\u6743\u9650\uff01");
                                    dialog.dismiss();
                                }

                            }).show();
                        }
                    }
                }).start();
    }

    /**
     * Shows the progress dialog at once, then starts the download. The listener is called only on
     * success, with the path of the finished file.
     */
    public static void DownLoadApk(Context context, String url, OkListener listener) {
        final DownloadDialog downDialog = new DownloadDialog(context);
        downDialog.show();
        InstallUtils.DownloadCallBack callBack = new InstallUtils.DownloadCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(String path) {
                downDialog.dismiss();
                listener.onClickOk(path);
            }

            @Override
            public void cancle() {

            }

            @Override
            public void onLoading(long total, long current) {
                // Multiplying before dividing keeps precision in integer math. For example, with
                // total 2,000,000 bytes and current 500,000, the value is 50,000,000 / 2,000,000 =
                // 25.
                long progress = current * 100 / total;
                downDialog.setProgress((int) progress);
            }

            @Override
            public void onFail(Exception e) {
                // On failure the dialog closes and the error text is toasted, but the listener is
                // never called, so callers get no signal through it.
                downDialog.dismiss();
                ToastMgr.toastShortCenter(App.getContext(), "\u4e0b\u8f7d\u5931\u8d25:"+e.toString());
            }
        };
        InstallUtils.with(context).setApkUrl(url)
                .setCallBack(callBack)
                .startDownload();
    }

    /**
     * Callback for DownLoadApk; apkPath is the local path that InstallUtils reports in onComplete.
     */
    public interface OkListener {
        void onClickOk(String apkPath);
    }

}
