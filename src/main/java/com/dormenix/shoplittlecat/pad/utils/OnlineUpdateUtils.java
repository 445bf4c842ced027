/*
 * Checks a remote update service for a newer build, shows a forced or optional update dialog,
 * downloads the APK into a public external directory, opens it, and reports each stage back to the
 * same service. checkUpdate posts the current version and project id, and a positive answer flows
 * into showUpdateDialog. That method stores the task id, version code and version both in static
 * fields and in SharedPreferences, because reportResult reads them from the preferences.
 * downLoadApkFile drives a progress dialog and a progress notification from the download listener
 * callbacks, and the static isDownloading flag lets the forced dialog refuse a second download.
 */
package com.dormenix.shoplittlecat.pad.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.StringUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.dormenix.shoplittlecat.pad.constant.Constants;
import com.dormenix.shoplittlecat.pad.event.OnlineUpdateEvent;
import com.dormenix.shoplittlecat.pad.event.UpdateReportEvent;
import com.dormenix.shoplittlecat.pad.httpRequestModule.ApiStores;
import com.dormenix.shoplittlecat.pad.httpRequestModule.RetrofitClient;
import com.dormenix.shoplittlecat.pad.widget.CustomDialog;
import com.dormenix.shoplittlecat.pad.widget.ProgressDialog;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 后台更新工具类
 */
public class OnlineUpdateUtils {
    private static final String TAG = OnlineUpdateUtils.class.getSimpleName();
    /**
     * Shared by downLoadApkFile, which clears it before writing a new package, and
     * deleteAndReport, which empties it when the service sends message code "400000".
     */
    private static final File M_FILE = Environment.getExternalStoragePublicDirectory("UpdateApk");
    private static ProgressDialog progressDialog;
    private static NotificationUtils notificationUtils;
    private static String taskId;
    private static String versionCode;
    private static String appVerision;
    private static String mFilePath;
    /**
     * Set true in the download's started callback and false in error and completed; only the
     * forced-update button reads it.
     */
    private static boolean isDownloading = false;
    private static String apkUrl;
    /**
     * Overwritten by every checkUpdate call, so only the most recent caller's callback receives
     * the result.
     */
    private static Result mResult;

    /**
     * 检查更新
     *
     * @param context
     */
    public static void checkUpdate(final Context context, Result result) {
        mResult = result;
        ApiStores apiStores = RetrofitClient.retrofit(Constants.VCP_UPDATE_URL + "/").create(ApiStores.class);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appVersion", AppUtils.getAppVersionName());
            jsonObject.put("osType", "android");
            jsonObject.put("projectId", Constants.VCP_PROJECT_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        // The request runs on the IO scheduler and the callbacks run on the main thread, which
        // lets onNext show dialogs directly.
        apiStores.getOnlineUpdateResult(requestBody).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OnlineUpdateEvent>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "checkUpdate-onCompleted: ");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network and parse failures are only logged; mResult is not called, so
                        // the caller gets no result in this case.
                        Log.d(TAG, "checkUpdate-onError: " + e.getMessage());
                    }

