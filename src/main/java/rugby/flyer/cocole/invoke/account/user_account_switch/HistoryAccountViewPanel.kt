/*
 * Lists remembered accounts for switching, with a delete icon on each row. Subclasses supply the
 * accounts and the preselected index, and initView copies them into mLs, which also backs the
 * adapter. A row click reports its position through onAction and a delete through
 * onItemDeleteAction, so the owner decides what switching or removal means beyond this list.
 */
package rugby.flyer.cocole.invoke.account.user_account_switch

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import rugby.flyer.cocole.R
import rugby.flyer.cocole.lief.models.AuthUser
import rugby.flyer.cocole.lief.views.possess.NeoPossessSlice

abstract class HistoryAccountViewPanel(context: Context, mParentView: ViewGroup) : NeoPossessSlice(context, mParentView), AdapterView.OnItemClickListener {
    private var mUsernameTv: TextView? = null
    private var mListView: ListView? = null
    private var mArrayAdapter: ArrayAdapter<AuthUser>? = null
    private val mLs = ArrayList<AuthUser>()
    public override fun initView() {
        mUsernameTv = mContentView?.findViewById(R.id.tv_username)
        mListView = mContentView?.findViewById(R.id.mListView)
        mLs.addAll(onAccountList())
        val selectPosition = selectedItemPosition()
        // An index outside the list, such as -1, leaves the username label unchanged.
        if (selectPosition >= 0 && selectPosition < mLs.size) {
            mUsernameTv?.text = mLs[selectPosition].user
        }
        // The adapter uses mLs itself as its data, so removals through the adapter shrink mLs too
        // and refresh the list.
        mArrayAdapter = object : ArrayAdapter<AuthUser>(mContext, R.layout.unity_login_option_item, R.id.login_oi_tv, mLs) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val row = super.getView(position, convertView, parent)
                val tv = row.findViewById<TextView>(R.id.login_oi_tv)
                // This replaces the default toString text with the user field, or a blank when
                // that field is null.
                tv.text = mLs[position].user ?: ""
                val delete = row.findViewById<View>(R.id.img_login_delete)
                // The listener is set again on every getView, so each click uses the position the
                // row shows now.
                delete.setOnClickListener { onDelete(position) }
                return row
            }
        }
        mListView?.adapter = mArrayAdapter
        mListView?.onItemClickListener = this
    }

    /**
     * The item is removed first and then its old index is reported. For example, with [A, B, C],
     * deleting 1 drops B and passes 1, after which C sits at index 1, so owners must allow for the
     * shift.
     */
    private fun onDelete(position: Int) {
        if (mArrayAdapter != null) {
            mArrayAdapter?.remove(mArrayAdapter!!.getItem(position))
        }
        if (onItemDeleteAction != null) {
            onItemDeleteAction?.invoke(position)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.unity_history_account_view_holder
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val lay = super.layoutParams()
        // mViewWidth defaults to -1, which equals MATCH_PARENT.
        lay.width = mViewWidth
        lay.height = ViewGroup.LayoutParams.WRAP_CONTENT
        return lay
    }

    var mViewWidth = -1
    var mViewHeight = -1
    abstract fun onAccountList(): List<AuthUser>
    abstract fun selectedItemPosition(): Int
    var onAction: ((Int) -> Unit?)? = null
    var onItemDeleteAction: ((Int) -> Unit?)? = null
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (onAction != null) {
            onAction?.invoke(position)
        }
    }
}
