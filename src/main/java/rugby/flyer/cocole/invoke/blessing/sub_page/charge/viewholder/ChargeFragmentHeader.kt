/*
 * Keeps no copy of the data: every lookup pulls the current ChargeBean through mEntityIdeal, so
 * the header follows whatever the host holds. upData rebuilds the type tabs and ends in select,
 * which marks the tab, fills the account lines, recomputes the total and then fires mCallback. The
 * add, remove and contain calls go to the tile's own account type, which holds the selection.
 * mSelectedIndex is the header's only state, and it is checked against the current list on every
 * read.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.charge.viewholder

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import java.math.BigDecimal

import rugby.flyer.cocole.R
import rugby.flyer.cocole.invoke.blessing.sub_page.charge.bean.ChargeBean
import rugby.flyer.cocole.invoke.blessing.sub_page.charge.bean.ChargeBeanFameAccountType
import rugby.flyer.cocole.invoke.blessing.sub_page.charge.bean.ChargeItem

/**
 * Header of the top-up grid: one tab per account type, the receiving account of the selected
 * type and the total of the selected amounts. The selection itself lives in each account type.
 */
class ChargeFragmentHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    /** Supplies the current /kkpayMain data. */
    var mEntityIdeal: (() -> ChargeBean?)? = null

    /** Fired after the selected account type changes (and after upData). */
    var mCallback: (() -> Unit)? = null

    /**
     * -1 means no type is selected. The value can go stale when the list shrinks, which is why
     * every read passes through accountTypeListIndexOfSelected.
     */
    private var mSelectedIndex = -1
    private val mTypeGroup: LinearLayout
    private val mAccountInfo: TextView
    private val mTotalMoney: TextView

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.unity_main_charge_fragment_list_header, this, true)
        mTypeGroup = findViewById(R.id.mAccountTypeGroup)
        mAccountInfo = findViewById(R.id.mAccountInfo)
        mTotalMoney = findViewById(R.id.mTotalMoney)
    }

    /**
     * A missing supplier, bean, info or list all give an empty list. Elements themselves may still
     * be null.
     */
    private fun accountTypeList(): List<ChargeBeanFameAccountType?> =
        mEntityIdeal?.invoke()?.info?.accountTypeList ?: emptyList()

    /**
     * For example, a stored index of 2 with only two types (indices 0 and 1) reads as -1, so no
     * type counts as selected.
     */
    fun accountTypeListIndexOfSelected(): Int =
        if (mSelectedIndex in accountTypeList().indices) mSelectedIndex else -1

    fun accountTypeSelectedItem(): ChargeBeanFameAccountType? =
        accountTypeList().getOrNull(accountTypeListIndexOfSelected())

    /**
     * The tile's parent wins over the selected tab. Only a tile that has never been added falls
     * back to the selected type; ChargeBeanFameAccountType.addItem then sets the parent.
     */
    private fun ownerOf(item: ChargeItem?): ChargeBeanFameAccountType? =
        item?.parent ?: accountTypeSelectedItem()

    /**
     * Returns false for a null tile or when no owner can be found.
     */
    fun containItem(item: ChargeItem?): Boolean = ownerOf(item)?.containItem(item) == true

    fun addItem(item: ChargeItem?) {
        ownerOf(item)?.addItem(item)
    }

    fun removeItem(item: ChargeItem?) {
        ownerOf(item)?.removeItem(item)
    }

    /** Shows the total of the selected type's chosen amounts; [item] is the one that changed. */
    fun upDataMoney(item: ChargeItem?) {
        val type = accountTypeSelectedItem()
        if (type == null) {
            mTotalMoney.text = ""
            return
        }
        val cus = type.cusItem()
        val total: BigDecimal = type.selectedMoney()
        // stripTrailingZeros plus toPlainString removes zero decimals without scientific notation:
        // for example, 1500.00 becomes 1.5E+3 and then prints as "1500".
        val sb = StringBuilder(context.getString(R.string.unity_charge_total, total.stripTrailingZeros().toPlainString(), type.currency))
        // Only the custom tile has a converted rate, so the approximate line shows only while that
        // tile is selected.
        if (cus != null && cus.getMCusMoneyRate().isNotEmpty()) {
            sb.append("  ≈ ").append(cus.getMCusMoneyRate()).append(' ').append(cus.getMCusMoneyUnit())
        }
        mTotalMoney.text = sb
    }

    /** Rebuilds the type tabs from the current data, keeping the selected type when it still exists. */
    fun upData() {
        // The old tabs are cleared first; otherwise each upData call would append a second set of
        // tabs.
        mTypeGroup.removeAllViews()
        val ls = accountTypeList()
        ls.forEachIndexed { index, type ->
            val tab = LayoutInflater.from(context)
                .inflate(R.layout.unity_main_charge_fragment_account_type_item, mTypeGroup, false) as TextView
            // The tab text falls back to the currency when the name is empty, and a null type gets
            // a blank tab.
            tab.text = type?.name?.ifEmpty { type.currency } ?: ""
            // Tapping the tab that is already selected is ignored, so mCallback does not fire
            // again for no change.
            tab.setOnClickListener { if (index != mSelectedIndex) select(index) }
            mTypeGroup.addView(tab)
        }
        // Keeps the old index if it is still in range, otherwise picks the first type, or -1 when
        // there are none. For example, an old index of 3 with two types now selects 0.
        select(if (mSelectedIndex in ls.indices) mSelectedIndex else if (ls.isEmpty()) -1 else 0)
    }

    private fun select(index: Int) {
        mSelectedIndex = index
        for (i in 0 until mTypeGroup.childCount) {
            // Every child is set each time, so at most one tab is selected, and none when index is
            // -1.
            mTypeGroup.getChildAt(i).isSelected = i == index
        }
        val type = accountTypeSelectedItem()
        if (type == null) {
            mAccountInfo.visibility = View.GONE
        } else {
            // Empty fields are dropped. For example, only an account and a des give two lines with
            // no blank line between them, and an all-empty type hides the view.
            val lines = listOf(type.account, type.account_name, type.des).filter { it.isNotEmpty() }
            mAccountInfo.text = lines.joinToString("\n")
            mAccountInfo.visibility = if (lines.isEmpty()) View.GONE else View.VISIBLE
        }
        // The total is refreshed before the callback, so the listener sees the new type's total
        // already shown.
        upDataMoney(null)
        mCallback?.invoke()
    }
}
