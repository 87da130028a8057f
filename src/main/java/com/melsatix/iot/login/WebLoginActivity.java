/*
 * Shows a sign-in page in a WebView and turns the page's next navigation into a login call that
 * uses the cookies stored for that URL. On success, the login data goes back to the caller as this
 * activity's result and the activity closes. On failure, the page shows again.
 */
package com.melsatix.iot.login;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.melsatix.iot.HttpManager;
import com.melsatix.iot.IotWebViewBuilder;
import com.melsatix.iot.KSWebViewModule;
import com.melsatix.iot.R;

public class WebLoginActivity extends AppCompatActivity {
    public static final String TAG = "AihouseWebViewBuilder";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_login);
        // The WebView is made in code and added to fl_container to fill it, so it gets the context
        // from SafeWebView.
        WebView webView = new SafeWebView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout frameLayout = findViewById(R.id.fl_container);
        frameLayout.addView(webView, params);

        // The client is set before loadUrl below, so the first navigation the page starts reaches
        // shouldOverrideUrlLoading.
        new IotWebViewBuilder(webView, this).defaultSetting().webViewProxy(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // The page stays hidden while the login request runs.
                        view.setVisibility(View.GONE);
                        // The cookie is read for the URL the page is moving to, which holds what
                        // the sign-in set.
                        String cookie = CookieManager.getInstance().getCookie(url);
                        HttpManager.getInstance().logIn(cookie, new HttpManager.CallBack<String>() {
                            @Override
                            public void onSuccess(String loginInfo) {
                                Intent intent = new Intent();
                                // The login data goes back under PARAMS_JSON_DATA, with
                                // REQUEST_CODE given as the result code.
                                intent.putExtra(KSWebViewModule.PARAMS_JSON_DATA, loginInfo);
                                setResult(KSWebViewModule.REQUEST_CODE, intent);
                                finish();
                            }

                            @Override
                            public void onFailed(int errCode, String msg) {
                                // The page shows again so the user can sign in once more.
                                runOnUiThread(() -> view.setVisibility(View.VISIBLE));
                            }
                        });
                        // Returning false lets the WebView go on loading the URL while the login
                        // runs.
                        return false;
                    }

                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        // This keeps the default handling, which cancels the load on a certificate
                        // error.
                        super.onReceivedSslError(view, handler, error);
                    }
                });
        webView.loadUrl(HttpManager.getInstance().getLogInUrl());
    }
}
