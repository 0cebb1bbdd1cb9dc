// Stand-in for the push server: a small replacement, over the frames of PushProtocol. It answers
// the lookup (0) with its own address, register (1) with a new registration id (or, while
// registerRefusal is set, a refusal carrying that check type), login (2) with 0 for a
// registration it gave and 1012 for any other, and an acknowledgement (4) with a reply (25). It
// sends the pushes, value and error messages it is given to the logged-in clients. Run alone:
// java -cp target/classes cn.jpush.server.PushServer [port], then type a push a line, title|content.
package cn.jpush.server;

import cn.jpush.protocol.common.message.MessageParser;
import cn.jpush.protocol.common.message.PushMessage;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

public class PushServer implements Runnable {
    private final ServerSocket server;
    private final Set<Socket> clients = new CopyOnWriteArraySet<Socket>();
    private final Set<String> registrations = ConcurrentHashMap.newKeySet();
    private final AtomicInteger pushIds = new AtomicInteger();
    /** The check type that register is refused with; -1 accepts it. */
    public volatile int registerRefusal = -1;

    public PushServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(this).start();
    }

    public String getAddress() {
        return server.getInetAddress().getHostAddress() + ":" + server.getLocalPort();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                final Socket client = server.accept();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(client);
                    }
                }).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            while (true) {
                byte[] frame = new byte[in.readInt()];
                in.readFully(frame);
                PushMessage request = MessageParser.parse(frame);
                PushMessage answer = request == null ? null : answer(request, client);
                if (answer != null) write(client, answer);
            }
        } catch (IOException e) {
            clients.remove(client);
        }
    }

    private PushMessage answer(PushMessage request, Socket client) {
        long rid = request.getRid();
        switch (request.getCommand()) {
            case 0:
                return new PushMessage(0, rid, getAddress());
            case 1:
                PushMessage register = new PushMessage(1, rid, registerRefusal < 0 ? UUID.randomUUID().toString()
                        : String.valueOf(registerRefusal));
                if (registerRefusal < 0) registrations.add(register.getBody()[0]);
                else register.responseCode = 1005;
                return register;
            case 2:
                PushMessage login = new PushMessage(2, rid);
                if (registrations.contains(request.getBody()[0])) clients.add(client);
                else login.responseCode = 1012;
                return login;
            case 4:
                return new PushMessage(25, rid);
            default:
                return null;
        }
    }

    public void push(String title, String content) {
        send(new PushMessage(3, 0, String.valueOf(pushIds.incrementAndGet()), title, content));
    }

    public void send(PushMessage message) {
        for (Socket client : clients) write(client, message);
    }

    private static void write(Socket client, PushMessage message) {
        byte[] frame = message.toBytes();
        synchronized (client) {
            try {
                DataOutputStream out = new DataOutputStream(client.getOutputStream());
                out.writeInt(frame.length);
                out.write(frame);
            } catch (IOException ignored) {
            }
        }
    }

    /** Drops the logged-in clients' connections. */
    public void dropClients() throws IOException {
        for (Socket client : clients) client.close();
    }

    public void close() throws IOException {
        server.close();
        dropClients();
    }

    public static void main(String[] args) throws IOException {
        PushServer server = new PushServer(args.length > 0 ? Integer.parseInt(args[0]) : 7000);
        System.out.println("push server on " + server.getAddress() + "; type a push a line: title|content");
        BufferedReader lines = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = lines.readLine()) != null; ) {
            String[] push = line.split("\\|", 2);
            server.push(push[0], push.length > 1 ? push[1] : "");
        }
    }
}
