package com.dormenix.shoplittlecat.pad.utils;

import android.widget.Toast;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Toast工具类
 */

public class ToastUtils {

    /**
     * 展示toast
     * @param text toast内容
     * @param toast toast
     * @param duration 时间(毫秒)
     */
    public static void showToast(String text, final Toast toast, int duration){
        toast.setText(text);
        toast.show();
        final ScheduledExecutorService executorService = Executors.newScheduledThreadPool(2);
        executorService.schedule(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, duration, TimeUnit.MILLISECONDS);
        // the scheduled cancel still runs; the pool's threads end afterwards
        executorService.shutdown();
    }
}
