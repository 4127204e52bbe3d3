// Stand-in backend, store area: its endpoints (see StubServer).
package server;

final class StoreApi {

    private StoreApi() {
    }

    static void register(StubServer server) {
    }
}
