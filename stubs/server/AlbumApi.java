// Stand-in backend, album area: its endpoints (see StubServer).
package server;

final class AlbumApi {

    private AlbumApi() {
    }

    static void register(StubServer server) {
    }
}
