/*
 * Configures a WebView for hybrid pages and carries out native work that page script asks for
 * through a message handler. setMLayview must run before most other calls, because it stores the
 * MLayview that confirmExit, the handler and the context menu read. It also installs the view
 * client, the chrome client, the download listener and the hybrid interface that script sees as
 * "frm". Each handler case reads a JsonObject, String or Map from msg.obj, does UI work, then
 * answers the page by running a script built by MWebViewHybridInterface.buildCallbackScript. Back
 * navigation is intercepted, so leaving the home page, stepping onto a blank entry or running out
 * of history goes to confirmExit instead of taking a plain history step.
 */
package meta.uemapp.gfga.mcode.mlayactivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Map;

import common.util.text.helper.StringUtil;
import meta.mhelper.AppHelper;
import meta.mhelper.LogHelper;
import meta.mhelper.PermissionHelper;
import meta.uemapp.gfga.R;
import meta.uemapp.gfga.activity.WebActivity;
import meta.uemapp.gfga.appcode.AppConfig;
import meta.uemapp.gfga.appcode.AppGlobal;

public class MWebView extends WebView {
    /**
     * Must be set through setMLayview before back navigation, handler messages or the context menu
     * are used, since those paths read it without a null check.
     */
    public MLayview layview = null;

    /**
     * Created in setMLayview and registered as the "frm" script object; the image-save menu item
     * calls albumSaveImage on it.
     */
    public MWebViewHybridInterface hybridInterface;

