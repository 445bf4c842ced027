/*
 * Keeps a static registry of open pages, so that a page whose config marks it non-repeatable
 * replaces any earlier page with the same name. addWebView finishes and drops the older activities
 * before recording the new one. removeWebView only forgets an entry. Entries are matched by the
 * config object used as the map key.
 */
package com.dormenix.shoplittlecat.pad.utils;

import android.app.Activity;

import com.blankj.utilcode.util.StringUtils;
import com.dormenix.shoplittlecat.pad.event.InitViewEvent;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 管理已打开的页面：同名(pageName)且不可重复(pageIsRepeat false)的页面只保留最新打开的一个
 */
public class ManageBridgeWebViewUtils {

    /**
     * Keyed by each page's own config object, in the order the pages finished loading.
     */
    private static final Map<InitViewEvent, Activity> pages = new LinkedHashMap<>();

    public static void addWebView(InitViewEvent initViewEvent, Activity activity) {
        // Pages without a name are never tracked, and a config that is already registered is not
        // added twice.
        if (StringUtils.isEmpty(initViewEvent.getPageName()) || pages.containsKey(initViewEvent)) {
            return;
        }
        if (!initViewEvent.isPageIsRepeat()) {
            Iterator<Map.Entry<InitViewEvent, Activity>> iterator = pages.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<InitViewEvent, Activity> page = iterator.next();
                // The activity check stops a page from finishing itself when the same activity
                // registers a second config under the same name.
                if (initViewEvent.getPageName().equals(page.getKey().getPageName()) && page.getValue() != activity) {
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // the map is being walked.
                    iterator.remove();
                    page.getValue().finish();
                }
            }
        }
        pages.put(initViewEvent, activity);
    }

    public static void removeWebView(InitViewEvent initViewEvent) {
        pages.remove(initViewEvent);
    }
}
