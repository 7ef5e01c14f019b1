/*
 * Keeps a static stack of open activities so the app can find the current top activity, finish
 * every activity, or end the process. Activities are added with pushActivity and removed with
 * popActivity, and the stack list is created lazily on first push or getActivities. exitApp
 * finishes all activities first and then kills the process.
 */
package app.util;

import android.app.Activity;

import java.util.Stack;

/**
 * 描述：App活动页面栈管理
 */
public final class ActivityStack {
    private ActivityStack() {}
    /**
     * Used only to reach the private finishActivity from the static methods.
     */
    public static final ActivityStack instance = new ActivityStack();
    public static final Stack<Activity> getActivities() {
        if (activities == null) {
            activities = new Stack<>();
        }
        return activities;
    }

    private static Stack<Activity> activities;
    /**
     * add Activity
     */
    public static void pushActivity(Activity activity) {
        if (activities == null) activities = new Stack<>();
        // Adds at the end, so lastElement in getTopActivity is the most recently pushed activity.
        activities.add(activity);
    }
    /**
     * 获取最后一个Activity（栈顶Activity）
     */
    public static Activity getTopActivity() {
        // A null or empty stack yields null.
        return activities != null && !activities.isEmpty() ? activities.lastElement() : null;
    }

    /**
     * remove Activity
     */
    public static void popActivity(Activity activity) {
        if (activities != null) {
            // Removes the first matching entry; an activity that is not in the stack leaves it
            // unchanged.
            activities.remove(activity);
        }
    }
    /**
     * finish所有活动
     */
    public static void finishAllActivities() {
        // Going through getActivities ensures the list exists; the loop then finishes activities
        // from the oldest to the newest, and finish does not remove them from the stack.
        int len = getActivities().size();
        for (int i = 0; i < len; ++i) {
            if (activities.get(i) != null) {
                instance.finishActivity(activities.get(i));
            }
        }
    }

    private final void finishActivity(Activity activity) {
        if (activity != null) {
            activity.finish();
        }
    }
    /**
     * exit app
     */
    public static void exitApp() {
        // Activities are finished before the process is killed; the throw runs only if System.exit
        // returns.
        finishAllActivities();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
        throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
    }
}
