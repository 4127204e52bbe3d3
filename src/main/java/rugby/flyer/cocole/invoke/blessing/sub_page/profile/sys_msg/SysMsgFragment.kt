/*
 * Shows a paged list of system notices. onInitView adds a fixed header, whose toolbar pops the
 * fragment, and a background layout. onNetRequest posts the current page index, and loadListDate
 * receives the parsed list; convertItem then binds each notice into a row. On failure, the loading
 * view shows its error state. The tip text in the empty layout is set by preEmptyView and
 * preFailedView.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.profile.sys_msg

import android.os.Bundle
import android.widget.TextView

import rugby.flyer.cocole.R
import rugby.flyer.cocole.lief.unity.adapter.RecyclerViewHolder
import rugby.flyer.cocole.lief.unity.sole.SimpleListFragment
import rugby.flyer.cocole.lief.unity_sward.ModelParse
import rugby.flyer.cocole.lief.unity_sward.forRequestFlow
import rugby.flyer.cocole.lief.unity_sward.getScope
import rugby.flyer.cocole.unity.Unity
import rugby.flyer.cocole.utils.doPost

/*
* 系统通知
* */
class SysMsgFragment : SimpleListFragment<SysMsgBean>() {
    companion object {
        fun newInstance() = SysMsgFragment().apply {
            arguments = Bundle().apply {}
        }
    }


    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        addFixedHeader(R.layout.unity_main_sys_msg_fragment_header)
        addBagLayout(R.layout.unity_main_cs_bg_layout)

        headerFixed?.findViewById<TextView>(R.id.mToolbar)?.setOnClickListener {
            pop()
        }

    }

    override fun convertItem(holder: RecyclerViewHolder?, item: SysMsgBean) {
        holder?.setImageNetUrl(R.id.mAvatar, item.avatarImages)
            ?.setText(R.id.mTitle, item.title)
            ?.setText(R.id.mDate, item.date)
            ?.setText(R.id.mDes, item.content)
    }

    /**
     * pageIndex comes from the base list class. A null model or list is passed on to loadListDate
     * as null.
     */
    override fun onNetRequest() {
        getScope {
            doPost("/kksysMeList",
                listOf(
                    "page" to pageIndex,
                )
            ).forRequestFlow(parse = ModelParse(SysMsgBeanFrame::class.java)) {
                if (it.isSuccess()) {
                    mLoading?.showContent()
                    loadListDate((it.model as SysMsgBeanFrame?)?.list)
                } else {
                    // Uses the no-network string when the failure has no exception or exception
                    // message.
                    mLoading?.setMErrorText(it?.e?.message ?: Unity.getContext().getString(R.string.unity_str_not_network))
                    mLoading?.showError()
                }
            }
        }

    }

    override fun getItemLayout(): Int = R.layout.unity_main_sys_msg_fragment_item

    override fun getListEmptyLayout(): Int = R.layout.unity_main_sys_msg_fragment_empty_view

    override fun preEmptyView() {
        listEmptyView?.findViewById<TextView>(R.id.mTipTv)?.text = Unity.getContext().getText(R.string.unity_july_no_msg)
    }

    /**
     * Shows the no-network string whatever msg contains.
     */
    override fun preFailedView(msg: String) {
        listEmptyView?.findViewById<TextView>(R.id.mTipTv)?.text = Unity.getContext().getText(R.string.unity_str_not_network)
    }

}
