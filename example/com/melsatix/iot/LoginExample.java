// The start: does the uni-app runtime's part and no more, under Robolectric, through the real classes.
// mvn -q test -Dtest=LoginExample -Dlogin.user=alice -Dlogin.password=secret
package com.melsatix.iot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.melsatix.iot.login.WebLoginActivity;
import com.melsatix.iot.stub.SignInServer;

import io.dcloud.feature.uniapp.common.UniSDKInstance;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginExample {
    @Test
    public void run() throws Exception {
        SignInServer server = new SignInServer(0);
        try {
            // The runtime creates the module on the page's Activity and calls its JS method.
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            KSWebViewModule module = new KSWebViewModule();
            module.mUniSDKInstance = new UniSDKInstance(host);
            JSONObject options = new JSONObject();
            options.put(HttpManager.KEY_HOST, server.getHost());
            options.put(HttpManager.KEY_LOGINURL, server.getHost() + "/login");
            String[] received = new String[1];
            module.loginAiHousePageOptions(options, data -> {
                received[0] = String.valueOf(data);
                System.out.println("callback: " + received[0]);
            });

            ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
            WebLoginActivity login = Robolectric.buildActivity(WebLoginActivity.class, started.intent).setup().get();
            String location = signIn(server.getHost(), System.getProperty("login.user", ""),
                    System.getProperty("login.password", ""));
            if (location == null) {
                System.out.println("sign-in failed: the stand-in answered with its form again and no session cookie");
                return;
            }
            navigate(login, server.getHost() + location);
            if (!awaitFinish(login)) {
                System.out.println("sign-in failed: the login screen did not return a result");
                return;
            }
            // The runtime hands the activity's result to the module.
            module.onActivityResult(started.requestCode, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
            System.out.println("token: " + HttpManager.getInstance().parseData(received[0]));
        } finally {
            server.stop();
        }
    }

    /**
     * Posts the stand-in's login form as the page would and keeps the session cookie where the
     * WebView keeps it. Returns the page it redirects to, or null when it gave no cookie.
     */
    public static String signIn(String host, String user, String password) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(host + "/login").openConnection();
        conn.setInstanceFollowRedirects(false);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(("username=" + URLEncoder.encode(user, StandardCharsets.UTF_8)
                    + "&password=" + URLEncoder.encode(password, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
        }
        String cookie = conn.getHeaderField("Set-Cookie");
        if (cookie == null) {
            return null;
        }
        CookieManager.getInstance().setCookie(host, cookie);
        return conn.getHeaderField("Location");
    }

    /** Navigates the login screen's web view as a link on its page would. */
    public static void navigate(WebLoginActivity activity, String url) {
        WebView view = (WebView) ((ViewGroup) activity.findViewById(R.id.fl_container)).getChildAt(0);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    /** Waits up to ten seconds for logIn, which answers on its own thread, to finish the activity. */
    public static boolean awaitFinish(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(100);
        }
        return activity.isFinishing();
    }
}
