// Stand-in for the uni-app runtime's application class: a host program, not rebuilt here.
package io.dcloud.application;

import android.app.Application;

public class DCloudApplication extends Application {
}
