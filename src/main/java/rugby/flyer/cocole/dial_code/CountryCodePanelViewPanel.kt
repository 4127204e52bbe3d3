/*
 * mAll holds the full sorted country list and mShown the rows that match the search text; the
 * adapter and the item click both read mShown, so list positions match what is on screen. initView
 * fills both lists and wires the list and the search box. Setters called earlier only store their
 * value, because showCurrent and applyTopSpace do nothing while the views are null, and initView
 * applies the values afterwards. Every change of the current country refreshes the header text and
 * the adapter, so the selected row follows it.
 */
package rugby.flyer.cocole.dial_code

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import java.util.Locale
import rugby.flyer.cocole.R
import rugby.flyer.cocole.lief.views.possess.NeoPossessSlice
import rugby.flyer.cocole.unity.Unity

/**
 * Dial-code list shown inside CountryCodePanelPop: every country with its dial code, the current
 * one marked, and a search box that filters by name, dial code or ISO code. Tapping a row hands
 * the country to the callback; with autoDis (the default) the panel also removes itself.
 *
 * The settings are plain functions (setAnchorHeight, setMCurrentCountryCode, ...) because the
 * callers use those names; each may be called before or after the panel is added.
 */
class CountryCodePanelViewPanel(context: Context, parent: ViewGroup) :
    NeoPossessSlice(context, parent) {

    private var mAnchorHeight = 0
    private var mStatusBarHeight = 0
    private var mAutoDis = true
    private var mCurrentCountryCode: CountryCodingV2? = null
    private var mCallback: ((CountryCodingV2) -> Unit)? = null

    private var mTopSpace: View? = null
    private var mCurrentTv: TextView? = null
    private val mAll = ArrayList<CountryCodingV2>()
    private val mShown = ArrayList<CountryCodingV2>()
    private var mAdapter: CountryAdapter? = null

    /** Height kept free above the list, so that it starts below the caller's input row. */
    fun setAnchorHeight(anchorHeight: Int) {
        // Negative heights are treated as zero, as in onStatusBar.
        mAnchorHeight = anchorHeight.coerceAtLeast(0)
        applyTopSpace()
    }

    fun setMCurrentCountryCode(current: CountryCodingV2?) {
        mCurrentCountryCode = current
        showCurrent()
        // Redraws the rows so that the selected state moves to the new country.
        mAdapter?.notifyDataSetChanged()
    }

    fun setAutoDis(autoDis: Boolean) {
        mAutoDis = autoDis
    }

    fun setCallback(callback: (CountryCodingV2) -> Unit) {
        mCallback = callback
    }

    /** The status bar covers the top of the drawer by this height: the list starts below it. */
    fun onStatusBar(statusBarHeight: Int) {
        mStatusBarHeight = statusBarHeight.coerceAtLeast(0)
        applyTopSpace()
    }

    override fun getLayoutId(): Int = R.layout.unity_country_code_panel_view_holder

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun initView() {
        mTopSpace = mContentView?.findViewById(R.id.country_code_top_space)
        mCurrentTv = mContentView?.findViewById(R.id.tv_current_country)
        val listView: ListView? = mContentView?.findViewById(R.id.lv_country_code)
        val search: EditText? = mContentView?.findViewById(R.id.edt_country_search)

        mAll.clear()
        // Rebuilt on each initView, with names in the locale returned by Unity.local().
        mAll.addAll(CountryUtils.allCountries(Unity.local()))
        mShown.clear()
        mShown.addAll(mAll)
        mAdapter = CountryAdapter()
        listView?.adapter = mAdapter
        // position indexes mShown, the filtered list, not mAll.
        listView?.setOnItemClickListener { _, _, position, _ -> onPick(mShown[position]) }

        search?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                filter(s?.toString() ?: "")
            }
        })
        showCurrent()
        applyTopSpace()
    }

    private fun onPick(country: CountryCodingV2) {
        mCurrentCountryCode = country
        showCurrent()
        mAdapter?.notifyDataSetChanged()
        mCallback?.invoke(country)
        // The callback runs before removal, while the panel is still attached.
        if (mAutoDis) removeFromParent()
    }

    private fun filter(query: String) {
        // Trimmed and upper-cased with the root locale so that matching ignores case, e.g. " vn"
        // becomes "VN", which equals the code "VN". Names match by substring, and so do dial
        // codes: "84" matches "+84" and also "+1684".
        val q = query.trim().uppercase(Locale.ROOT)
        mShown.clear()
        mAll.filterTo(mShown) {
            // An empty query restores every row; filterTo keeps the sorted order of mAll, which
            // the letter headers rely on.
            q.isEmpty() ||
                it.localName.uppercase(Locale.ROOT).contains(q) ||
                it.enName.uppercase(Locale.ROOT).contains(q) ||
                it.onCode.contains(q) ||
                it.code == q
        }
        mAdapter?.notifyDataSetChanged()
    }

    private fun showCurrent() {
        val c = mCurrentCountryCode
        mCurrentTv?.text = if (c == null) "" else "${c.localName}  ${c.onCode}"
    }

    private fun applyTopSpace() {
        val space = mTopSpace ?: return
        val lp = space.layoutParams ?: return
        // The status bar and anchor heights add up, e.g. 60 + 120 gives a 180 px gap above the
        // list.
        lp.height = mAnchorHeight + mStatusBarHeight
        space.layoutParams = lp
    }

    private fun isCurrent(c: CountryCodingV2): Boolean =
        c.code.equals(mCurrentCountryCode?.code, ignoreCase = true)

    private inner class CountryAdapter : BaseAdapter() {
        override fun getCount(): Int = mShown.size
        override fun getItem(position: Int): CountryCodingV2 = mShown[position]
        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Recycled rows are reused as they are; every field below, including visibility and
            // selection, is set on each call, so no state from an earlier country remains.
            val row = convertView ?: LayoutInflater.from(mContext)
                .inflate(R.layout.unity_country_code_item, parent, false)
            val c = getItem(position)
            // The letter shows only on the first row of each run of equal letters in mShown, e.g.
            // two rows under "A" show it once; after filtering, any row can become the first of
            // its group.
            val firstOfGroup = position == 0 || getItem(position - 1).letter != c.letter
            row.findViewById<TextView>(R.id.tv_country_letter).apply {
                text = c.letter
                visibility = if (firstOfGroup) View.VISIBLE else View.GONE
            }
            row.findViewById<TextView>(R.id.tv_country_name).text = c.localName
            row.findViewById<TextView>(R.id.tv_country_dial).text = c.onCode
            row.findViewById<View>(R.id.country_code_row).isSelected = isCurrent(c)
            return row
        }
    }
}
