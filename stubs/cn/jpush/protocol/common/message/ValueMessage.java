// Stand-in for the push SDK's value message (command 19): the server tells a code.
package cn.jpush.protocol.common.message;

public class ValueMessage extends PushMessage {
    public ValueMessage(long rid, String... body) {
        super(19, rid, body);
    }

    public int getCode() {
        return Integer.parseInt(getBody()[0]);
    }
}
