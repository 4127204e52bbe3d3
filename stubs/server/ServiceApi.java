// Stand-in backend, service area: its endpoints (see StubServer).
package server;

final class ServiceApi {

    private ServiceApi() {
    }

    static void register(StubServer server) {
    }
}
