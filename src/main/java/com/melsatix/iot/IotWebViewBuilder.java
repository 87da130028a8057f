/*
 * Sets up a WebView for the hosted pages and installs a client that filters navigations. Page
 * events and allowed navigations are passed on to an optional proxy client. The proxy field is
 * read each time a callback runs, so webViewProxy may be called before or after defaultSetting.
 * Each builder method returns this, so calls can be chained.
 */
package com.melsatix.iot;

import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class IotWebViewBuilder {
    public static final String TAG = "AihouseWebViewBuilder";
    private final WebView mWebView;
    /**
     * Optional; when null, only the built-in client behaviour applies.
     */
    private WebViewClient mWebViewClientProxy;
    private final AppCompatActivity mActivity;

    public IotWebViewBuilder(WebView webView, AppCompatActivity activity) {
        mWebView = webView;
        mActivity = activity;

        // Remote debugging is switched on only for debuggable builds. The call is static, so it
        // applies to every WebView in the process.
        if ((mWebView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    public IotWebViewBuilder defaultSetting() {

        WebSettings webSetting = mWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setLoadsImagesAutomatically(true);

        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSetting.setDatabaseEnabled(true);
        webSetting.setSupportZoom(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setPluginState(WebSettings.PluginState.ON);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setAllowContentAccess(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setSavePassword(true);
        webSetting.setSupportZoom(true);

        //版本适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets a secure page load some insecure subresources. Devices older
            // than Lollipop get no mixed-content setting.
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            // Devices below KitKat render the WebView in software; newer ones use a hardware
            // layer.
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies are accepted for this view only on Lollipop and later.
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.d(TAG, "ssl握手失败：" + error);
                // Every certificate error cancels the load, so a page with a bad certificate does
                // not display.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (mWebViewClientProxy != null) {
                    mWebViewClientProxy.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                if (mWebViewClientProxy != null) {
                    mWebViewClientProxy.onPageFinished(webView, url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // On Lollipop and later, the request form is reduced to its URL string so both
                    // overloads share one set of rules.
                    return shouldOverrideUrlLoading(webView, request.getUrl().toString());
                } else {
                    return super.shouldOverrideUrlLoading(webView, request);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Scheme rules: "tel:123" shows "123" in a toast and stops the load. mailto shows
                // the whole URL. about:blank is loaded here. Any URL not starting with "http" is
                // dropped. http and https URLs are loaded here and then passed to the proxy.
                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith("tel:")) {
                        String phone = url.replace("tel:", "");
                        Toast.makeText(mActivity, phone, Toast.LENGTH_SHORT).show();
                        return true;
                    } else
                    if (url.startsWith("mailto:")) {
                        Toast.makeText(mActivity, url, Toast.LENGTH_SHORT).show();
                        return true;
                    } else if ("about:blank".equals(url)) {
                        view.loadUrl(url);
                        return true;
                    } else if (!url.startsWith("http")) {
                        return true;
                    } else {
                        view.loadUrl(url);
                    }
                }

                // The proxy's answer decides the return value. With no proxy, true is returned, so
                // the WebView does not start a second load of a URL already passed to loadUrl
                // above.
                if (mWebViewClientProxy != null) {
                    return mWebViewClientProxy.shouldOverrideUrlLoading(view, url);
                } else {
                    return true;
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

            }
        });
        return this;
    }

    public IotWebViewBuilder webViewProxy(WebViewClient webViewClientProxy) {
        this.mWebViewClientProxy = webViewClientProxy;
        return this;
    }
}
