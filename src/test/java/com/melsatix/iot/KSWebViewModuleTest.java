/*
 * Drives KSWebViewModule as the uni-app runtime would. A host Activity is wrapped in a
 * UniSDKInstance. loginAiHousePageOptions stores the host and login URL in the HttpManager
 * singleton and starts WebLoginActivity for a result. onActivityResult passes only a matching
 * result to the JS callback.
 */
package com.melsatix.iot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.melsatix.iot.login.WebLoginActivity;

import io.dcloud.feature.uniapp.common.UniSDKInstance;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class KSWebViewModuleTest {
    private Activity host;
    private final KSWebViewModule module = new KSWebViewModule();
    /**
     * Collects every callback invocation, so an empty list means nothing reached JS.
     */
    private final List<Object> received = new ArrayList<>();

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // The module reaches its Activity through mUniSDKInstance, so this must be set before any
        // JS method is called.
        module.mUniSDKInstance = new UniSDKInstance(host);
    }

    @Test
    public void loginOptionsAreStoredAndOpenLoginScreenForResult() {
        module.loginAiHousePageOptions(JSONObject.parseObject("{\"host\":\"http://h\",\"loginUrl\":\"http://h/login\"}"), received::add);

        // The stored host is used as the prefix that buildUrl puts in front of a path.
        assertEquals("http://h" + HttpManager.LOG_IN_PATH, HttpManager.getInstance().buildUrl(HttpManager.LOG_IN_PATH));
        assertEquals("http://h/login", HttpManager.getInstance().getLogInUrl());
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(WebLoginActivity.class.getName(), started.intent.getComponent().getClassName());
        // onActivityResult later compares against this same request code.
        assertEquals(KSWebViewModule.REQUEST_CODE, started.requestCode);
    }

    @Test
    public void incompleteOptionsOpenNothing() {
        // Null options, a missing host and a missing loginUrl are each rejected before any
        // activity is started.
        module.loginAiHousePageOptions(null, received::add);
        module.loginAiHousePageOptions(JSONObject.parseObject("{\"loginUrl\":\"http://h/login\"}"), received::add);
        module.loginAiHousePageOptions(JSONObject.parseObject("{\"host\":\"http://h\"}"), received::add);

        // getNextStartedActivityForResult gives null because none of the three calls started
        // anything.
        assertNull(shadowOf(host).getNextStartedActivityForResult());
    }

    @Test
    public void onlyLoginResultWithJsonDataReachesCallback() {
        module.loginAiHousePageOptions(JSONObject.parseObject("{\"host\":\"http://h\",\"loginUrl\":\"http://h/login\"}"), received::add);
        Intent result = new Intent().putExtra(KSWebViewModule.PARAMS_JSON_DATA, "{\"data\":{\"aiotToken\":\"t1\"}}");

        // A wrong request code is ignored even with the right result code and data. The result
        // code is REQUEST_CODE because the login screen finishes with that code, as
        // WebLoginActivityTest checks.
        module.onActivityResult(KSWebViewModule.REQUEST_CODE + 1, KSWebViewModule.REQUEST_CODE, result);
        // Matching codes with an intent that lacks PARAMS_JSON_DATA are ignored too.
        module.onActivityResult(KSWebViewModule.REQUEST_CODE, KSWebViewModule.REQUEST_CODE, new Intent());
        assertTrue(received.isEmpty());
        module.onActivityResult(KSWebViewModule.REQUEST_CODE, KSWebViewModule.REQUEST_CODE, result);
        // The callback receives the parsed JSONObject, not the raw string.
        assertEquals("t1", ((JSONObject) received.get(0)).getJSONObject("data").getString("aiotToken"));
    }
}
