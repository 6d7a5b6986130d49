/*
 * A stack of full-screen web layers over one activity, kept as a doubly linked list through
 * previousLayer and nextLayer. Each layer inflates a progress bar, a GIF view and an MWebView, and
 * adds them to the activity's content, hidden. showLayer loads a URL, posts a body, or runs
 * script, then shows its layer. It animates open when a lower layer is visible and animates the
 * higher layer closed when that one is visible, then hides all other layers. showInNewLayer moves
 * forward, creating layers up to ten and then recycling the one just above the bottom. Status bar
 * settings are stored as JSON per URL path and applied on the UI thread of a BaseFrameActivity
 * host.
 */
package meta.uemapp.gfga.mcode.mlayactivity;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import meta.mhelper.AppHelper;
import meta.uemapp.common.mvvm.v.BaseFrameActivity;
import meta.uemapp.gfga.R;
import meta.uemapp.gfga.appcode.AppGlobal;
import meta.uemapp.gfga.mcode.mview.GifView;
import meta.uemapp.gfga.model.StatusBarModel;

/** 界面层 */
public class MLayview {

    /** 当前可见的层对象 */
    public static MLayview instance = null;

    /**
     * This field is static, so every layer's showLayer synchronizes on this same object and only
     * one layer at a time updates the shared instance and visibility.
     */
    public static Object lock = false;

    /**
     * Used by the delayed posts in showLayer, one second after a closed layer's web view has been
     * pointed at about:blank.
     */
    public static void clearHistory(MLayview layview)
    {
        layview.webView.clearHistory();
    }

    /** 所依赖的Activity，必须在布局前设置 */
    public Activity activity = null;

    /** 是否显示进度条，默认显示，可根据下一个呈现界面设置此属性 */
    public boolean progressVisible = true;

    /** 是否显示转场动画，默认显示，可根据下一个呈现界面设置此属性 */
    public boolean animateTransition = true;

    /** 总的根布局，包括进度条，WebView和GIF视图几部分子视图 */
    public View layoutRoot = null;

    /** 进度条视图 */
    public ProgressBar progressBar = null;

    /** WEB视图 */
    public MWebView webView = null;

    /** GIF动画视图 */
    public GifView gifView = null;

    /** 上一个界面层 */
    public MLayview previousLayer = null;

    /** 下一个界面层 */
    public MLayview nextLayer = null;

    /** 构造函数 */
    public MLayview() {
    }

    /** 记录指定URL的状态栏配置并应用 */
    public void setStatusBarConfig(String currentUrl, String statusbar) {
        // Keys are URL paths only, so two pages that differ only in their query string share one
        // entry.
        String currentPath = Uri.parse(currentUrl).getPath();
        statusBarConfigs.put(currentPath, statusbar);

        // The path is passed as the lookup key, matching what was just stored.
        applyStatusBar(currentPath);
    }

    /** 记录statusBar配置 */
    public Map<String, String> statusBarConfigs = new HashMap<>();

    /** 清理缓存文件 */
    public void clearCaches() {
        // Disk directories are cleared once, and then the web view cache of every layer in the
        // chain is cleared below.
        AppHelper.clearDir(this.activity.getCacheDir().getPath(), false);
        AppHelper.clearDir(AppGlobal.getTempDir(), false);

        MLayview layer = this;
        //向上清理缓存
        while (layer != null) {
            layer.webView.clearCache(true);
            layer = layer.nextLayer;
        }

        //向下清理缓存
        layer = previousLayer;
        while (layer != null) {
            layer.webView.clearCache(true);
            layer = layer.previousLayer;
        }
    }

    /** 比对状态栏，确认此URL是否需要设置状态栏 */
    public boolean needsStatusBar(String url) {
        // A null or empty URL never needs a status bar.
        if (TextUtils.isEmpty(url))
            return false;

        String currentPath = Uri.parse(url).getPath();

        //如果没有配置，默认需要设置
        if (!statusBarConfigs.containsKey(currentPath))
            return true;

        //如果配置为空，也认为没设置
        if (statusBarConfigs.containsKey(currentPath) && statusBarConfigs.get(currentPath) == null) {
            return true;
        }

        return false;
    }

