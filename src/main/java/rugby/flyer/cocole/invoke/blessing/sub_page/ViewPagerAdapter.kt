/*
 * FragmentStateAdapter over a list of ready-made fragment instances, where createFragment returns
 * the stored instance for a position instead of building a new one. addAll replaces the whole
 * list: it first removes each old fragment from the parent's child fragment manager, then signals
 * a full data change.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.viewpager2.adapter.FragmentStateAdapter

class ViewPagerAdapter(private val parent: Fragment) : FragmentStateAdapter(parent) {
    private val mLs: MutableList<Fragment> = ArrayList()

    override fun getItemCount(): Int {
        return mLs.size
    }

    override fun createFragment(position: Int): Fragment {
        return mLs[position]
    }

    fun addAll(ls: Collection<Fragment>) {
        removeAllFragments()
        mLs.addAll(ls)
        notifyDataSetChanged()
    }

    private fun removeAllFragments() {
        if (mLs.isEmpty()) return
        mLs.toList().forEach {
            mLs.remove(it)
            removeFragmentInternal(it)
        }
        mLs.clear()
    }

    private fun removeFragmentInternal(fragment: Fragment) {
        val transaction: FragmentTransaction = parent.childFragmentManager.beginTransaction()
        transaction.remove(fragment)
        // commitNow runs the removal immediately, before the new list is added and the change is
        // signalled.
        transaction.commitNow()
    }
}
