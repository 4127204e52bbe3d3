/*
 * Builds the order table into the NeoPossess container and links the panel back to the apply
 * button, so the panel can relabel it. The first load is triggered by lazyInit. Each later visible
 * event goes through onPageSupportVisible, which loads again only while isLoaded is true. mPanel
 * stays null when the layout has no mStoreContainer, and then every later panel call does nothing.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.charge

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.DebouncingUtils

import rugby.flyer.cocole.R
import rugby.flyer.cocole.invoke.blessing.sub_page.RiteSubPageIdeal
import rugby.flyer.cocole.invoke.blessing.sub_page.charge.viewholder.StoreExChangeV3ViewPanel
import rugby.flyer.cocole.lief.unity.UnityFragment
import rugby.flyer.cocole.lief.views.possess.NeoPossess
import rugby.flyer.cocole.lief.views.possess.NeoPossessHooker

/**
 * Store tab of the user centre (page 3): the table of the user's exchange orders
 * (StoreExChangeV3ViewPanel, /kktranPayList) and the button that opens the top-up request page
 * (ChargeFragment). The table reloads each time the tab becomes visible again.
 */
class StoreExChangeV2Fragment : UnityFragment(), RiteSubPageIdeal, NeoPossessHooker {

    private var mPanel: StoreExChangeV3ViewPanel? = null
    private var mApply: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
    }

    override fun getLayoutId(): Int = R.layout.unity_main_store_exchange_v2_fragment

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        // The heading uses the same string resource as the tab's title(), so the page heading and
        // the tab label always match.
        view.findViewById<TextView>(R.id.mTitle)?.setText(title())
        mApply = view.findViewById(R.id.mApplyOrder)
        mApply?.setOnClickListener {
            // DebouncingUtils.isValid drops rapid repeat clicks on the same view, so a quick
            // double tap starts one ChargeFragment instead of two.
            if (DebouncingUtils.isValid(it)) start(ChargeFragment.newInstance())
        }
        val container = view.findViewById<NeoPossess>(R.id.mStoreContainer)
        if (container != null) {
            val panel = StoreExChangeV3ViewPanel(_mActivity, container)
            // An empty label from the panel is ignored, so the button keeps whatever text it last
            // had instead of going blank.
            panel.mApplyOrderText = { text ->
                if (text.isNotEmpty()) mApply?.text = text
            }
            // The panel is only kept in mPanel after it has been added to the container, so
            // lazyInit and the visible reloads only ever act on an attached panel.
            container.addViewHolder(this, panel)
            mPanel = panel
        }
    }

    override fun lazyInit() {
        super.lazyInit()
        mPanel?.onFirstLoading()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        onPageSupportVisible()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
    }

    /** Coming back to the tab (e.g. after a request was sent) reloads the first page. */
    override fun onPageSupportVisible() {
        if (isLoaded) mPanel?.onFirstLoading()
    }

    override fun pageId(): Int = 3
    override fun icon(): Int = R.drawable.unity_main_gift_floating_charge
    override fun title(): Int = R.string.unity_gift_floating_charge
    override fun onRootView(): View = requireView()

    override fun onDestroy() {
        super.onDestroy()
        // Both flags are reset after the base teardown; while isLoaded is false,
        // onPageSupportVisible skips its reload.
        isInitView = false
        isLoaded = false
    }

    companion object {
        fun newInstance(): StoreExChangeV2Fragment {
            val fragment = StoreExChangeV2Fragment()
            // An empty Bundle is set so that arguments is never null for this fragment.
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
