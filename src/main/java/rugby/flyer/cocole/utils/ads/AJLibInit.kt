/*
 * Starts the Adjust SDK once, loads the table that maps event names to Adjust tokens from a string
 * resource, and sends named events to Adjust. onInit runs initAdjust first, and that call sets
 * isInit. Session tracking, the device-id parameter and customEvent all return early while isInit
 * is false, so onInit must run before any event is tracked.
 */
package rugby.flyer.cocole.utils.ads

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.LogLevel
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.MetaDataUtils
import rugby.flyer.cocole.R
import rugby.flyer.cocole.lief.utils.DeviceUtil
import rugby.flyer.cocole.unity.Unity

/**
 * adjust初始化
 */
class AJLibInit private constructor() {

    companion object {
        private var mInstance: AJLibInit? = null
        private const val TAG = "AJLibInit"
        @JvmStatic
        fun getInstance(): AJLibInit {
            // Built lazily on the first call and reused after that, so isInit and isDebug are
            // shared by every caller.
            if (mInstance == null) {
                mInstance = AJLibInit()
            }
            return mInstance!!
        }
    }


    private var isInit = false
    private var isDebug = false

    /**
     * 初始化 adjust
     */
    fun onInit() {
        initAdjust()
        //其他初始化
        fillInit()
    }
    private fun initAdjust() {
        //已经初始化则直接退出
        if (isInit) return
        //初始化三方库
        val token = MetaDataUtils.getMetaDataInApp("adjustToken")
        Log.d(TAG, "onInit: $token")
        // Debug picks the sandbox environment and release picks production, so setDebug only
        // counts if it is called before onInit.
        val mConfig = AdjustConfig(Unity.getContext(), token, if (isDebug) AdjustConfig.ENVIRONMENT_SANDBOX else AdjustConfig.ENVIRONMENT_PRODUCTION, true)
        mConfig.setLogLevel(if (isDebug) LogLevel.WARN else LogLevel.VERBOSE)
        mConfig.setNeedsCost(true)
        mConfig.setOnEventTrackingSucceededListener { adjustEventSuccess ->
            Log.d(TAG, "Succeeded eventToken : " + adjustEventSuccess.eventToken + " , message: " + adjustEventSuccess.message)
        }
        mConfig.setOnEventTrackingFailedListener { adjustEventFailure ->
            Log.d(TAG, "Failed eventToken : "+adjustEventFailure.eventToken + ", message: " + adjustEventFailure.message)
        }
        // The JSON must be a list of objects with name and token keys. This replaces the whole
        // table, and it runs before Adjust.onCreate so lookups work once isInit is set.
        AdjustTokenBeanWrapper.getInstance().addAll(GsonUtils.fromJson<List<AdjustTokenBean>>(
            Unity.getContext().getString(R.string.adjust_event_tokens), GsonUtils.getListType(AdjustTokenBean::class.java)))
        Adjust.onCreate(mConfig)
        Adjust.setEnabled(true)
        Log.d(TAG, "onInit: " + Adjust.isEnabled())

        // Set last, so if the JSON parse or SDK setup throws, isInit stays false and all later
        // tracking is skipped.
        isInit = true
    }

    fun setDebug(isDebug: Boolean) {
        this.isDebug = isDebug
    }
    fun isOnDebug() = isDebug


    private fun fillInit() {
        appZygote()
        trackSessions()
    }

    /**
     * Adjust 4 counts sessions only when told about every activity resume and pause.
     */
    private fun trackSessions() {
        if (!isInit) return
        Unity.getContext().registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) = Adjust.onResume()
            override fun onActivityPaused(activity: Activity) = Adjust.onPause()
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /**
     * 当前设备Id
     */
    fun deviceId(): String = DeviceUtils.getAndroidID();

    /**
     * 配置初始一些参数
     */
    private fun appZygote() {
        // A session callback parameter is attached to every session and event Adjust sends
        // afterwards, so each one carries this device id.
        if (!isInit) return
        //添加全局回调参数
        Adjust.addSessionCallbackParameter("app_deviceId",DeviceUtil.getUUID(Unity.getContext()))
    }


    /**
     * 登出
     */
    fun logout() {
    }


    /**
     * A null eventName is looked up as an empty string, and a name with no token is logged and
     * dropped. onRest may edit or replace the event, and if it returns null the original is kept.
     * Each map entry is added as a callback parameter; for example, map = mapOf("userId" to "42")
     * adds userId=42.
     */
    @JvmOverloads
    fun customEvent(eventName: String?, onRest: ((AdjustEvent)->AdjustEvent?)? = null, map: Map<String, String> = emptyMap()) {
        if (!isInit) return
        var mEvent = AdjustTokenBeanWrapper.getInstance().createAdjustEvent( eventName ?: "" ) ?: run {
            LogUtils.dTag(TAG, "未找到事件：$eventName")
            return
        }
        onRest?.let {
            mEvent = onRest.invoke(mEvent) ?: mEvent
        }
        map.forEach { i ->
            mEvent.addCallbackParameter(i.key, i.value)
        }
        Adjust.trackEvent( mEvent )
    }

}
