// Stand-in for the uni-app runtime's SDK instance: a host program, not rebuilt here.
package io.dcloud.feature.uniapp.common;

import android.content.Context;

public class UniSDKInstance {
    private final Context mContext;

    public UniSDKInstance(Context context) {
        mContext = context;
    }

    /** The host's Context, an Activity when a page is shown. */
    public Context getContext() {
        return mContext;
    }
}