    /**
     * Only settings are applied at inflation; clients, the download listener and the script
     * interface are added later by setMLayview.
     */
    public MWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true);//支持执行Javascript
        webSettings.setUseWideViewPort(true);//支持viewport
        webSettings.setLoadWithOverviewMode(true);//缩放至屏幕的大小
        webSettings.setSupportZoom(false);//不支持缩放
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(true);//设置可以访问文件
        webSettings.setLoadsImagesAutomatically(true);//支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//默认缓存策略
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // With mixed content never allowed, an https page will not load http subresources.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        CookieManager.getInstance().acceptThirdPartyCookies(this);

        webSettings.setGeolocationEnabled(true);

        // A configured user agent replaces the default only when it is non-empty; otherwise
        // WebView keeps its own string.
        if (!TextUtils.isEmpty(AppConfig.userAgent)) {
            webSettings.setUserAgentString(AppConfig.userAgent);
        }

    }


    /**
     * Static helper for any WebView; the script's return value goes to an empty callback and is
     * discarded.
     */
    public static void evaluateJs(WebView webView, String script) {
        webView.evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {

            }
        });
    }

    /**
     * Picks what leaving this page means. With a previous layer, that layer is shown again and its
     * window.activeReload hook runs if the page defines one. In any activity other than
     * WebActivity, a dialog asks before killing the whole process. Inside WebActivity, the
     * activity just finishes. If there is no previous layer and no activity, nothing happens.
     */
    public final void confirmExit() {
        if (layview.previousLayer != null) {
            layview.previousLayer.showLayer(null,
                    "(function () {" +
                            "         if(window.activeReload) window.activeReload();" +
                            "       })()", null);
        } else if (this.layview.activity != null && WebActivity.class != this.layview.activity.getClass()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.layview.activity, R.style.alert_dialog_theme);
            builder.setTitle("询问");
            builder.setMessage("确定要退出吗？");
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Confirming ends the app process itself rather than finishing the activity.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
            builder.show();
        } else if (this.layview.activity != null) {
            this.layview.activity.finish();
        }
    }

    /**
     * Used by the handler cases to answer page callbacks. The handler is bound to the looper of
     * the thread that constructed this view, so that is the thread these scripts run from.
     */
    public void runJavascript(String script) {
        evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {

            }
        });
    }

    /**
     * Loading about:blank and clearing history replaces the current page before teardown. Dropping
     * both clients stops further callbacks into the layer. The view must still have a ViewGroup
     * parent, because getParent is cast and used unchecked.
     */
    @Override
    public void destroy() {
        this.loadUrl("about:blank");
        this.clearHistory();
        this.setWebViewClient(null);
        this.setWebChromeClient(null);

        ((ViewGroup) getParent()).removeView(this);
        super.destroy();
    }

    /**
     * Dispatches on msg.what. Each case checks the type of msg.obj and ignores payloads of any
     * other type. Any exception inside a case is printed and swallowed, so one bad request does
     * not escape handleMessage. The "hybirdName" key names the page function that gets called
     * back.
     */
    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // 设置全屏播放时的横屏
                    case 31080: {
                        if (msg.obj != null && msg.obj instanceof JsonObject) {
                            JsonObject jsonObject = (JsonObject) msg.obj;
                            String callback = AppHelper.getJsonString(jsonObject, "hybirdName", "");
                            String isLandscape = AppHelper.getJsonString(jsonObject, "isLandscape", "0");
                            // Only "true", "1" or "on" mean landscape; anything else, including
                            // the default "0", gives false. The cast requires the chrome client
                            // installed by setMLayview. The flag is read the next time a
                            // fullscreen custom view opens.
                            boolean landscape = isLandscape.equals("true") || isLandscape.equals("1") || isLandscape.equals("on");
                            ((MWebViewChromeClient) layview.webView.getWebChromeClient()).landscape = landscape;
                            if (!TextUtils.isEmpty(callback)) MWebView.this.runJavascript(MWebViewHybridInterface.buildCallbackScript(callback, null));
                        }
                    } break;
                    // 清除缓存
                    case 31070: {
                        // Caches are cleared first, so the page's callback runs only after the
                        // clearing call has returned.
                        layview.clearCaches();

                        if (msg.obj != null && msg.obj instanceof JsonObject) {
                            JsonObject jsonObject = (JsonObject) msg.obj;
                            String callback = AppHelper.getJsonString(jsonObject, "hybirdName", "");
                            if (!TextUtils.isEmpty(callback)) MWebView.this.runJavascript(MWebViewHybridInterface.buildCallbackScript(callback, null));
                        }
                    } break;
                    // 申请权限
                    case 31090: {
                        if (msg.obj != null && msg.obj instanceof JsonObject) {
                            JsonObject jsonObject = (JsonObject) msg.obj;
                            String callback = AppHelper.getJsonString(jsonObject, "hybirdName", "");

                            String permissions = AppHelper.getJsonString(jsonObject, "permissions", "");

                            // Matching is by substring, so one string containing both 相机 and 麦克风
                            // adds the camera and audio permissions. Unknown words add nothing,
                            // and the list may stay empty.
                            ArrayList<String> permissionList = new ArrayList<>();
                            if (permissions.contains("存储")) {
                                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            }
                            if (permissions.contains("相机")) {
                                permissionList.add(Manifest.permission.CAMERA);
                            }
                            if (permissions.contains("麦克风")) {
                                permissionList.add(Manifest.permission.RECORD_AUDIO);
                            }
                            if (permissions.contains("定位")) {
                                permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                                permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                            }

                            // The reply script, with the value 1, is built here and run by the
                            // completion action given to PermissionHelper.
                            PermissionHelper.requestPermissionsOnUi(layview.activity, permissionList, null, () -> {
                                MWebView.this.runJavascript(MWebViewHybridInterface.buildCallbackScript(callback, 1));
                            });

                        }
                    } break;
                    // 返回浏览历史
                    case 31050: {
                        if (msg.obj != null && msg.obj instanceof JsonObject) {
                            JsonObject jsonObject = (JsonObject) msg.obj;
                            String callback = AppHelper.getJsonString(jsonObject, "hybirdName", "");

                            if (!TextUtils.isEmpty(callback)) {
                                // Takes a snapshot of history. The reply is a JSON object with
                                // "pos" set to the current index and "urls" listing every entry in
                                // order, with null URLs kept as JSON null so positions still line
                                // up with pos. Example: a three-entry history viewed at its middle
                                // entry gives pos 1 and three urls.
                                WebBackForwardList webBackForwardList = layview.webView.copyBackForwardList();
                                JsonArray jsonArry = new JsonArray();
                                for (int i = 0; i < webBackForwardList.getSize(); i++) {
                                    String url = webBackForwardList.getItemAtIndex(i).getUrl();
                                    jsonArry.add(url == null ? JsonNull.INSTANCE : new JsonPrimitive(url));
                                }

                                JsonObject jsonObjData = new JsonObject();
                                jsonObjData.addProperty("pos", webBackForwardList.getCurrentIndex());
                                jsonObjData.add("urls", jsonArry);

                                MWebView.this.runJavascript(MWebViewHybridInterface.buildCallbackScript(callback, jsonObjData.toString()));
                            }
                        }
                    } break;
                    // 提示
                    case 31040: {
                        // Only String payloads are shown, as a long toast that uses the layer's
                        // activity as context.
                        if(msg.obj!=null && msg.obj instanceof String){
                            Toast.makeText(layview.activity,msg.obj.toString(),Toast.LENGTH_LONG).show();
                        }
                    } break;
                    // 弹窗
                    case 31030: {
                        if(msg.obj!=null && msg.obj instanceof String){
                            AlertDialog.Builder builder = new AlertDialog.Builder(layview.activity, R.style.alert_dialog_theme);
                            builder.setTitle("消息");
                            builder.setMessage(msg.obj.toString());
                            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            // The alert cannot be cancelled, so only the OK button dismisses it.
                            builder.setCancelable(false).show();
                        }
                    } break;
                    // 执行脚本
                    case 31060: {
                        if(msg.obj!=null && msg.obj instanceof String){
                            // Runs whatever script text arrives in msg.obj inside this view.
                            MWebView.this.runJavascript(msg.obj.toString());
                        }
                    } break;
                    // 支付结果
                    case 31010:{
                        // The payload is a Map whose values are cast to String. resultStatus,
                        // result and memo are found by scanning its keys. A non-String value
                        // throws ClassCastException, which the outer catch swallows.
                        @SuppressWarnings("unchecked")
                        Map<String,Object> map=(Map<String,Object>)msg.obj;
                        String resultStatus = null;
                        String resultInfo = null;
                        String result;
                        String memo = "";
                        if(map!=null)
                        {
                            for (String key : map.keySet()) {
                                if (TextUtils.equals(key, "resultStatus")) {
                                    resultStatus = (String)map.get(key);
                                } else if (TextUtils.equals(key, "result")) {
                                    resultInfo = (String)map.get(key);
                                } else if (TextUtils.equals(key, "memo")) {
                                    memo = (String)map.get(key);
                                }
                            }
                        }

                        String callbackName = map.containsKey("hybirdName") ? ((String) map.get("hybirdName")).toString() : "";

                        // Only status "9000" counts as success; a missing (null) status or any
                        // other code gives AI_PAY_ERROR. resultInfo may be null, which Gson's
                        // addProperty stores as JSON null in the reply.
                        if (TextUtils.equals(resultStatus, "9000")) {
                            result = "AI_PAY_SUCCESS";
                            AppGlobal.showToast("支付成功");
                        } else {
                            result = "AI_PAY_ERROR";
                            AppGlobal.showToast("支付失败");
                        }

                        if(!TextUtils.isEmpty(callbackName)) {
                            JsonObject jsonObjData = new JsonObject();
                            jsonObjData.addProperty("result", result);
                            jsonObjData.addProperty("resultInfo", resultInfo);
                            MWebView.this.runJavascript(MWebViewHybridInterface.buildCallbackScript(callbackName, jsonObjData));
                        }
                    }break;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Anyone asking this view for its Handler gets messageHandler, so the codes above can be
     * posted to it from outside.
     */
    @Override
    public Handler getHandler() {
        return messageHandler;
    }

    @Override
    public void goBack() {
        goBackOrForward(-1);
    }

    @Override
    public void goForward() {
        goBackOrForward(1);
    }

    /**
     * Backward steps never move through history onto the home page's predecessor or a blank entry.
     * confirmExit runs instead when the current URL is the home page, when the target entry is
     * about:blank, or when history cannot go back that far. Forward steps either move or do
     * nothing. Example: with history [about:blank, A, B] at B, -1 moves to A; from A, -1 targets
     * index 0, which is about:blank, so confirmExit runs.
     */
    @Override
    public void goBackOrForward(int steps) {
        if (this.canGoBackOrForward(steps)) {
            if (steps < 0) {
                if (AppConfig.isHomePage(this.getUrl())) {
                    confirmExit();
                } else {
                    WebBackForwardList webBackForwardList = copyBackForwardList();
                    // The index check guards getItemAtIndex. The target URL is lowercased before
                    // looking for about:blank.
                    if ((webBackForwardList.getCurrentIndex() + steps) >= 0 && webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() + steps).getUrl().toLowerCase().contains("about:blank")) {
                        confirmExit();
                    } else {
                        super.goBackOrForward(steps);
                    }
                }
            } else {
                super.goBackOrForward(steps);
            }
        } else if (steps < 0) {
            confirmExit();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Adds a save item only for image or linked-image hits. The hit result is captured when the
     * menu is built, so the item acts on the image that was long-pressed. Only a valid URL in its
     * extra is passed to albumSaveImage. Errors while building the menu are shown through
     * LogHelper.DialogShowTask and printed.
     */
    @Override
    @SuppressLint("ResourceType")
    public void onCreateContextMenu(final ContextMenu menu) {
        try {
            super.onCreateContextMenu(menu);
            final WebView.HitTestResult hitTestResult = getHitTestResult();//获取长按点击的类型
            if (hitTestResult.getType() == HitTestResult.IMAGE_TYPE || hitTestResult.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                menu.add(0, 1, 0, "点击保存")
                        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                try {
                                    //获取图片的路径
                                    String imgPath = hitTestResult.getExtra();
                                    //保存图片
                                    if (URLUtil.isValidUrl(imgPath)) {
                                        hybridInterface.albumSaveImage(imgPath);
                                    } else {
                                        AppGlobal.showToast("未取到文件路径");
                                    }
                                } catch (Exception e) {
                                    AppGlobal.showToast(StringUtil.newBuilder("失败：").append(e.getMessage()).toString());
                                }
                                return true;
                            }
                        });
            }
        } catch (Exception ex) {
            new LogHelper.DialogShowTask(ex, null, false).run();
            ex.printStackTrace();
        }
    }


    /**
     * Gives the clients, the download listener and the "frm" interface the same MLayview. Pointing
     * this view at another layer therefore means calling this method again.
     */
    public void setMLayview(MLayview layview) {
        this.layview = layview;
        this.setWebViewClient(new MWebViewClient(this.layview));
        this.setWebChromeClient(new MWebViewChromeClient(this.layview));
        CookieManager.getInstance().setAcceptThirdPartyCookies(this,true);
        hybridInterface = new MWebViewHybridInterface(this.layview);
        this.addJavascriptInterface(hybridInterface,"frm");
        this.setDownloadListener(new MWebViewDownLoadListener(this.layview));
    }

    /** Result callback for scripts evaluated in a web view; the result is not used. */
    public static class EmptyValueCallback implements ValueCallback<String> {
        public final WebView webView;

        public EmptyValueCallback(WebView webView) {
            this.webView = webView;
        }

        @Override
        public void onReceiveValue(String value) {
        }
    }
}
