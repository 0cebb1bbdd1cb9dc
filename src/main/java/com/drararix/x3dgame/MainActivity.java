/*
 * Game entry activity that, once X3DGameActivity has finished creating it, hands PlatformHelper a
 * new PlatformSdk bound to this activity, along with the activity itself.
 */
package com.drararix.x3dgame;

import android.os.Bundle;

import com.drararix.platform.PlatformSdk;
import com.drararix.x3dgame.lib.PlatformHelper;

public class MainActivity extends X3DGameActivity {
    @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            PlatformHelper.init(new PlatformSdk(this), this);
        }
}
