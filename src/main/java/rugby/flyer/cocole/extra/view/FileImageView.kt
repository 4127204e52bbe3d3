package rugby.flyer.cocole.extra.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import rugby.flyer.cocole.R
import rugby.flyer.cocole.album.impl.SingleImageAlbum

/**
 * A button that picks one image from the device through the SDK's album and uploads it; the
 * callback hears when the upload starts and gets the uploaded address.
 */
class FileImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var mAttachFragment: Fragment? = null
    private var mCallBack: FileImageViewCallback? = null
    private var mAlbum: SingleImageAlbum? = null

    init {
        if (drawable == null) setImageResource(R.drawable.unity_album_upload_image)
        setOnClickListener { pick() }
    }

    /** The page the album opens from. */
    fun setAttachFragment(fragment: Fragment?) {
        mAttachFragment = fragment
    }

    fun setCallBack(callBack: FileImageViewCallback?) {
        mCallBack = callBack
    }

    private fun pick() = pickAndUpload(
        mAttachFragment,
        { mAlbum ?: SingleImageAlbum(false).also { mAlbum = it } },
        { mCallBack?.onShowLoading() },
        { mCallBack?.onResult(it) }
    )
}
