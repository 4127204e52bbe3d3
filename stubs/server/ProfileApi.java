// Stand-in backend, profile area: its endpoints (see StubServer).
package server;

final class ProfileApi {

    private ProfileApi() {
    }

    static void register(StubServer server) {
    }
}
