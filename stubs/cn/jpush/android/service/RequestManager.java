// Stand-in for the push SDK's request manager: it sends a request, keeps it until the server's
// reply completes it (7404), and drops it with a warning when none came in time (7403).
package cn.jpush.android.service;

import android.os.Handler;
import android.os.Message;

import cn.jpush.android.util.Logger;
import cn.jpush.protocol.common.message.PushMessage;

import java.util.HashSet;
import java.util.Set;

public class RequestManager {
    static final long TIMEOUT = 10000L;
    private final Handler handler;
    private final Set<Long> pending = new HashSet<Long>();

    RequestManager(Handler handler) {
        this.handler = handler;
    }

    public void send(long handle, PushMessage request) {
        pending.add(request.getRid());
        PushProtocol.Send(handle, request.toBytes());
        handler.sendMessageDelayed(Message.obtain(handler, 7403, request.getRid()), TIMEOUT);
    }

    public void onResponse(Long rid) {
        if (pending.remove(rid)) Logger.debug("RequestManager", "request " + rid + " answered");
    }

    public void onTimeout(Long rid) {
        if (pending.remove(rid)) Logger.warn("RequestManager", "request " + rid + " timed out");
    }
}
