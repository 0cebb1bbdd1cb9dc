// Stand-in for the push SDK's message parser, for the replacement's wire form (see PushMessage).
// An error message (command 100) and anything it cannot read give null.
package cn.jpush.protocol.common.message;

import java.nio.charset.Charset;
import java.util.Arrays;

public class MessageParser {
    public static PushMessage parse(byte[] data) {
        String[] fields = new String(data, Charset.forName("UTF-8")).split("\t", -1);
        try {
            int command = Integer.parseInt(fields[0]);
            long rid = Long.parseLong(fields[1]);
            String[] body = Arrays.copyOfRange(fields, 4, fields.length);
            if (command == 100) return null;
            PushMessage message = command == 19 ? new ValueMessage(rid, body) : new PushMessage(command, rid, body);
            message.responseCode = Integer.parseInt(fields[2]);
            message.responseMessage = fields[3];
            return message;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
