/*
 * Displays a list of entries fetched from the server, with a banner header above them. onCreate
 * sets the base list flags, and onInitView adds a fixed header showing the page title.
 * onNetRequest posts "/kkservingMainList" and splits the result: the list goes to the base loader,
 * and the banner goes to the header view created in addHeaderAndFooterInList. A tap clears the
 * row's unread marker, then dispatches on the item id to open a subpage, show a copy popup, or
 * copy the description and show a toast. Open state and visibility are reported through
 * RiteSubPageIdeal.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.service

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback

import rugby.flyer.cocole.R
import rugby.flyer.cocole.invoke.blessing.sub_page.RiteSubPageIdeal
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.issue.IssueFragment
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.my_issue_history.MyHistoryFragment
import rugby.flyer.cocole.lief.unity.adapter.RecyclerViewHolder
import rugby.flyer.cocole.lief.unity.sole.SimpleListFragment
import rugby.flyer.cocole.lief.unity_sward.ModelParse
import rugby.flyer.cocole.lief.unity_sward.forRequestFlow
import rugby.flyer.cocole.lief.unity_sward.getScope
import rugby.flyer.cocole.lief.utils.ToastView
import rugby.flyer.cocole.lief.utils.tr
import rugby.flyer.cocole.unity.Unity
import rugby.flyer.cocole.utils.JumpToThirdApp
import rugby.flyer.cocole.utils.doPost

class ServiceV2Fragment : SimpleListFragment<GiftFloatServiceItemList>(), RiteSubPageIdeal {
    companion object {
        private const val TAG = "ServiceV2Fragment"
        fun newInstance(): ServiceV2Fragment {
            // The fragment takes no arguments, so the Bundle stays empty.
            val args = Bundle()
            val fragment = ServiceV2Fragment()
            fragment.arguments = args
            return fragment
        }
    }

    private var mHeader: ServiceFragmentHeader? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paging is switched off because onNetRequest sends no page value and loads the whole list
        // in one request.
        enableLoadMore = false
        alwaysRefresh = false
        mSuperBackPressedSupport = false
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        addFixedHeader(R.layout.unity_main_service_fragment_fixed_header)
        // The safe call skips the title when the layout has no mTitle view.
        view.findViewById<TextView>(R.id.mTitle)?.setText(title())
    }

    override fun convertItem(holder: RecyclerViewHolder?, item: GiftFloatServiceItemList) {
        // The read icon is visible only while the item's isOnMessage is true, and onItemClick
        // changes it on tap.
        holder?.setText(R.id.mTitle, item.name)
            ?.setText(R.id.mTitleEx, item.description)
            ?.setImageNetUrl(R.id.mLeftIcon, item.images)
            ?.setViewVisible(R.id.mReadIcon, item.isOnMessage)
    }

    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        mHeader = ServiceFragmentHeader(_mActivity)
        // mHeader is assigned just above, so the !! cannot fail here. Until this runs, onHeader's
        // safe call does nothing.
        mAdapter?.addHeaderView(mHeader!!)
    }

    override fun getItemLayout(): Int = R.layout.unity_main_service_fragment_list_item

    override fun onNetRequest() {
        getScope {
            doPost("/kkservingMainList")
                .forRequestFlow(parse = ModelParse(GiftFloatServiceList::class.java)) {
                    if (it.isSuccess) {
                        loadListDate(it.model?.list)
                        onHeader(it.model)
                    } else {
                        // The exception's message is shown when there is one; otherwise the
                        // localized no-network text is used.
                        mLoading?.setErrorText(it.e?.message ?: Unity.context.getString(R.string.unity_str_not_network))
                        mLoading?.showError()
                    }
                }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        Log.d(TAG, "onItemClick: position $position")
        val item = mAdapter?.getItem(position)
        // The model is edited in place, then the row is rebound so that mReadIcon picks up the new
        // isMessage value.
        if (item?.isOnMessage == true) {
            item.isMessage = "0"
            // position counts the data rows; the adapter counts the banner header too.
            mAdapter?.notifyItemChanged(position + (mAdapter?.headerLayoutCount ?: 0))
        }
        // A null item matches no id and falls through to else, which copies an empty string.
        when (item?.id) {
            // The debounce key holds the item id, so taps within 2000 ms on the same entry push
            // only one MyHistoryFragment.
            GiftFloatServiceItemList.ON_LINE_ID -> if (DebouncingUtils.isValid(
                    TAG + "-" + item.id,
                    2000,
                )
            ) {
                start(
                    MyHistoryFragment.newInstance(item.name),
                )
            }

            // Same two-second guard, keyed on this entry's id, so at most one IssueFragment opens
            // per burst of taps.
            GiftFloatServiceItemList.ISSUE_ID -> if (DebouncingUtils.isValid(
                    TAG + "-" + item.id,
                    2000,
                )
            ) {
                start(
                    IssueFragment.newInstance(item.name),
                )
            }

            GiftFloatServiceItemList.LINE_ID -> {
                val pop = ServiceCopyPop(_mActivity)
                pop.mTitle = item.name
                // The description is on the clipboard before the popup shows, so it stays copied
                // even if the user dismisses without acting.
                ClipboardUtils.copyText(item.description)
                XPopup.Builder(_mActivity)
                    .hasStatusBar(false)
                    .hasNavigationBar(false)
                    .setPopupCallback(object : SimpleCallback() {
                        override fun onDismiss(popupView: BasePopupView) {
                            super.onDismiss(popupView)
                            // onIntent is read only once the popup has closed. The external jump
                            // happens only when the popup set it, and a failing jump is logged
                            // rather than rethrown.
                            if (pop.onIntent) {
                                try {
                                    JumpToThirdApp.onJumpToLineAdd(
                                        item.description,
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    })
                    .asCustom(pop)
                    .show()
            }

            GiftFloatServiceItemList.EMAIL_ID -> {
                // Email entries copy their text and show a toast with no popup.
                ClipboardUtils.copyText(item.description)
                ToastView.toastInfo(
                    Unity.context,
                    Unity.context.getString(R.string.unity_july_copy).tr(),
                )
            }

            GiftFloatServiceItemList.WE_CHAT_ID -> {
                // Same flow as the LINE case, but dismissal leads to the WeChat jump.
                val pop = ServiceCopyPop(_mActivity)
                pop.mTitle = item.name
                ClipboardUtils.copyText(item.description)
                XPopup.Builder(_mActivity)
                    .hasStatusBar(false)
                    .hasNavigationBar(false)
                    .setPopupCallback(object : SimpleCallback() {
                        override fun onDismiss(popupView: BasePopupView) {
                            super.onDismiss(popupView)
                            if (pop.onIntent) {
                                try {
                                    JumpToThirdApp.onJumpToWechatAdd(
                                        item.description,
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    })
                    .asCustom(pop)
                    .show()
            }

            else -> {
                // This also covers unknown ids, which copy their description the same way as
                // email.
                ClipboardUtils.copyText(item?.description ?: "")
                ToastView.toastInfo(
                    Unity.context,
                    Unity.context.getString(R.string.unity_july_copy).tr(),
                )
            }
        }
    }

    private fun onHeader(response: GiftFloatServiceList?) {
        // A failed or empty response passes a null banner to the header.
        mHeader?.onShowImg(response?.banner)
    }

    @DrawableRes
    override fun icon(): Int = R.drawable.unity_main_gift_floating_service

    @StringRes
    override fun title(): Int = R.string.unity_gift_floating_service

    /**
     * The fixed id 2 is reported through RiteSubPageIdeal.
     */
    override fun pageId(): Int = 2

    /**
     * Starts as true, so the page counts as open until onPageOpenedStatus reports otherwise.
     */
    private var onViewOpened = true

    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        onViewOpened = mOpenedStatus
    }

    override fun isPageOpened(): Boolean = onViewOpened

    /**
     * requireView throws if this is called before the view exists or after it is destroyed.
     */
    override fun onRootView(): View = requireView()

    override fun onSupportVisible() {
        super.onSupportVisible()
        // The page hook runs after the base visibility handling has finished.
        onPageSupportVisible()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both base flags are cleared after super.onDestroy, so the instance no longer counts as
        // initialized or loaded.
        isInitView = false
        isLoaded = false
    }
}