                    @Override
                    public void onNext(OnlineUpdateEvent onlineUpdateEvent) {
                        Log.d(TAG, "checkUpdate-onNext: onlineUpdateEvent :" + GsonUtils.toJson(onlineUpdateEvent));
                        // resCode 1 with non-null resData means an update is offered; the caller
                        // is told true after the dialog has been requested.
                        if (onlineUpdateEvent.getResCode() == 1 && onlineUpdateEvent.getResData() != null) {
                            showUpdateDialog(context, onlineUpdateEvent.getResData());
                            if (mResult != null) {
                                mResult.updateResult(true);
                            }
                        } else {
                            if (mResult != null) {
                                mResult.updateResult(false);
                            }
                            // For a non-update answer, message code "400000" in the first resMsg
                            // entry triggers deleting the stored packages and reporting status 2.
                            if (StringUtils.equals(onlineUpdateEvent.getResMsg().get(0).getMsgCode(), "400000")) {
                                deleteAndReport(context);
                            }
                            Log.d(TAG, "checkUpdate-onNext:" + onlineUpdateEvent.getResMsg().get(0).getMsgText());
                        }
                    }
                });
    }

    /**
     * 显示更新弹窗
     *
     * @param context
     * @param resData
     */
    private static void showUpdateDialog(final Context context, OnlineUpdateEvent.ResData resData) {
        // Only the first entry of the returned list is used.
        final OnlineUpdateEvent.ResData.Data data = resData.getList().get(0);
        apkUrl = data.getUrl();
        taskId = String.valueOf(data.getTaskId());
        versionCode = data.getVersionCode();
        appVerision = data.getVersion();
        // reportResult reads these three values from the preferences rather than from the static
        // fields, so they must be stored here before any report is sent.
        SPStaticUtils.put("taskId", taskId);
        SPStaticUtils.put("versionCode", versionCode);
        SPStaticUtils.put("appVerision", appVerision);

        // fileSize is parsed as a float and truncated to whole bytes, e.g. "1048576.0" becomes
        // 1048576 before formatting.
        String messageVersion = "最新版本：" + appVerision + "  版本大小：" + GeneralUtils.formatFileSize(Float.valueOf(data.getFileSize()).longValue());
        // Closes a dialog left by an earlier check so two update dialogs are not stacked.
        if (DialogUtils.updateCustomDialog != null && DialogUtils.updateCustomDialog.isShowing()) {
            DialogUtils.updateCustomDialog.dismiss();
        }
        // Type 1 is forced and type 2 is optional; any other type shows no dialog, although the
        // caller has still been told true.
        if (resData.getType() == 1) {
            //强制更新
            DialogUtils.showForceUpdateCustomDialog(context, messageVersion, data.getVersionDesc(), new CustomDialog.OnCustomClickListener() {
                @Override
                public void onclick(CustomDialog customDialog) {
                    // The forced dialog is not dismissed, so the button can be pressed again;
                    // while a download runs it shows a toast that ToastUtils cancels after 1000
                    // ms.
                    if (!isDownloading) {
                        downLoadApkFile(context, apkUrl);
                    } else {
                        ToastUtils.showToast("正在后台下载，请稍后", Toast.makeText(context, "正在后台下载，请稍后", Toast.LENGTH_LONG), 1000);
                    }
                }
            });
        } else if (resData.getType() == 2) {
            //选择更新
            DialogUtils.showOptionUpdateCustomDialog(context, messageVersion, data.getVersionDesc(), new CustomDialog.OnCustomClickListener() {
                @Override
                public void onclick(CustomDialog customDialog) {
                    // The optional path dismisses its dialog and starts the download without
                    // checking isDownloading.
                    customDialog.dismiss();
                    downLoadApkFile(context, apkUrl);
                }
            }, new CustomDialog.OnCustomClickListener() {
                @Override
                public void onclick(CustomDialog customDialog) {
                    customDialog.dismiss();
                }
            });
        }
    }

    /**
     * 下载文件
     *
     * @param context
     * @param downLoadUrl
     */
    private static void downLoadApkFile(final Context context, final String downLoadUrl) {
        //删除之前的更新包
        GeneralUtils.deleteFiles(M_FILE);

        // Built from the static version, e.g. version "1.2.3" gives
        // "UpdateApk/app_released_v1.2.3.apk"; kept static so the completed callback can open the
        // same path.
        mFilePath = M_FILE + File.separator + "app_released_v" + appVerision + ".apk";
        new DownloadFileUtils(context).startDownload(GeneralUtils.toUtf8String(downLoadUrl), mFilePath, new FileDownloadSampleListener() {
            @Override
            protected void started(BaseDownloadTask task) {
                super.started(task);
                // Status 3 is reported when the download starts, before the dialog and
                // notification exist.
                isDownloading = true;
                reportResult(context, 3);
                progressDialog = new ProgressDialog(context);
                progressDialog.setTitle("正在下载更新包");
                progressDialog.show();
                notificationUtils = new NotificationUtils(context,true);
                Log.i(TAG, "版本更新开始下载---\n url:" + downLoadUrl);
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.progress(task, soFarBytes, totalBytes);
                // Percent of bytes received, e.g. 512 of 2048 bytes gives 0.25 × 100 = 25; the
                // same value drives the notification.
                progressDialog.setProgress((int) ((soFarBytes / (double) totalBytes) * 100));
                notificationUtils.sendNotificationProgress("APP更新包下载","",(int) ((soFarBytes / (double) totalBytes) * 100),null);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                super.error(task, e);
                isDownloading = false;
                // Status 4 is reported for a failed download.
                reportResult(context, 4);
                // Both are made in started, which a download can fail before.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (notificationUtils != null) {
                    notificationUtils.clearNotificationProgress();
                }
                // Uses the utility library's toast, not this package's ToastUtils.
                com.blankj.utilcode.util.ToastUtils.showShort("版本更新下载失败,请重试");
                Log.w(TAG, "版本更新下载失败---\n exception:" + e.toString());
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                super.completed(task);
                isDownloading = false;
                Log.i(TAG, "版本更新下载完成---\n url:" + downLoadUrl);
                // Status 1 is sent once the file is complete, and status 5 after the file has been
                // handed to openFile.
                reportResult(context, 1);
                progressDialog.dismiss();
                notificationUtils.clearNotificationProgress();
                DownloadFileUtils.openFile(context, mFilePath);
                reportResult(context, 5);
            }
        });
    }

    /**
     * 更新上报
     *
     * @param context
     * @param status  上报状态
     */
    static void reportResult(Context context, final int status) {
        // Posts a status report built from the values stored in preferences by showUpdateDialog,
        // plus this device's id and IP address; the reply is only logged, so a failed report is
        // never retried.
        Log.d(TAG, "reportResult: status = " + status);
        ApiStores apiStores = RetrofitClient.retrofit(Constants.VCP_UPDATE_URL + "/").create(ApiStores.class);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("versionCode", SPStaticUtils.getString("versionCode"));
            jsonObject.put("appVerision", SPStaticUtils.getString("appVerision"));
            jsonObject.put("osType", "android");
            jsonObject.put("deviceSn", GeneralUtils.getUniquePsuedoID());
            jsonObject.put("reportIp", GeneralUtils.readIpAddress(context));
            jsonObject.put("taskId", SPStaticUtils.getString("taskId"));
            jsonObject.put("status", status);
            jsonObject.put("message", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        apiStores.getUpdateReportResult(requestBody).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UpdateReportEvent>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "reportResult-onCompleted: ");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "reportResult-onError: " + e.getMessage());
                    }

                    @Override
                    public void onNext(UpdateReportEvent event) {
                        // Logs the text of the first message entry in the reply.
                        Log.d(TAG, "reportResult-onNext: " + event.getResMsg().get(0).getMsgText());
                    }
                });
    }

    /**
     * 删除apk文件并上报
     *
     * @param context
     */
    private static void deleteAndReport(Context context) {
        // Records whether the directory held any files, so a report is sent only when there was
        // something to delete.
        boolean flag = false;
        if (M_FILE.exists()) {
            File[] files = M_FILE.listFiles();
            // listFiles returns null when the path is not a readable directory; the method then
            // ends without deleting or reporting.
            if (files == null) {
                return;
            }
            if (files.length > 0) {
                flag = true;
            }
            for (File f : files) {
                f.delete();
            }

            if (flag) {
                // Status 2 is reported even if individual delete calls returned false.
                reportResult(context, 2);
            }
        }
    }

    /**
     * Receives true when an update dialog was requested and false when the service offered no
     * update.
     */
    public interface Result {
        void updateResult(boolean flag);
    }
}
