// Stand-in backend, album area: its endpoints (see StubServer).
package server;

import java.util.Map;

final class AlbumApi {

    private AlbumApi() {
    }

    static void register(StubServer server) {
        // Multipart upload: StubServer keeps the part "file" and hands its served path in as the
        // param; the reply is the address the file is read back from on this server.
        server.on("/kkimagesUpload", call -> {
            call.user();
            String path = call.param("file");
            byte[] content = server.files.get(path);
            if (content == null) throw new StubServer.Fault(401, "Thiếu tệp tải lên");
            if (content.length == 0) throw new StubServer.Fault(401, "Tệp rỗng");
            return Map.of("url", server.url() + path);
        });
    }
}
