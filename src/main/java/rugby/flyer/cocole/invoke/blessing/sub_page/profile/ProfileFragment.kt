/*
 * Shows a profile page made of a header view above a list of entries that the server returns for a
 * POST to "/kkuserMainList". onInitView binds the adapter to mList. Each time the page becomes
 * visible, getUserProfile fetches the data again and hands the result to upData, which replaces
 * mList and refreshes the list. mProfileBean records whether any data has loaded yet, and the
 * loading and error overlays appear only while it is null. A tap on a row is mapped past the
 * header to an entry, and the entry's id chooses the action: opening a sub-page, clearing the
 * cache, showing a role popup, or opening a web page.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.profile

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.format.Formatter
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.github.kittinunf.fuel.httpGet
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import rugby.flyer.cocole.R
import rugby.flyer.cocole.invoke.blessing.sub_page.RiteSubPageIdeal
import rugby.flyer.cocole.invoke.blessing.sub_page.profile.account_band.AccountBandSettingFragment
import rugby.flyer.cocole.invoke.blessing.sub_page.profile.account_setting.AccountSettingFragment
import rugby.flyer.cocole.invoke.blessing.sub_page.profile.password_setting.PasswordSettingFragment
import rugby.flyer.cocole.invoke.blessing.sub_page.profile.sys_msg.SysMsgFragment
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.my_issue_history.MyHistoryFragment
import rugby.flyer.cocole.invoke.game_part.RoolfWrongdoer
import rugby.flyer.cocole.invoke.web.WebViewActivity
import rugby.flyer.cocole.lief.unity.UnityFragment
import rugby.flyer.cocole.lief.unity_sward.ModelParse
import rugby.flyer.cocole.lief.unity_sward.forRequestFlow
import rugby.flyer.cocole.lief.unity_sward.getScope
import rugby.flyer.cocole.lief.unity_sward.webUrl
import rugby.flyer.cocole.lief.utils.ToastView
import rugby.flyer.cocole.lief.utils.buff.ABuff
import rugby.flyer.cocole.lief.utils.listview_adapter.CommonListviewAdapter
import rugby.flyer.cocole.lief.utils.listview_adapter.ListviewViewHolder
import rugby.flyer.cocole.lief.views.statelayout.StateLayout
import rugby.flyer.cocole.unity.Unity
import rugby.flyer.cocole.utils.KKUtil
import rugby.flyer.cocole.utils.LogUtils
import rugby.flyer.cocole.utils.doPost

/** 用户资料 */
class ProfileFragment :
    UnityFragment(),
    RiteSubPageIdeal,
    AdapterView.OnItemClickListener {

    companion object {
        private const val TAG = "ProfileFragment"
        /**
         * The arguments Bundle is always empty, so the fragment reads nothing from it.
         */
        fun newInstance(): ProfileFragment {
            val args = Bundle()
            val fragment = ProfileFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun icon() = R.drawable.unity_main_gift_floating_profile
    override fun title() = R.string.unity_gift_floating_profile

    private var mLoading: StateLayout? = null
    private var mListView: ListView? = null
    /**
     * Built in onInitView around mList, so it stays null until the view exists.
     */
    private var mListViewAdapter: CommonListviewAdapter<UserProfileFun>? = null
    /**
     * Both the adapter and onItemClick read this list, so it must only change in upData, which
     * notifies the adapter afterwards.
     */
    val mList: MutableList<UserProfileFun> = arrayListOf()
    /**
     * The last successful response, or null before the first one; getUserProfile checks it to
     * decide whether to show the loading and error overlays.
     */
    private var mProfileBean: UserProfileBean? = null

    private var mProfileHeaderView: ProfileHeaderView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
    }

    override fun getLayoutId() = R.layout.unity_main_profile_fragment

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mLoading = view.findViewById(R.id.mLoading)
        mListView = view.findViewById(R.id.mListView)
        mProfileHeaderView = ProfileHeaderView(_mActivity)
        mLoading?.let {
            it.noBackground = true
        }
        mListViewAdapter = object : CommonListviewAdapter<UserProfileFun>(
            requireActivity(),
            R.layout.unity_main_profile_fragment_item_list,
            mList
        ) {
            override fun convert(
                viewHolder: ListviewViewHolder?,
                item: UserProfileFun?,
                position: Int
            ) {
                // Row styling depends on position. With three items, the divider mLine shows at
                // positions 0 and 1, mZone shows only at 2, and the backgrounds are first, mid and
                // end. With a single item, position 0 matches the first branch before size minus
                // 1, so it gets the first background and also shows mZone.
                viewHolder?.setImageByUrl(R.id.mAvatar, item?.images)
                    ?.setText(R.id.mTitle, item?.name)
                    ?.setText(R.id.mTitleEx, item?.description)
                    ?.setVisible(R.id.mLine, position >= 0 && position < mList.size - 1)
                    ?.setVisible(R.id.mZone, position >= mList.size - 1)
                    ?.setBgResource(
                        R.id.mPanelView, when (position) {
                            0 -> R.drawable.unity_main_profile_fragment_item_bg_first
                            mList.size - 1 -> R.drawable.unity_main_profile_fragment_item_bg_end
                            else -> R.drawable.unity_main_profile_fragment_item_bg_mid
                        }
                    )
            }
        }
        mListView?.adapter = mListViewAdapter
        // The header takes list position 0, so the adapter positions passed to onItemClick are
        // shifted by the header count.
        mListView?.addHeaderView(mProfileHeaderView)
        mProfileHeaderView?.let {
            it.mIntoSysMsg = {
                if (DebouncingUtils.isValid(requireView())) start(SysMsgFragment.newInstance())
            }
        }
        mListView?.onItemClickListener = this
    }

    override fun onRootView(): View = requireView()


    private var onViewOpened = false
    /**
     * Records the open state reported through RiteSubPageIdeal; isPageOpened returns it unchanged.
     */
    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        this.onViewOpened = mOpenedStatus
    }

    override fun isPageOpened(): Boolean {
        return this.onViewOpened
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        onPageSupportVisible()
        // The profile is fetched again every time the page becomes visible, so edits made on
        // sub-pages show up when the user comes back.
        getUserProfile()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
    }

    private fun getUserProfile() {
        // The loading state appears only on the first fetch; later refreshes keep the current
        // content on screen while the request runs.
        if (mProfileBean == null) {
            mLoading?.showLoading()
        }
        getScope {
            doPost("/kkuserMainList").forRequestFlow(parse = ModelParse(UserProfileBean::class.java)) { result ->
                if (result.isSuccess) {
                    mLoading?.showContent()
                    upData(result.model as UserProfileBean?)
                } else {
                    // A failed refresh after an earlier success leaves the old content in place;
                    // the error text falls back to the no-network string when there is no
                    // exception message.
                    if (mProfileBean == null) mLoading?.let { state ->
                        state.errorTextEx = result.e?.message ?: Unity.getContext().getString(R.string.unity_str_not_network)
                    }
                    if (mProfileBean == null) {
                        mLoading?.showError()
                    }
                }
            }
        }
    }

    /**
     * A null response clears mList and leaves it empty, while the header receives the null.
     */
    private fun upData(response: UserProfileBean?) {
        mProfileBean = response
        mProfileHeaderView?.upData(response)
        mList.clear()
        // The description of the entry with id "5" is replaced with the current cache size,
        // formatted as a readable file size.
        response?.list?.forEach {
            when (it.id) {
                "5" -> it.description =
                    Formatter.formatFileSize(Unity.getContext(), ABuff.get().cacheSize())
            }
        }
        mList.addAll(response?.list ?: emptyList())
        mListViewAdapter?.notifyDataSetChanged()
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, l: Long) {
        // With one header, a tap on the header gives 0 - 1 = -1 and is ignored, and a tap on the
        // first row gives 1 - 1 = 0.
        val position = position - (mListView?.headerViewsCount ?: 0)
        if (position < 0) return
        val item = mList[position]
        when (item.id) {
            "1" -> {
                if (DebouncingUtils.isValid(view ?: requireView()))
                    start(AccountSettingFragment.newInstance(item.name))
            }
            "2" -> {
                if (DebouncingUtils.isValid(view ?: requireView()))
                    start(PasswordSettingFragment.newInstance())
            }
            "3" -> {
                if (DebouncingUtils.isValid(view ?: requireView()))
                    start(AccountBandSettingFragment.newInstance())
            }
            "4" -> {
                if (DebouncingUtils.isValid(view ?: requireView())) {
                    val onlineHistoryTitle = Unity.getContext().getString(R.string.unity_m_on_line_issue)
                    start(MyHistoryFragment.newInstance(onlineHistoryTitle))
                }
            }
            "5" -> {
                // The cache is cleared and the profile fetched again, so upData recomputes the
                // size shown for id "5".
                ABuff.get().clear()
                getUserProfile()
            }
            "8" -> showRoleInfo(item)
            else -> {
                webEvent(item)
            }
        }
    }

    /**
     * Set while the role popup is showing and cleared in its onDismiss callback, so repeated taps
     * cannot stack popups.
     */
    private var mRoleInfoShow = false
    private fun showRoleInfo(item: UserProfileFun) {
        val sbInfo = StringBuilder()
        // Joins every value of the role info map with no separator; if the result is empty, a
        // configured message is shown as a toast instead of the popup.
        val entries = RoolfWrongdoer.getInstance().roleInfo().entries.iterator()
        while (entries.hasNext()) {
            sbInfo.append(entries.next().value)
        }
        if (sbInfo.isEmpty()) {
            ToastView.toastInfo(requireContext(), Unity.getConfigurator().gameBackground?.rolErrorContent)
            return
        }
        if (mRoleInfoShow) return
        mRoleInfoShow = true
        XPopup.Builder(requireContext())
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .hasBlurBg(true)
            .setPopupCallback(object : SimpleCallback() {
                override fun onDismiss(popupView: BasePopupView?) {
                    super.onDismiss(popupView)
                    mRoleInfoShow = false
                }
            })
            .asCustom(
                RoleInfoPop(requireContext()).apply {
                    mTitle = item.name
                }
            )
            .show()
    }

    private fun webEvent(item: UserProfileFun) {
        // Only an empty string returns here; a null url passes this check, and the elvis operator
        // below turns it into "".
        if (item.url?.isEmpty() == true) return
        if (item.type == "webview") {
            // The item's fields go in as query parameters. "webview" opens the link inside the app
            // and "web" hands it to an outside app; any other type does nothing.
            val url = item.url?.httpGet(item.toMap().toList())?.webUrl() ?: ""
            LogUtils.d(TAG, "web $url")
            WebViewActivity.entry(
                requireContext(),
                AppUtils.getAppName(),
                null,
                url
            )
        } else if (item.type == "web") {
            val url = item.url?.httpGet(item.toMap().toList())?.webUrl() ?: ""
            LogUtils.d(TAG, "web $url")
            val uri: Uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // startActivity would throw if no app can handle ACTION_VIEW for this uri, so the
            // check falls back to a toast.
            if (intent.resolveActivity(requireContext().packageManager) != null) {
                // Marks that an outside app was opened, so onResume runs KKUtil.unDateLan once
                // when the user returns.
                isShowOutWeb = true
                requireContext().startActivity(intent)
            } else {
                ToastView.toastInfo(Unity.getContext(), Unity.getContext().getString(R.string.unity_str_url_error_and_retry_hint))
            }
        }
    }

    private var isShowOutWeb = false
    override fun onResume() {
        super.onResume()
        if (isShowOutWeb) {
            KKUtil.unDateLan(requireContext())
            isShowOutWeb = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets these flags so that a recreated instance does not start in the initialized or
        // loaded state.
        isInitView = false
        isLoaded = false
    }
    override fun pageId(): Int = 4
}
