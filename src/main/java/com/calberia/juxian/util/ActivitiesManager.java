/*
 * Keeps one process-wide stack of open activities behind a lazily created singleton. Screens add
 * themselves with pushActivity and remove themselves with popActivity, and popAllActivities then
 * pops and finishes whatever is left.
 */
package com.calberia.juxian.util;

import android.app.Activity;

import java.util.Stack;

/**
 * 打开的界面栈: each screen pushes itself when created and pops itself when destroyed.
 */
public class ActivitiesManager {
    private static ActivitiesManager instance;
    private final Stack<Activity> activityStack = new Stack<Activity>();

    private ActivitiesManager() {
    }

    /**
     * Synchronized so that two threads making the first call both get the same instance.
     */
    public static synchronized ActivitiesManager getInstance() {
        if (instance == null) {
            instance = new ActivitiesManager();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void popActivity(Activity activity) {
        // Removes by equality from wherever the activity sits, not only from the top; an activity
        // that is not on the stack is ignored.
        activityStack.remove(activity);
    }

    public int stackSize() {
        return activityStack.size();
    }

    /** Finishes every open screen and empties the stack. */
    public void popAllActivities() {
        while (!activityStack.isEmpty()) {
            Activity activity = activityStack.pop();
            // Activities that are already finishing are popped without calling finish() again.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
