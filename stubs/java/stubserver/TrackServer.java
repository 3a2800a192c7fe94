package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Map;

/**
 * Stand-in for the track server (part of StubServer): the customized track list, built from the
 * audio files of the stub server's folder in name order, paged by "page" (from 1) and "count".
 * Answers total_page and tracks[] with id, track_title, download_url (under /files/),
 * download_size and subordinated_album.album_title; or error_no and error_desc for a request
 * without a list id or with a bad page or count.
 */
class TrackServer implements HttpHandler {
    private final StubServer stub;

    TrackServer(StubServer stub) {
        this.stub = stub;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> params = StubServer.params(ex);
        int page;
        int count;
        try {
            page = Integer.parseInt(params.get("page"));
            count = Integer.parseInt(params.get("count"));
        } catch (NumberFormatException e) {
            page = count = 0;
        }
        if (params.get("customized_tracklist_id") == null || page < 1 || count < 1) {
            StubServer.sendJson(ex, "{\"error_no\":1,\"error_desc\":\"bad customized_tracklist_id, page or count\"}");
            return;
        }
        File[] files = stub.folder.listFiles(File::isFile);
        if (files == null) {
            files = new File[0];
        }
        Arrays.sort(files);
        StringBuilder tracks = new StringBuilder();
        for (int i = (page - 1) * count; i < Math.min(page * count, files.length); i++) {
            String name = files[i].getName();
            int dot = name.lastIndexOf('.');
            tracks.append(tracks.length() == 0 ? "" : ",")
                    .append("{\"id\":").append(name.hashCode() & 0x7fffffff)
                    .append(",\"track_title\":").append(StubServer.quote(dot > 0 ? name.substring(0, dot) : name))
                    .append(",\"download_url\":").append(StubServer.quote(stub.getUrl() + "/files/"
                            + URLEncoder.encode(name, "UTF-8").replace("+", "%20")))
                    .append(",\"download_size\":").append(files[i].length())
                    .append(",\"subordinated_album\":{\"album_title\":")
                    .append(StubServer.quote(stub.folder.getName())).append("}}");
        }
        int totalPage = (files.length + count - 1) / count;
        StubServer.sendJson(ex, "{\"total_page\":" + totalPage + ",\"tracks\":[" + tracks + "]}");
    }
}
