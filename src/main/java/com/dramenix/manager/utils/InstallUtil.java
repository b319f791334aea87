package com.dramenix.manager.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class InstallUtil {

    /**
     * Results from the unknown-sources settings screen come back to the activity under this
     * request code.
     */
    public static final int INSTALL_APK = 2001;

    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed();

    }


    /**
     * Runs synchronously with blocking network I/O, so it must not run on the main thread.
     * IOExceptions and the RuntimeExceptions below reach the caller rather than onDownloadFailed.
     */
    public static void downloadApk(final Context context, final String url, final OnDownloadListener onDownloadListener) throws IOException {
        URL appUrl = new URL(url);
        URLConnection conn = appUrl.openConnection();
        InputStream stream = conn.getInputStream();
        int length = conn.getContentLength();
        // Responses without a Content-Length report -1 and are rejected, because progress needs
        // the total size.
        if (length <= 0) throw new RuntimeException("无法获知文件大小 ");
        if (stream == null) throw new RuntimeException("stream is null");
        // The file name is the text after the last slash, e.g. .../files/app.apk gives app.apk. An
        // existing file of that name is overwritten.
        String apkName = url.substring(url.lastIndexOf("/") + 1);
        String apkDirPath = getApkCacheDir(context);
        File file = new File(apkDirPath + "/" + apkName);
        FileOutputStream fos = new FileOutputStream(file);
        long count = 0;
        byte buf[] = new byte[1024 * 4];
        conn.connect();
        while (true) {
            int read = stream.read(buf);
            if (read == -1) {
                break;
            }
            count += read;
            fos.write(buf, 0, read);
            // Gives the percent done, e.g. 2048 of 8192 bytes gives 0.25 * 100 = 25. It is called
            // once per buffer read.
            onDownloadListener.onDownloading((int) (count * 1.0f / length * 100));
        }
        fos.close();
        onDownloadListener.onDownloadSuccess(file);
        try {
            stream.close();
        } catch (Exception e) {
            onDownloadListener.onDownloadFailed();
        }
    }


    /**
     * If the subfolder cannot be created, the cache root is returned instead, so callers still get
     * a directory path.
     */
    private static String getApkCacheDir(Context context) {
        File file = new File(context.getCacheDir().getPath() + "/drameNix/");
        if (!file.exists()) {
            return file.mkdirs() ? file.getPath() : context.getCacheDir().getPath();
        }
        return file.getPath();
    }

    public static void installApk(Activity activity, String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            startInstallN(activity, path);
        } else {
            startInstall(activity, path);
        }
        // The activity is finished right after the installer is launched, so it is gone when the
        // installer returns.
        activity.finish();
    }

    private static void startInstall(Activity activity, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    private static void startInstallN(Activity activity, String path) {
        Uri fileUri = FileProvider.getUriForFile(activity, "com.dramenix.manager.FileProvider", new File(path));
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        install.setDataAndType(fileUri, "application/vnd.android.package-archive");
        activity.startActivity(install);
    }

    private static void startInstallO(Activity activity, String path) {
        // canRequestPackageInstalls needs API 26. Without that permission, the user gets a
        // non-cancelable dialog leading to this app's unknown-sources setting.
        boolean canInstall = activity.getPackageManager().canRequestPackageInstalls();
        if (canInstall) {
            startInstallN(activity, path);
        } else {
            new AlertDialog.Builder(activity)
                    .setCancelable(false)
                    .setTitle("安装应用需要打开未知来源权限，请去设置中开启权限")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                            activity.startActivityForResult(intent, INSTALL_APK);
                        }
                    })
                    .show();
        }
    }
}
