// Stand-in for the uni-app runtime's module base class: a host program, not rebuilt here.
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

public class UniModule {
    /** Set by the runtime when it creates the module. */
    public UniSDKInstance mUniSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
