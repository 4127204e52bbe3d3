/*
 * Refresh header that keeps the parent's pull, release and refreshing behavior but takes its three
 * prompt texts from string resources and inflates unity_sina_refresh_view instead of the parent's
 * layout.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.charge.view

import android.content.Context
import android.util.AttributeSet

import com.lcodecore.tkrefreshlayout.header.SinaRefreshView

import rugby.flyer.cocole.R

class SevenPlaySinaRefreshView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : SinaRefreshView(context, attrs, defStyle) {

    init {
        pullDownStr = context.getString(R.string.unity_july_pull_down_str)
        releaseRefreshStr = context.getString(R.string.unity_july_release_refresh_str)
        refreshingStr = context.getString(R.string.unity_july_refreshing_str)
    }

    override fun getLayout(): Int {
        return R.layout.unity_sina_refresh_view
    }
}
