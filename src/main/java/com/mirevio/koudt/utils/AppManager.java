/*
 * Process-wide singleton that collects Activities in a stack so they can all be finished in one
 * call.
 */
package com.mirevio.koudt.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * 记录需要一起关闭的Activity
 */
public class AppManager {
    private static AppManager instance;
    private Stack<Activity> activityStack = new Stack<Activity>();

    private AppManager() {
    }

    /**
     * synchronized makes concurrent first calls share a single lazily created instance.
     */
    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * Finishes activities in the order they were added, then empties the stack; an activity added
     * twice is finished twice, and this is the only place anything is removed.
     */
    public void finishAllActivity() {
        for (Activity activity : activityStack) {
            activity.finish();
        }
        activityStack.clear();
    }
}
