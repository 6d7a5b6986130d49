package meta.uemapp.gfga.mcode.mlayactivity;

import android.webkit.ValueCallback;
import android.webkit.WebView;

/** Result callback for scripts evaluated in a web view; the result is not used. */
public class MWebView2 implements ValueCallback<String> {
    public final WebView webView;

    public MWebView2(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void onReceiveValue(String value) {
    }
}
