/*
 * Cube-style page turn. Pages left of centre rotate about their right edge and pages to the right
 * rotate about their left edge, by 90 degrees per page of offset.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page

import android.view.View

import androidx.viewpager2.widget.ViewPager2

class ViewPagerTransformer : ViewPager2.PageTransformer {
    private val mMaxRotation = 90f

    override fun transformPage(page: View, position: Float) {
        // For example, position -0.5 gives rotationY -45. Pages beyond +1 are left unchanged.
        if (position <= 0f) {
            page.pivotX = 1f * page.measuredWidth
            page.pivotY = 0.5f * page.measuredHeight
            page.rotationY = mMaxRotation * position
        } else if (position <= 1f) {
            page.pivotX = 0f
            page.pivotY = 0.5f * page.measuredHeight
            page.rotationY = mMaxRotation * position
        }
    }
}
