// Stand-in backend, pay area: its endpoints (see StubServer).
package server;

final class PayApi {

    private PayApi() {
    }

    static void register(StubServer server) {
    }
}
