/*
 * Exposes a login entry point to uni-app JavaScript. The host and login URL from the options are
 * stored in the HttpManager singleton, the JS callback is kept, and the login activity is started
 * for a result. When that activity returns, the json_data extra is parsed and handed to the kept
 * callback.
 */
package com.melsatix.iot;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.melsatix.iot.login.WebLoginActivity;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class KSWebViewModule extends UniModule {
    public static final String TAG = "AihouseWebViewBuilder";
    /**
     * Identifies results from the login activity in onActivityResult.
     */
    public static int REQUEST_CODE = 1000;

    public static final String PARAMS_JSON_DATA = "json_data";

    UniJSCallback mCallback;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for REQUEST_CODE that carry the json_data extra are handled here.
        // Everything else, including a cancelled login with no data, goes to super.
        if (requestCode == REQUEST_CODE && data != null && data.hasExtra(PARAMS_JSON_DATA)) {
            if (mCallback != null) {
                JSONObject jsonObject = JSONObject.parseObject(data.getStringExtra(PARAMS_JSON_DATA));
                mCallback.invoke(jsonObject);
            } else {
                Log.e(TAG, "onActivityResult，mCallback == null");
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @UniJSMethod(uiThread = true)
    public void loginAiHousePageOptions(JSONObject options, UniJSCallback callback) {
        if (options == null) {
            Log.e(TAG, "options == null");
            return;
        }

        Log.v(TAG, "loginAiHousePageOptions--" + options.toJSONString());
        if (options.containsKey(HttpManager.KEY_HOST)) {
            String host = (String) options.get(HttpManager.KEY_HOST);
            HttpManager.getInstance().setHost(host);
        } else {
            Log.e(TAG, "options not contains host");
            return;
        }
        if (options.containsKey(HttpManager.KEY_LOGINURL)) {
            String logInUrl = (String) options.get(HttpManager.KEY_LOGINURL);
            HttpManager.getInstance().setLogInUrl(logInUrl);
        } else {
            Log.e(TAG, "options not contains loginUrl");
            return;
        }
        this.mCallback = callback;
        // The activity can only be launched from an Activity context. Otherwise the callback is
        // stored but nothing starts.
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            Intent intent = new Intent(mUniSDKInstance.getContext(), WebLoginActivity.class);
            ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CODE);
        }
    }

}
