/*
 * Static compile-time constants: platform identifiers, a display name and two integer state codes,
 * inlined into any class that references them.
 */
package com.drararix.platform;

public class PlatformConfig {
    public static final String	AppID="";
    public static final String	ChanelID="";
    public static final String	GameID="";
    public static final String	LoginKey="";
    public static final String	GameName="鬼剑豪";

    public static final int		 ACTIVITY_ENTER_GAME_FAILE=30;
    public static final int		 SWITCH_IN_LOGIN_STATE=40;

}
