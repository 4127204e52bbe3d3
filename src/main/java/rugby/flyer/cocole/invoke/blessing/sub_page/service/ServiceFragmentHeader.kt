/*
 * Header view that inflates its layout and keeps a reference to the banner ImageView. onShowImg
 * hides the banner with a fade when it gets null. Otherwise it loads the URL through netUrl and
 * uses the loader callback to fade the image in on success or out on error.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.service

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout
import rugby.flyer.cocole.R
import rugby.flyer.cocole.lief.utils.ImgLoaderCallback
import rugby.flyer.cocole.lief.utils.goneAlphaAnimation
import rugby.flyer.cocole.lief.utils.netUrl
import rugby.flyer.cocole.lief.utils.visibleAlphaAnimation

class ServiceFragmentHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : LinearLayout(context, attrs, defStyle) {
    
    /**
     * Assigned in init right after inflation, so it is ready before any onShowImg call.
     */
    private lateinit var mBanner: ImageView

    init {
        inflate(context, R.layout.unity_main_service_fragment_header, this)
        mBanner = findViewById(R.id.mBanner)
    }

    fun onShowImg(banner: String?) {
        // A null banner skips the network request and just hides the image.
        if (banner == null) {
            mBanner.goneAlphaAnimation()
            return
        }
        Log.d(TAG, "onShowImg: banner $banner")
        mBanner.netUrl(banner, object : ImgLoaderCallback {
            override fun onSuccess() {
                mBanner.visibleAlphaAnimation()
            }

            // Any load failure hides the banner, just as a null URL does.
            override fun onError(e: Exception) = mBanner.goneAlphaAnimation()

        })
    }

    companion object {
        private const val TAG = "ServiceFragmentHeader"
    }
}
