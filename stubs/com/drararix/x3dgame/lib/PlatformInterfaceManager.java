// Stand-in for the game engine's script bridge: a call into the game script goes to the log.
package com.drararix.x3dgame.lib;

import android.util.Log;

public class PlatformInterfaceManager {
    private static final PlatformInterfaceManager INSTANCE = new PlatformInterfaceManager();

    public static PlatformInterfaceManager Instance() {
        return INSTANCE;
    }

    public void CallScriptFunc(int id, String text) {
        Log.i("PlatformInterfaceManager", "CallScriptFunc " + id + " " + text);
    }
}
