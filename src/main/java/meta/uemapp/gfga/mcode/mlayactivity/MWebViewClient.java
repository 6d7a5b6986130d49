/*
 * The WebViewClient for one MLayview layer. It checks each navigation against the configured legal
 * domains and schemes, hands non-web schemes to other apps, and sends gfsnewlay URLs to
 * NetUrlUtil. It answers cacheable GETs from files saved by AppCacheWebFiles, and when a page
 * finishes it clears the history of a tagged recycled view and hides the layer's progress.
 */
package meta.uemapp.gfga.mcode.mlayactivity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileInputStream;

import meta.mhelper.AppHelper;
import meta.uemapp.gfga.appcode.AppCacheWebFiles;
import meta.uemapp.gfga.appcode.AppConfig;
import meta.uemapp.gfga.appcode.AppGlobal;
import meta.uemapp.gfga.util.NetUrlUtil;

/** Navigation, cache and page-finish handling for a layer's web view. */
public class MWebViewClient extends WebViewClient {
    /**
     * The owning layer: its activity launches outside apps, it receives gfsnewlay redirects, and
     * it hides progress when a page finishes.
     */
    public MLayview layview = null;

    public MWebViewClient(MLayview layview) {
        this.layview = layview;
    }

    /** http(s) pages need a legal domain (the domain itself or a subdomain), other schemes a legal scheme. */
    public static boolean isLegalUrl(Uri uri) {
        // The scheme and host are lowercased before comparing; list entries are compared as
        // stored.
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        if (!scheme.equals("http") && !scheme.equals("https")) {
            // A non-web scheme passes only if legalSchemes lists it; a null list rejects every
            // such scheme.
            return AppConfig.legalSchemes != null && AppConfig.legalSchemes.contains(scheme);
        }
        String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase();
        if (AppConfig.legalDomains != null) {
            for (String domain : AppConfig.legalDomains) {
                // Matching is on "." + domain, so with domain shop the hosts shop and m.shop pass
                // but myshop does not.
                if (host.equals(domain) || host.endsWith("." + domain)) return true;
            }
        }
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The request overload delegates to the string overload, so both WebView callback paths
        // apply the same rules.
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        // Returning true cancels the load, so a refused URL is never fetched.
        if (AppConfig.legalDomainCheckEnabled && !isLegalUrl(uri)) {
            AppGlobal.showToast("禁止访问：" + url);
            return true;
        }
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        if (!scheme.equals("http") && !scheme.equals("https")) {
            // Outside schemes (tel:, weixin:, alipays: ...) go to whichever app handles them.
            try {
                // Whether an app handles the URL or none does (which throws and is caught into a
                // toast), the WebView itself never loads it.
                layview.activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception e) {
                AppGlobal.showToast("未找到应用打开链接");
            }
            return true;
        }
        // A plain substring test anywhere in the URL, query included; NetUrlUtil takes the URL and
        // the WebView does not load it.
        if (url.contains("gfsnewlay=true")) {
            NetUrlUtil.INSTANCE.resolveRedirect(url, layview);
            return true;
        }
        // Legal http(s) URLs fall through to the WebView's own loading.
        return false;
    }

    /** GETs of cacheable files are answered from the cache folder, at the path AppCacheWebFiles saves them under. */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        try {
            Uri uri = request.getUrl();
            String path = uri.getPath() == null ? "" : uri.getPath().toLowerCase();
            // Only GETs whose lowercased path isCacheableFile accepts and noCachePages does not
            // list; a null noCachePages excludes nothing.
            if ("GET".equalsIgnoreCase(request.getMethod()) && AppCacheWebFiles.isCacheableFile(path)
                    && (AppConfig.noCachePages == null || !AppConfig.noCachePages.contains(path))) {
                // The encoded authority plus encoded path, all lowercased: /js/App.js on host H
                // maps to <cache dir>/h/js/app.js. The query is ignored, so every query string
                // maps to the same file.
                File f = new File(AppHelper.joinPath(AppGlobal.getCacheWebDir(), uri.getEncodedAuthority() + uri.getEncodedPath()).toLowerCase());
                if (f.isFile()) {
                    // The MIME type comes from the file name; every type is declared utf-8.
                    return new WebResourceResponse(AppHelper.getMimeType(f.getPath()), "utf-8", new FileInputStream(f));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Anything not served from disk, including after an error, falls through to normal
        // loading.
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // A recycled layer (tagged in showInNewLayer) drops its old history once its next page is in.
        if ("clearHistory".equals(view.getTag()) && url != null && !url.startsWith("about:")) {
            view.setTag(null);
            view.clearHistory();
        }
        if (layview != null) layview.hideProgress();
    }
}
