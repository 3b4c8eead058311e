/*
 * Downloads an APK, shows its progress in a notification and hands the file to the system
 * installer. updateWithCheckPermission asks for storage permission and then calls update. update
 * reuses a cached file if it is valid; otherwise it downloads the file through OkHttpUtils. A file
 * is installed only when its archive signatures equal those of the installed app. isUpdateRunning
 * is shared with the download callback and blocks overlapping downloads on one instance.
 * initOkHttpUtils configures the shared HTTP client.
 */
package com.dalvorio.sctstore.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.dalvorio.common.network.HttpsSSLHelper;
import com.dalvorio.sctstore.R;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 下载更新APP
 */
public class UpdateUtil {

    /**
     * A fixed ID, so every notify call updates the same notification and installApk can cancel it.
     */
    private static final int notificationID = 3888;
    private Activity mContext;
    private boolean mShowProgressDialog = true;
    private boolean mShowNotification = true;
    /**
     * Null until update runs on this instance.
     */
    private NotificationManager notificationManager = null;
    private boolean indeterminate = false;
    private NotificationCompat.Builder notifyBuilder;
    /**
     * The last percent posted to the notification, so the same value is not posted twice.
     */
    private int lastProgress;
    private boolean isUpdateRunning;

    public UpdateUtil(Activity context) {
        this.mContext = context;
    }

