/*
 * Base fragment for a Fragmentation stack that inflates the layout from getLayoutId, runs
 * onInitView once per instance, and runs lazyInit once the fragment is both resumed and visible.
 * Visibility is fed from onResume, onHiddenChanged and the Fragmentation visible and invisible
 * callbacks, and each of them calls judgeLazyInit. Navigation and back presses are routed up to
 * the outermost parent fragment or to the activity. AutoSize adaptation follows orientation as in
 * UnityActivity.
 */
package rugby.flyer.cocole.lief.unity

import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import me.jessyan.autosize.internal.CustomAdapt
import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import rugby.flyer.cocole.R
import rugby.flyer.cocole.lief.utils.hideSysUI
import rugby.flyer.cocole.lief.utils.context.MinaToContext

abstract class UnityFragment : UnityTicFragment(), CustomAdapt {
    protected var isCallResume: Boolean = false
    /**
     * Once a Fragmentation visibility callback has fired, onResume no longer derives visibility
     * from isHidden.
     */
    private var isCallUserVisibleHint: Boolean = false


    protected open var isInitView = false
    protected var isLoaded = false
    private var isVisibleToUser = false

    abstract fun getLayoutId(): Int

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    override fun start(toFragment: ISupportFragment) {
        val fragment = parentFragment
        // Nested fragments push onto the outermost UnityFragment's stack, climbing one parent per
        // call.
        if (fragment is UnityFragment) {
            fragment.start(toFragment)
        } else {
            super.start(toFragment)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    final override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A clickable root consumes touches, so they do not fall through to fragments beneath it.
        view.isClickable = true
        // The flag is not reset when the view is destroyed, so a recreated view skips onInitView.
        if (!isInitView) {
            onInitView(view, savedInstanceState)
            isInitView = true
        }
    }

    protected open fun onInitView(view: View, savedInstanceState: Bundle?) {

    }

    override fun onResume() {
        super.onResume()
        hideSysUI()
        isCallResume = true
        if (!isCallUserVisibleHint) {
            // For example, a fragment added hidden resumes with isVisibleToUser false, and
            // lazyInit then waits for onHiddenChanged(false).
            isVisibleToUser = !isHidden
        }
        judgeLazyInit()
    }

    private fun hideSysUI() {
        // The argument selects the top-level utility rather than this parameterless member; the
        // call throws if _mActivity is null.
        hideSysUI(_mActivity!!)
    }



    protected open fun lazyInit() {

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        isVisibleToUser = !hidden
        judgeLazyInit()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        isVisibleToUser = true
        isCallUserVisibleHint = true
        judgeLazyInit()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        isVisibleToUser = false
        isCallUserVisibleHint = true
        judgeLazyInit()
    }

    private fun judgeLazyInit() {
        // All three conditions must hold, and isLoaded makes lazyInit run at most once per
        // instance.
        if (!isLoaded && isVisibleToUser && isCallResume) {
            lazyInit()
            isLoaded = true
        }
    }

    override fun isBaseOnWidth(): Boolean {
        return resources.configuration.orientation != ORIENTATION_PORTRAIT
    }


    protected var mSuperBackPressedSupport = true
    /**
     * Returns true when the press is handled. With the flag set, more than one child entry pops a
     * child; otherwise the press goes to the parent fragment, pops this fragment, or goes to a
     * UnityActivity. At the root of the activity stack the flag is then cleared and false is
     * returned once. Every later press delegates the same way and returns true.
     */
    override fun onBackPressedSupport(): Boolean {
        val childStackSize = childFragmentManager.backStackEntryCount
        val activityStackSize = _mActivity.supportFragmentManager.backStackEntryCount
        return if (mSuperBackPressedSupport) {
            if (childStackSize > 1) {
                popChild()
            } else if (activityStackSize > 1) {
                val parent = parentFragment as? ISupportFragment
                if (parent != null) {
                    // The parent's answer is returned directly, so the flag is left unchanged on
                    // this path.
                    return parent.onBackPressedSupport()
                } else if (_mActivity !is UnityActivity) {
                    pop()
                } else {
                    (_mActivity as UnityActivity).onBackPressedSupport()
                }
            } else {
                val parent = parentFragment as? ISupportFragment
                if (parent != null) {
                    return parent.onBackPressedSupport()
                } else if (_mActivity !is UnityActivity) {
                    pop()
                } else {
                    (_mActivity as UnityActivity).onBackPressedSupport()
                }
                mSuperBackPressedSupport = false
            }
            mSuperBackPressedSupport
        } else {
            val parent = parentFragment as? ISupportFragment
            if (parent != null) {
                return parent.onBackPressedSupport()
            } else if (_mActivity !is UnityActivity) {
                pop()
            } else {
                (_mActivity as UnityActivity).onBackPressedSupport()
            }
            true
        }
    }

    override fun getSizeInDp(): Float {
        val config = resources.configuration

        return (if (config.orientation == ORIENTATION_PORTRAIT) {
            MinaToContext.getContext().resources.getInteger(R.integer.g_base_screen_height)
        } else {
            MinaToContext.getContext().resources.getInteger(R.integer.g_base_screen_width)
        })*1f
    }
}
