/*
 * Banner page indicator that draws the selected dot filled with mPaint and each other dot as an
 * outline with mStrokePaint. The chainable on* setters take color and dimension resource ids,
 * resolve them through the Unity context, and store them in indicatorConfig. onMeasure derives the
 * radii and the view size from the config, and onDraw uses those radii to place the dots left to
 * right. Because init sets overDraw, the base class's own dot drawing is skipped.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.CircleIndicator

import kotlin.math.max

import rugby.flyer.cocole.R
import rugby.flyer.cocole.unity.Unity

class BannerCircleIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    CircleIndicator(context, attrs, defStyle) {

    private val mStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    // CircleIndicator keeps its radii private, and it has no overDraw switch: this class keeps its
    // own, and with overDraw set it draws the dots alone instead of on top of the base dots.
    private var overDraw = false
    private var mNormalRadius = 0
    private var mSelectedRadius = 0
    private var maxRadius = 0

    init {
        overDraw = true
        mStrokePaint.style = Paint.Style.STROKE
        // The outline width comes from a dimension resource, so it scales with screen density.
        mStrokePaint.strokeWidth = Unity.getContext().resources.getDimension(R.dimen.unity_dp_1)
    }

    fun onSelectedColor(selectedColor: Int): BannerCircleIndicator {
        // The argument is a color resource id, not a color value. It is resolved here and also
        // copied into mPaint, the paint for the selected dot.
        indicatorConfig.setSelectedColor(ContextCompat.getColor(Unity.getContext(), selectedColor))
        mPaint.color = indicatorConfig.selectedColor
        return this
    }

    fun onNormalColor(mNormalColor: Int): BannerCircleIndicator {
        indicatorConfig.setNormalColor(ContextCompat.getColor(Unity.getContext(), mNormalColor))
        // The normal color is applied only to the outline paint, so unselected dots stay hollow.
        mStrokePaint.color = indicatorConfig.normalColor
        return this
    }

    fun onNormalWidth(normalWidth: Int): BannerCircleIndicator {
        // The dimension resource is converted to pixels and then truncated to an Int.
        indicatorConfig.setNormalWidth(
            Unity.getContext().resources.getDimension(normalWidth).toInt())
        return this
    }

    fun onSelectedWidth(selectedWidth: Int): BannerCircleIndicator {
        indicatorConfig.setSelectedWidth(
            Unity.getContext().resources.getDimension(selectedWidth).toInt())
        return this
    }

    fun onIndicatorSpace(indicatorSpace: Int): BannerCircleIndicator {
        indicatorConfig.setIndicatorSpace(
            Unity.getContext().resources.getDimension(indicatorSpace).toInt())
        return this
    }

    fun onMargins(mMargins: IndicatorConfig.Margins): BannerCircleIndicator {
        indicatorConfig.setMargins(mMargins)
        return this
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val count = config.indicatorSize
        // With zero or one page, the base measurement stands, and the radii keep any earlier
        // values.
        if (count <= 1) return
        mNormalRadius = config.normalWidth / 2
        mSelectedRadius = config.selectedWidth / 2
        maxRadius = max(mSelectedRadius, mNormalRadius)
        // There is one space before each dot plus a trailing one. For example, 3 dots with space
        // 4, selected width 10 and normal width 6 give 4*4 + 10 + 6*2 = 38 px.
        val width: Int =
            (count + 1) * config.indicatorSpace + config.selectedWidth + config.normalWidth * (count - 1)
        // The height fits the larger dot, and every dot is centred vertically at maxRadius.
        val height = max(config.normalWidth, config.selectedWidth)
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        if (!overDraw) super.onDraw(canvas)
        val count = config.indicatorSize
        if (count <= 1) return
        // The first dot starts one space in from the left edge, which matches the leading space
        // counted in onMeasure.
        var left: Float = 1.0f * config.indicatorSpace
        for (i in 0 until count) {
            val length: Int = if (config.currentPosition == i) {
                config.selectedWidth
            } else {
                config.normalWidth
            }
            val radius: Int = if (config.currentPosition == i) {
                mSelectedRadius
            } else {
                mNormalRadius
            }

            if (config.currentPosition == i) {
                // The centre sits half a width into the dot's slot. Because the radius comes from
                // integer division, an odd width leaves one pixel unused.
                canvas.drawCircle(
                    left + radius,
                    maxRadius.toFloat(),
                    radius.toFloat(),
                    mPaint
                )
            } else {
                canvas.drawCircle(
                    left + radius,
                    maxRadius.toFloat(),
                    radius.toFloat(),
                    mStrokePaint
                )
            }
            // Advance past this dot's own width, which differs for the selected dot, plus one
            // space.
            left += (length + config.indicatorSpace)
        }
    }
}
