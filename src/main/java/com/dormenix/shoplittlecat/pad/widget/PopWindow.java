/*
 * Shows a "more" menu as a drop-down under an anchor view. The item names are listed in a plain
 * white ListView inside a focusable popup 400px wide. A tap closes the popup first and then
 * forwards the same arguments to the caller's listener, where position indexes the items list
 * passed in.
 */
package com.dormenix.shoplittlecat.pad.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dormenix.shoplittlecat.pad.event.MoreItemEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多菜单弹窗
 */
public class PopWindow {

    public static PopupWindow showPopWindow(View anchor, Activity activity, List<MoreItemEvent> items,
                                            final AdapterView.OnItemClickListener onItemClickListener) {
        List<String> names = new ArrayList<>();
        for (MoreItemEvent item : items) {
            names.add(item.getName());
        }
        ListView listView = new ListView(activity);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        // The width is a raw 400 pixels; the last argument makes the popup focusable, so it takes
        // touch and key input away from the activity.
        final PopupWindow popupWindow = new PopupWindow(listView, 400, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // With a background set, the popup closes when the user touches outside it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                // position matches the index in items, because names was filled in the same order.
                onItemClickListener.onItemClick(parent, view, position, id);
            }
        });
        popupWindow.showAsDropDown(anchor);
        // Returned so the caller can dismiss the popup from elsewhere.
        return popupWindow;
    }
}
