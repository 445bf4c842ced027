/*
 * Builds CustomDialog instances with fixed title and button texts and shows them straight away.
 * Warnings and the exit notice use R.layout.dialog_custom, and both update prompts use
 * R.layout.dialog_update_custom. The exit and update dialogs are kept in public static fields, so
 * other code can reach the one shown most recently. Each new call replaces that reference and does
 * not dismiss the earlier dialog. The warning dialog is held only locally, so only its own
 * listeners can act on it.
 */
package com.dormenix.shoplittlecat.pad.utils;

import android.content.Context;

import com.dormenix.shoplittlecat.pad.R;
import com.dormenix.shoplittlecat.pad.widget.CustomDialog;

/**
 * 对话框帮助类
 *
 */
public class DialogUtils {

    /**
     * This holds the exit dialog shown most recently, or null if none has been shown yet.
     */
    public static CustomDialog exitCustomDialog;
    /**
     * Both the optional and the forced update prompts write to this field, so it holds whichever
     * of the two was shown last.
     */
    public static CustomDialog updateCustomDialog;

    /**
     * 告警退出
     *
     * @param context
     * @param content
     * @param confirmListener
     */
    public static void showForceToExitCustomDialog(Context context, String content, CustomDialog.OnCustomClickListener confirmListener) {
        // The exit notice has only a confirm button. Closing it is left to confirmListener.
        exitCustomDialog = new CustomDialog(context, R.layout.dialog_custom);
        exitCustomDialog.setTitleText("提示")
                .setContentText(content)
                .setConfirmText("确定")
                .setConfirmOnclickListener(confirmListener)
                .show();

    }

    /**
     * 告警提示
     *
     * @param context
     * @param content
     * @param confirmListener
     * @param cancelListener
     */
    public static void showWarningCustomDialog(Context context, String content, CustomDialog.OnCustomClickListener confirmListener, CustomDialog.OnCustomClickListener cancelListener) {
        // Each button's listener receives the dialog, and BaseUiUtils's tel: flow dismisses it
        // from both listeners.
        CustomDialog customDialogWarning = new CustomDialog(context, R.layout.dialog_custom);
        customDialogWarning.setTitleText("提示")
                .setContentText(content)
                .setConfirmText("确定")
                .setConfirmOnclickListener(confirmListener)
                .setCancelText("取消")
                .setCancelOnclickListener(cancelListener)
                .show();
    }

    /**
     * 可选更新
     *
     * @param context
     * @param title
     * @param content
     * @param confirmListener
     * @param cancelListener
     */
    public static void showOptionUpdateCustomDialog(Context context, String title, String content, CustomDialog.OnCustomClickListener confirmListener, CustomDialog.OnCustomClickListener cancelListener) {
        // This is the optional update prompt, with a confirm button and a cancel button, each with
        // its own listener.
        updateCustomDialog = new CustomDialog(context, R.layout.dialog_update_custom);
        updateCustomDialog.setTitleText(title)
                .setContentText(content)
                .setConfirmText("立即更新")
                .setCancelText("取消")
                .setConfirmOnclickListener(confirmListener)
                .setCancelOnclickListener(cancelListener)
                .show();
    }


    /**
     * 强制更新
     *
     * @param context
     * @param title
     * @param content
     * @param confirmListener
     */
    public static void showForceUpdateCustomDialog(Context context, String title, String content, CustomDialog.OnCustomClickListener confirmListener) {
        // No cancel button text or listener is set, so the forced update prompt offers only the
        // confirm action.
        updateCustomDialog = new CustomDialog(context, R.layout.dialog_update_custom);
        updateCustomDialog.setTitleText(title)
                .setContentText(content)
                .setConfirmText("立即更新")
                .setConfirmOnclickListener(confirmListener)
                .show();
    }


}
