// Stand-in for the push SDK's connecting steps, over PushProtocol: the server lookup, the
// connection, register and login, and the connection's reports to the service's handler.
package cn.jpush.android.helpers;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import cn.jpush.android.PushGlobals;
import cn.jpush.android.PushPrefs;
import cn.jpush.android.service.ConnectionState;
import cn.jpush.android.service.ConnectionTask;
import cn.jpush.android.service.PushProtocol;
import cn.jpush.android.service.SisInfo;
import cn.jpush.android.util.Logger;
import cn.jpush.protocol.common.message.MessageParser;
import cn.jpush.protocol.common.message.PushMessage;

import java.util.Arrays;

public class ConnectingHelper {
    private static final String TAG = "ConnectingHelper";

    /** Sends a request and reads its answer; null when either fails. */
    private static PushMessage request(long handle, PushMessage request) {
        byte[] buf = new byte[8192];
        if (PushProtocol.Send(handle, request.toBytes()) < 0) return null;
        int length = PushProtocol.RecvPush(handle, buf, 30);
        return length > 0 ? MessageParser.parse(Arrays.copyOf(buf, length)) : null;
    }

    public static SisInfo sendSis(Context context) {
        String[] address = PushGlobals.sisAddress().split(":");
        long handle = PushProtocol.InitConn();
        try {
            PushMessage answer = PushProtocol.Connect(handle, address[0], Integer.parseInt(address[1]))
                    ? request(handle, new PushMessage(0, PushMessage.nextRid())) : null;
            return answer == null ? null : new SisInfo(answer.getBody());
        } finally {
            PushProtocol.Close(handle);
        }
    }

    public static boolean openConnection(ConnectionTask task, Context context, long handle, SisInfo sis) {
        return sis != null && sis.getIp() != null && !task.isStopRequested()
                && PushProtocol.Connect(handle, sis.getIp(), sis.getPort());
    }

    public static boolean register(Context context, long handle, boolean register) {
        PushMessage answer = request(handle, new PushMessage(1, PushMessage.nextRid(), context.getPackageName()));
        if (answer == null) return false;
        if (answer.responseCode != 0) {
            Logger.warn(TAG, "register refused: " + answer.responseCode);
            PushPrefs.setRegisterCheckType(Integer.parseInt(answer.getBody()[0]));
            return false;
        }
        PushPrefs.setRegistrationId(answer.getBody()[0]);
        return true;
    }

    /** A register refused with check type 86400 stopped the service until a later register. */
    public static boolean isServiceStopedByRegister() {
        return PushPrefs.getRegisterCheckType() == 86400;
    }

    public static void restoreRtcWhenRegisterSucceed() {
        PushPrefs.setRegisterCheckType(0);
    }

    public static int login(Context context, long handle) {
        PushMessage answer = request(handle, new PushMessage(2, PushMessage.nextRid(), PushPrefs.getRegistrationId()));
        return answer == null ? -1 : answer.responseCode;
    }

    public static void sendConnectionToHandler(Message message, long handle) {
        Bundle data = new Bundle();
        data.putLong("", handle);
        message.setData(data);
        message.sendToTarget();
    }

    public static void sendConnectionChanged(Context context, ConnectionState state) {
        PushGlobals.status = state;
        Logger.info(TAG, "connection " + state);
    }
}