    public void updateWithCheckPermission(String apkUrl, String version, String title) {
        // Any null argument ends the call silently; empty strings still pass.
        if (apkUrl == null || version == null || title == null) {
            return;
        }
        AndPermission.with(mContext)
                .runtime()
                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // The download starts only after the grant; a denial only shows a toast.
                        update(apkUrl, version, title);
                    }
                }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                Toast.makeText(mContext, mContext.getString(R.string.need_sd_card_permission), Toast.LENGTH_LONG).show();
            }
        })
                .start();

    }

    private void update(String apkUrl, String version, String title) {
        // A second call while a download is in flight only shows a toast.
        if (isUpdateRunning) {
            Toast.makeText(mContext, mContext.getString(R.string.downloading), Toast.LENGTH_SHORT).show();
            return;
        }
        // The parts are joined with no separator: title "Store" and version "1.0.3" give
        // "Store1.0.3.apk" after the APK directory path.
        String apkFilePath = PathConstants.INSTANCE.getApkPath(mContext) + title + version + ".apk";
        File mFile = new File(apkFilePath);
        // A file already on disk is installed only if it parses and its signatures match;
        // otherwise it is deleted and downloaded again.
        if (mFile.exists() && checkApkFile(mFile.getAbsolutePath())) {
            //校验已下载的安装包，如果有效直接安装，否则重新下载
            installApk(mFile);
            return;
        } else {
            mFile.delete();
        }
        boolean isSuccess = false;
        try {
            isSuccess = mFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A failure here only shows a toast; the download still goes ahead.
        if (!isSuccess) {
            Toast.makeText(mContext, mContext.getString(R.string.make_file_error), Toast.LENGTH_SHORT).show();
        }
        notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyBuilder = new NotificationCompat.Builder(mContext, mContext.getString(R.string.notification_channel_update_id))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(TextUtils.isEmpty(title) ? mContext.getString(R.string.apk_download) : title)
                .setContentText("0%");
        notifyBuilder.setProgress(100, 0, indeterminate);
        if (mShowNotification) {
            notificationManager.notify(notificationID, notifyBuilder.build());
        }
        // Set before the request starts and cleared in onAfter.
        isUpdateRunning = true;
        // FileCallBack writes to the same directory and file name as mFile.
        OkHttpUtils.get().url(apkUrl).build().execute(new FileCallBack(mFile.getParentFile().getPath(), mFile.getName()) {
            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
                // progress is a fraction, truncated to a percent: 0.4499 gives 44, which is
                // skipped; 0.45 gives 45, which is posted once, because lastProgress blocks
                // repeats.
                int percent = (int) (progress * 100);
                if (mShowProgressDialog && mShowNotification && percent % 5 == 0 && lastProgress != percent) {
                    notifyBuilder.setContentText(percent + "%").setProgress(100, percent, indeterminate);
                    notificationManager.notify(notificationID, notifyBuilder.build());
                    lastProgress = percent;
                    Log.e("UpdateUtil", "notify:" + percent);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (mShowNotification) {
                    // A new builder with no progress bar, so the error notification shows only its
                    // title.
                    notifyBuilder = new NotificationCompat.Builder(mContext, mContext.getString(R.string.notification_channel_update_id))
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(mContext.getString(R.string.download_error));
                    notificationManager.notify(notificationID, notifyBuilder.build());
                }
                Toast.makeText(mContext, mContext.getString(R.string.download_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(File response, int id) {
                // The downloaded file goes through the same signature check as a cached one; the
                // success notification below is posted either way.
                if (checkApkFile(response.getAbsolutePath())) {
                    installApk(response);
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.file_not_completion), Toast.LENGTH_SHORT).show();
                }
                if (mShowNotification) {
                    notifyBuilder.setContentTitle(mContext.getString(R.string.download_success)).setContentText("100%")
                            .setProgress(100, 100, indeterminate);
                    notificationManager.notify(notificationID, notifyBuilder.build());
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // Clearing the flag here lets the next update call start a new download.
                isUpdateRunning = false;
            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                if (mShowNotification) {
                    notifyBuilder.setContentTitle(mContext.getString(R.string.apk_download)).setContentText("0%");
                    notifyBuilder.setProgress(100, 0, indeterminate);
                    notificationManager.notify(notificationID, notifyBuilder.build());
                }
            }
        });

    }

    private void installApk(File file) {
        // Null when a cached file is installed before this instance has ever downloaded.
        if (notificationManager != null) {
            notificationManager.cancel(notificationID);
        }
        AndPermission.with(mContext)
                .install()
                .file(file)
                .onGranted(new Action<File>() {
                    @Override
                    public void onAction(File data) {
                    }
                })
                .onDenied(new Action<File>() {
                    @Override
                    public void onAction(File data) {
                        Toast.makeText(mContext, mContext.getString(R.string.need_install_permission), Toast.LENGTH_LONG).show();
                    }
                }).start();
    }

    /**
     * 校验apk文件完整型
     */
    private boolean checkApkFile(String apkFilePath) {
        boolean isEffective = false;
        try {
            PackageManager pm = mContext.getPackageManager();
            // The result is null when the file is not a readable archive, such as a truncated
            // download; GET_SIGNATURES fills in the signatures compared below.
            PackageInfo info = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
            if (info != null && hasInstalledAppSignatures(pm, info))
                isEffective = true;
        } catch (Exception e) {
            // Any exception, including NameNotFoundException from the signature lookup, leaves the
            // result false.
            e.printStackTrace();
        }
        return isEffective;
    }

    /**
     * 校验apk签名与当前安装的应用一致
     */
    private boolean hasInstalledAppSignatures(PackageManager pm, PackageInfo archiveInfo) throws PackageManager.NameNotFoundException {
        Signature[] archiveSignatures = archiveInfo.signatures;
        Signature[] installedSignatures = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
        // A missing or empty signature array on either side counts as a mismatch.
        if (archiveSignatures == null || archiveSignatures.length == 0
                || installedSignatures == null || installedSignatures.length == 0) {
            return false;
        }
        // Set equality ignores order and duplicates: an archive signed {A, B} matches an installed
        // {B, A} but not {A}.
        return new HashSet<>(Arrays.asList(archiveSignatures)).equals(new HashSet<>(Arrays.asList(installedSignatures)));
    }

    /*配置okHttpUtils库*/

    public static void initOkHttpUtils() {
        HttpsSSLHelper.SSLParams sslParams = HttpsSSLHelper.getSslSocketFactory(null, null, null);
        // Both the connect and read timeouts are 30000 ms, which is 30 s.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager)
                .connectTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                .build();
        // Later OkHttpUtils requests use this client, including the download in update.
        OkHttpUtils.initClient(okHttpClient);
    }
}
