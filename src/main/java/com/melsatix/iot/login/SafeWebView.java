/*
 * Gives every WebView built here a context created from a new, empty Configuration on API 17 and
 * above, or the caller's context on older devices, so all three constructors share one setup path.
 */
package com.melsatix.iot.login;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class SafeWebView extends WebView {
    public SafeWebView(Context context) {
        super(getFixedContext(context));
    }

    public SafeWebView(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs);
    }

    public SafeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(getFixedContext(context), attrs, defStyleAttr);
    }

    /**
     * The context returned is what the WebView is built with.
     */
    public static Context getFixedContext(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return context.createConfigurationContext(new Configuration());
        }
        return context;
    }
}
