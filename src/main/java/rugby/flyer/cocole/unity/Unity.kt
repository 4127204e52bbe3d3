/*
 * Runs the app's one-time startup and hands out its shared singletons. UnityApp sets the context
 * holder and then calls init, which configures toasts, AutoSize screen adaptation, MMKV and
 * LitePal storage, Twitter login, ads, emoji, page tracking, the networking configurator and crash
 * handling, in that order. Adaptation is always laid out for landscape: screen width is the longer
 * screen side and design width the larger design resource. Both are recomputed before each
 * adaptation and on each configuration change. The remaining methods return singletons or forward
 * to them.
 */
package rugby.flyer.cocole.unity

import android.app.Activity
import android.app.Application
import android.content.res.Configuration

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.Utils
import com.example.litepal.withKotlin.LitePal
import com.tencent.mmkv.MMKV
import com.vanniktech.emoji.EmojiManager
import com.vanniktech.emoji.google.GoogleEmojiProvider

import java.util.Locale

import kotlin.jvm.JvmStatic

import me.jessyan.autosize.AutoSize
import me.jessyan.autosize.AutoSizeConfig
import me.jessyan.autosize.DefaultAutoAdaptStrategy
import me.jessyan.autosize.onAdaptListener

import okhttp3.logging.HttpLoggingInterceptor

import rugby.flyer.cocole.R
import rugby.flyer.cocole.flyer.hand.WindowBabysitters
import rugby.flyer.cocole.invoke.account.motive.AccountProxy
import rugby.flyer.cocole.invoke.game_part.RoolfWrongdoer
import rugby.flyer.cocole.invoke.renews.VerReqProxy
import rugby.flyer.cocole.invoke.settling.motive.MarketWrongdoer
import rugby.flyer.cocole.lief.unity_sward.UnitySward
import rugby.flyer.cocole.lief.utils.context.MinaToContext
import rugby.flyer.cocole.lief.views.toasty.Toasty
import rugby.flyer.cocole.page_cycle.PageListen
import rugby.flyer.cocole.sentinel.api_watch.HttpsInter
import rugby.flyer.cocole.sentinel.api_watch.TokenValidate
import rugby.flyer.cocole.third_login.SevenPlayTwitterManager
import rugby.flyer.cocole.utils.GameVirginiaDecrypt
import rugby.flyer.cocole.utils.ads.AJLibInit
import rugby.flyer.cocole.utils.crash.KKCrashUtils

object Unity {

    /**
     * Set on the first init call, so later calls return at once and startup runs once per process.
     */
    private var isInit = false

    @JvmStatic
    fun init() {
        if (isInit) return
        isInit = true
        /////// 初始化弹出框
        Toasty.Config.getInstance()
            .tintIcon(false)// optional (apply textColor also to the icon)
            .allowQueue(true)// optional (allows several Toastys to queue)
            .setRTL(true) // optional (icon is on the right)
            .setInfoTextColor(R.color.unity_white)
            .setInfoBgColor(R.color.unity_cs_line)
            .apply() // required

        // getContext throws if the context holder is still null, so MinaToContext.setContext must
        // run before init, as UnityApp.onSDKInit does.
        AutoSize.initCompatMultiProcess(getContext())
        AutoSize.checkAndInit(getContext())
        Utils.init(getContext())////使用辅助工具
        // Starting sizes come from current metrics; a portrait 1080x2340 screen gives width 2340
        // and height 1080.
        AutoSizeConfig.getInstance()
            .setCustomFragment(true)//支持自定义 Fragment 适配
            .setAutoAdaptStrategy(DefaultAutoAdaptStrategy())//屏幕适配策略
            .setExcludeFontScale(true)//忽略系统字体缩放
            .setBaseOnWidth(true)//设置屏幕基准是宽
            .setScreenHeight(onScreenHeight())//设置屏幕高度
            .setScreenWidth(onScreenWidth())//设置屏幕宽度
            .setDesignWidthInDp(onDesignWidth())//适配设计稿的宽
            .setDesignHeightInDp(onDesignHeight())//适配设计稿的高
            .setOnAdaptListener(
                object : onAdaptListener {
                    // ScreenUtils reports the sides for the current orientation, so sizes are
                    // recomputed before every page adaptation, and restart applies them.
                    override fun onAdaptBefore(target: Any?, activity: Activity?) {
                        val screenH = onScreenHeight()
                        val screenW = onScreenWidth()
                        val designH = onDesignHeight()
                        val designW = onDesignWidth()

                        AutoSizeConfig.getInstance()
                            .setScreenWidth(screenW)//设置屏幕宽度
                            .setScreenHeight(screenH)//设置屏幕高度
                            .setDesignWidthInDp(designW)//适配设计稿的宽
                            .setDesignHeightInDp(designH)//适配设计稿的高
                            .setBaseOnWidth(true)
                            .restart()

                    }

                    //横竖屏切换时回调
                    override fun onConfigurationChanged(p0: Configuration) {
                        // Marks the screen as not vertical, then re-applies the landscape-ordered
                        // sizes after rotation has changed the reported sides.
                        AutoSizeConfig.getInstance().setVertical(false)
                        val screenH = onScreenHeight()
                        val screenW = onScreenWidth()
                        val designH = onDesignHeight()
                        val designW = onDesignWidth()
                        AutoSizeConfig.getInstance()
                            .setScreenWidth(screenW)//设置屏幕宽度
                            .setScreenHeight(screenH)//设置屏幕高度
                            .setDesignWidthInDp(designW)//适配设计稿的宽
                            .setDesignHeightInDp(designH)//适配设计稿的高
                            .setBaseOnWidth(true)
                            .restart()
                    }

                    override fun onAdaptAfter(target: Any?, activity: Activity?) {
                    }

                }
            )///设置屏幕大小监听对象
            .getUnitsManager()//设置适配尺寸范围单位
            .setSupportDP(true)//适配 DP
            .setSupportSP(true);//适配 SP

        // Key-value and database storage are initialized before the login, ads and page listener
        // setup that follows.
        MMKV.initialize(getContext())
        LitePal.initialize()
        SevenPlayTwitterManager.getInstance().twitterInit()

        ////////广告初始化
        AJLibInit.getInstance().onInit()
        EmojiManager.install(GoogleEmojiProvider())

        PageListen.get().initialize()

        val logging = HttpLoggingInterceptor()
        ////BODY 级别可以查看所有请求以及返回的数据，只在可调试的包里打开
        logging.level = if (AppUtils.isAppDebug()) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE

        // In a debuggable build, unlike the TikTok client, which logs at BASIC, this logging
        // interceptor logs full request and response bodies; a release build logs none.
        Unity.getConfigurator()
            .withInterceptors(HttpsInter(), logging)
            .withLoadingLayoutId(R.layout.unity_july_loader_layout)
            .withRequestWaitingMsgId(R.string.unity_july_state_layout_no_data)
            .withGameLocal(local())///设置语言地区
            .setUserTokenValidate(TokenValidate())
            .setGameParamDecrypt(GameVirginiaDecrypt())////这里配置自己游戏的解密参数
            .configure()

        KKCrashUtils.getInstance().init(getContext())
        ActivityUtils.getTopActivity()
        initImageLoader()

    }

