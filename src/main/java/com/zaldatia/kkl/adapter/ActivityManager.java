package com.zaldatia.kkl.adapter;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Stack;

/**
 * App-wide stack of the screens that were opened, newest on top. Not android.app.ActivityManager.
 * Entries are weak, so a destroyed screen is not kept alive by the stack.
 */
public class ActivityManager {

    private static ActivityManager instance;

    private final Stack<WeakReference<Activity>> activityStack = new Stack<>();

    private ActivityManager() {
    }

    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    /**
     * Puts the screen on top of the stack, dropping entries whose screen is gone.
     */
    public void pushActivity(Activity activity) {
        Iterator<WeakReference<Activity>> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            Activity item = iterator.next().get();
            if (item == null || item.isFinishing()) {
                iterator.remove();
            }
        }
        activityStack.push(new WeakReference<>(activity));
    }
}
