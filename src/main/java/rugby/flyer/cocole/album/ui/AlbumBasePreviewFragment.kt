/*
 * Base for full-screen previews that page through a copy of the bean's checkedFiles with a
 * ViewPager2; subclasses supply each page's view and binding. The bean comes from mFunctionBean
 * or, failing that, from the nearest AlbumPanelNode among parent fragments or in the fragment
 * managers. Page changes, resume and pause update the index label and check mark and tell
 * subclasses which page became active or inactive. Toggling the mark rewrites checkedFiles from
 * the copy and runs the changed listener, so the copy keeps unchecked files while the bean holds
 * only checked ones.
 */
package rugby.flyer.cocole.album.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import rugby.flyer.cocole.R
import rugby.flyer.cocole.album.bean.AlbumFile
import rugby.flyer.cocole.album.bean.FunctionBean
import rugby.flyer.cocole.album.interfaces.AlbumPanelNode
import rugby.flyer.cocole.lief.unity.UnityFragment

/**
 * Pages through the album's selection (the bean's checkedFiles) one file per page. When
 * [checkable], the check mark on top unchecks or re-checks the current file: checkedFiles is
 * rebuilt from the files still checked and the changed listener runs.
 */
abstract class AlbumBasePreviewFragment : UnityFragment() {

    protected var mFunctionBean: FunctionBean? = null
    private var mCurrentIndex = 0
    private var mChangedListener: (() -> Unit)? = null
    /**
     * A snapshot of the selection taken in onInitView. Unchecked files stay in it so they can be
     * checked again.
     */
    protected val mFiles: MutableList<AlbumFile> = mutableListOf()

    private var mPager: ViewPager2? = null
    private var mIndexTv: TextView? = null
    private var mCheckView: View? = null

    /** Whether the page shows a check mark that edits the selection. */
    protected open val checkable: Boolean = true

    /** Builds the view of one page. */
    protected abstract fun createPage(parent: ViewGroup): View

    /** Shows [item] in a page built by [createPage]. */
    protected abstract fun bindPage(page: View, item: AlbumFile)

    /** The page at [position] became the current one (or stopped being it when [active] is false). */
    protected open fun onPageActive(page: View, position: Int, active: Boolean) = Unit

    /**
     * Takes effect only if called before onInitView, where the index is clamped into range.
     */
    fun setCurrentIndex(index: Int) {
        mCurrentIndex = index
    }

    fun setChangedListener(listener: () -> Unit) {
        mChangedListener = listener
    }

    override fun getLayoutId(): Int = R.layout.unity_album_preview_fragment

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        val bean = mFunctionBean ?: findPanelBean()
        mFunctionBean = bean
        mFiles.clear()
        // Copied rather than shared, so unchecking a file does not remove its page while paging.
        bean?.checkedFiles?.let { mFiles.addAll(it) }

        view.findViewById<View>(R.id.albumPreviewBack).setOnClickListener { onBackPressedSupport() }
        mIndexTv = view.findViewById(R.id.albumPreviewIndex)
        mCheckView = view.findViewById(R.id.albumPreviewCheck)
        mCheckView?.visibility = if (checkable) View.VISIBLE else View.GONE
        mCheckView?.setOnClickListener { toggleCurrent() }

        val pager: ViewPager2 = view.findViewById(R.id.albumPreviewPager)
        mPager = pager
        pager.adapter = PageAdapter()
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Remembers the previously selected page so it can be told it is inactive. It starts
            // at -1, so the first selection deactivates nothing.
            private var last = -1
            override fun onPageSelected(position: Int) {
                if (last >= 0 && last != position) pageView(last)?.let { onPageActive(it, last, false) }
                last = position
                mCurrentIndex = position
                presentPage()
                // The page view may not be laid out yet right after the adapter is set.
                pager.post { pageView(position)?.let { onPageActive(it, position, true) } }
            }
        })
        if (mFiles.isNotEmpty()) {
            // Jumps without animation, and an index past either end is clamped, e.g. 7 with 3
            // files shows the third file.
            pager.setCurrentItem(mCurrentIndex.coerceIn(0, mFiles.size - 1), false)
        }
        // Runs even with no files, showing 0/0 and an unselected mark.
        presentPage()
    }

    /**
     * ViewPager2's first child is its RecyclerView. A page that is not bound gives null, and
     * callers then skip the callback.
     */
    private fun pageView(position: Int): View? =
        ((mPager?.getChildAt(0) as? RecyclerView)?.findViewHolderForAdapterPosition(position))?.itemView

    private fun presentPage() {
        // Shows a 1-based position, e.g. the second of five files reads 2/5.
        mIndexTv?.text = if (mFiles.isEmpty()) "0/0" else "${mCurrentIndex + 1}/${mFiles.size}"
        mCheckView?.isSelected = mFiles.getOrNull(mCurrentIndex)?.isChecked == true
    }

    /**
     * Flips the current file and rebuilds checkedFiles in page order from the snapshot, e.g. files
     * a, b, c with b unchecked leaves [a, c]. With no current file nothing happens.
     */
    private fun toggleCurrent() {
        val item = mFiles.getOrNull(mCurrentIndex) ?: return
        item.isChecked = !item.isChecked
        mFunctionBean?.checkedFiles?.let { checked ->
            checked.clear()
            checked.addAll(mFiles.filter { it.isChecked })
        }
        presentPage()
        mChangedListener?.invoke()
    }

    /** The bean of the album page this preview belongs to. */
    private fun findPanelBean(): FunctionBean? {
        // Searches the parent chain first. Then it searches this fragment's manager and the
        // activity's, newest fragments first, descending into added children.
        var parent: Fragment? = parentFragment
        while (parent != null) {
            if (parent is AlbumPanelNode) return parent.functionBean
            parent = parent.parentFragment
        }
        fun search(fm: FragmentManager): AlbumPanelNode? {
            for (f in fm.fragments.asReversed()) {
                if (f is AlbumPanelNode) return f
                if (f.isAdded) search(f.childFragmentManager)?.let { return it }
            }
            return null
        }
        // A fragment that is not added has no manager to search, so the result is null.
        return if (isAdded) search(parentFragmentManager)?.functionBean
            ?: activity?.supportFragmentManager?.let { search(it) }?.functionBean
        else null
    }

    override fun onResume() {
        super.onResume()
        // Resume and pause repeat the active or inactive signal for the current page, so
        // subclasses also hear when the whole fragment enters or leaves the foreground.
        val position = mPager?.currentItem ?: return
        pageView(position)?.let { onPageActive(it, position, true) }
    }

    override fun onPause() {
        super.onPause()
        val position = mPager?.currentItem ?: return
        pageView(position)?.let { onPageActive(it, position, false) }
    }

    /**
     * Always consumes back by popping this preview.
     */
    override fun onBackPressedSupport(): Boolean {
        pop()
        return true
    }

    private inner class PageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val page = createPage(parent)
            // ViewPager2 requires its pages to fill it, so each page is given match_parent in both
            // directions.
            page.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            return object : RecyclerView.ViewHolder(page) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindPage(holder.itemView, mFiles[position])
        }

        override fun getItemCount(): Int = mFiles.size
    }
}
