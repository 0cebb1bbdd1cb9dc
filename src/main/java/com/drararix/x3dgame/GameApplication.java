/*
 * Application class that passes startup to QuickSdkApplication and adds no behaviour of its own.
 */
package com.drararix.x3dgame;

import com.quicksdk.QuickSdkApplication;

public class GameApplication extends QuickSdkApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
