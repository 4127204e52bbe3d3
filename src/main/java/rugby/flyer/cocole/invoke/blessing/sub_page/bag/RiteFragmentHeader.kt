/*
 * Inflates the gift-bag header layout and connects its Banner to a RiteHeaderAdapter with a circle
 * indicator styled from color and dimension resources. The fragment reaches the adapter through
 * the adapter property to add banner items and set the click handler. It shows or hides the frame
 * and the banner together through setBannerVisibility.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.bag

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.youth.banner.Banner
import com.youth.banner.config.IndicatorConfig
import rugby.flyer.cocole.R
import rugby.flyer.cocole.invoke.blessing.sub_page.BannerCircleIndicator
import rugby.flyer.cocole.invoke.blessing.sub_page.bag.bean.RiteBannerBean
import rugby.flyer.cocole.unity.Unity

class RiteFragmentHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    private lateinit var mFrame: LinearLayout
    private lateinit var mBanner: Banner<RiteBannerBean, RiteHeaderAdapter>
    private lateinit var mAdapter: RiteHeaderAdapter

    init {
        inflate(context, R.layout.unity_main_gift_bag_fragment_header, this)
        mFrame = findViewById(R.id.mBag)
        mBanner = findViewById(R.id.mBanner)
        // The adapter starts with an empty list; items arrive later through addAll.
        mAdapter = RiteHeaderAdapter(ArrayList(), context)
        // The indicator's bottom margin comes from a dimension resource, truncated to whole pixels
        // by toInt.
        mBanner.setIndicator(
            BannerCircleIndicator(context)
                .onNormalColor(R.color.unity_gift_bag_banner_normal_color)
                .onSelectedColor(R.color.unity_gift_bag_banner_selected_color)
                .onNormalWidth(R.dimen.unity_gift_bag_banner_normal_width)
                .onSelectedWidth(R.dimen.unity_gift_bag_banner_selected_width)
                .onIndicatorSpace(R.dimen.unity_gift_bag_banner_indicator_space)
                .onMargins(IndicatorConfig.Margins(0, 0, 0, Unity.context.resources.getDimension(R.dimen.unity_gift_bag_banner_margins).toInt()))
        )
        mBanner.setAdapter(mAdapter)
    }

    val adapter: RiteHeaderAdapter
        get() = mAdapter

    /**
     * The frame and the banner always get the same visibility, so neither is left showing alone.
     */
    fun setBannerVisibility(visibility: Int) {
        mFrame.visibility = visibility
        mBanner.visibility = visibility
    }
}
