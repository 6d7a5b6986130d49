/*
 * A process-wide holder of the logged-in user, created lazily under the class lock. Screens read
 * loginBean to tell whether someone is logged in, and exit() clears the saved login and sends the
 * app to the login page.
 */
package meta.uemapp.gfga.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;

import meta.uemapp.common.utils.ActivityManager;
import meta.uemapp.gfga.model.LoginBean;

/**
 * 用户登录信息（内存中的一份，与 SharedPreferences "user" 中的 "user"/"date" 对应）
 */
public class UserRepository {

    private static UserRepository instance;

    /**
     * Must be set before exit(), which uses it for the preferences and as the fallback navigation
     * context.
     */
    public Context context;
    public LoginBean loginBean;
    public long loginDate;

    private UserRepository() {
    }

    public static synchronized UserRepository getInstance() {
        if (instance == null) {
            instance = new UserRepository();
        }
        return instance;
    }

    /**
     * 退出登录：清除保存的登录信息，打开登录页并关闭其他页面
     */
    public void exit() {
        context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().remove("user").remove("date").apply();
        loginBean = null;
        loginDate = 0;
        Activity current = ActivityManager.getInstance().getCurrent().get();
        // NEW_TASK with CLEAR_TASK removes the task's other activities, leaving login as the only
        // one.
        ARouter.getInstance().build("/common/login")
                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .navigation(current != null ? current : context);
        // With no current activity, the login page is started from the stored context and nothing
        // is finished.
        if (current != null) {
            current.finish();
        }
    }
}
