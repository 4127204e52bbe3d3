/*
 * Balance view that draws its own text in onDraw without calling the TextView drawing. It draws in
 * two passes at the same spot: first with the view's shadow and no shader, then with the shadow
 * cleared and a linear gradient shader, so the shadow lies under gradient-filled text.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.charge.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import rugby.flyer.cocole.R

/**
 *  显示余额的控件
 */
class TextMoneyTextVIew @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : AppCompatTextView(context, attrs, defStyle) {

    /**
     * A getter, so both colors are read from resources on each access.
     */
    private val colorList: Array<Int> get() = arrayOf(
        ContextCompat.getColor(context, R.color.unity_cs_D6F8F8),

        ContextCompat.getColor(context, R.color.unity_cs_D6F8F8)
    )

    private var mGradient: LinearGradient? = null
    private val mTextBound: Rect = Rect()
    private var mViewHeight: Float = 0f
    private var mViewWidth: Float = 0f

    override fun onDraw(canvas: Canvas) {
        mViewHeight = textSize * 1.0f
        paint.isFakeBoldText = true

        //文本
        val drawText = text.toString()

        //获取本文的矩形边界
        paint.getTextBounds(drawText, 0, drawText.length, mTextBound)

        // Centers the text horizontally and puts the baseline at 30% of view height plus text
        // height. For a 200×100 view and a 120×40 text bound, x = 40 and y = 42.
        val x = (measuredWidth - mTextBound.width()) * 0.5F
        val y = (measuredHeight + mTextBound.height()) * 0.3F

        //绘制阴影
        paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor)
        paint.shader = null
        canvas.drawText(
            drawText,
            x,
            y,
            paint
        )

        //颜色渐变
        val colors = colorList
        // The gradient is built once, on the first draw, from the sizes at that moment, and is
        // reused for every later draw.
        if (null == mGradient) {
            mGradient =
                LinearGradient(
                    0F,
                    0f,
                    mViewWidth,
                    mViewHeight,
                    colors[0],
                    colors[1],
                    Shader.TileMode.CLAMP
                )
        }
        // Clearing the shadow keeps the second pass from drawing the shadow again.
        paint.clearShadowLayer()
        paint.shader = mGradient
        canvas.drawText(
            drawText,
            x,
            y,
            paint
        )
    }

}
