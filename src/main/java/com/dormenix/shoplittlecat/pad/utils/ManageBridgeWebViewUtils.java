package com.dormenix.shoplittlecat.pad.utils;

import android.app.Activity;

import com.blankj.utilcode.util.StringUtils;
import com.dormenix.shoplittlecat.pad.event.InitViewEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理已打开的页面：同名(pageName)且不可重复(pageIsRepeat false)的页面只保留最新打开的一个
 */
public class ManageBridgeWebViewUtils {

    private static final List<InitViewEvent> configs = new ArrayList<>();
    private static final List<Activity> activities = new ArrayList<>();

    public static void addWebView(InitViewEvent initViewEvent, Activity activity) {
        if (StringUtils.isEmpty(initViewEvent.getPageName()) || configs.contains(initViewEvent)) {
            return;
        }
        for (int i = configs.size() - 1; i >= 0; i--) {
            if (!initViewEvent.isPageIsRepeat() && initViewEvent.getPageName().equals(configs.get(i).getPageName())
                    && activities.get(i) != activity) {
                Activity old = activities.get(i);
                configs.remove(i);
                activities.remove(i);
                old.finish();
            }
        }
        configs.add(initViewEvent);
        activities.add(activity);
    }

    public static void removeWebView(InitViewEvent initViewEvent) {
        int index = configs.indexOf(initViewEvent);
        if (index >= 0) {
            configs.remove(index);
            activities.remove(index);
        }
    }
}
