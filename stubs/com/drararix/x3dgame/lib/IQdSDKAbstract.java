// Stand-in for the game engine's platform interface: the calls the game script makes on the
// channel's sdk. Those PlatformSdk calls super on have empty bodies here.
package com.drararix.x3dgame.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

public abstract class IQdSDKAbstract {
    public abstract void _Qdinit(Activity activity);
    public abstract boolean _QdisSdkQuit();
    public void _QddoSdkQuit(Runnable run) {}
    public void _Qdexit() {}
    public void _QdonStart() {}
    public void _QdonRestart() {}
    public void _QdonPause() {}
    public void _QdonResume() {}
    public void _QdonStop() {}
    public void _QdonDestory() {}
    public void _QdonNewIntent(Intent intent) {}
    public void _QdonActivityResult(int requestCode, int resultCode, Intent data) {}
    public void _QdonConfigurationChanged(Configuration newConfig) {}
    public abstract void _QdopenLogin();
    public abstract void _Qdlogin(String username, String password, String stringParam, Object objParam);
    public abstract int _QdgetLoginState(String username);
    public abstract String _QdgetError(String username);
    public abstract String _QdgetChannelId();
    public abstract String _QdgetPlatformAppId();
    public abstract void _QdSendStatistic(int type, String msg);
    public abstract void _QdopenUserPanel();
    public abstract void _QdopenPay(int chargeId, int amount, int price, int pid, int sid, int rid, String platformUserId, String platformUserName, String serverName, String moneyName, float exchange, String roleName, String extra, String ext1, String ext2, String ext3);
    public abstract void _QdplayAnimation();
    public abstract void _QdsetUserInfo(int pid, int sid, int rid, String platformUserId, String platformUserName, String serverName, String roleName, int roleLevel, String extraInfo);
    public abstract void _QdshowDialog(String pTitle, String pMessage);
    public abstract void _Qdlogout(String username);
}