    val configurator: UnitySward @JvmName("configurator") get() = getConfigurator()
    val context: Application @JvmName("context") get() = getContext()

    @JvmStatic
    fun getConfigurator(): UnitySward {
        return UnitySward.getInstance()
    }

    /**
     * Throws NullPointerException if MinaToContext.getContext returns null.
     */
    @JvmStatic
    fun getContext(): Application = MinaToContext.getContext()!!

    @JvmStatic
    fun userEvent(): AccountProxy {
        return AccountProxy.getInstance()
    }

    @JvmStatic
    fun updateEvent(): VerReqProxy {
        return VerReqProxy.getInstance()
    }

    @JvmStatic
    fun onPaying(): MarketWrongdoer = MarketWrongdoer.getInstance()

    @JvmStatic
    fun onGameRole(): RoolfWrongdoer = RoolfWrongdoer.getInstance()

    @JvmStatic
    fun floatClick(
        mActivity: Activity,
        arg: String
    ) {
        WindowBabysitters.getInstance().FloatClick(mActivity, arg)
    }


    /**
     * Always Vietnamese for Vietnam, whatever the device locale; init passes it to the
     * configurator through withGameLocal.
     */
    @JvmStatic
    fun local(): Locale {
        ///指定语言环境
        return Locale("vi", "vn")
    }


    /**
     * Longer side of the screen, so the width stays the landscape width in either orientation;
     * 1080 and 2340 give 2340.
     */
    @JvmStatic
    fun onScreenWidth(): Int {
        val screenH = ScreenUtils.getScreenHeight()
        val screenW = ScreenUtils.getScreenWidth()
        return Math.max(screenW, screenH)
    }

    /**
     * Smaller of the two design resources, so the mapping holds whichever resource has the larger
     * value; 360 and 640 give 360.
     */
    fun onDesignHeight(): Int {
        val designH = Unity.getContext().resources.getInteger(R.integer.unity_screen_height)
        val designW = Unity.getContext().resources.getInteger(R.integer.unity_screen_width)
        return Math.min(designW, designH)
    }

    /**
     * Larger of the same two design resources, the landscape design width; 360 and 640 give 640.
     */
    fun onDesignWidth(): Int {
        val designH = Unity.getContext().resources.getInteger(R.integer.unity_screen_height)
        val designW = Unity.getContext().resources.getInteger(R.integer.unity_screen_width)
        return Math.max(designW, designH)
    }

    /**
     * Shorter side of the screen, pairing with onScreenWidth; 1080 and 2340 give 1080.
     */
    @JvmStatic
    fun onScreenHeight(): Int {
        val screenH = ScreenUtils.getScreenHeight()
        val screenW = ScreenUtils.getScreenWidth()
        return Math.min(screenW, screenH)
    }


    private fun initImageLoader() {
    }

    @JvmStatic
    fun addProductConfig(vararg productIds: String) {
    }
}
