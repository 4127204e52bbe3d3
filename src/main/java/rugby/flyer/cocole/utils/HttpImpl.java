/*
 * Lazily created singleton, built through a holder class. It reports the game channel by comparing
 * AppInfo.gameChanel with fixed names, and exposes a mutable flag and an emulator query.
 */
package rugby.flyer.cocole.utils;

import rugby.flyer.cocole.lief.utils.AppInfo;
import rugby.flyer.cocole.unity.Unity;

public class HttpImpl {


    public boolean isShowHintUserInfo = false;

    private final int isOnEmulator;

    public static HttpImpl getInstance() {
        return LazyHolder.INSTANCE;
    }

    private static class LazyHolder {
        private static final HttpImpl INSTANCE = new HttpImpl();
    }

    private HttpImpl() {
        isOnEmulator = -1;
    }

    public boolean isAndroidChanel() {
        return "android".equals(AppInfo.gameChanel(Unity.getContext()));
    }

    public boolean isGoogleChanel() {
        return "Google".equals(AppInfo.gameChanel(Unity.getContext()));
    }

    /**
     * Returns -1 in every case, the same value the constructor gives isOnEmulator.
     */
    public int isEmulator() {
        return -1;
    }
}
