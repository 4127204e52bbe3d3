/*
 * Shows a grid of charge amounts for the account type chosen in a fixed header and lets the user
 * pick amounts, set counts or enter a custom amount, attach images in a list footer, and submit a
 * charge request. onNetRequest posts to /kkpayMain, and onFills links each money item to its
 * account type before storing the bean that the header reads. Header selection changes reload the
 * list from that type's money list. Item and child clicks update counts and header selection, then
 * redraw the list. handOverBtnRefresh keeps the submit view's selected state in step, and
 * onHandOver uploads the footer images before submitted posts to /kkpayAddNew.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.charge

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.google.gson.JsonParser
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback

import rugby.flyer.cocole.R
import rugby.flyer.cocole.extra.view_poss.ChargeFragmentFooterViewPanel
import rugby.flyer.cocole.invoke.blessing.sub_page.charge.bean.ChargeBean
import rugby.flyer.cocole.invoke.blessing.sub_page.charge.bean.ChargeBeanFameAccountType
import rugby.flyer.cocole.invoke.blessing.sub_page.charge.bean.ChargeItem
import rugby.flyer.cocole.invoke.blessing.sub_page.charge.viewholder.ChargeFragmentHeader
import rugby.flyer.cocole.lief.unity.adapter.RecyclerViewHolder
import rugby.flyer.cocole.lief.unity.sole.SimpleListFragment
import rugby.flyer.cocole.lief.unity_sward.ModelParse
import rugby.flyer.cocole.lief.unity_sward.forRequestFlow
import rugby.flyer.cocole.lief.unity_sward.forRequestFlowString
import rugby.flyer.cocole.lief.unity_sward.forRequestString
import rugby.flyer.cocole.lief.unity_sward.getScope
import rugby.flyer.cocole.lief.utils.tr
import rugby.flyer.cocole.lief.utils.ToastView
import rugby.flyer.cocole.lief.views.possess.NeoPossess
import rugby.flyer.cocole.lief.views.possess.NeoPossessHooker
import rugby.flyer.cocole.unity.Unity
import rugby.flyer.cocole.utils.doPost

/**
 * Implements NeoPossessHooker so it can be passed to possess.addViewHolder for the image footer,
 * and OnItemChildClickListener so it receives the child clicks registered in onInitView.
 */
class ChargeFragment : SimpleListFragment<ChargeItem>(), NeoPossessHooker, OnItemChildClickListener {
    /**
     * Submit view from the fixed footer; its isSelected flag is driven only by handOverBtnRefresh.
     */
    private var mHandOver: View? = null
    internal var mFooterViewHolder: ChargeFragmentFooterViewPanel? = null
    /**
     * Assigned in onFills and read lazily by the header through mEntityIdeal and by the
     * description popup, so both see the latest response.
     */
    private var mChargeBean: ChargeBean?=null
    internal var mListHeader: ChargeFragmentHeader? = null
    /**
     * Guards showDesPop so the description popup appears at most once per fragment instance, even
     * if onNetRequest succeeds again.
     */
    private var isShowDesPop=false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
        // The whole list comes from a single request, so paging is turned off before the view is
        // built.
        isEnableLoadMore = false
        isAlwaysRefresh = false
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager? {
        // Six columns, taken from spanCount in the companion object.
        return GridLayoutManager(_mActivity, spanCount)
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        addFixedHeader(R.layout.unity_main_charge_fragment_header)
        val mNavBack = view.findViewById<TextView>(R.id.mNavBack)
        mNavBack?.setText(R.string.unity_gift_floating_charge)
        mNavBack?.setOnClickListener { pop() }
        mAdapter?.headerViewAsFlow = false
        mAdapter?.footerViewAsFlow = false
        // Taps on these ids are routed to onItemChildClick; mCusLay opens custom entry, dis_num
        // and add_num change the count, num_text opens count entry.
        mAdapter?.addChildClickViewIds(R.id.mCusLay, R.id.dis_num, R.id.add_num, R.id.num_text)
        mAdapter?.setOnItemChildClickListener(this)
        val animator = mRecyclerView?.itemAnimator
        // 禁止change动画
        if (animator != null) {
            animator.changeDuration = 0
        }
        mListHeader = ChargeFragmentHeader(_mActivity)
        // The lambda reads mChargeBean each time it is called, so the header sees the bean that
        // onFills assigns later rather than the null present now.
        mListHeader!!.mEntityIdeal = { mChargeBean }
        headerFixed?.addView(mListHeader)
        // Runs when the header's account type selection changes; index stays -1 when nothing is
        // selected, in which case the list is not reloaded but the scroll and the button refresh
        // still run.
        mListHeader?.mCallback = {
            val index = mListHeader?.accountTypeListIndexOfSelected() ?: -1
            if (index >= 0) {
                val accountType: ChargeBeanFameAccountType? =
                    mChargeBean?.info?.accountTypeList?.get(index)
                loadListDate(accountType?.getMoneyList())
            }
            if (!mAdapter?.data.isNullOrEmpty()) {
                mRecyclerView?.scrollToPosition(0)
            }
            handOverBtnRefresh()
        }

        addFixedFoot(R.layout.unity_main_charge_fragment_footer_submit)
        mHandOver = footerFixed?.findViewById(R.id.mHandOver)
        mHandOver?.setOnClickListener { v: View? ->
            if (v != null && DebouncingUtils.isValid(v)) {
                onHandOver()
            }
        }
        // Loading overlay for submission; hidden until onHandOver shows it and hidden again by
        // submitted on both success and failure.
        addFixedContent(R.layout.unity_main_charge_fragment_footer_submit_loading)
        mContent?.visibility = View.GONE
        addBagLayout(R.layout.unity_main_cs_bg_layout)
    }

