// Stand-in backend, flyer area: its endpoints (see StubServer).
package server;

final class FlyerApi {

    private FlyerApi() {
    }

    static void register(StubServer server) {
    }
}
