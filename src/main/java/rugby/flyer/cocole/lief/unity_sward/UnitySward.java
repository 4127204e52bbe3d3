/*
 * A process-wide singleton holding the SDK's settings, with setters that return the instance so
 * calls chain. configure reads the game id and key from meta-data and installs an
 * OkHttpFuelClient, built with the interceptors gathered so far, into Fuel's shared manager. It
 * also sets Fuel's base path and marks the configurator ready. Interceptors added after configure
 * never reach that client, so withInterceptors must come first. The first-launch flag is the only
 * setting kept in the store; the rest live in memory.
 */
package rugby.flyer.cocole.lief.unity_sward;

import android.text.TextUtils;

import com.blankj.utilcode.util.MetaDataUtils;
import com.github.kittinunf.fuel.core.FuelManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import okhttp3.Interceptor;
import rugby.flyer.cocole.lief.models.MenuButtonReadSatuWrapper;
import rugby.flyer.cocole.lief.models.PlayConsBean;
import rugby.flyer.cocole.lief.models.UnityPlayApi;
import rugby.flyer.cocole.lief.utils.Store;
import rugby.flyer.cocole.lief.utils.VirginiaDecrypt;

/**
 * The SDK's configurator: Unity.init() fills it and configure() hands its settings to Fuel. The game
 * id, game key and the server's address are the SDK's settings, read from the app's meta-data
 * (unity_game_id, unity_game_key, unity_api_host).
 */
public class UnitySward {

    /**
     * The public field and getInstance give the same object, and the constructor is private.
     */
    public static final UnitySward instance = new UnitySward();
    private static final String FIRST_LAUNCHED = "first_launched";

    public static UnitySward getInstance() {
        return instance;
    }

    /**
     * Replaced wholesale by withInterceptors and read when configure builds the client.
     */
    private final List<Interceptor> interceptors = new ArrayList<>();
    private int loadingLayoutId;
    private int requestWaitingMsgId;
    /**
     * Defaults to the device locale at the moment the class is loaded.
     */
    private Locale gameLocal = Locale.getDefault();
    private UserTokenValidate userTokenValidate;
    private VirginiaDecrypt gameParamDecrypt;
    private String gameId;
    private String gameKey;
    private String apiHost;
    /**
     * Set only by configure, and nothing clears it.
     */
    private boolean ready;
    private boolean reFreshTokenOver;
    private UnityPlayApi gameApiUrl;
    private PlayConsBean gameBackground;
    private MenuButtonReadSatuWrapper gameReadSatu;

    private UnitySward() {
    }

    public UnitySward withInterceptors(Interceptor... interceptors) {
        // Clearing first means each call replaces the earlier interceptors, and a call with no
        // arguments removes them all.
        this.interceptors.clear();
        this.interceptors.addAll(Arrays.asList(interceptors));
        return this;
    }

    public UnitySward withLoadingLayoutId(int layoutId) {
        this.loadingLayoutId = layoutId;
        return this;
    }

    public UnitySward withRequestWaitingMsgId(int msgId) {
        this.requestWaitingMsgId = msgId;
        return this;
    }

    public UnitySward withGameLocal(Locale locale) {
        this.gameLocal = locale;
        return this;
    }

    public UnitySward setUserTokenValidate(UserTokenValidate validate) {
        this.userTokenValidate = validate;
        return this;
    }

    public UnitySward setGameParamDecrypt(VirginiaDecrypt decrypt) {
        this.gameParamDecrypt = decrypt;
        return this;
    }

    /** Points every request at another server address, e.g. http://127.0.0.1:PORT. */
    public UnitySward withApiHost(String host) {
        this.apiHost = host;
        // This changes Fuel's shared base path at once, so it affects later requests even before
        // configure runs.
        FuelManager.Companion.getInstance().setBasePath(host);
        return this;
    }

    /** Reads the settings and hands the address and the interceptors to Fuel. */
    public void configure() {
        gameId = meta("unity_game_id");
        gameKey = meta("unity_game_key");
        FuelManager fuel = FuelManager.Companion.getInstance();
        // Each configure call builds a new client from the interceptors present at that moment.
        fuel.setClient(new OkHttpFuelClient(interceptors));
        // A non-empty host set earlier through withApiHost wins over the unity_api_host meta-data.
        // withApiHost runs again either way, so Fuel's base path matches apiHost.
        withApiHost(TextUtils.isEmpty(apiHost) ? meta("unity_api_host") : apiHost);
        ready = true;
    }

    private static String meta(String key) {
        // A missing key gives null, which is mapped to an empty string so gameId and gameKey are
        // never null after configure.
        String value = MetaDataUtils.getMetaDataInApp(key);
        return value == null ? "" : value;
    }

    public UnitySward withGameApiUrl(UnityPlayApi api) {
        this.gameApiUrl = api;
        return this;
    }

    public UnitySward withGameBackground(PlayConsBean bean) {
        this.gameBackground = bean;
        return this;
    }

    public UnitySward withGameMsgRead(MenuButtonReadSatuWrapper readSatu) {
        this.gameReadSatu = readSatu;
        return this;
    }

    /** Set when a login hands its user info to the game (AccountProxy.onLogInCallBack). */
    public UnitySward withReFreshTokenOver(boolean over) {
        this.reFreshTokenOver = over;
        return this;
    }

    public boolean isReFreshTokenOver() {
        return reFreshTokenOver;
    }

    public int getLoadingLayoutId() {
        return loadingLayoutId;
    }

    public int getRequestWaitingMsgId() {
        return requestWaitingMsgId;
    }

    public Locale getGameLocal() {
        return gameLocal;
    }

    public UserTokenValidate getUserTokenValidate() {
        return userTokenValidate;
    }

    public VirginiaDecrypt getGameParamDecrypt() {
        return gameParamDecrypt;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameKey() {
        return gameKey;
    }

    public String getApiHost() {
        return apiHost;
    }

    public boolean isReady() {
        return ready;
    }

    /** True until the first launch has been marked done; kept in the SDK's store. */
    public boolean isFirstLaunched() {
        // Any stored value other than "0", including no value at all, counts as a first launch.
        // For example, after firstLaunched(false) this returns false.
        return !"0".equals(Store.getInstance().getCustomAppProfile(FIRST_LAUNCHED));
    }

    public UnitySward firstLaunched(boolean first) {
        // Stores "1" or "0", the two values that isFirstLaunched tells apart.
        Store.getInstance().addCustomAppProfile(FIRST_LAUNCHED, first ? "1" : "0");
        return this;
    }

    public UnityPlayApi getGameApiUrl() {
        return gameApiUrl;
    }

    public PlayConsBean getGameBackground() {
        return gameBackground;
    }

    public MenuButtonReadSatuWrapper getGameReadSatu() {
        return gameReadSatu;
    }
}
