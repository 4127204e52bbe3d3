package rugby.flyer.cocole.invoke.blessing.sub_page

import android.view.View

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * Fragments shown by RiteFrameFragment are cast to this type without a check.
 */
interface RiteSubPageIdeal {
    /**
     * tab ID.
     */
    fun pageId(): Int

    /**
     * The display of animation time.
     */
    fun animateDuration():Long{
        return 500L
    }
    /**
     *
     * The display of icon.
     */
    @DrawableRes
    fun icon(): Int

    /**
     * The display of Title.
     */
    @StringRes
    fun title(): Int

    /**
     *  Root view to be animated.
     */
    fun onRootView(): View

    /**
     * Is that open secondary page?
     */
    fun isPageOpened():Boolean{
        return false
    }

    /**
     * Hides the root view while the page is opened, shows it otherwise.
     */
    fun onPageOpenedStatus(mOpenedStatus:Boolean){
        // Only alpha changes, so the hidden root keeps its layout space and still receives
        // touches.
        onRootView().alpha = if (mOpenedStatus)0f else 1f
    }

    /**
     * Visible.
     */
    fun onPageSupportVisible(){}

    /**
     * InVisible.
     */
    fun onPageSupportInvisible(){}
}
