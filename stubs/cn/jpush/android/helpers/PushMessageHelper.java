// Stand-in for the push SDK's message handling: a push (id, title, content) goes to the service
// and is acknowledged to the server through the request manager; a reply completes its request.
package cn.jpush.android.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.service.PushService;
import cn.jpush.protocol.common.message.PushMessage;

public class PushMessageHelper {
    public static void handleMessage(final Context context, Handler handler, long handle, PushMessage message) {
        final String[] push = message.getBody();
        handler.post(new Runnable() {
            @Override
            public void run() {
                ((PushService) context).onPushMessage(Integer.parseInt(push[0]), push[1], push[2]);
            }
        });
        handler.sendMessage(Message.obtain(handler, 1009, new PushMessage(4, PushMessage.nextRid(), push[0])));
    }

    public static void handleReply(Context context, Handler handler, long handle, PushMessage reply) {
        handler.sendMessage(Message.obtain(handler, 7404, reply.getRid()));
    }
}
