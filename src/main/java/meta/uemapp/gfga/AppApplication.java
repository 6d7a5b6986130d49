/*
 * Sets up the process-wide application object: while the base context is attached it installs
 * multidex and the Bugly Tinker hook, then onCreate prepares routing, the disk cache and the user
 * repository. It restores a saved login from the "user" preferences, loads config, fills the
 * icon-name table and tracks activities through lifecycle callbacks. Other code reaches this state
 * through static holders such as AppGlobal.cache, UserRepository.getInstance() and
 * IconFontUtil.iconMap, whose values are assigned here.
 */
package meta.uemapp.gfga;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDex;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.tencent.bugly.beta.Beta;

import java.lang.ref.WeakReference;

import dagger.hilt.android.HiltAndroidApp;
import meta.uemapp.common.utils.ActivityManager;
import meta.uemapp.gfga.appcode.AppConfig;
import meta.uemapp.gfga.appcode.AppGlobal;
import meta.uemapp.gfga.model.LoginBean;
import meta.uemapp.gfga.network.ACache;
import meta.uemapp.gfga.network.UserRepository;
import meta.uemapp.gfga.util.IconFontUtil;
import meta.uemapp.gfga.wxapi.WxApi;

@Keep
@HiltAndroidApp
public class AppApplication extends Hilt_AppApplication {


    @Override
    public void attachBaseContext(Context base) {
        // Super runs first so the base context is attached before MultiDex uses it, and MultiDex
        // is installed before Tinker so both run ahead of onCreate.
        super.attachBaseContext(base);
        MultiDex.install(base);
        Beta.installTinker();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The router is initialised before inject is called on this instance, since inject works
        // through the initialised router.
        ARouter.init(this);
        ARouter.getInstance().inject(this);

        // Assigned early in onCreate so that the later steps here find the global cache already
        // set.
        AppGlobal.cache = ACache.get(AppApplication.this, "cacheData");

        UserRepository userRepository = UserRepository.getInstance();

        // The singleton keeps the application context, which lives as long as the process rather
        // than any one activity.
        userRepository.context = AppApplication.this;


        SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);

        // A missing key returns the empty default, so isEmpty skips parsing and loginBean keeps
        // its prior value. A missing "date" gives a loginDate of 0. Gson throws on malformed JSON,
        // and nothing here catches it.
        String user = sp.getString("user", "");
        long date = sp.getLong("date", 0);
        userRepository.loginDate = date;
        if (!com.alibaba.android.arouter.utils.TextUtils.isEmpty(user)) {
            userRepository.loginBean = new Gson().fromJson(user, LoginBean.class);
        }
        // The WeChat id is read from resources and stored statically for WxApi.
        WxApi.appId = getString(R.string.app_wx_appid);


        AppConfig.init();

        // Each put maps an icon class name to a one-character string looked up by name, and a
        // later put with the same key would replace it. aui-icon-home and aui-icon-appmain-home
        // share one character.
        IconFontUtil.iconMap.put("aui-icon-menu", "\ue6eb");
        IconFontUtil.iconMap.put("aui-icon-paper", "\ue6ec");
        IconFontUtil.iconMap.put("aui-icon-info", "\ue6ed");
        IconFontUtil.iconMap.put("aui-icon-question", "\ue6ee");
        IconFontUtil.iconMap.put("aui-icon-left", "\ue6f4");
        IconFontUtil.iconMap.put("aui-icon-right", "\ue6f5");
        IconFontUtil.iconMap.put("aui-icon-top", "\ue6f6");
        IconFontUtil.iconMap.put("aui-icon-down", "\ue6f7");



        IconFontUtil.iconMap.put("aui-icon-share","\ue700");
        IconFontUtil.iconMap.put("aui-icon-comment","\ue701");
        IconFontUtil.iconMap.put("aui-icon-edit","\ue6d3");
        IconFontUtil.iconMap.put("aui-icon-trash","\ue6d4");
        IconFontUtil.iconMap.put("aui-icon-recovery","\ue6dc");
        IconFontUtil.iconMap.put("aui-icon-refresh","\ue6dd");

        IconFontUtil.iconMap.put("aui-icon-close","\ue6d8");

