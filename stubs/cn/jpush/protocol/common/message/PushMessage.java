// Stand-in for the push SDK's protocol message, in the replacement's own wire form: the fields
// command, request id, response code, response message and the body, tab-separated.
package cn.jpush.protocol.common.message;

import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicLong;

public class PushMessage {
    private static final AtomicLong RIDS = new AtomicLong();
    private final int command;
    private final long rid;
    private final String[] body;
    public int responseCode;
    public String responseMessage = "";

    public PushMessage(int command, long rid, String... body) {
        this.command = command;
        this.rid = rid;
        this.body = body;
    }

    public static long nextRid() {
        return RIDS.incrementAndGet();
    }

    public int getCommand() {
        return command;
    }

    public long getRid() {
        return rid;
    }

    public String[] getBody() {
        return body;
    }

    public byte[] toBytes() {
        return toString().getBytes(Charset.forName("UTF-8"));
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder().append(command).append('\t').append(rid)
                .append('\t').append(responseCode).append('\t').append(responseMessage);
        for (String field : body) text.append('\t').append(field);
        return text.toString();
    }
}
