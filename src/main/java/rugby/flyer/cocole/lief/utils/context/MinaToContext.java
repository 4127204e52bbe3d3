package rugby.flyer.cocole.lief.utils.context;

import android.app.Application;

/**
 * Holds the game's Application for the SDK; UnityApp hands it over before Unity.init().
 */
public final class MinaToContext {

    private static Application context;

    private MinaToContext() {
    }

    public static void setContext(Application application) {
        context = application;
    }

    public static Application getContext() {
        return context;
    }
}
