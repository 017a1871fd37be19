/*
 * Keeps a process-wide stack of activities behind a lazily created singleton; addActivity records
 * one, and finishActivity removes it and then finishes it. An activity stays in the stack until
 * finishActivity is called for it.
 */
package com.renmelor.dydvrphone.util;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity 管理类：记录已创建的界面
 */
public class AppManager {
    private static AppManager instance;
    private Stack<Activity> activityStack = new Stack<>();

    private AppManager() {
    }

    /**
     * Synchronized so that two first callers cannot create two instances.
     */
    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 添加Activity到堆栈
     */
    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 结束指定的Activity，并从堆栈移除
     */
    public void finishActivity(Activity activity) {
        activityStack.remove(activity);
        activity.finish();
    }
}
