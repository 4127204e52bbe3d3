package rugby.flyer.cocole.extra.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import rugby.flyer.cocole.R
import rugby.flyer.cocole.album.impl.VideoAlbum

/**
 * A button that picks one video from the device through the SDK's album and uploads it; the
 * callback hears when the upload starts and gets the uploaded address.
 */
class FileVideoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var mAttachFragment: Fragment? = null
    private var mCallBack: FileVideoViewCallBack? = null
    private var mAlbum: VideoAlbum? = null

    init {
        if (drawable == null) setImageResource(R.drawable.unity_album_upload_video)
        setOnClickListener { pick() }
    }

    /** The page the album opens from. */
    fun setAttachFragment(fragment: Fragment?) {
        mAttachFragment = fragment
    }

    fun setCallBack(callBack: FileVideoViewCallBack?) {
        mCallBack = callBack
    }

    private fun pick() = pickAndUpload(
        mAttachFragment,
        { mAlbum ?: VideoAlbum(false).also { mAlbum = it } },
        { mCallBack?.onShowLoading() },
        { mCallBack?.onResult(it) }
    )
}
