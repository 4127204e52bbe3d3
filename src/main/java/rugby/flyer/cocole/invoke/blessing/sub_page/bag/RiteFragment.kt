/*
 * Shows a list of gift packages loaded from "/kkgiftcode", with a banner header filled by a second
 * request to "/kkgameBanner" that runs only after the package request succeeds. onInitView sets up
 * the fixed header, the broadcast text and the get-button clicks. addHeaderAndFooterInList then
 * attaches a RiteFragmentHeader whose banner clicks go to onHandlerItemClick, and onNetRequest
 * drives loading. Tapping get opens a RitePop for that package id, and "web" banners start an
 * outside viewer and set isShowOutWeb, which onResume consumes once. The RiteSubPageIdeal page
 * state is kept in onViewOpened, and the support-visibility hooks are forwarded to the page hooks.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.bag

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.github.kittinunf.fuel.httpGet
import com.lxj.xpopup.XPopup
import rugby.flyer.cocole.R
import rugby.flyer.cocole.flyer.hand.WindowBabysitters
import rugby.flyer.cocole.invoke.blessing.sub_page.RiteSubPageIdeal
import rugby.flyer.cocole.invoke.blessing.sub_page.bag.bean.PresentPackEntity
import rugby.flyer.cocole.invoke.blessing.sub_page.bag.bean.RiteBannerBean
import rugby.flyer.cocole.invoke.blessing.sub_page.bag.bean.RiteBannerBeanLs
import rugby.flyer.cocole.invoke.web.WebViewActivity
import rugby.flyer.cocole.lief.unity.adapter.RecyclerViewHolder
import rugby.flyer.cocole.lief.unity.sole.SimpleListFragment
import rugby.flyer.cocole.lief.unity_sward.ModelParse
import rugby.flyer.cocole.lief.unity_sward.forRequestFlow
import rugby.flyer.cocole.lief.unity_sward.getScope
import rugby.flyer.cocole.lief.unity_sward.webUrl
import rugby.flyer.cocole.lief.utils.ToastView
import rugby.flyer.cocole.lief.utils.goneAlphaAnimation
import rugby.flyer.cocole.lief.utils.tr
import rugby.flyer.cocole.lief.utils.visibleAlphaAnimation
import rugby.flyer.cocole.lief.views.loading_layout.LoadingLayout
import rugby.flyer.cocole.unity.Unity
import rugby.flyer.cocole.utils.KKUtil
import rugby.flyer.cocole.utils.ads.AnalyticsEventUtil
import rugby.flyer.cocole.utils.doPost

/**
 * 礼包
 */
