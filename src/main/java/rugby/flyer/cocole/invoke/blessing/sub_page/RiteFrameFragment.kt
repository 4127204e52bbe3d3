/*
 * Host page that pairs a BottomBar with a ViewPager2 whose pages are sub-page fragments.
 * onInitView picks the candidate pages by login state and keeps those that the game background's
 * button config lists and does not hide, in the config's order. It then adds one tab per page and
 * selects the tab whose pageId equals the requested mPageIndex. onTabSelected and the page-change
 * callback keep the bar and the pager in step, and each updates the other only when the positions
 * differ.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page

import android.os.Bundle
import android.view.View

import androidx.viewpager2.widget.ViewPager2

import rugby.flyer.cocole.R
import rugby.flyer.cocole.invoke.blessing.sub_page.bag.RiteFragment
import rugby.flyer.cocole.invoke.blessing.sub_page.charge.StoreExChangeV2Fragment
import rugby.flyer.cocole.invoke.blessing.sub_page.profile.ProfileFragment
import rugby.flyer.cocole.invoke.blessing.sub_page.service.ServiceV2Fragment
import rugby.flyer.cocole.lief.unity.UnityFragment
import rugby.flyer.cocole.lief.views.bottom_bar.BottomBar
import rugby.flyer.cocole.lief.views.bottom_bar.BottomBarTab
import rugby.flyer.cocole.unity.Unity

class RiteFrameFragment : UnityFragment(), BottomBar.OnTabSelectedListener{
    /**
     * Default display of fragment location.
     */
    private var mShowIndex = 0

    private var mBottomBar: BottomBar? = null
    private var mViewPager: ViewPager2? = null
    private var mAdapter: ViewPagerAdapter? = null
    private val mFragments: MutableList<UnityFragment> = ArrayList()

    /**
     * Default Select Index.
     */
    private var mPageIndex = 1;
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to page id 1 when no arguments or no key were passed.
        mPageIndex = arguments?.getInt("mPageIndex", 1) ?: 1
    }

    override fun getLayoutId(): Int {
        return R.layout.unity_main_gift_bag_v2_frame_fragment
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mBottomBar = view.findViewById(R.id.mBottomBar)
        mViewPager = view.findViewById(R.id.mViewPager)
        mAdapter = ViewPagerAdapter(this)
        mViewPager?.adapter = mAdapter
        mViewPager?.setPageTransformer(ViewPagerTransformer())
        mViewPager?.registerOnPageChangeCallback(changeCallback)
        val pageLs: List<UnityFragment>  = if (Unity.userEvent().isLogOut)beforeLoginPageLs() else pageLs()
        // Keep only the pages listed in the background's button config that are not hidden.
        val game = Unity.getConfigurator().gameBackground
        // If the background or its button list is null, mFragments stays empty and neither tabs
        // nor pages are added. A config id that appears twice adds the same fragment twice.
        game?.buttonConfigLs?.forEach { config ->
            pageLs.forEach { fragment ->
                if ((fragment as RiteSubPageIdeal).pageId() == config.id) {
                    if (!config.isOnHide()) {
                        mFragments.add(fragment)
                    }
                }
            }
        }
        val readStatus = Unity.getConfigurator().gameReadSatu?.toMap() ?: emptyMap()
        // The counter tracks each page's adapter position. If no pageId matches mPageIndex,
        // mShowIndex stays 0 and the first tab is selected.
        var index = mShowIndex
        mFragments.forEach { sub ->
            if (mPageIndex == (sub as RiteSubPageIdeal).pageId()) {
                mShowIndex = index
            }
            index++
            mBottomBar?.addItem(
                BottomBarTab(_mActivity ?: return@forEach).setIconRes(sub.icon()).setTitleRes(
                    sub.title()
                ).setUnreadCountVisible(
                    readStatus[sub.pageId().toString()].run {
                        // The badge shows unless the stored value is exactly "0". A missing key
                        // yields null, so the badge shows too.
                        this != "0"
                    }
                )
            )
        }
        // When logged out there is only the single service page, so the bar is hidden.
        if (Unity.userEvent().isLogOut) {
            mBottomBar?.visibility = View.GONE
        }
        mAdapter?.addAll(mFragments)
        mBottomBar?.setOnTabSelectedListener(this)
        mBottomBar?.setCurrentItem(mShowIndex)
    }

    private fun pageLs(): List<UnityFragment> {
        val fragments: MutableList<UnityFragment> = ArrayList()
        fragments.add(RiteFragment.newInstance())
        fragments.add(ServiceV2Fragment.newInstance())
        fragments.add(StoreExChangeV2Fragment.newInstance())
        fragments.add(ProfileFragment.newInstance())
        return fragments
    }

    private fun beforeLoginPageLs(): List<UnityFragment> {
        val fragments: MutableList<UnityFragment> = ArrayList()
        fragments.add(ServiceV2Fragment.newInstance())
        return fragments
    }

    override fun onTabSelected(position: Int, prePosition: Int) {
        if (mViewPager?.currentItem != position) {
            // Jumps without smooth scrolling. The guard above stops the bar and pager callbacks
            // from bouncing the same position back and forth.
            mViewPager?.setCurrentItem(position, false);
        }
    }

    override fun onTabUnselected(position: Int) {
    }

    override fun onTabReselected(position: Int) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the callback that refers to mBottomBar.
        mViewPager?.unregisterOnPageChangeCallback(changeCallback)
    }

    private val changeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // When the bar is null, -1 never equals a position, and the safe call that follows
            // does nothing.
            if (mBottomBar?.currentItemPosition ?: -1 != position) {
                mBottomBar?.setCurrentItem(position)
            }
        }
    }

    companion object {
        /**
         * The index is a page id compared with pageId(), not an adapter position.
         */
        fun newInstance(index:Int): RiteFrameFragment {
            val args = Bundle()
            args.putInt("mPageIndex", index)
            val fragment = RiteFrameFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
