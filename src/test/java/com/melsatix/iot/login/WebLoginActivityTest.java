/*
 * Runs WebLoginActivity against a local SignInServer on a free port. setUp points HttpManager's
 * host and login URL at that server before building the activity, because the activity loads the
 * login URL on setup. The tests check three things: that page is shown; a session cookie plus
 * navigation to the redirect ends in a result carrying the server's JSON; and without a session,
 * logIn fails with 401 while the screen stays open.
 */
package com.melsatix.iot.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.melsatix.iot.HttpManager;
import com.melsatix.iot.KSWebViewModule;
import com.melsatix.iot.LoginExample;
import com.melsatix.iot.R;
import com.melsatix.iot.stub.SignInServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebLoginActivityTest {
    private SignInServer server;
    private WebLoginActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, so the real address is only known through
        // getHost.
        server = new SignInServer(0);
        // Both values must be set before buildActivity, which reads them during setup.
        HttpManager.getInstance().setHost(server.getHost());
        HttpManager.getInstance().setLogInUrl(server.getHost() + "/login");
        activity = Robolectric.buildActivity(WebLoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Stopping after each test frees the port and the server thread before the next setUp
        // starts another server.
        server.stop();
    }

    @Test
    public void showsLoginPage() {
        View view = ((ViewGroup) activity.findViewById(R.id.fl_container)).getChildAt(0);
        // The web view is the first child of the fl_container layout, and it is a SafeWebView.
        assertTrue(view instanceof SafeWebView);
        assertEquals(server.getHost() + "/login", shadowOf((WebView) view).getLastLoadedUrl());
    }

    @Test
    public void signInReturnsServerAnswer() throws Exception {
        // signIn posts the form, stores the session cookie in CookieManager and returns the
        // redirect path, which the server sets to /home. Navigating there is what leads the screen
        // to sign in and finish.
        LoginExample.navigate(activity, server.getHost() + LoginExample.signIn(server.getHost(), "alice", "pw"));

        // The answer arrives on another thread, so finishing is polled for up to ten seconds
        // rather than checked at once.
        assertTrue(LoginExample.awaitFinish(activity));
        // The screen finishes with REQUEST_CODE as its result code, which is the value
        // KSWebViewModule checks.
        assertEquals(KSWebViewModule.REQUEST_CODE, shadowOf(activity).getResultCode());
        String json = shadowOf(activity).getResultIntent().getStringExtra(KSWebViewModule.PARAMS_JSON_DATA);
        // The JSON is the server's userLogin answer, which echoes the name given in the form.
        assertTrue(json.contains("\"userName\":\"alice\""));
        assertFalse(HttpManager.getInstance().parseData(json).isEmpty());
    }

    @Test
    public void signInWithoutSessionFailsAndScreenStays() throws Exception {
        // No signIn first, so CookieManager holds no session cookie for this host.
        LoginExample.navigate(activity, server.getHost() + "/home");
        // One-element array so the anonymous callback can write the error code.
        int[] failed = {0};
        CountDownLatch answered = new CountDownLatch(1);
        // Calls logIn directly with whatever cookie is stored, possibly null, to observe the
        // failure; the callback runs on another thread, so the latch waits for it.
        HttpManager.getInstance().logIn(CookieManager.getInstance().getCookie(server.getHost()), new HttpManager.CallBack<String>() {
            @Override
            public void onSuccess(String data) {
                answered.countDown();
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                failed[0] = errCode;
                answered.countDown();
            }
        });

        assertTrue(answered.await(10, TimeUnit.SECONDS));
        // The server answers 401 when it finds no session, and that HTTP status arrives as
        // errCode.
        assertEquals(401, failed[0]);
        assertFalse(activity.isFinishing());
        // The proxy's own logIn failed the same way: its page shows again.
        View view = ((ViewGroup) activity.findViewById(R.id.fl_container)).getChildAt(0);
        // Idling the main looper runs the posted change that shows the page again; this is retried
        // for up to ten seconds because the change comes from logIn's thread.
        for (int i = 0; i < 100 && view.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, view.getVisibility());
    }
}
