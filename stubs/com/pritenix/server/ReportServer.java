// Stand-in for the crash-report server: a small replacement that takes a multipart form POST,
// stores each upload in a folder of its own (a file a field, named after the field) and answers
// "1"; a request that isn't multipart form data gets "0". Run alone:
// java -cp target/classes com.pritenix.server.ReportServer [port] [folder]
package com.pritenix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReportServer implements HttpHandler {
    private static final Charset BYTES = Charset.forName("ISO-8859-1");
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private final HttpServer server;
    private final File folder;
    private final AtomicInteger uploads = new AtomicInteger();

    public ReportServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/qdcrash/report.php";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String answer = "0";
        if (type != null && type.startsWith("multipart/form-data") && type.contains("boundary=")) {
            String body = new String(readAll(exchange.getRequestBody()), BYTES);
            File upload = new File(folder, String.valueOf(uploads.incrementAndGet()));
            upload.mkdirs();
            for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
                int headersEnd = part.indexOf("\r\n\r\n");
                Matcher name = NAME.matcher(part);
                if (headersEnd < 0 || !name.find() || name.start() > headersEnd) continue;
                try (OutputStream out = new FileOutputStream(new File(upload, name.group(1)))) {
                    out.write(part.substring(headersEnd + 4, part.length() - 2).getBytes(BYTES));
                }
            }
            answer = "1";
        }
        exchange.sendResponseHeaders(200, answer.length());
        exchange.getResponseBody().write(answer.getBytes(BYTES));
        exchange.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) all.write(buf, 0, n);
        return all.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        ReportServer server = new ReportServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "reports"));
        System.out.println("report server at " + server.getUrl() + "; uploads go to " + server.folder.getAbsolutePath());
    }
}
