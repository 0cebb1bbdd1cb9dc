/*
 * Uploads string fields and files from a ParamBuilder as one multipart POST, on a new background
 * thread, to a URL held in a static field. start spawns the thread that runs post. post reports
 * through the UploadResult callback. It calls onFinish with an empty message only when the trimmed
 * response body is exactly "1"; otherwise it calls onError with the body or the exception text.
 * The server URL is shared by all instances, so changing it affects every upload that reads it
 * afterwards.
 */
package com.pritenix.reportlib;

import android.util.Log;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class UploadLog {
    /**
     * Both callbacks run on the upload thread, not on the thread that called start.
     */
    public interface UploadResult {
        public void onFinish(String message);

        public void onError(String errorMessage);
    }

    final String TAG = this.getClass().getName();
    private ParamBuilder paramBuilder;
    private Thread uploadThread;
    private UploadResult resultCallback;
    public static String serverUrl = "http://crash-report.example/qdcrash/report.php";

    public UploadLog(ParamBuilder param, UploadResult callback) {
        paramBuilder = param;
        resultCallback = callback;
    }

    /**
     * Each call spawns a new thread and overwrites uploadThread, so stop only reaches the most
     * recent one.
     */
    public void start() {
        uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                post();
            }
        });
        uploadThread.start();

    }

    public static void setServerUrl(String _url) {
        serverUrl = _url;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    /**
     * This only sets the thread's interrupt flag; post never checks it.
     */
    public void stop() {
        if (uploadThread != null) {
            uploadThread.interrupt();
        }
    }

    /**
     * The same boundary goes into both the entity and the explicit Content-Type header, so the two
     * agree.
     */
    final static String BOUNDARY = "----------ThIs_Is_tHe_bouNdaRY_$";

    private void post() {
        Boolean haveException = false;
        InputStream is = null;
        String result = "";
        try {
            MultipartEntity multipartEntity = new MultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE, BOUNDARY,
                    Charset.defaultCharset());

            // Each key becomes its own UTF-8 text part.
            for (String key : paramBuilder.getParamString().keySet()) {
                multipartEntity.addPart(
                        key,
                        new StringBody(paramBuilder.getParamString().get(key),
                                Charset.forName("UTF-8")));
            }
            for (String key : paramBuilder.getParamFile().keySet()) {
                String fileName = paramBuilder.getParamFile().get(key);
                new File(fileName).exists();
                // Each map value is a file path, attached as a file part under its key.
                multipartEntity.addPart(key, new FileBody(new File(fileName)));
            }

            fwindlog(serverUrl);

            HttpPost request = new HttpPost(serverUrl);
            request.setEntity(multipartEntity);
            request.addHeader("Content-Type",
                    "multipart/form-data; boundary=" + BOUNDARY);

            DefaultHttpClient httpclient = new DefaultHttpClient();
            // Blocks until the server responds; any failure from here on lands in the catch, with
            // its text as the result.
            HttpResponse response = httpclient.execute(request);
            is = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is));
            StringBuffer sb = new StringBuffer();
            String line = "";
            // Lines are joined without separators, so a multi-line body loses its line breaks.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            result = sb.toString();
            fwindlog("upload result:" + result);

        } catch (Exception e) {
            result = e.toString();
            haveException = true;
        }
        // For example, a body of " 1" passes after trimming, but "ok", "11" or an exception
        // message all route to onError.
        if (!result.trim().equals("1")) {
            haveException = true;
        }
        if (haveException) {
            resultCallback.onError(result);
        } else {
            resultCallback.onFinish("");
        }
    }

    /**
     * 打印日志
     */
    public static void fwindlog(String log) {
        Log.e("fwindlog", log);
    }
}
