package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the traffic report server, at /ugc/report of StubServer. It takes a report as
 * multipart/form-data (its fields, and its photo, voice and screenshot as files), keeps it and
 * answers {"errno":0,"data":{"unique_id":..,"event_id":..}}; a report without its type or without
 * any position (point or userPoint) is refused with {"errno":1,"errmsg":reason}.
 */
public class ReportServer implements HttpHandler {
    /** A report as it came in, with the ids it was given. */
    public static class Report {
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public long uniqueId;
        public long eventId;
    }

    private static final List<Report> KEPT = Collections.synchronizedList(new ArrayList<>());
    private final Random random = new Random();

    /** The reports kept by this process's report servers, oldest first. */
    public static List<Report> getReports() {
        return KEPT;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (!"POST".equals(ex.getRequestMethod()) || at < 0) {
            StubServer.send(ex, 400, "text/plain", "multipart POST expected".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = StubServer.readAll(ex.getRequestBody());
        byte[] delimiter = ("--" + type.substring(at + 9)).getBytes(StandardCharsets.ISO_8859_1);
        Report report = new Report();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int nameAt = head.indexOf("name=\"") + 6;
            String name = head.substring(nameAt, head.indexOf('"', nameAt));
            byte[] value = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            if (head.contains("filename=")) {
                report.files.put(name, value);
            } else {
                report.fields.put(name, new String(value, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        String reason = null;
        if (isEmpty(report.fields.get("parentType"))) {
            reason = "上报失败：缺少上报类型";
        } else if (isEmpty(report.fields.get("point")) && isEmpty(report.fields.get("userPoint"))) {
            reason = "上报失败：缺少上报位置";
        }
        if (reason != null) {
            StubServer.sendJson(ex, "{\"errno\":1,\"errmsg\":" + StubServer.quote(reason) + "}");
            return;
        }
        synchronized (KEPT) {
            report.eventId = KEPT.size() + 1;
            report.uniqueId = (report.eventId << 32) | random.nextInt(Integer.MAX_VALUE);
            KEPT.add(report);
        }
        StubServer.sendJson(ex, "{\"errno\":0,\"data\":{\"unique_id\":" + report.uniqueId
                + ",\"event_id\":" + report.eventId + "}}");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
