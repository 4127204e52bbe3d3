/*
 * Footer view for a pull-up refresh layout that shows a frame animation while more data loads.
 * Only startAnim acts; the other callbacks are empty, so this class starts the animation but never
 * stops or resets it.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.charge.view

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.lcodecore.tkrefreshlayout.IBottomView

import rugby.flyer.cocole.R

class SevenPlayLoadingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle),
    IBottomView {

    /**
     * Property initializers and init blocks run in declaration order, so this inflate must stay
     * above loadingView or iv_loading would be looked up before it exists.
     */
    init {
        inflate(context, R.layout.unity_refresh_loading_view, this)
    }

    private val loadingView = findViewById<ImageView>(R.id.iv_loading)

    override fun getView(): View {
        return this
    }

    override fun onPullingUp(fraction: Float, maxBottomHeight: Float, bottomHeight: Float) {

    }

    override fun startAnim(maxBottomHeight: Float, bottomHeight: Float) {
        // Starts only when the drawable is an AnimationDrawable; any other drawable stays static.
        if (loadingView.drawable is AnimationDrawable) {
            (loadingView.drawable as AnimationDrawable).start()
        }
    }

    override fun onPullReleasing(fraction: Float, maxBottomHeight: Float, bottomHeight: Float) {

    }

    override fun onFinish() {

    }

    override fun reset() {

    }

}
