package rugby.flyer.cocole.extra.view_poss

import android.content.Context
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.DebouncingUtils

import java.io.File

import rugby.flyer.cocole.R
import rugby.flyer.cocole.extra.view.MediaUploader
import rugby.flyer.cocole.album.impl.MultipleImageAlbum
import rugby.flyer.cocole.lief.unity.UnityFragment
import rugby.flyer.cocole.lief.utils.ToastView
import rugby.flyer.cocole.lief.views.possess.NeoPossess
import rugby.flyer.cocole.lief.views.possess.NeoPossessSlice
import rugby.flyer.cocole.unity.Unity

/**
 * Footer of the top-up page: the transfer proof images. The user picks up to MAX_IMG images from
 * the album (through the attached fragment), taps one to drop it, and uploadImg sends them one by
 * one to /kkimagesUpload and hands back the URLs the server returns, in order. The work order's
 * pictures (MyIssueSendViewPanel) are the same picker on their own layout, with a count.
 */
open class ChargeFragmentFooterViewPanel(context: Context, mParentView: NeoPossess) :
    NeoPossessSlice(context, mParentView) {

    /** Fired whenever the list of picked images changes. */
    var mCallback: (() -> Unit)? = null

    private var mAttachFragment: Fragment? = null
    private val mPaths = ArrayList<String>()
    private var mImgContainer: LinearLayout? = null
    private var mAddImg: View? = null
    private var mImgCount: TextView? = null

    fun setAttachFragment(fragment: Fragment?) {
        mAttachFragment = fragment
    }

    override fun getLayoutId(): Int = R.layout.unity_main_charge_fragment_footer_view_panel

    /** The layout of one picked image. */
    protected open fun itemLayoutId(): Int = R.layout.unity_main_charge_fragment_footer_img_item

    /** What a failed upload toasts when the server gives no message. */
    protected open fun uploadFailMessage(): String = Unity.getContext().getString(R.string.unity_charge_upload_fail)

    override fun initView() {
        mImgContainer = mContentView?.findViewById(R.id.mImgContainer)
        mAddImg = mContentView?.findViewById(R.id.mAddImg)
        mImgCount = mContentView?.findViewById(R.id.mImgCount)
        mAddImg?.setOnClickListener { if (DebouncingUtils.isValid(it)) pickImages() }
        refreshImages()
    }

    private fun pickImages() {
        val fragment = mAttachFragment as? UnityFragment ?: return
        val left = MAX_IMG - mPaths.size
        if (left <= 0) return
        MultipleImageAlbum(false)
            .setMaxSelectCount(left)
            .onSuccess { files ->
                files?.mapNotNull { it?.path }?.forEach {
                    if (it.isNotEmpty() && mPaths.size < MAX_IMG && !mPaths.contains(it)) mPaths.add(it)
                }
                refreshImages()
                mCallback?.invoke()
            }
            .execute(fragment)
    }

    fun getImgSize(): Int = mPaths.size

    fun clear() {
        mPaths.clear()
        refreshImages()
        mCallback?.invoke()
    }

    private fun refreshImages() {
        val container = mImgContainer ?: return
        // Keeps the add button, drops the old thumbnails.
        for (i in container.childCount - 1 downTo 0) {
            val child = container.getChildAt(i)
            if (child !== mAddImg) container.removeViewAt(i)
        }
        mPaths.forEachIndexed { index, path ->
            val item = LayoutInflater.from(mContext)
                .inflate(itemLayoutId(), container, false)
            item.findViewById<ImageView>(R.id.mImg)?.setImageBitmap(decodeThumb(path))
            item.setOnClickListener {
                mPaths.remove(path)
                refreshImages()
                mCallback?.invoke()
            }
            container.addView(item, index)
        }
        mAddImg?.visibility = if (mPaths.size < MAX_IMG) View.VISIBLE else View.GONE
        mImgCount?.text = "${mPaths.size}/$MAX_IMG"
    }

    private fun decodeThumb(path: String) = try {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        var sample = 1
        while (bounds.outWidth / sample > THUMB_PX * 2 || bounds.outHeight / sample > THUMB_PX * 2) sample *= 2
        BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
    } catch (e: Exception) {
        null
    }

    /**
     * Uploads every picked image, then calls back once with the URLs that came back. A failed
     * image is toasted and left out, so the caller still gets its callback.
     */
    fun uploadImg(result: (List<String>) -> Unit) {
        // Files gone from the device are left out quietly.
        val paths = mPaths.filter { File(it).exists() }
        MediaUploader.upload(paths, onFailed = { _, error ->
            ToastView.toastInfo(Unity.getContext(), error ?: uploadFailMessage())
        }) { urls, _ -> result(urls) }
    }

    companion object {
        const val MAX_IMG = 3
        private const val THUMB_PX = 96
    }
}
