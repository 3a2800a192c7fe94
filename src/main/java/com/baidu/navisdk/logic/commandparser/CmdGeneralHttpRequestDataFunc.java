/*
 * Runs the general HTTP command for CommandCenter. A caller registers a Callback under its ReqData
 * with addFunc; exec later takes it out and connects to the callback's URL with the request's
 * timeout. Download requests write into a file named after the URL, resume at the callback's saved
 * position and report progress back through it. Other requests send the callback's parameters as a
 * form post and give the JSON reply to parseResponseJSON. Pause and cancel are polled between
 * chunks.
 */
package com.baidu.navisdk.logic.commandparser;

import com.baidu.navisdk.logic.ReqData;
import com.baidu.navisdk.util.common.LogUtil;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The general HTTP command. Request type 2 downloads a file, resuming from a saved position;
 * other types post the request's parameters and hand the JSON reply to the callback.
 * Results: 0 done, -3 cancelled, -4 the saved position cannot be resumed, -2 the server refused,
 * -1 any other failure. A paused download gives no result.
 */
public class CmdGeneralHttpRequestDataFunc {
    public static final String TAG = CmdGeneralHttpRequestDataFunc.class.getSimpleName();
    public static final String CMD = "cmd.general.http.request.data.func";
    public static final int REQUEST_TYPE_DOWNLOAD = 2;
    public static final int RESULT_PAUSED = 1;

    /**
     * The defaults let a post-only callback leave every download member alone: no saved position,
     * no size, never paused or cancelled.
     */
    public static abstract class Callback {
        public abstract int getRequestType();

        public abstract String getUrl();

        public abstract boolean parseResponseJSON(JSONObject data);

        public abstract List<NameValuePair> getRequestParams();

        public String getSDCardFilePath() {
            return null;
        }

        public String getFilePrefix() {
            return "";
        }

        public long getFileDownloadPos() {
            return 0;
        }

        public void responseFileDownloadPos(long downloadPos) {
        }

        public void responseAudioFilePath(String filePath) {
        }

        public long getFileSize() {
            return 0;
        }

        public boolean isPauseStatus() {
            return false;
        }

        public boolean isCancelStatus() {
            return false;
        }
    }

    /**
     * Keyed by the ReqData object itself, since ReqData does not override equals or hashCode.
     */
    private static final Map<ReqData, Callback> sFuncs = new HashMap<ReqData, Callback>();

    public static void addFunc(ReqData req, Callback callback) {
        synchronized (sFuncs) {
            sFuncs.put(req, callback);
        }
    }

    /** Runs the request's callback on the calling thread and gives the result code. */
    public static int exec(ReqData req) {
        Callback callback;
        synchronized (sFuncs) {
            // Removed rather than read, so each registration runs once; a repeated or unregistered
            // request returns -1.
            callback = sFuncs.remove(req);
        }
        if (callback == null) {
            return -1;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(callback.getUrl()).openConnection();
            // Both timeouts take mTimeout in milliseconds; for HttpURLConnection, 0 means no
            // timeout.
            conn.setConnectTimeout(req.mTimeout);
            conn.setReadTimeout(req.mTimeout);
            try {
                return callback.getRequestType() == REQUEST_TYPE_DOWNLOAD
                        ? download(conn, callback) : post(conn, callback);
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "exec failed: " + e);
            return -1;
        }
    }

    private static int download(HttpURLConnection conn, Callback callback) throws Exception {
        String url = callback.getUrl();
        File file = new File(callback.getSDCardFilePath(),
                callback.getFilePrefix() + url.substring(url.lastIndexOf('/') + 1));
        callback.responseAudioFilePath(file.getPath());
        long pos = callback.getFileDownloadPos();
        // A saved position past the file's end cannot be resumed, e.g. position 5000 against a
        // 3000-byte file.
        if (pos > file.length()) {
            return -4;
        }
        if (pos > 0) {
            conn.setRequestProperty("Range", "bytes=" + pos + "-");
        }
        int code = conn.getResponseCode();
        // A resumed request needs 206; a 200 would resend the file from byte 0, which cannot be
        // appended at pos.
        if (pos > 0 && code != HttpURLConnection.HTTP_PARTIAL) {
            return -4;
        }
        if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
            return -2;
        }
        try (InputStream in = conn.getInputStream(); RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // Cuts off anything beyond pos, e.g. a 6000-byte file resumed at 4000 becomes 4000
            // bytes before new data are appended.
            out.setLength(pos);
            out.seek(pos);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                // Checked after each read but before writing, so the chunk just read is dropped
                // and the last reported position matches what is on disk.
                if (callback.isCancelStatus()) {
                    return -3;
                }
                if (callback.isPauseStatus()) {
                    return RESULT_PAUSED;
                }
                out.write(buf, 0, n);
                pos += n;
                callback.responseFileDownloadPos(pos);
            }
        }
        return 0;
    }

    private static int post(HttpURLConnection conn, Callback callback) throws Exception {
        StringBuilder body = new StringBuilder();
        List<NameValuePair> params = callback.getRequestParams();
        if (params != null) {
            for (NameValuePair pair : params) {
                // Names and values are URL-encoded in UTF-8 and joined with &; null params give an
                // empty body.
                body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(pair.getName(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        }
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return -2;
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                reply.write(buf, 0, n);
            }
        }
        // A reply that is not JSON throws and becomes exec's -1; a false from the callback is also
        // -1.
        return callback.parseResponseJSON(new JSONObject(reply.toString("UTF-8"))) ? 0 : -1;
    }
}
