// Stand-in backend, chat area: its endpoints (see StubServer).
package server;

final class ChatApi {

    private ChatApi() {
    }

    static void register(StubServer server) {
    }
}
