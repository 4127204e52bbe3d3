// Stand-in backend, centre area: its endpoints (see StubServer).
package server;

final class CentreApi {

    private CentreApi() {
    }

    static void register(StubServer server) {
    }
}
