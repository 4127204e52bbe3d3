/*
 * Keeps one process-wide map from tag to callback: one part stores a callback with addCallback,
 * and another fetches it with getCallback and runs it.
 */
package rugby.flyer.cocole.lief.utils.callback;

import java.util.HashMap;
import java.util.Map;

/**
 * Named callbacks that one part of the SDK registers and another fires.
 */
public class CallbackManager {

    private static final CallbackManager INSTANCE = new CallbackManager();
    private final Map<String, IGlobalCallback> callbacks = new HashMap<>();

    public static CallbackManager getInstance() {
        return INSTANCE;
    }

    public CallbackManager addCallback(String tag, IGlobalCallback callback) {
        // A later registration under the same tag replaces the earlier one.
        callbacks.put(tag, callback);
        return this;
    }

    /**
     * Null when nothing is registered under the tag.
     */
    public IGlobalCallback getCallback(String tag) {
        return callbacks.get(tag);
    }

    public interface IGlobalCallback {
        void executeCallback(Object args);
    }
}
