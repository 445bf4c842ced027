/*
 * Shrinks the activity's root content view while the soft keyboard covers part of the window, then
 * restores it once the keyboard is gone. getInstance only captures the first child of the content
 * frame. Nothing happens until changeForKeyBoard registers a global-layout listener. After that,
 * every layout pass calls resizeChild, which compares the visible window frame with the root view
 * height and records the last visible height so that passes with no change do nothing.
 */
package com.dormenix.shoplittlecat.pad.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 软键盘弹出时调整内容高度，使输入框不被遮挡
 */
public class KeyBoardUtils {

    private View contentChild;
    /**
     * Visible frame height from the last resize; it starts at 0, so the first layout pass always
     * goes through the resize.
     */
    private int usableHeightPrevious;

    public static KeyBoardUtils getInstance(Activity activity) {
        return new KeyBoardUtils(activity);
    }

    private KeyBoardUtils(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        contentChild = content.getChildAt(0);
    }

    public void changeForKeyBoard() {
        contentChild.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeChild();
            }
        });
    }

    private void resizeChild() {
        Rect r = new Rect();
        contentChild.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - r.top;
        // The requestLayout below causes another layout pass; with the height unchanged, that pass
        // returns here instead of resizing again.
        if (usableHeightNow == usableHeightPrevious) {
            return;
        }
        int usableHeightSansKeyboard = contentChild.getRootView().getHeight();
        int heightDifference = usableHeightSansKeyboard - usableHeightNow;
        ViewGroup.LayoutParams params = contentChild.getLayoutParams();
        // A gap over a quarter of the root height counts as the keyboard. For example, root 1600
        // and visible 900 give a gap of 700, which is over 400, so the height becomes 900. A gap
        // of 80 stays under 400, and the child goes back to MATCH_PARENT.
        if (heightDifference > usableHeightSansKeyboard / 4) {
            // 键盘弹出
            params.height = usableHeightSansKeyboard - heightDifference;
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        contentChild.requestLayout();
        usableHeightPrevious = usableHeightNow;
    }
}
