/*
 * A dialog whose title, content and buttons come from a layout supplied by the caller, which must
 * contain the four ids looked up in the constructor. Setters return the dialog, so calls can be
 * chained. The cancel button stays hidden until setCancelText shows it. Back presses and outside
 * touches do not close the dialog, so closing is left to the button listeners, which receive the
 * dialog.
 */
package com.dormenix.shoplittlecat.pad.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dormenix.shoplittlecat.pad.R;

/**
 * 自定义对话框：标题、内容、确定与取消按钮；不设取消文字时只有确定按钮
 */
public class CustomDialog extends Dialog {

    private TextView titleText;
    private TextView contentText;
    private Button confirmButton;
    private Button cancelButton;

    public CustomDialog(Context context, int layoutId) {
        super(context);
        setContentView(layoutId);
        // Back and outside touches do nothing, so a button listener has to dismiss the dialog.
        setCancelable(false);
        titleText = findViewById(R.id.dialog_title);
        contentText = findViewById(R.id.dialog_content);
        confirmButton = findViewById(R.id.dialog_confirm);
        cancelButton = findViewById(R.id.dialog_cancel);
        // Hidden by default; setCancelText is the only call here that shows it again.
        cancelButton.setVisibility(View.GONE);
    }

    public CustomDialog setTitleText(String title) {
        titleText.setText(title);
        return this;
    }

    public CustomDialog setContentText(String content) {
        contentText.setText(content);
        return this;
    }

    public CustomDialog setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    public CustomDialog setCancelText(String text) {
        cancelButton.setText(text);
        cancelButton.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomDialog setConfirmOnclickListener(final OnCustomClickListener listener) {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener still replaces any earlier one, leaving a button that does
                // nothing when pressed.
                if (listener != null) {
                    listener.onclick(CustomDialog.this);
                }
            }
        });
        return this;
    }

    public CustomDialog setCancelOnclickListener(final OnCustomClickListener listener) {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onclick(CustomDialog.this);
                }
            }
        });
        return this;
    }

    /**
     * Receives the dialog itself, so one handler can close whichever dialog it is attached to.
     */
    public interface OnCustomClickListener {
        void onclick(CustomDialog dialog);
    }
}
