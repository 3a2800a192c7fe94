package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the statistics server (part of StubServer): keeps each posted form of play
 * statistics and answers error_no 0.
 */
public class StatisticsServer implements HttpHandler {
    private final List<Map<String, String>> posted = new ArrayList<>();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> params = StubServer.params(ex);
        synchronized (posted) {
            posted.add(params);
        }
        StubServer.sendJson(ex, "{\"error_no\":0}");
    }

    /** What has been posted so far, oldest first. */
    public List<Map<String, String>> getPosted() {
        synchronized (posted) {
            return new ArrayList<>(posted);
        }
    }
}
