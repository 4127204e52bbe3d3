/*
 * Shows a centered popup that loads role information from "/kkgetma" and displays it as a grid of
 * name/value rows plus a free text block. onCreate binds the views and sets the title from mTitle.
 * It then builds the row adapter, wires the close and refresh buttons and starts the first load.
 * getInfo switches the LoadingLayout between loading, content and error and passes the parsed list
 * to the adapter and the grid. The popup's size is fixed from the screen's long and short sides,
 * and closing it hides the system UI again.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.profile

import android.content.Context
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ClipboardUtils
import com.lxj.xpopup.core.CenterPopupView

import kotlin.math.max
import kotlin.math.min

import rugby.flyer.cocole.R
import rugby.flyer.cocole.lief.unity_sward.forRequest
import rugby.flyer.cocole.lief.unity_sward.ModelParse
import rugby.flyer.cocole.lief.utils.ToastView
import rugby.flyer.cocole.lief.utils.hideSysUI
import rugby.flyer.cocole.lief.utils.tr
import rugby.flyer.cocole.lief.views.loading_layout.LoadingLayout
import rugby.flyer.cocole.lief.views.xview.XGridLayout
import rugby.flyer.cocole.lief.views.xview.adapter.CommAdapter
import rugby.flyer.cocole.lief.views.xview.adapter.XQuickViewHolder
import rugby.flyer.cocole.unity.Unity
import rugby.flyer.cocole.utils.doPost

class RoleInfoPop(context: Context) : CenterPopupView(context), View.OnClickListener {

    companion object {
        private const val TAG = "RoleInfoPop"
    }

    /**
     * Must be set before the popup is created, because onCreate reads it into tv_title only once.
     */
    var mTitle: String = ""

    private var mLoading: LoadingLayout? = null
    private var mXGridLayout: XGridLayout? = null
    private var mContentTx: TextView? = null
    private var mAdapter: CommAdapter<RoleInfoTxtListItem>? = null

    /**
     * Taking the max and min makes these the long and short screen sides in any orientation; for
     * example, 1080x2400 gives width 2400 and height 1080.
     */
    private val mScreenWidth = max(Unity.onScreenWidth(), Unity.onScreenHeight());
    private val mScreenHeight = min(Unity.onScreenWidth(), Unity.onScreenHeight());

    override fun getImplLayoutId(): Int = R.layout.unity_main_role_info_pop

    override fun onCreate() {
        super.onCreate()

        mLoading = findViewById(R.id.mLoading)
        mXGridLayout = findViewById(R.id.mXGridLayout)
        mContentTx = findViewById(R.id.mContentTx)
        findViewById<TextView>(R.id.tv_title).setText(mTitle)
        // Each row shows name and copyName. The value text and its visibility depend on mShowValue
        // being "1", and the copy button's visibility depends on isCopy() returning "1".
        mAdapter =
            object : CommAdapter<RoleInfoTxtListItem>(
                context,
                R.layout.unity_main_role_info_pop_item_pop
            ) {
                override fun convert(
                    holder: XQuickViewHolder?,
                    item: RoleInfoTxtListItem?,
                    position: Int
                ) {
                    holder?.setText(R.id.mTitle, item?.name ?: "")
                        ?.setText(R.id.mCopy, item?.copyName ?: "")
                        ?.setText(
                            R.id.mContent,
                            if (item?.mShowValue == "1") item?.getValueTxt() ?: "" else ""
                        )
                        ?.setVisible(R.id.mContent, item?.mShowValue == "1")
                        ?.setVisible(R.id.mCopy, item?.isCopy() == "1")
                        ?.setOnClickListener(R.id.mCopy) {
                            // Copy reads the value even when the row hides it. An empty value
                            // shows the cannot-copy toast and leaves the clipboard untouched.
                            val valueTxt = item?.getValueTxt() ?: ""
                            if (valueTxt == "") {
                                ToastView.toastInfo(
                                    this@RoleInfoPop.context, String.format(
                                        Unity.local(),
                                        Unity.getContext().getString(R.string.unity_july_can_not_copy).tr()
                                    )
                                )
                                return@setOnClickListener
                            }
                            ClipboardUtils.copyText(valueTxt)
                            ToastView.toastInfo(
                                this@RoleInfoPop.context, String.format(
                                    Unity.local(),
                                    Unity.getContext().getString(R.string.unity_july_copy).tr()
                                )
                            )
                        }
                }
            }
        // The adapter is attached before getInfo runs, so the list that changeAll loads lands in
        // this grid.
        mXGridLayout?.setAdapter(mAdapter)

        // Both buttons share onClick, and the safe call skips any id missing from the layout.
        arrayOf(
            R.id.onDismiss,
            R.id.mRefresh,
        ).forEach {
            findViewById<View?>(it)?.setOnClickListener(this)
        }
        // Each time the popup is created it loads fresh data.
        getInfo()
    }

    private fun getInfo() {
        // The loading state is shown on every call, including refreshes, until the callback
        // switches to content or error.
        mLoading?.showLoading()
        "/kkgetma".doPost()
            .forRequest(parse = ModelParse(RoleInfoTxt::class.java)) { resultCall ->
                if (resultCall.isSuccess()) {
                    mLoading?.showContent()
                    // A null model or list becomes an empty list, which clears the previous rows.
                    val list = (resultCall.model as RoleInfoTxt?)?.list ?: emptyList()
                    mAdapter?.changeAll(list)
                    // The grid's max item count stays equal to the number of loaded rows.
                    mXGridLayout?.setMaxItem(list.size)
                    mContentTx?.text = (resultCall.model as RoleInfoTxt?)?.content ?: ""
                } else {
                    // Shows the exception message when there is one, otherwise the generic network
                    // error string.
                    mLoading?.setErrorText(
                        resultCall.e?.message
                            ?: Unity.getContext().getString(R.string.unity_str_network_connection_exception)
                    )
                    mLoading?.showError()
                }
            }
    }

    /**
     * The popup takes 60% of the long side; for example, 2400 gives 1440.
     */
    override fun getMaxWidth(): Int = (mScreenWidth * 0.6f).toInt()

    override fun getPopupWidth(): Int = (mScreenWidth * 0.6f).toInt()


    /**
     * The popup takes 80% of the short side; for example, 1080 gives 864.
     */
    override fun getMaxHeight(): Int = (mScreenHeight * 0.8).toInt()

    override fun getPopupHeight(): Int = (mScreenHeight * 0.8).toInt()

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.onDismiss -> {
                dismiss()
            }

            R.id.mRefresh -> {
                getInfo()
            }
        }
    }

    /**
     * Restores the hidden system UI once the popup is gone.
     */
    override fun onDismiss() {
        super.onDismiss()
        context.hideSysUI()
    }
}
