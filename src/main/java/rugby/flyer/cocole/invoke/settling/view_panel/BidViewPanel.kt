/*
 * Shows the order amount and a list of payment channels fetched for it, and starts a payment with
 * the tapped channel. setParam and initView may arrive in either order; whichever comes second
 * calls bindParam, which fills in the amount and loads the channels. While a payment runs, mPaying
 * blocks further channel taps and retries. BidHelper reports back through the OnBidResultListener
 * callbacks, and onResult forwards the outcome to MarketWrongdoer before close clears the listener
 * and finishes the host activity.
 */
package rugby.flyer.cocole.invoke.settling.view_panel

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils

import rugby.flyer.cocole.R
import rugby.flyer.cocole.invoke.settling.BidHelper
import rugby.flyer.cocole.invoke.settling.model.PayBeanList
import rugby.flyer.cocole.invoke.settling.motive.MarketWrongdoer
import rugby.flyer.cocole.lief.bid.OnBidResultListener
import rugby.flyer.cocole.lief.models.settling.SettlingModel
import rugby.flyer.cocole.lief.utils.ToastView
import rugby.flyer.cocole.lief.utils.netUrl
import rugby.flyer.cocole.lief.utils.tr
import rugby.flyer.cocole.lief.views.possess.NeoPossessSlice

/**
 * The pay sheet of TransactActivity: shows the order amount, asks /kkpaylists for the channels,
 * and on a tap pays with that channel through BidHelper. The result goes to the game through
 * MarketWrongdoer and closes the sheet; backing out of a pay page keeps the sheet open so the
 * user can pick again.
 */
class BidViewPanel(context: Context, mParentView: ViewGroup) :
    NeoPossessSlice(context, mParentView), OnBidResultListener, View.OnClickListener {

    private var mParam: SettlingModel? = null
    private var mViewReady = false
    /**
     * True from a channel tap until the helper reports a result, a vanish or a closed dialog.
     */
    private var mPaying = false

    private var mMoney: TextView? = null
    private var mList: LinearLayout? = null
    private var mLoading: View? = null
    private var mHint: TextView? = null

    fun setParam(mParam: SettlingModel): BidViewPanel {
        this.mParam = mParam
        // Called on every setParam, even before the view exists.
        MarketWrongdoer.getInstance().payingStart()
        if (mViewReady) bindParam()
        return this
    }

    override fun getLayoutId(): Int = R.layout.unity_pay_view_panel

    override fun initView() {
        mContentView?.findViewById<TextView>(R.id.mPayTitle)?.text = AppUtils.getAppName()
        mMoney = mContentView?.findViewById(R.id.mPayMoney)
        mList = mContentView?.findViewById(R.id.mPayList)
        mLoading = mContentView?.findViewById(R.id.mPayLoading)
        mHint = mContentView?.findViewById(R.id.mPayHint)
        mHint?.setOnClickListener(this)
        mContentView?.findViewById<View>(R.id.mPayClose)?.setOnClickListener(this)
        mViewReady = true
        if (mParam != null) bindParam()
    }

    private fun bindParam() {
        val param = mParam ?: return
        // The unit is currencyUnit unless that is null or empty, then ext, then an empty string.
        // For example, an empty currencyUnit with a null ext gives an empty unit.
        val unit = param.currencyUnit?.ifEmpty { null } ?: param.ext ?: ""
        mMoney?.text = mContext.getString(R.string.unity_pay_money, param.money, unit)
        loadChannels()
    }

    private fun loadChannels() {
        showLoading(true)
        // Any earlier error hint is hidden while the request runs.
        mHint?.visibility = View.GONE
        BidHelper.getInstance().getPayListChanel(mParam, { ls ->
            showLoading(false)
            // Channels without a pay code are dropped, since that code becomes the order's
            // payType.
            fillChannels(ls.list.orEmpty().filter { !it.pay.isNullOrEmpty() })
        }, { _, msg ->
            showLoading(false)
            // The server's message is shown when present; an empty one falls back to the generic
            // error text. A tap on the hint retries.
            showHint(msg.ifEmpty { mContext.getString(R.string.unity_str_pay_channel_error) })
        })
    }

    private fun fillChannels(ls: List<PayBeanList.PayBean>) {
        val list = mList ?: return
        // Cleared first so that a retry does not append a second copy of the list.
        list.removeAllViews()
        if (ls.isEmpty()) {
            showHint(mContext.getString(R.string.unity_str_pay_channel_empty))
            return
        }
        ls.forEach { bean ->
            val item = LayoutInflater.from(mContext).inflate(R.layout.unity_pay_view_panel_item, list, false)
            // The name falls back to the pay code when it is missing or empty.
            item.findViewById<TextView>(R.id.mPayName)?.text = bean.name?.ifEmpty { null } ?: bean.pay
            item.findViewById<TextView>(R.id.mPayDes)?.apply {
                text = bean.des ?: ""
                visibility = if (bean.des.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
            val icon = item.findViewById<ImageView>(R.id.mPayIcon)
            if (!bean.icon.isNullOrEmpty()) icon?.netUrl(bean.icon)
            // DebouncingUtils drops rapid repeat taps on the same row.
            item.setOnClickListener { if (DebouncingUtils.isValid(it)) onChannel(bean) }
            list.addView(item)
        }
    }

    private fun onChannel(bean: PayBeanList.PayBean) {
        val param = mParam ?: return
        // One payment at a time; taps during a running payment are ignored.
        if (mPaying) return
        mPaying = true
        // Writes the chosen channel into the shared order model that toPay reads.
        param.payType = bean.pay
        showLoading(true)
        val helper = BidHelper.getInstance()
        // The listener is set before toPay so that this panel receives the result.
        helper.setPlayResultListener(this)
        helper.toPay(mContext, param)
    }

    private fun showLoading(show: Boolean) {
        mLoading?.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun showHint(msg: String) {
        mHint?.text = msg
        mHint?.visibility = View.VISIBLE
    }

    override fun onResult(success: Boolean, msg: String?) {
        mPaying = false
        showLoading(false)
        // A message, if any, is translated through tr and shown as a toast before the result goes
        // to the game.
        if (!msg.isNullOrEmpty()) ToastView.toastInfo(mContext, msg.tr())
        MarketWrongdoer.getInstance().onPayResult(success)
        close()
    }

    override fun onVanish() {
        // The payment ended without a result, so the sheet stays and another channel can be
        // picked.
        mPaying = false
        showLoading(false)
    }

    override fun onShowDialog(isShow: Boolean) {
        // The loading indicator follows the helper's dialog. Once the dialog closes, channel taps
        // work again.
        if (!isShow) mPaying = false
        showLoading(isShow)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mPayClose -> close()
            // Retries only when no payment is running.
            R.id.mPayHint -> if (!mPaying) loadChannels()
        }
    }

    private fun close() {
        // The helper is a singleton, so the listener is cleared to keep later results from
        // reaching a removed panel.
        BidHelper.getInstance().setPlayResultListener(null)
        removeAllFromParent()
        (mContext as? Activity)?.let { if (!it.isFinishing) it.finish() }
    }
}