    private fun onHandOver() {
        val listHeader=mListHeader
        val accountTypeListBean= listHeader?.accountTypeSelectedItem()
        val accountTypeSelectedList=accountTypeListBean?.getChargeItemSelectedList()
        // Stops only when a selected list exists and is empty; when no account type is selected
        // the list is null and the flow carries on.
        if (accountTypeSelectedList != null && accountTypeSelectedList.isEmpty()) {
            ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.unity_game_leve).tr())
            return
        }
        mContent?.visibility = View.VISIBLE
        if (mFooterViewHolder != null) {
            // The upload callback passes the image strings on to submitted, where they are joined
            // with commas into the pic field.
            mFooterViewHolder!!.uploadImg { imgLs ->
                submitted(imgLs)
            }
        }
    }

    private fun submitted(imgLs: List<String>) {
        val listHeader=mListHeader
        val accountTypeListBean= listHeader?.accountTypeSelectedItem()
        val accountTypeSelectedList=accountTypeListBean?.getChargeItemSelectedList() ?: ArrayList()
        //payId
        val tempList = ArrayList<String>()
        for (item in accountTypeSelectedList) {
            // Each selected item becomes "payId:count"; items with payIds 12 and 15 and counts 2
            // and 1 yield "12:2,15:1" after the join.
            tempList.add(item.payId() + ":" + item.goodsNumText())
        }
        // When the account type holds a custom item, only that item's payId is sent and money
        // carries its custom amount; otherwise money is null.
        val payId = if (accountTypeListBean?.cusItem() == null) {
            tempList.joinToString(",")
        } else {
            accountTypeListBean.cusItem()?.payId() ?: ""
        }
        getScope {
            val request=doPost("/kkpayAddNew", listOf(
                "transfer_id" to accountTypeListBean?.getTransfer_id(),
                "pay_id" to payId,
                "money" to accountTypeListBean?.cusItem()?.getMCusMoney(),
                "pic" to imgLs.joinToString(",")
            ))
            request.forRequestFlowString(requireContext()){result->
                if (result.isSuccess()) {
                    // On success the overlay is hidden, the footer images are cleared and the
                    // fragment is popped before the toast is shown.
                    mContent?.visibility = View.GONE
                    if(mFooterViewHolder!=null){
                        mFooterViewHolder!!.clear()
                    }
                    pop()
                    ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.unity_send_success).tr())
                } else {
                    mContent?.visibility = View.GONE
                    ToastView.toastInfo(
                        _mActivity, result.getE()?.message
                            ?: Unity.getContext().getString(R.string.unity_str_not_network).tr()
                    )
                }
            }
        }
    }

    /**
     * The image footer is added as an adapter footer so it scrolls with the grid, unlike the fixed
     * submit footer. It is inflated against the root view only to obtain layout params and is not
     * attached to it.
     */
    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        val footerView = LayoutInflater.from(_mActivity).inflate(
            R.layout.unity_main_charge_fragment_footer, requireView() as ViewGroup, false
        )
        mAdapter?.addFooterView(footerView)
        val possess: NeoPossess = footerView.findViewById(R.id.mChargeFootContainer)
        mFooterViewHolder = ChargeFragmentFooterViewPanel(_mActivity, possess)
        // Fires when the footer's images change, so the submit state tracks the image count.
        mFooterViewHolder!!.mCallback = {
            handOverBtnRefresh()
        }
        mFooterViewHolder?.setAttachFragment(this)
        if (mFooterViewHolder != null) {
            possess.addViewHolder(this, mFooterViewHolder!!)
        }
    }

    /**
     * Sets isSelected only when an account type is selected, its selected list is non-null and
     * non-empty, and at least one image is attached. For example, two selected amounts with zero
     * images give false.
     */
    internal fun handOverBtnRefresh() {
        val num = if (mFooterViewHolder == null) 0 else mFooterViewHolder!!.getImgSize()
        val selectedAccount: ChargeBeanFameAccountType? =
            mListHeader?.accountTypeSelectedItem()
        if (mHandOver != null) {
            val selected = (!(selectedAccount==null || (selectedAccount.getChargeItemSelectedList()?.isEmpty() ?: true)) && num > 0)
            mHandOver?.isSelected=selected
        }
    }

    override fun onNetRequest() {
        getScope {
          val call= doPost("/kkpayMain")
            // The response is parsed into ChargeBean. Success shows the header and fixed footer,
            // while failure puts the error message, or the no-network text, into mLoading and
            // hides both.
            call.forRequestFlow(null, ModelParse(
                ChargeBean::class.java)){ re->
                if (re.isSuccess()) {
                    onFills(re.getModel())
                    if (mListHeader != null) {
                        mListHeader!!.visibility = View.VISIBLE
                    }
                    if (footerFixed != null) {
                        footerFixed!!.visibility = View.VISIBLE
                    }
                    // Called after every successful load; the isShowDesPop flag keeps the popup to
                    // its first call.
                    showDesPop()
                } else {
                    if (mLoading != null) {
                        mLoading!!.mErrorText =
                            re.getE()?.message
                                ?: Unity.getContext().getString(R.string.unity_str_not_network)
                    }
                    if (mLoading != null) {
                        mLoading!!.showError()
                    }
                    if (mListHeader != null) {
                        mListHeader!!.visibility = View.GONE
                    }
                    if (footerFixed != null) {
                        footerFixed!!.visibility = View.GONE
                    }
                }
            }
        }
    }

    private fun showDesPop() {
        if(isShowDesPop){
            return
        }
        isShowDesPop=true
        val desPop=ChargeFragmentDesPop(_mActivity)
        desPop.mChargeBean = mChargeBean
        XPopup.Builder(_mActivity)
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .hasBlurBg(true)
            .asCustom(desPop).show()
    }

    /**
     * For each account type, only the first non-custom money item is passed to addItem, because of
     * the break, and every item then gets that type as its parent. For a list of custom, A, B,
     * only A is added, while all three get setParent. A null response is still stored, and the
     * header is still refreshed.
     */
    private fun onFills(response: ChargeBean?) {
        if (response!= null) {
            val infoBean = response.getInfo()
            if (infoBean != null) {
                val accountTypeList = infoBean.getAccountTypeList()
                if (accountTypeList != null) {
                    for (listBean in accountTypeList) {
                        val moneyList: List<ChargeItem?>? = listBean!!.getMoneyList()
                        if (moneyList != null && !moneyList.isEmpty()) {
                            for (bean in moneyList) {
                                if (!bean!!.isCus)
                                {
                                    listBean.addItem(bean)
                                    break
                                }
                            }
                            for (bean in moneyList) {
                                bean!!.setParent(listBean)
                            }
                        }
                    }
                }
            }
        }
        // Stored after the linking loop, so the header never reads items whose parent has not been
        // set yet.
        mChargeBean = response
        if (mListHeader != null) {
            mListHeader!!.upData()
        }
    }

    override fun getItemLayout(): Int {
        return R.layout.unity_main_charge_fragment_list_item
    }

    /**
     * Custom items show the custom-amount layout and hide the count controls, while regular items
     * do the reverse; the highlight comes from whether the header currently contains the item.
     */
    override fun convertItem(viewHolder: RecyclerViewHolder?, item: ChargeItem) {
        viewHolder?.setText(R.id.textMoney, item.getName())
            ?.setText(R.id.mValueTv, item.onMoney())
            ?.setText(R.id.num_text, item.goodsNumText())
            ?.setText(R.id.mCusTv, item.getMoney().toString() + "")
            ?.setViewVisible(R.id.mCusLay, item.isCus)
            ?.setViewVisible(R.id.num_lay, !item.isCus)
            ?.setViewSelect(R.id.mItemPanel, mListHeader?.containItem(item) ?: false)
    }

    override fun onItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        super.onItemClick(adapter, view, position)
        // Adapter positions include header views, so the header count is subtracted to get the
        // data index; with one header, position 3 maps to index 2. Positions past the data, such
        // as the footer, are skipped.
        val pos = position - (mAdapter?.headerLayoutCount ?: 0)
        if (pos < (mAdapter?.data?.size ?: 0)) {
            val item = mAdapter?.getItem(pos)
            // Stores the adapter position so that later async updates in upDataCus can redraw just
            // this row.
            item?.setUi_pos(position)
            // A custom item with no amount yet opens the amount input instead of being toggled.
            if (item != null && item.isCus && item.isCusMoneyZero()) {
                setCustom(item)
                return
            }
            // Tapping a selected item deselects it and resets its count to 0; tapping an
            // unselected one adds it to the header.
            if (mListHeader?.containItem(item) == true) {
                mListHeader?.removeItem(item)
                item?.setGoods_num(0)
            } else {
                mListHeader?.addItem(item)
            }
            mListHeader?.upDataMoney(item)
            notifyItem(item)
        }
        // Runs even when the tap fell outside the data rows.
        handOverBtnRefresh()
    }


    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        viewPosition: Int
    ) {
        val pos = viewPosition - (mAdapter?.headerLayoutCount ?: 0)
        // Child taps outside the data rows are ignored.
        if (pos >= (mAdapter?.data?.size ?: 0)) return
        val item = mAdapter?.getItem(pos)
        item?.setUi_pos(viewPosition)
        when (view.id) {
            // Opens count entry; on dismiss the popup's text becomes the count and the item is
            // added to the header whatever was typed.
            R.id.num_text -> if (DebouncingUtils.isValid(view)) {
                val pop = NumberInputPop(_mActivity)
                pop.mSelectedItem = item
                pop.mType = NumberInputPop.TYPE_GOODS_NUM
                XPopup.Builder(_mActivity)
                    .hasStatusBar(false)
                    .hasNavigationBar(false)
                    .maxWidth(requireView().width)
                    .autoOpenSoftInput(true)
                    .setPopupCallback(object : SimpleCallback() {
                        override fun onDismiss(popupView: BasePopupView) {
                            super.onDismiss(popupView)
                            item?.setGoodsNum(pop.getText())
                            mListHeader?.addItem(item)
                            mListHeader?.upDataMoney(item)
                            notifyItem(item)
                        }
                    })
                    .asCustom(pop).show()
            }
            R.id.mCusLay -> {
                if (DebouncingUtils.isValid(view)) {
                    setCustom(item)
                }
            }
            R.id.dis_num -> {
                // An amount not chosen (count 0) has nothing to take away and stays unselected.
                if ((item?.goods_num ?: 0) <= 0) return
                // Decrements by one and keeps the item in the header, re-adding it and recomputing
                // the money.
                item?.setGoods_num(item.goods_num - 1)
                mListHeader?.addItem(item)
                mListHeader?.upDataMoney(item)
                notifyItem(item)
            }
            R.id.add_num -> {
                // Increments with no upper bound checked here.
                item?.setGoods_num(item.goods_num + 1)
                mListHeader?.addItem(item)
                mListHeader?.upDataMoney(item)
                notifyItem(item)
            }
            else -> {}
        }
    }

    /**
     * Ignores its argument and refreshes the whole adapter; the change animation was disabled in
     * onInitView, so rows redraw without a crossfade.
     */
    internal fun notifyItem(mItem: ChargeItem?) {
        if (mAdapter != null) {
            mAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Opens the default amount input; a non-empty result goes to upDataCus, while an empty one
     * leaves the item unchanged.
     */
    private fun setCustom(item: ChargeItem?) {
        val pop = NumberInputPop(_mActivity)
        pop.mSelectedItem = item
        XPopup.Builder(_mActivity)
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .maxWidth(requireView().width)
            .autoOpenSoftInput(true)
            .setPopupCallback(object : SimpleCallback() {
                override fun onDismiss(popupView: BasePopupView) {
                    super.onDismiss(popupView)
                    if (pop.getText().length > 0) {
                        upDataCus(pop.getText(), item)
                    }
                }
            })
            .asCustom(pop).show()
    }

    /**
     * Posts the selected account's currency and the typed amount to /kkpayRa. On success onParse
     * applies the result. A parse exception or a failed request clears the custom money and rate,
     * updates the header, redraws the row at its stored position and refreshes the submit state.
     */
    internal fun upDataCus(text: String, mItem: ChargeItem?) {
        val selectedAccount= mListHeader?.accountTypeSelectedItem()
        getScope {
            val request=doPost("/kkpayRa", listOf(
                "currency" to selectedAccount?.getCurrency(),
                "money" to text
            ))
            request.forRequestString(_mActivity){ rs->
                if(rs.isSuccess()){
                    try {
                        onParse(rs.getJson(), text, mItem)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mItem?.setMCusMoney("")
                        mItem?.setMCusMoneyRate("")
                        mListHeader?.upDataMoney(mItem)
                        // Ui_pos is checked for a negative value first, so an item that was never
                        // clicked does not trigger a row redraw.
                        if ((mItem?.getUi_pos() ?: -1) >= 0) {
                            mAdapter?.notifyItemChanged(mItem!!.getUi_pos())
                        }
                        handOverBtnRefresh()
                    }
                }else{
                    ToastView.toastInfo(
                        _mActivity, rs.getE()?.message
                            ?: Unity.getContext().getString(R.string.unity_str_not_network).tr()
                    )
                    mItem?.setMCusMoney("")
                    mItem?.setMCusMoneyRate("")
                    mListHeader?.upDataMoney(mItem)
                    if ((mItem?.getUi_pos() ?: -1) >= 0) {
                        mAdapter?.notifyItemChanged(mItem!!.getUi_pos())
                    }
                    handOverBtnRefresh()
                }
            }
        }
    }

    internal fun onParse(response: String, text: String, mItem: ChargeItem?) {
        // Expects an object whose info member holds usdMoney and currencyUsd; a missing key or a
        // non-object throws, and upDataCus catches it and resets the item.
        val jsonObject = JsonParser().parse(response).asJsonObject
        val info = jsonObject.get("info").asJsonObject
        val usdMoney = info.get("usdMoney").asString
        val currencyUsd = info.get("currencyUsd").asString
        // The typed text becomes the custom money, usdMoney its rate and currencyUsd its unit. The
        // item is then added to the header and the totals, the list and the submit state are
        // refreshed.
        mItem?.setMCusMoney(text)
        mItem?.setMCusMoneyRate(usdMoney)
        mItem?.setMCusMoneyUnit(currencyUsd)
        mListHeader?.addItem(mItem)
        mListHeader?.upDataMoney(mItem)
        notifyItem(mItem)
        handOverBtnRefresh()
    }


    companion object {
        private const val TAG = "ChargeFragment"
        private const val spanCount = 6
        fun newInstance(): ChargeFragment {
            // Arguments are set to an empty bundle, so the fragment carries no parameters.
            val args = Bundle()
            val fragment = ChargeFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
