// Stand-in for the channel SDK's application class: it has no start-up work of its own here.
package com.quicksdk;

import android.app.Application;

public class QuickSdkApplication extends Application {
}
