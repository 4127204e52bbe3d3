package rugby.flyer.cocole.extra.view

import android.content.Context
import android.util.AttributeSet
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import rugby.flyer.cocole.R
import rugby.flyer.cocole.album.impl.SingleImageAlbum
import rugby.flyer.cocole.lief.unity.UnityFragment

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

    private fun pick() {
        val fragment = mAttachFragment as? UnityFragment ?: return
        val album = mAlbum ?: SingleImageAlbum(false).also { mAlbum = it }
        album.onSuccess { files ->
            val paths = files.mapNotNull { it.path }
            if (paths.isEmpty()) return@onSuccess
            mCallBack?.onShowLoading()
            MediaUploader.upload(paths) { urls, error ->
                if (error != null) {
                    Toast.makeText(context, context.getString(R.string.unity_album_upload_failed), Toast.LENGTH_SHORT).show()
                }
                mCallBack?.onResult(urls)
            }
        }
        album.execute(fragment)
    }
}
