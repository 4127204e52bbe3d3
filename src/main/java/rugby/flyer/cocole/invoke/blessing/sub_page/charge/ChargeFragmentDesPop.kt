/*
 * Shows the top-up page's notice in a centred popup. The caller sets mChargeBean, and onCreate
 * fills the title and text from its info; an empty or missing value falls back to a default
 * string.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.charge

import android.content.Context
import android.view.View
import android.widget.TextView

import com.lxj.xpopup.core.CenterPopupView

import rugby.flyer.cocole.R
import rugby.flyer.cocole.invoke.blessing.sub_page.charge.bean.ChargeBean
import rugby.flyer.cocole.unity.Unity

/**
 * The notice of the top-up page (info.title / info.des of /kkpayMain), shown once when it opens.
 */
class ChargeFragmentDesPop(context: Context) : CenterPopupView(context) {

    /**
     * Read only in onCreate, so set it before the popup is shown; null gives both defaults.
     */
    var mChargeBean: ChargeBean? = null

    override fun getImplLayoutId(): Int = R.layout.unity_main_charge_fragment_des_pop

    override fun onCreate() {
        super.onCreate()
        val info = mChargeBean?.info
        findViewById<TextView>(R.id.mDesTitle)?.text =
            info?.title?.ifEmpty { null } ?: context.getString(R.string.unity_gift_floating_charge)
        findViewById<TextView>(R.id.mDesContent)?.text =
            info?.des?.ifEmpty { null } ?: context.getString(R.string.unity_charge_des_default)
        findViewById<View>(R.id.mDesOk)?.setOnClickListener { dismiss() }
    }

    /**
     * Half the longer screen side, so the width cap does not change with orientation: 1920x1080
     * gives 960 px.
     */
    override fun getMaxWidth(): Int = (Math.max(Unity.onScreenWidth(), Unity.onScreenHeight()) * 0.5f).toInt()
}
