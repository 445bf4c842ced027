/*
 * Downloads a file to a given path through FileDownloader and opens a downloaded APK in the system
 * installer.
 */
package com.dormenix.shoplittlecat.pad.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

/**
 * 文件下载与安装
 */
public class DownloadFileUtils {

    public DownloadFileUtils(Context context) {
        // FileDownloader needs this setup before getImpl() is used, so create an instance before
        // calling startDownload.
        FileDownloader.setup(context);
    }

    public void startDownload(String url, String path, FileDownloadSampleListener listener) {
        FileDownloader.getImpl().create(url)
                .setPath(path)
                .setListener(listener)
                .start();
    }

    /**
     * 打开安装界面
     */
    public static void openFile(Context context, String path) {
        // The authority must match this package's declared FileProvider, and getUriForFile throws
        // for a file outside that provider's configured paths.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK allows starting from a non-Activity context, and the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
