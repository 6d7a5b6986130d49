/*
 * Turns page requests from one MLayview's WebView into native UI: a progress bar, alert and
 * confirm dialogs, permission prompts, a file chooser and a fullscreen container. Almost every
 * callback reads layview.activity, so the layer and its activity must exist before callbacks
 * arrive. The file chooser hands its result callback over through AppGlobal.cacheMap, keyed by
 * activity and request code, for whichever code handles the activity result. onShowCustomView
 * saves window state in fields that onHideCustomView restores. The landscape field, set by
 * MWebView's handler, picks the orientation used in fullscreen.
 */
package meta.uemapp.gfga.mcode.mlayactivity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;
import com.permissionx.guolindev.request.PermissionBuilder;

import java.util.HashMap;
import java.util.List;

import meta.uemapp.gfga.R;
import meta.uemapp.gfga.appcode.AppGlobal;
import meta.uemapp.gfga.dialog.PermissionSettingDialog;

public class MWebViewChromeClient extends WebChromeClient {
    public MLayview layview=null;

    public MWebViewChromeClient(MLayview layview) {
        this.layview = layview;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

        // The bar is touched only when the layer allows progress. Below 20 it is left as it is, 20
        // to 99 shows and updates it, and 100 hides it. Example: 10 does nothing, 45 shows the bar
        // at 45, and 100 hides it.
        if(this.layview!=null && this.layview.progressBar!=null && this.layview.progressVisible)
        {
            if (newProgress >=20 && newProgress< 100) {
                if(layview.progressBar.getVisibility()!= View.VISIBLE)
                {
                    layview.progressBar.setVisibility(View.VISIBLE);
                    layview.progressBar.bringToFront();
                }
                layview.progressBar.setProgress(newProgress);
            } else if (newProgress == 100) {
                layview.hideProgress();
            }
        }

    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // A received title counts as enough loading, so the bar is hidden even before progress
        // reaches 100.
        if(this.layview!=null) {
            this.layview.hideProgress();
        }
    }

    /**
     * Returning true tells WebView the alert is handled here. Because the dialog cannot be
     * cancelled, result.confirm always runs through OK, which releases the waiting page script.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.layview.activity, R.style.alert_dialog_theme);
        builder.setTitle("消息");
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }
        });
        builder.setCancelable(false).show();
        return true;
    }

    /**
     * PermissionX callback shown before the system request. It uses a PermissionSettingDialog with
     * the settings and cancel labels.
     */
    public void explainPermissions(ExplainScope scope, List<String> permissions, boolean always) {
        String message = this.layview.activity.getString(R.string.permission_read_headsculpt_head_image_title);
        PermissionSettingDialog permissionExplainDialog = new PermissionSettingDialog(this.layview.activity, message, permissions);
        permissionExplainDialog.agreeText = this.layview.activity.getString(R.string.forward_to_settings);
        permissionExplainDialog.notAgreeText = this.layview.activity.getString(R.string.permission_cancel);
        scope.showRequestReasonDialog(permissionExplainDialog);
    }

    /**
     * PermissionX forward-to-settings callback. It shows the same dialog type with the forward
     * message.
     */
    public void forwardPermissions(final ForwardScope scope, List<String> permissions){
        String message = this.layview.activity.getString(R.string.permission_read_headsculpt_head_image_forward_message);
        PermissionSettingDialog permissionExplainDialog = new PermissionSettingDialog(this.layview.activity, message, permissions, false);
        scope.showForwardToSettingsDialog(permissionExplainDialog);
    }

    /**
     * The activity must be a FragmentActivity for PermissionX. WebView receives allowed only when
     * both location permissions are granted. Retain is false, so the decision is not remembered
     * and the page will be asked again next time.
     */
    public void requestGeolocationPermission(final GeolocationPermissions.Callback result, final String origin) {
        PermissionBuilder builder = PermissionX.init((FragmentActivity) this.layview.activity)
                .permissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .setDialogTintColor(Color.parseColor("#1972e8"), Color.parseColor("#8ab6f5"));
        builder.explainReasonBeforeRequest = true;
        builder.explainReasonCallbackWithBeforeParam = this::explainPermissions;
        builder.forwardToSettingsCallback = this::forwardPermissions;
        builder.request((allGranted, grantedList, deniedList) -> result.invoke(origin, allGranted, false));
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        // The PermissionX request is started on the UI thread because this callback may arrive
        // elsewhere.
        this.layview.activity.runOnUiThread(() -> requestGeolocationPermission(callback, origin));
        super.onGeolocationPermissionsShowPrompt(origin,callback);
    }