    /** 隐藏页面加载等待进度条 */
    public void hideProgress() {
        // The progress is reset to 0 so the next page load starts from an empty bar.
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setProgress(0);
            progressBar.setVisibility(View.GONE);
        }
    }

    /** 输出调试信息 */
    public final void logDebug(String message, Object... args) {
        // The message is a String.format pattern, for example logDebug("show %s", url).
        Log.d("MLayview", String.format(message, args));
    }

    /**
     * 根据url地址设置状态栏
     * @param url 需要设置的url地址
     */
    public void applyStatusBar(String url) {

        //查找当前URL的配置，如没有配置的，使用默认配置
        final String statusBarConfig = statusBarConfigs.containsKey(url) ? statusBarConfigs.get(url) : null;

        final Activity activity = this.activity;
        // Hosts other than BaseFrameActivity are ignored. runOnUiThread lets this be called from
        // any thread.
        if (activity != null && activity instanceof BaseFrameActivity) {
            activity.runOnUiThread(() -> {

                try {
                    BaseFrameActivity baseActivity = (BaseFrameActivity) activity;
                    if (statusBarConfig != null) {
                        // Malformed JSON throws here and is caught at 417, which leaves the status
                        // bar as it was.
                        StatusBarModel statusBarModel = new Gson().fromJson(statusBarConfig, StatusBarModel.class);

                        // An empty colour falls back to white. For example, {"color":""} gives a
                        // white bar with the model's fullScreen and darkFont values.
                        baseActivity.setStatusBar(statusBarModel.getFullScreen(), TextUtils.isEmpty(statusBarModel.getColor()) ? "#ffffff" : statusBarModel.getColor(), statusBarModel.isDarkFont());
                    } else {
                        // The default with no config is not full screen, white, with dark font.
                        baseActivity.setStatusBar(false, "#ffffff", true);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });
        }
    }

    /**
     附加一个界面层到所指定的Activity上，初始会创建进度条和WebView
     @param activity 所要附带到上面的Activity
     */
    public MLayview attach(Activity activity) {
        // Returns null both for a missing activity and for a layer already attached, so callers
        // that chain on the result get null in those cases.
        if (activity == null) {
            logDebug("创建MLayview未指定Activity");
            return null;
        }

        if (this.activity != null) {
            logDebug("重复创建MLayview");
            return null;
        }

        this.activity = activity;

        // The root is inflated without a parent and added to the activity at 456 as a full-size
        // child of the content, starting GONE until showLayer reveals it.
        layoutRoot = LayoutInflater.from(activity).inflate(R.layout.mlayview, null);

        progressBar = layoutRoot.findViewById(R.id.progressBar);

        gifView = layoutRoot.findViewById(R.id.gifView);

        webView = layoutRoot.findViewById(R.id.webView);
        // Gives the web view a back reference to its own layer.
        webView.setMLayview(this);

        progressBar.setVisibility(progressVisible ? View.VISIBLE : View.GONE);
        gifView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        layoutRoot.setVisibility(View.GONE);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.activity.addContentView(layoutRoot, lp);

        return this;
    }

    /** 获取当前的MLayview实例 */
    public MLayview getInstance() {
        // Reads the static instance. When no layer has been shown yet, it falls back to the bottom
        // of this layer's chain.
        if (instance == null) {
            instance = getBottomLayer();
        }

        return instance;
    }

    /** 析构函数 */
    @Override
    public void finalize() throws Throwable {
        super.finalize();

        // When collected, the layer detaches its root from the activity and destroys its web view.
        if (layoutRoot != null && layoutRoot.getParent() != null) {
            ((ViewGroup) layoutRoot.getParent()).removeView(layoutRoot);
            layoutRoot = null;
        }

        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    /** 获取最底部的图层 */
    public MLayview getBottomLayer() {
        // Follows previousLayer until it reaches null, so a lone layer returns itself.
        MLayview bottom = this;
        while (true){
            MLayview prev = bottom.previousLayer;
            if (prev != null) {
                bottom = prev;
            } else {
                break;
            }
        }

        return bottom;
    }

    /** 获取图层数量 */
    public int getLayerCount() {
        // Counts this layer, then every layer below and above it. For example, with A under B
        // under C and this as B, the count goes 1, then 2 for A, then 3 for C.
        int count = 1;
        //向上查找
        MLayview layer = this;
        while (layer.previousLayer != null) {
            count++;
            layer = layer.previousLayer;
        }

        //向下查找
        layer = nextLayer;
        while (layer != null) {
            count++;
            layer = layer.nextLayer;
        }

        return count;
    }

    /**
     在当前层级显示界面
     @param url 所要显示的URL
     */
    public void show(String url) {
        // With no script and no body, a non-empty URL is loaded with a plain loadUrl.
        showLayer(url, null, null);
    }

    /**
     在当前层级显示界面
     @param url 所要显示的URL，为空时执行jsonString中的脚本
     */
    public void showLayer(String url, String jsonString, String queryString)
    {
        // attach must have succeeded first; otherwise this only logs and returns.
        if (layoutRoot == null) {
            logDebug("未创建MLayview");
            return;
        }

        //显示时加载页面
        if (url == null) {
            // With no url the current page stays, and only its status bar is reapplied from the
            // page's path (the default bar while no page has loaded).
            applyStatusBar(webView.getUrl() == null ? null : Uri.parse(webView.getUrl()).getPath());
        } else {
            AppHelper.applyPageStatusBar(this, url);
        }

        // For the top layer of three, this logs "layCount:3 layIndex:2".
        StringBuilder countLog = new StringBuilder("layCount:").append(getLayerCount()).append(" layIndex:");
        //当前层的序号为其下方图层的数量
        int layerIndex = 0;
        MLayview indexLayer = this.previousLayer;
        while (indexLayer != null) {
            layerIndex++;
            indexLayer = indexLayer.previousLayer;
        }
        Log.d("Mlayview", countLog.append(layerIndex).toString());

        try {
            // instance is set first, because hideOtherLayers works around getInstance() and so
            // hides around this layer.
            synchronized (lock) {
                instance = this;
                if (!TextUtils.isEmpty(url)) {
                    //显示进度条并加载页面
                    progressBar.setVisibility(progressVisible ? View.VISIBLE :  View.GONE);
                    // A non-empty queryString turns the load into a POST, with its bytes in the
                    // platform default charset as the body.
                    if (TextUtils.isEmpty(queryString))
                        webView.loadUrl(url);
                    else
                        webView.postUrl(url, queryString.getBytes());
                }
                else if (!TextUtils.isEmpty(jsonString)) {
                    // Script runs only when the URL is empty. When both are empty, the layer is
                    // just revealed with its current page.
                    webView.evaluateJavascript(jsonString, new MWebView.EmptyValueCallback(webView));
                }
                logDebug("show %s", webView.getUrl());

                //首先向上查询有没有可见层，如有直接显示
                MLayview layer = this.previousLayer;
                // Case one: a lower layer is visible, so this layer opens on top of it.
                boolean backVisible = false;
                while (layer != null) {
                    if (layer.layoutRoot.getVisibility() == View.VISIBLE) {
                        backVisible = true;
                        break;
                    }
                    layer = layer.previousLayer;
                }

                if (backVisible) {
                    //显示当前图层，隐藏后续图层
                    if (layoutRoot.getVisibility() != View.VISIBLE) {
                        layoutRoot.setVisibility(View.VISIBLE);
                    }

                    //显示页面加载视图
                    progressBar.setVisibility(progressVisible ? View.VISIBLE : View.GONE);

                    if (animateTransition) {
                        //通过动画效果打开图层
                        AnimationSet set = new AnimationSet(true);
                        // X scales from 10% to full width around a pivot at 130% of the width,
                        // past the right edge, so the layer grows in from the right; Y stays at
                        // 1.0. The animation lasts 300 ms.
                        ScaleAnimation animation = new ScaleAnimation(0.1f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.3f, Animation.RELATIVE_TO_SELF, 1.0f);
                        animation.setDuration(300);
                        set.addAnimation(animation);
                        set.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                //恢复图层位置
                                layoutRoot.setPadding(0, 0, 0, 0);
                                // Other layers are hidden only when the animation ends, so the
                                // lower layer stays visible behind it while it runs.
                                hideOtherLayers();
                                logDebug("show动画结束");
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        // The 8-pixel left padding applies only during the animation and is
                        // cleared in onAnimationEnd.
                        layoutRoot.setPadding(8, 0, 0, 0);
                        logDebug("show动画开始");
                        layoutRoot.clearAnimation();
                        layoutRoot.startAnimation(set);
                    } else {
                        layoutRoot.setPadding(0, 0, 0, 0);
                        hideOtherLayers();
                    }
                    // Returning here skips the two cases below.
                    return;
                }

                //前面没可见层，则向下查找，如有则隐藏后面所有层级，直接显示当前层级
                MLayview showLayer = null;
                // Case two: a higher layer is visible, so this is a step back. This layer is shown
                // beneath it, and the first visible higher layer closes.
                boolean nextVisible = false;
                layer = this.nextLayer;
                while (layer != null) {
                    if (layer.layoutRoot.getVisibility() == View.VISIBLE) {
                        showLayer = layer;
                        nextVisible = true;
                        break;
                    }

                    layer = layer.nextLayer;
                }

                if (nextVisible) {
                    if (layoutRoot.getVisibility() != View.VISIBLE) {
                        layoutRoot.setVisibility(View.VISIBLE);
                    }

                    //关闭可见图层动画
                    if (showLayer.animateTransition) {
                        AnimationSet set = new AnimationSet(true);
                        // X shrinks from full width to 0 around the same right-side pivot, so the
                        // closing layer collapses toward the right.
                        ScaleAnimation animation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.3f, Animation.RELATIVE_TO_SELF, 1.0f);
                        animation.setDuration(300);
                        set.addAnimation(animation);
                        final MLayview target = showLayer;
                        set.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The closing layer is hidden only after its animation. Its page
                                // is then blanked, and its history is cleared one second later.
                                hideOtherLayers();
                                //回收页面
                                target.webView.loadUrl("about:blank");
                                target.webView.postDelayed(() -> MLayview.clearHistory(target), 1000);
                                logDebug("hide动画结束");
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        logDebug("hide动画开始");
                        showLayer.layoutRoot.clearAnimation();
                        showLayer.layoutRoot.startAnimation(set);
                    } else {
                        // Without an animation, the same steps run at once: hide the others, blank
                        // the page, and clear the history after a one-second delay.
                        hideOtherLayers();
                        //回收页面
                        showLayer.webView.loadUrl("about:blank");
                        final MLayview hidden = showLayer;
                        showLayer.webView.postDelayed(() -> MLayview.clearHistory(hidden), 1000);
                    }
                    return;
                }

                //前后没有任何可见视图，直接显示
                if (layoutRoot.getVisibility() != View.VISIBLE) {
                    layoutRoot.setPadding(0, 0, 0, 0);
                    layoutRoot.setVisibility(View.VISIBLE);
                }
                hideOtherLayers();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** 隐藏当前层以外其他层的可见视图 */
    public final void hideOtherLayers() {
        // Uses getInstance() rather than this. Both walks skip the current instance and set every
        // other visible layer in its chain to GONE.
        MLayview layer = getInstance().previousLayer;
        while (layer != null) {
            if (layer.layoutRoot.getVisibility() == View.VISIBLE) {
                layer.layoutRoot.setVisibility(View.GONE);
            }
            layer = layer.previousLayer;
        }
        layer = getInstance().nextLayer;
        while (layer != null) {
            if (layer.layoutRoot.getVisibility() == View.VISIBLE) {
                layer.layoutRoot.setVisibility(View.GONE);
            }
            layer = layer.nextLayer;
        }
    }

    /**
     在下一层呈现页面，没有下一层时新建或回收一个图层
     @param url 所要新呈现的URL
     */
    public void showInNewLayer(String url)
    {
        MLayview recycled;

        // There are three paths: create a new layer while fewer than ten exist, recycle one at
        // ten, or reuse an existing next layer.
        if (nextLayer == null) {
            //没有上级页面，新建一个，如总图层达到10，则回收一个
            if (getLayerCount() < 10) {
                // A new layer keeps the default progressVisible and animateTransition values of
                // true.
                nextLayer = new MLayview().attach(this.activity);
                nextLayer.previousLayer = this;
                nextLayer.showLayer(url, null, null);
            } else {
                //回收最底部图层之上的图层
                recycled = getBottomLayer().nextLayer;
                recycled.previousLayer.nextLayer = recycled.nextLayer;
                recycled.nextLayer.previousLayer = recycled.previousLayer;
                //加到最前端
                nextLayer = recycled;
                recycled.previousLayer = this;
                recycled.nextLayer = null;

                //清理回收页面历史记录
                recycled.webView.loadUrl("about:blank");
                recycled.webView.setTag("clearHistory");
                recycled.webView.clearHistory();
                //在布局中调整内部元素顺序，不发生刷新
                ViewGroup parent = (ViewGroup) recycled.layoutRoot.getParent();
                parent.removeView(recycled.layoutRoot);
                recycled.layoutRoot.setVisibility(View.GONE);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                recycled.activity.addContentView(recycled.layoutRoot, lp);
                //设置新图层参数
                recycled.animateTransition = true;
                recycled.progressVisible = true;
                ((MWebViewChromeClient)recycled.webView.getWebChromeClient()).landscape = false;
                //回收页面加载
                recycled.webView.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recycled.showLayer(url, null, null);
                    }
                }, 100);
            }
        } else {
            //有上级页面，复用，清理页面，不清理缓存
            nextLayer.webView.clearHistory();
            nextLayer.animateTransition = true;
            nextLayer.progressVisible = true;
            ((MWebViewChromeClient)nextLayer.webView.getWebChromeClient()).landscape = false;
            nextLayer.showLayer(url, null, null);
        }

    }

}
