/*
 * Base activity that draws edge to edge behind transparent system bars, pins the font scale at 1
 * and hands the screen density to AutoSize. Density is re-applied on create, on each configuration
 * change and on each main-thread getResources call. The design size comes from resource integers
 * chosen by orientation. Subclasses may override hideSysUIs, which runs on every resume.
 */
package rugby.flyer.cocole.lief.unity

import android.content.res.Configuration
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.WindowManager

import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.internal.CustomAdapt

import rugby.flyer.cocole.R
import rugby.flyer.cocole.lief.utils.hideSysUI
import rugby.flyer.cocole.lief.utils.StatusBarUtil
import rugby.flyer.cocole.lief.utils.context.MinaToContext

open class UnityActivity : UnityTicActivity(), CustomAdapt {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        AutoSizeCompat.autoConvertDensityOfGlobal(resources)
    }

    override fun onResume() {
        super.onResume()
        hideSysUIs()
    }


    protected open fun hideSysUIs(){
        StatusBarUtil.with(this).init()
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
        )
        // These layout flags let content extend under the status and navigation bars; the
        // transparent colours below make the bars see-through rather than hidden.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            .or(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
            .or(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        hideSysUI(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        if (newConfig.fontScale != 1f) {//非默认值
            // The scale is reset before super so the activity and its views never get a scaled
            // font; for example, a system setting of 1.3 becomes 1.
            newConfig.fontScale = 1f
        }
        super.onConfigurationChanged(newConfig)
        AutoSizeCompat.autoConvertDensityOfGlobal(resources)
    }

    override fun getResources(): Resources {
        val resources = super.getResources()
        // 强制字体大小比例为1
        if (resources.configuration.fontScale != 1f) {//非默认值
            val newConfig = Configuration()
            newConfig.fontScale = 1f
            val displayMetrics = resources.displayMetrics
            resources.updateConfiguration(newConfig, displayMetrics)
        }
        // Off the main thread, the resources are returned with only the font scale fixed.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            AutoSizeCompat.autoConvertDensityOfGlobal(resources)//仅在主线程执行
        }
        return resources
    }

    override fun isBaseOnWidth(): Boolean {
        // Portrait adapts by height and landscape by width, matching the integer that getSizeInDp
        // picks below.
        return resources.configuration.orientation != ORIENTATION_PORTRAIT
    }

    override fun getSizeInDp(): Float {
        val config = resources.configuration

        return (if (config.orientation == ORIENTATION_PORTRAIT) {
            MinaToContext.getContext().resources.getInteger(R.integer.g_base_screen_height)
        } else {
            MinaToContext.getContext().resources.getInteger(R.integer.g_base_screen_width)
        })*1f
    }




}
