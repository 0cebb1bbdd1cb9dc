// Stand-in for the channel SDK's channel facts: this build's channel type.
package com.quicksdk;

public class Extend {
    private static final Extend INSTANCE = new Extend();

    public static Extend getInstance() {
        return INSTANCE;
    }

    /**
     * Always 0 here, whatever channel the build is for; the real SDK reports the channel it was
     * packaged with.
     */
    public int getChannelType() {
        return 0;
    }
}
