/*
 * Lets a web page's file chooser get an image. doPhoto shows a two-item dialog that starts either
 * the camera or the gallery picker from the given activity, using REQUEST_CAMERA or REQUEST_ALBUM.
 * Here the callback is used only on cancel, where it is answered with null; the other paths return
 * through the activity's result under one of the two request codes. getUriFromBitmap turns a
 * captured bitmap into a file Uri in the cache directory.
 */
package com.dormenix.shoplittlecat.pad.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 网页选择图片：拍照(请求码 1000)或相册(请求码 1001)
 */
public class TakePhotoUtils {

    public static final int REQUEST_CAMERA = 1000;
    public static final int REQUEST_ALBUM = 1001;

    public static void doPhoto(Context context, final Activity activity, final ValueCallback<Uri[]> callback) {
        new AlertDialog.Builder(context)
                .setItems(new String[]{"拍照", "相册"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is the first item, taking a photo; any other index opens the
                        // gallery.
                        if (which == 0) {
                            // No output Uri is passed to the camera intent, so the result carries
                            // only a small bitmap in its extras, which getUriFromBitmap can store.
                            activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setType("image/*");
                            activity.startActivityForResult(intent, REQUEST_ALBUM);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // 页面的选择框需要一个结果，取消时回传 null
                        callback.onReceiveValue(null);
                    }
                })
                .show();
    }

    /**
     * 把拍照得到的图片存入缓存目录，返回其 Uri
     */
    public static Uri getUriFromBitmap(Context context, Bitmap bitmap) {
        // The millisecond timestamp gives each capture its own file name.
        File file = new File(context.getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG quality 90 on the 0-100 scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Null tells the caller the image could not be written.
            return null;
        }
        return Uri.fromFile(file);
    }
}