class RiteFragment : SimpleListFragment<PresentPackEntity.GiftBagPackage>(), RiteSubPageIdeal,
    OnItemChildClickListener {

    /**
     * Set in addHeaderAndFooterInList; while null, the banner callbacks' safe calls do nothing.
     */
    private var mHeader: RiteFragmentHeader? = null
    /**
     * Starts true and changes only through onPageOpenedStatus; isPageOpened reads it back.
     */
    private var onViewOpened = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
        // The list does not reload on every show and has no paging, so one request supplies all
        // packages.
        setAlwaysRefresh(false)
        setEnableLoadMore(false)
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        addFixedHeader(R.layout.unity_main_gift_bag_v2_fragment_fixed_header)
        view.findViewById<TextView?>(R.id.mTitle)?.setText(title())
        // Turning off change animations stops rows from flashing when rebound; the cast requires
        // the animator to be a DefaultItemAnimator.
        mRecyclerView?.itemAnimator.apply {
            ((this
                    as DefaultItemAnimator)).supportsChangeAnimations = false
        }
        val gameBackground = Unity.configurator.gameBackground
        val broadHornTV = view.findViewById<TextView?>(R.id.mGiftBagBroadHorn)
        val des = gameBackground?.gamePackageDes
        // The broadcast text fades in only when the configured background has a non-empty package
        // description; otherwise it fades out.
        if (gameBackground != null && des != null && des.isNotEmpty()) {
            broadHornTV?.text = gameBackground.gamePackageDes
            broadHornTV.visibleAlphaAnimation()
        } else {
            broadHornTV.goneAlphaAnimation()
        }
        // Registering the get button is what routes its taps to onItemChildClick below.
        mAdapter?.addChildClickViewIds(R.id.cs_gb_item_get)
        mAdapter?.setOnItemChildClickListener(this)
        // Keeps the banner header shown even while the list displays its empty view.
        mAdapter?.headerWithEmptyEnable = true
        mAdapter?.animationEnable = false
    }

    public override fun convertItem(holder: RecyclerViewHolder?, item: PresentPackEntity.GiftBagPackage) {
        holder?.setText(R.id.cs_gb_item_title, item.name)
            ?.setText(R.id.cs_gb_item_info, item.info)
            ?.setImageResource(R.id.cs_gb_item_icon, R.mipmap.unity_gift_icon)
    }

    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        // A new header is built on each call, and mHeader always points to the latest one.
        val header = RiteFragmentHeader(_mActivity)
        mAdapter?.addHeaderView(header)
        // Hidden until getGiftBanner receives a non-empty banner list.
        header.setBannerVisibility(View.GONE)
        mHeader = header
        mHeader?.adapter?.setItemClick { onHandlerItemClick(it) }

    }


    /**
     * Set true only when an outside activity is actually started; onResume calls KKUtil.unDateLan
     * once and clears it.
     */
    private var isShowOutWeb = false
    private fun onHandlerItemClick(data: RiteBannerBean?) {
        // For "web", the URL is data.url with data.toMap() appended as query parameters through
        // httpGet and webUrl, then opened by whatever app handles ACTION_VIEW. Types other than
        // "web" and "webview" are ignored.
        if ("web" == data?.type) {
            //web外跳转
            val gameUrl = (data.url).httpGet(data.toMap().toList()).webUrl()
            LogUtils.dTag(TAG, gameUrl)
            val uri: Uri = Uri.parse(gameUrl)
            val viewIntent = Intent(Intent.ACTION_VIEW, uri)
            // Checking resolveActivity first avoids starting an intent no app can handle; in that
            // case only a toast is shown.
            if (viewIntent.resolveActivity(requireContext().packageManager) != null) {
                isShowOutWeb = true
                requireContext().startActivity(viewIntent)
            } else {
                ToastView.toastInfo(Unity.context, Unity.context.getString(R.string.unity_str_url_error_and_retry_hint).tr())
            }
        } else if ("webview" == data?.type) {
            // Same URL building as the "web" branch, but it opens inside WebViewActivity, passing
            // the app name, and does not set isShowOutWeb.
            val gameUrl = (data.url).httpGet(data.toMap().toList()).webUrl()
            LogUtils.dTag(TAG, gameUrl)
            WebViewActivity.entry(requireContext(), AppUtils.getAppName(), url = gameUrl)
        }
    }

    override fun getItemLayout(): Int {
        return R.layout.unity_main_gift_bag_fragment_list_item
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // DebouncingUtils.isValid drops repeated taps on the same view that come too close
        // together.
        if (view.id == R.id.cs_gb_item_get && DebouncingUtils.isValid(view)) {
            LogUtils.d("position $position", TAG)
            // The package id may be null; it goes both to the popup and to the analytics event.
            val id = mData[position].id
            getGift(id)
            AnalyticsEventUtil.getInstance().platformPackageEvent(id)
        }
    }

    /**
     * A null id is passed to RitePop as an empty string.
     */
    private fun getGift(giftId: String?) {
        XPopup.Builder(_mActivity)
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .asCustom(RitePop(_mActivity).setGiftId(giftId ?: ""))
            .show()
    }

    /**
     * On success, the list is loaded, the banner request is chained and the floating window gets
     * the user's vip and yz values, each defaulting to 0. On failure, the loading layout shows the
     * exception message or the no-network string.
     */
    override fun onNetRequest() {
        getScope {
            "/kkgiftcode".doPost().forRequestFlow(parse = ModelParse<PresentPackEntity>(PresentPackEntity::class.java)) { result ->
                if (result.isSuccess) {
                    // A missing gift list loads an empty list rather than skipping loadListDate.
                    val giftBagPackages = result.model?.gift ?: listOf()
                    loadListDate(giftBagPackages)
                    getGiftBanner()
                    WindowBabysitters.getInstance().setFloat(result.model?.user?.vip ?: 0, result.model?.user?.yz ?: 0)
                } else {
                    mLoading?.setErrorText(result.e?.message ?: Unity.context.getString(R.string.unity_str_not_network))
                    mLoading?.showError()
                }
            }
        }
    }


    /**
     * Puts the no-gift-bag text into the empty layout's LoadingLayout and switches it to the empty
     * state.
     */
    override fun preEmptyView() {
        listEmptyView
            ?.findViewById<LoadingLayout>(R.id.mStateLayout)?.apply {
                setMEmptyText(Unity.context.getString(R.string.unity_str_not_gift_bag))
                showEmpty()
            }
    }


    override fun getListEmptyLayout() = R.layout.unity_main_gift_bag_v2_july_list_empty_view

    /**
     * Called only from a successful package request, so each successful load triggers one banner
     * request.
     */
    private fun getGiftBanner() {
        Log.d("getGiftBanner", "onSuccess")
        getScope {
            "/kkgameBanner".doPost().forRequestFlow(parse = ModelParse<RiteBannerBeanLs>(RiteBannerBeanLs::class.java)) { result ->
                if (result.isSuccess) {
                    val model = result.model
                    // A null model or a null or empty list hides the banner.
                    if (model?.list.isNullOrEmpty()) {
                        mHeader?.setBannerVisibility(View.GONE)
                    } else {
                        mHeader?.setBannerVisibility(View.VISIBLE)
                        mHeader?.adapter?.apply {
                            // addAll appends to the header adapter's current items.
                            addAll(model?.list)
                        }
                    }
                } else {
                    // A failed banner request hides the banner and leaves the package list as it
                    // is.
                    mHeader?.setBannerVisibility(View.GONE)
                }
            }
        }
    }

    override fun pageId(): Int = 1
    override fun icon(): Int = R.drawable.unity_main_gift_floating_gift_bag
    override fun title(): Int = R.string.unity_gift_floating_gift_bag
    override fun animateDuration(): Long = super.animateDuration()
    override fun onRootView(): View = requireView()
    /**
     * Stores the open state reported by the host; isPageOpened returns it.
     */
    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        onViewOpened = mOpenedStatus
    }
    override fun isPageOpened(): Boolean = onViewOpened
    override fun onPageSupportInvisible() = super.onPageSupportInvisible()
    override fun onPageSupportVisible() = super.onPageSupportVisible()
    /**
     * Forwards to onPageSupportVisible, which only calls the inherited version.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        onPageSupportVisible()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
    }

    /**
     * After returning from an outside viewer started by a "web" banner, KKUtil.unDateLan runs
     * once.
     */
    override fun onResume() {
        super.onResume()
        if (isShowOutWeb) {
            KKUtil.unDateLan(requireContext())
            isShowOutWeb = false
        }
    }

    /**
     * Clears the inherited isInitView and isLoaded flags when the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        isInitView = false
        isLoaded = false
    }

    companion object {
        private const val TAG = "RiteFragment"
        /**
         * Arguments are an empty Bundle; the fragment reads no arguments.
         */
        fun newInstance(): RiteFragment {
            val args = Bundle()
            val fragment = RiteFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
