/*
 * Tests the WebViewClient that defaultSetting puts on a WebView: which links it takes over and
 * which of those it loads, how a proxy given with webViewProxy changes its answer, and that it
 * cancels an SSL error.
 */
package com.melsatix.iot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melsatix.iot.login.WebLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IotWebViewBuilderTest {
    @Test
    public void linkRules() {
        // WebLoginActivity loads the login URL on setup, as showsLoginPage checks, so about:blank
        // keeps the activity off the network.
        HttpManager.getInstance().setLogInUrl("about:blank");
        WebLoginActivity activity = Robolectric.buildActivity(WebLoginActivity.class).setup().get();
        WebView view = new WebView(activity);
        IotWebViewBuilder builder = new IotWebViewBuilder(view, activity).defaultSetting();
        WebViewClient client = shadowOf(view).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(view, "tel:123"));
        // A tel link is taken over and the toast shows only the number, without the scheme.
        assertEquals("123", ShadowToast.getTextOfLatestToast());
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:a@b.c"));
        // Unlike tel, a mailto toast keeps the whole URL, scheme included.
        assertEquals("mailto:a@b.c", ShadowToast.getTextOfLatestToast());
        assertTrue(client.shouldOverrideUrlLoading(view, "about:blank"));
        assertEquals("about:blank", shadowOf(view).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(view, "ftp://h/f"));
        // An ftp link is also reported as handled, but it is not loaded, so the last loaded URL
        // stays about:blank.
        assertEquals("about:blank", shadowOf(view).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(view, ""));
        // Without a proxy an http URL is loaded and handled; with one, the proxy decides.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://h/a"));
        assertEquals("http://h/a", shadowOf(view).getLastLoadedUrl());
        builder.webViewProxy(new WebViewClient());
        // A plain WebViewClient answers false and that answer is passed on, yet the URL is still
        // loaded, as the next check shows.
        assertFalse(client.shouldOverrideUrlLoading(view, "http://h/b"));
        assertEquals("http://h/b", shadowOf(view).getLastLoadedUrl());

        boolean[] cancelled = {false};
        // The handler only records a call to cancel; passing null for the SslError shows that the
        // client cancels without reading the error.
        client.onReceivedSslError(view, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
    }
}