    /**
     * If building or showing the dialog throws, the request is denied so the page is not left
     * waiting. Granting passes back every resource that was asked for.
     */
    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        try {
            // Ask the user before granting the requested resources to the page
            AlertDialog.Builder builder = new AlertDialog.Builder(this.layview.activity, R.style.alert_dialog_theme);
            builder.setTitle("询问");
            builder.setMessage(describePermissionRequest(request));
            builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        request.grant(request.getResources());
                    } catch (Exception e) {
                        // Ignore exceptions
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel_booking_failed_dialog_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        request.deny();
                    } catch (Exception e) {
                        // Ignore exceptions
                    }
                }
            });
            builder.setCancelable(false);
            builder.show();
        } catch (Exception e) {
            try {
                request.deny();
            } catch (Exception ignored) {
                // Ignore exceptions
            }
        }
    }

    /**
     * Builds the prompt: the origin, then the requested resources joined by 、. Camera and
     * microphone capture get Chinese names, and other resources are listed as their raw strings.
     * Example: video then audio capture reads 相机、麦克风 after the origin.
     */
    private static String describePermissionRequest(PermissionRequest request) {
        StringBuilder names = new StringBuilder();
        for (String resource : request.getResources()) {
            if (names.length() > 0) names.append("、");
            if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)) {
                names.append("相机");
            } else if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)) {
                names.append("麦克风");
            } else {
                names.append(resource);
            }
        }
        return String.format("%s 请求使用：%s", String.valueOf(request.getOrigin()), names.toString());
    }

    /**
     * The dialog cannot be cancelled, so the page's confirm always resolves through OK (confirm)
     * or the cancel button (cancel).
     */
    @Override
    public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.layview.activity, R.style.alert_dialog_theme);
        builder.setTitle("询问");
        builder.setMessage(message);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }
        });
        builder.setNegativeButton(R.string.cancel_booking_failed_dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                result.cancel();
            }
        });
        builder.setCancelable(false);
        builder.show();
        return true;
    }

    /**
     * Stores filePathCallback in AppGlobal.cacheMap under the activity's toString joined to 21092;
     * the result handling must rebuild that key to complete it. Multiple-selection mode adds
     * EXTRA_ALLOW_MULTIPLE to the chooser intent. If anything throws, false is returned instead of
     * true.
     */
    @Override
    @TargetApi(21)
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        try {
            int requestCode=21092;

            String key=String.format("%s_%s",this.layview.activity.toString(),Integer.toString(requestCode));
            HashMap<String,Object> modelCache=new HashMap<>();
            modelCache.put("valueCallback",filePathCallback);
            AppGlobal.cacheMap.put(key,modelCache);

            Intent intent = fileChooserParams.createIntent();
            if(fileChooserParams.getMode()==FileChooserParams.MODE_OPEN_MULTIPLE){
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE,true);
            }

            this.layview.activity.startActivityForResult(intent,requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Window state saved by onShowCustomView and restored by onHideCustomView; the callback and
     * container are null outside fullscreen.
     */
    public WebChromeClient.CustomViewCallback customViewCallback;
    public FrameLayout customViewContainer;
    public int originalSystemUiVisibility;
    public int originalOrientation;
    /**
     * Set from a page request through MWebView's handler; read only when a custom view is shown.
     */
    public boolean landscape = false;

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

        try {
            customViewCallback = callback;

            // Create the container
            FrameLayout.LayoutParams layoutParameters = new FrameLayout.LayoutParams
                    (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // Attaching to the decor view, cast to FrameLayout, puts the container over the whole
            // window.
            FrameLayout fl = (FrameLayout) this.layview.activity.getWindow().getDecorView();
            customViewContainer = new FrameLayout(this.layview.activity);
            customViewContainer.addView(view, layoutParameters);
            fl.addView(customViewContainer, layoutParameters);

            // Hide navigation and go fullscreen
            originalSystemUiVisibility = fl.getSystemUiVisibility();
            originalOrientation = this.layview.activity.getRequestedOrientation();
            //noinspection deprecation
            fl.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
            this.layview.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Landscape forces landscape; otherwise the orientation is unspecified and the system
            // chooses.
            if (landscape) {
                this.layview.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                this.layview.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHideCustomView() {
        try {
            // The zero value with the FLAG_FULLSCREEN mask clears only the fullscreen bit.
            this.layview.activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            FrameLayout fl = (FrameLayout) this.layview.activity.getWindow().getDecorView();
            fl.setSystemUiVisibility(originalSystemUiVisibility);
            this.layview.activity.setRequestedOrientation(originalOrientation);

            // The video view is detached from the container before the container leaves the decor
            // view. Only then is WebView told the custom view is hidden.
            customViewContainer.removeAllViews();
            fl.removeView(customViewContainer);
            customViewContainer = null;

            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
            }

            // Clearing focus and then requesting it again moves input focus back to the page's web
            // view.
            this.layview.webView.clearFocus();
            this.layview.webView.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
