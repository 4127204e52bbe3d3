package rugby.flyer.cocole.lief.utils.context;

import android.app.Application;

import com.blankj.utilcode.util.Utils;

/**
 * The SDK's Application, found through utilcode once the app runs.
 */
public final class MinaToContext {

    private MinaToContext() {
    }

    public static Application getContext() {
        return Utils.getApp();
    }
}
