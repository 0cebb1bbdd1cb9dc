// Stand-in for the push SDK's native connection library, in Java over TCP: a handle per socket,
// each frame an int length and that many bytes. RecvPush gives the frame's length, -994 when
// the wait timed out, and -1 when the connection is gone.
package cn.jpush.android.service;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class PushProtocol {
    private static final Map<Long, Socket> SOCKETS = new ConcurrentHashMap<Long, Socket>();
    private static final AtomicLong HANDLES = new AtomicLong();

    public static long InitConn() {
        long handle = HANDLES.incrementAndGet();
        SOCKETS.put(handle, new Socket());
        return handle;
    }

    public static boolean Connect(long handle, String ip, int port) {
        try {
            SOCKETS.get(handle).connect(new InetSocketAddress(ip, port), 10000);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static int Send(long handle, byte[] data) {
        try {
            Socket socket = SOCKETS.get(handle);
            synchronized (socket) {
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                out.writeInt(data.length);
                out.write(data);
            }
            return data.length;
        } catch (Exception e) {
            return -1;
        }
    }

    public static int RecvPush(long handle, byte[] buf, int timeoutSeconds) {
        try {
            Socket socket = SOCKETS.get(handle);
            socket.setSoTimeout(timeoutSeconds * 1000);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            int length = in.readInt();
            in.readFully(buf, 0, length);
            return length;
        } catch (SocketTimeoutException e) {
            return -994;
        } catch (Exception e) {
            return -1;
        }
    }

    public static void Stop(long handle) {
        close(SOCKETS.get(handle));
    }

    public static long Close(long handle) {
        close(SOCKETS.remove(handle));
        return 0L;
    }

    private static void close(Socket socket) {
        try {
            if (socket != null) socket.close();
        } catch (Exception ignored) {
        }
    }
}
