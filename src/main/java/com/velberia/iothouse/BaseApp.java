/*
 * Application class that keeps DCloudApplication's startup unchanged; onCreate adds nothing.
 */
package com.velberia.iothouse;

import io.dcloud.application.DCloudApplication;

public class BaseApp extends DCloudApplication {

    private String TAG = BaseApp.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
    }


}
