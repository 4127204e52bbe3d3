/*
 * Shows the account binding screen, which has a list of login methods with bound or unbound icons
 * and a list of questions with descriptions, both loaded from "/kkaccountList" during lazy
 * initialization. Tapping a method row dispatches on its id to a third-party sign-in (Facebook,
 * Line, Google, Twitter) or to a mobile binding dialog. A third-party result is posted to
 * "/kkaccountThird" as bind or unbind, depending on the row's current state. A successful change
 * reloads the whole list, so icons and states come from the server rather than being toggled
 * locally.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.profile.account_band

import android.os.Bundle
import android.util.Log
import android.view.View
import com.blankj.utilcode.util.DebouncingUtils
import rugby.flyer.cocole.R
import rugby.flyer.cocole.invoke.blessing.sub_page.profile.account_band.bean.AccountBandSettingData
import rugby.flyer.cocole.invoke.blessing.sub_page.profile.account_band.bean.AccountBandSettingList
import rugby.flyer.cocole.invoke.blessing.sub_page.profile.account_band.bean.AccountBandSettingQuestion
import rugby.flyer.cocole.lief.unity.UnityFragment
import rugby.flyer.cocole.lief.unity_sward.ModelParse
import rugby.flyer.cocole.lief.unity_sward.forRequestFlow
import rugby.flyer.cocole.lief.unity_sward.forRequestString
import rugby.flyer.cocole.lief.unity_sward.getScope
import rugby.flyer.cocole.lief.utils.ToastView
import rugby.flyer.cocole.lief.utils.other_enter.ArizonaGearman
import rugby.flyer.cocole.lief.utils.tr
import rugby.flyer.cocole.lief.views.statelayout.StateLayout
import rugby.flyer.cocole.lief.views.xview.XGridLayout
import rugby.flyer.cocole.lief.views.xview.adapter.CommAdapter
import rugby.flyer.cocole.lief.views.xview.adapter.XQuickViewHolder
import rugby.flyer.cocole.third_login.FaceBookSdkManager
import rugby.flyer.cocole.third_login.GoogleSdkManager
import rugby.flyer.cocole.third_login.LineSdkManager
import rugby.flyer.cocole.third_login.SevenPlayTwitterManager
import rugby.flyer.cocole.unity.Unity
import rugby.flyer.cocole.utils.doPost

class AccountBandSettingFragment : UnityFragment(), View.OnClickListener {

    private var funList: XGridLayout? = null
    private var questionList: XGridLayout? = null
    /**
     * Kept in step with the method adapter by fillData, because its size decides which row hides
     * its divider.
     */
    val list : MutableList<AccountBandSettingList> = mutableListOf()
    private var funListAdapter: CommAdapter<AccountBandSettingList>? = null
    private var questionListAdapter: CommAdapter<AccountBandSettingQuestion>? = null
    private var mLoading:StateLayout?=null

    override fun getLayoutId(): Int {
        return R.layout.unity_main_account_band_setting_fragment
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        view.findViewById<View>(R.id.mNavBack).setOnClickListener(this)
        funList = view.findViewById(R.id.funList)
        questionList = view.findViewById(R.id.questionList)
        mLoading = view.findViewById(R.id.mLoading)

        funListAdapter = object : CommAdapter<AccountBandSettingList>(_mActivity, R.layout.unity_main_account_band_setting_fun_list) {
            override fun convert(
                holder: XQuickViewHolder?,
                item: AccountBandSettingList?,
                position: Int
            ) {
                // The icon is logIn when isLogin equals onBandOver and noLogin otherwise, falling
                // back to "" when noLogin is null. The divider shows on every row but the last:
                // with 3 items, positions 0 and 1 show it and position 2 hides it. Clicks pass
                // through DebouncingUtils.isValid, so rapid repeat taps on the same view are
                // dropped.
                holder?.setText(R.id.mTxt,item?.name)
                    ?.setImgNet(
                        R.id.mImg,
                        if (item?.isLogin == AccountBandSettingList.onBandOver) item?.logIn else {
                            item?.noLogin ?: ""
                        }
                    )?.setVisible(R.id.mLine,position < list.size -1)
                    ?.setOnClickListener{
                        if (DebouncingUtils.isValid(it)) onFunEvent(item)
                    }
            }

        }
        funList?.adapter = (funListAdapter)
        questionListAdapter = object : CommAdapter<AccountBandSettingQuestion>(_mActivity,R.layout.unity_main_account_band_setting_question_list){
            override fun convert(holder: XQuickViewHolder?, item: AccountBandSettingQuestion?, position: Int) {
                holder?.setText(R.id.mTitle,item?.title)?.setText(R.id.mDesTv,item?.description)
            }
        }
        questionList?.adapter = (questionListAdapter)

    }

    /**
     * Non-null while a mobile binding dialog is open; onMobile returns early in that case so a
     * second tap cannot open a second dialog.
     */
    private var mAccountBand: AccountBandWithMobileDialog? = null
    internal fun onFunEvent(item: AccountBandSettingList?) {
        Log.d(TAG, "onFunEvent: id ${item?.id}")
        Log.d(TAG, "onFunEvent: name ${item?.name}")
        // A null item or an id matching no branch does nothing.
        when (item?.id) {
            AccountBandSettingList.FaceBook -> onFaceBook {
                accountThird(item ,it)
            }
            AccountBandSettingList.Line -> onLine {
                accountThird(item ,it)
            }
            AccountBandSettingList.Google -> onGoogle {
                accountThird(item ,it)
            }
            // Mobile binding only reloads the list; it posts nothing to "/kkaccountThird".
            AccountBandSettingList.Mobile -> onMobile {
                requestBandSetting()
            }
            AccountBandSettingList.Twitter -> onTwitter{
                accountThird(item ,it)
            }
        }
    }

    private fun onTwitter(result: (t:ArizonaGearman) -> Unit) {
        SevenPlayTwitterManager.getInstance().logIn(_mActivity,object : SevenPlayTwitterManager.AuthTwitterCallback{
            override fun success(mArizonaGearman: ArizonaGearman) {
                result(mArizonaGearman)
            }
        })
    }

    /**
     * isBindOver clears mAccountBand on every outcome so the dialog can be reopened later, but
     * result runs only when state is true.
     */
    private fun onMobile(result: () -> Unit) {
        if (mAccountBand != null) return
        mAccountBand = AccountBandWithMobileDialog.newInstance()
        mAccountBand?.let {
            it.isBindOver = {state ->
                if (state) result()
                mAccountBand =null
            }
            it.show(childFragmentManager, "AccountBandWithMobileDialog")
        }
    }

    /**
     * The request type is "unbind" for a row that is already bound (isLogin equals onBandOver) and
     * "bind" otherwise; login_type is the lowercased row name, for example "Google" becomes
     * "google". On failure a toast shows the error message or the translated no-network string,
     * and the list is left as it was.
     */
    private fun accountThird(item:AccountBandSettingList,gearman:ArizonaGearman){
        getScope {
            doPost(
                "/kkaccountThird", listOf(
                    "type" to (if (item.isLogin == AccountBandSettingList.onBandOver) "unbind" else "bind"),
                    "login_type" to item.name.lowercase(),
                    "openid_login_type" to (gearman.mOpenID), "nickname" to (gearman.mNickName),
                )
            ).forRequestString(_mActivity) { response ->
                if (response.isSuccess){
                    requestBandSetting()
                }else{
                    ToastView.toastInfo(_mActivity,response.e?.message ?: _mActivity.getString(R.string.unity_str_not_network).tr())
                }
            }
        }

    }

    private fun onGoogle(result: (t:ArizonaGearman) -> Unit ) {
        GoogleSdkManager.getInstance().auth(_mActivity){
            result(it)
        }
    }
    private fun onLine(result: (t:ArizonaGearman) -> Unit) {
        LineSdkManager.getInstance().auth(_mActivity){
            result(it)
        }
    }

    private fun onFaceBook(result: (t:ArizonaGearman) -> Unit) {
        // The caller's callback is handed straight to the Facebook manager, with no wrapping
        // lambda as in the other providers.
        FaceBookSdkManager.getInstance().resultRegister(_mActivity, result)
    }

    override fun lazyInit() {
        super.lazyInit()
        // The first load happens here rather than in onInitView, so no request is made until lazy
        // initialization runs.
        requestBandSetting()
    }

    /**绑定信息*/
    internal fun requestBandSetting(){
        // The loading view is shown before the request. Success switches to content and fills both
        // lists; failure sets the error text to the exception message, or to the no-network string
        // when there is none, and shows the error state.
        mLoading?.showLoading()
        getScope {
            doPost("/kkaccountList")
                .forRequestFlow(parse = ModelParse<AccountBandSettingData>(AccountBandSettingData::class.java)) {
                    if (it.isSuccess){
                        mLoading?.showContent()
                        fillData(it.model as AccountBandSettingData?)
                    }else{
                        mLoading?.setErrorTextEx(it.e?.message ?: Unity.getContext().getString(R.string.unity_str_not_network))
                        mLoading?.showError()
                    }
                }
        }
    }

    /**
     * A null response empties the local list. Each grid's maxItem is set to its item count, for
     * example 4 methods give 4, or to 10 when the response or that list is null.
     */
    private fun fillData(response:AccountBandSettingData?){
        list.clear()
        list.addAll(response?.list ?: listOf())
        funListAdapter?.replaceAll(response?.list)
        funList?.maxItem = (response?.list?.size ?: 10)
        questionListAdapter?.replaceAll(response?.questionList)
        questionList?.maxItem = (response?.questionList?.size ?: 10)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            // The back button pops this fragment.
            R.id.mNavBack -> pop()
        }
    }

    companion object {

        private const val TAG = "AccountBandSettingFragm"

        /**
         * The arguments bundle is left empty; this fragment reads no arguments.
         */
        fun newInstance(): AccountBandSettingFragment {
            val args = Bundle()
            val fragment =
                AccountBandSettingFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
