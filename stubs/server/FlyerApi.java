// Stand-in backend, flyer area: its endpoints (see StubServer).
package server;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public final class FlyerApi {

    /** The role fields (RoolfWrongdoer's keys) that the last version check carried; empty: none. */
    public static volatile Map<String, String> lastRole = new LinkedHashMap<>();

    private static final String[] ROLE_KEYS = {"server", "servername", "role_id", "rolename", "level"};

    private FlyerApi() {
    }

    static void register(StubServer server) {
        // Version check (VerReqProxy): the newest game package; keeps the role the request carried.
        server.on("/kkversion", call -> {
            Map<String, String> role = new LinkedHashMap<>();
            for (String key : ROLE_KEYS) {
                if (call.params.containsKey(key)) role.put(key, call.param(key));
            }
            lastRole = role;
            return flyer(server).get("version");
        });
        // The SDK's configuration with the notice (PlayConsBean.notice) that WindowBabysitters shows after a login.
        server.on("/kkdeploy", call -> {
            JsonObject deploy = server.fixed("deploy").getAsJsonObject();
            deploy.add("notice", flyer(server).get("notice"));
            return deploy;
        });
    }

    private static JsonObject flyer(StubServer server) {
        return server.fixed("flyer").getAsJsonObject();
    }
}
