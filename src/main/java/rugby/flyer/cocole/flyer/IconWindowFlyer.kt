/*
 * Shows a floating icon whose image setIcon picks from drawable resources using three flags: the
 * screen side, whether this is the first display, and whether vip or yz is positive. The base
 * class's onInvalidate hook records the side and pressed state, then redraws through setIcon.
 * setIcon stores every argument, so later calls can leave any of them out. clickFloat passes taps
 * on to the optional ClickFloat listener, and readIcon gives callers the badge view.
 */
package rugby.flyer.cocole.flyer

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat

import rugby.flyer.cocole.R
import rugby.flyer.cocole.lief.utils.context.MinaToContext

class IconWindowFlyer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : WindowFlyerView(context, attrs, defStyle) {
    /**
     * The three views are bound in init right after inflation, so the inflated layout must contain
     * all three ids.
     */
    private val sevenPlayIv: ImageView
    private val sevenPlayBack: View
    private val mReadIcon: View
    private var vip: Int = 0
    private var yz: Int = 0
    private var isBlack: Boolean = false
    /**
     * Starts false, so until onInvalidate reports a side, setIcon picks the right-side drawables.
     */
    private var isLeft: Boolean = false
    private var mViewWidth: Int = 0
    private var isFirst: Boolean = false

    interface ClickFloat {
        fun onClick()
    }

    /**
     * Optional listener that clickFloat calls after the base hook; when it is null, taps reach
     * only the base implementation.
     */
    var clickFloat: ClickFloat? = null

    init {
        inflate(context, R.layout.unity_floating_view, this)
        sevenPlayIv = findViewById(R.id.img_f_iv)
        sevenPlayBack = findViewById(R.id.v_back)
        mReadIcon = findViewById(R.id.mReadIcon)
    }

    override fun setLayoutParams(params: ViewGroup.LayoutParams) {
        super.setLayoutParams(params)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Stores the size carried by the parent's width spec, not the width this view measured for
        // itself.
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec)
    }


    override fun onInvalidate(isOnLeft: Boolean, isActionDown: Boolean) {
        this.isLeft = isOnLeft
        // The third argument of setIcon is isBlack, so the back view is shown while pressed and
        // hidden on release; vip, yz and isFirst keep their stored values.
        setIcon(vip, yz, isActionDown, isFirst)
    }

    override fun clickFloat() {
        super.clickFloat()
        clickFloat?.onClick()
    }

    /**
     * Returns the badge view itself so callers can change it; nothing in this class changes its
     * visibility.
     */
    fun readIcon() = mReadIcon

    /**
     * 设置浮标显示
     */
    fun setIcon(
        vip: Int = this.vip,
        yz: Int = this.yz,
        isBlack: Boolean = this.isBlack,
        isFirst: Boolean = this.isFirst
    ) {
        // Each default is the stored value, so setIcon() repaints with the current state and
        // setIcon(vip = 2) changes only vip; the stored values are what the next onInvalidate call
        // reuses.
        this.vip = vip
        this.yz = yz
        this.isBlack = isBlack
        this.isFirst = isFirst

        var d: Drawable? = null
        // Either counter above zero selects a gift drawable, e.g. vip = 0, yz = 3 gives isGift =
        // true; zero or negative values in both count as no gift.
        val isGift = vip > 0 || yz > 0

        if (isLeft) {  // 浮标靠左边
            if (isFirst) { // 浮标靠左边 且 首次显示
                d = when (isGift) {
                    true -> ContextCompat.getDrawable(
                        MinaToContext.getContext(),
                        R.drawable.btn_float_s_left_nor_gift_vip_v
                    )

                    false -> ContextCompat.getDrawable(
                        MinaToContext.getContext(),
                        R.drawable.btn_float_s_left_hg_v
                    )
                }
            } else { // 浮标靠左边  已(非)首次显示
                d = when (isGift) {
                    true -> ContextCompat.getDrawable(
                        MinaToContext.getContext(),
                        R.drawable.btn_float_s_left_hg_gift_vip_v
                    )

                    false -> ContextCompat.getDrawable(
                        MinaToContext.getContext(),
                        R.drawable.btn_float_s_left_hg_gift_v
                    )
                }
            }
        } else {  // 浮标靠右边
            // Example: isLeft = false, isFirst = true, vip = 1 loads
            // btn_float_s_right_nor_gift_vip_v.
            if (isFirst) { // 浮标靠右边 且 首次显示
                d = when (isGift) {
                    true -> ContextCompat.getDrawable(
                        MinaToContext.getContext(),
                        R.drawable.btn_float_s_right_nor_gift_vip_v
                    )

                    false -> ContextCompat.getDrawable(
                        MinaToContext.getContext(),
                        R.drawable.btn_float_s_right_nor_vip_v
                    )
                }
            } else {  // 浮标靠右边  已(非)首次显示
                d = when (isGift) {
                    true -> ContextCompat.getDrawable(
                        MinaToContext.getContext(),
                        R.drawable.btn_float_s_right_hg_gift_vip_v
                    )

                    // Both right-side non-gift branches load btn_float_s_right_nor_vip_v, so on
                    // the right isFirst changes the image only when isGift is true.
                    false -> ContextCompat.getDrawable(
                        MinaToContext.getContext(),
                        R.drawable.btn_float_s_right_nor_vip_v
                    )
                }
            }
        }
        // If getDrawable returns null, the previous image stays, while the back view below is
        // still updated.
        d?.let {
            sevenPlayIv.setImageDrawable(it)
        }

        // isBlack drives only the back view; GONE rather than INVISIBLE also removes it from
        // layout.
        sevenPlayBack.visibility = if (isBlack) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }
}