        IconFontUtil.iconMap.put("aui-icon-cart","\ue6df");
        IconFontUtil.iconMap.put("aui-icon-star","\ue6e0");
        IconFontUtil.iconMap.put("aui-icon-plus","\ue6e3");
        IconFontUtil.iconMap.put("aui-icon-minus","\ue62d");
        IconFontUtil.iconMap.put("aui-icon-correct","\ue6e5");
        IconFontUtil.iconMap.put("aui-icon-search","\ue6e6");
        IconFontUtil.iconMap.put("aui-icon-gear","\ue6e8");
        IconFontUtil.iconMap.put("aui-icon-map","\ue6d2");
        IconFontUtil.iconMap.put("aui-icon-location","\ue6d1");
        IconFontUtil.iconMap.put("aui-icon-image","\ue6ce");
        IconFontUtil.iconMap.put("aui-icon-phone","\ue6c4");
        IconFontUtil.iconMap.put("aui-icon-camera","\ue6cd");
        IconFontUtil.iconMap.put("aui-icon-video","\ue6cc");
        IconFontUtil.iconMap.put("aui-icon-qq","\ue6cb");
        IconFontUtil.iconMap.put("aui-icon-wechat","\ue6c9");
        IconFontUtil.iconMap.put("aui-icon-weibo","\ue6c8");
        IconFontUtil.iconMap.put("aui-icon-note","\ue6c6");
        IconFontUtil.iconMap.put("aui-icon-mail","\ue6c5");


        IconFontUtil.iconMap.put("aui-icon-wechat-circle","\ue6ca");
        IconFontUtil.iconMap.put("aui-icon-home","\ue706");
        IconFontUtil.iconMap.put("aui-icon-forward","\ue6d9");
        IconFontUtil.iconMap.put("aui-icon-back","\ue6da");
        IconFontUtil.iconMap.put("aui-icon-laud","\ue64b");
        IconFontUtil.iconMap.put("aui-icon-lock","\ue6ef");
        IconFontUtil.iconMap.put("aui-icon-unlock","\ue62f");
        IconFontUtil.iconMap.put("aui-icon-like","\ue62b");
        IconFontUtil.iconMap.put("aui-icon-my","\ue610");
        IconFontUtil.iconMap.put("aui-icon-more","\ue625");
        IconFontUtil.iconMap.put("aui-icon-mobile","\ue697");
        IconFontUtil.iconMap.put("aui-icon-calendar","\ue68a");
        IconFontUtil.iconMap.put("aui-icon-date","\ue68c");
        IconFontUtil.iconMap.put("aui-icon-display","\ue612");
        IconFontUtil.iconMap.put("aui-icon-hide","\ue624");
        IconFontUtil.iconMap.put("aui-icon-pencil","\ue615");
        IconFontUtil.iconMap.put("aui-icon-flag","\ue6f1");
        IconFontUtil.iconMap.put("aui-icon-cert","\ue704");
        IconFontUtil.iconMap.put("aui-icon-rmb","\uffe5");

        IconFontUtil.iconMap.put("aui-icon-service","\ue708");
        IconFontUtil.iconMap.put("aui-icon-alert","\ue709");
        IconFontUtil.iconMap.put("aui-icon-group","\ue710");
        IconFontUtil.iconMap.put("aui-icon-appmain-service","\ue711");
        IconFontUtil.iconMap.put("aui-icon-appmain-notice","\ue712");
        IconFontUtil.iconMap.put("aui-icon-appmain-my","\ue713");
        IconFontUtil.iconMap.put("aui-icon-appmain-shop","\ue707");
        IconFontUtil.iconMap.put("aui-icon-appmain-home","\ue706");
        IconFontUtil.iconMap.put("aui-icon-appmain-home2","\ue722");
        IconFontUtil.iconMap.put("aui-icon-appmain-notice2","\ue723");
        IconFontUtil.iconMap.put("aui-icon-appmain-shop2","\ue721");
        IconFontUtil.iconMap.put("aui-icon-appmain-my2","\ue720");

        // Names without the aui- prefix go into the same map and are looked up the same way.
        IconFontUtil.iconMap.put("icon-gongkai","\ue629");
        IconFontUtil.iconMap.put("icon-riqi","\ue637");
        IconFontUtil.iconMap.put("icon-xiazai","\ue7bc");


        // Keeps ActivityManager in step with the activity stack: activities are added on create,
        // removed on destroy, and the resumed one becomes current.
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
                ActivityManager.getInstance().addActivity(activity);
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {

            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                // A WeakReference lets the current pointer alone not stop a finished activity from
                // being collected.
                ActivityManager.getInstance().setCurrent(new WeakReference<Activity>(activity));
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                ActivityManager.getInstance().removeActivity(activity);

            }
        });

        Beta.enableHotfix = true;
        Beta.canAutoDownloadPatch = false;
    }
}
