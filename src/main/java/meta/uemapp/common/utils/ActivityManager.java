/*
 * Holds the app's activity list and the current activity in one process-wide instance. The list
 * keeps strong references until removeActivity, so every addActivity needs a matching remove. The
 * current page is held only weakly, so getCurrent().get() becomes null once that activity is
 * collected.
 */
package meta.uemapp.common.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 页面栈管理：AppApplication 的生命周期回调登记每个页面和当前页面
 */
public class ActivityManager {

    private static final ActivityManager instance = new ActivityManager();

    private final List<Activity> activities = new ArrayList<>();

    private WeakReference<Activity> current = new WeakReference<>(null);

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 从未设置时返回空引用（get() 为 null），不会返回 null
     */
    public WeakReference<Activity> getCurrent() {
        return current;
    }

    public void setCurrent(WeakReference<Activity> current) {
        this.current = current;
    }
}
