package rugby.flyer.cocole.extra.view_poss

import android.content.Context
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
import rugby.flyer.cocole.album.utils.localUrl
import rugby.flyer.cocole.lief.unity.UnityFragment
import rugby.flyer.cocole.lief.utils.ToastView
import rugby.flyer.cocole.lief.utils.tr
import rugby.flyer.cocole.lief.views.possess.NeoPossess
import rugby.flyer.cocole.lief.views.possess.NeoPossessSlice
import rugby.flyer.cocole.unity.Unity

/**
 * The pictures of a new work order: up to MAX_IMG images picked from the album through the
 * attached fragment, shown as thumbnails (a tap on one drops it). uploadImg sends them one by one
 * to /kkimagesUpload and hands back the URLs the server gave, in order.
 */
class MyIssueSendViewPanel(context: Context, mParentView: NeoPossess) :
    NeoPossessSlice(context, mParentView) {

    private var mAttachFragment: Fragment? = null
    private val mPaths = ArrayList<String>()
    private var mImgContainer: LinearLayout? = null
    private var mAddImg: View? = null
    private var mImgCount: TextView? = null

    fun setAttachFragment(fragment: Fragment?) {
        mAttachFragment = fragment
    }

    override fun getLayoutId(): Int = R.layout.unity_main_my_issue_send_view_panel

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
            }
            .execute(fragment)
    }

    fun getImgSize(): Int = mPaths.size

    /** Forgets the picked images. */
    fun clear() {
        mPaths.clear()
        refreshImages()
    }

    private fun refreshImages() {
        val container = mImgContainer ?: return
        for (i in container.childCount - 1 downTo 0) {
            if (container.getChildAt(i) !== mAddImg) container.removeViewAt(i)
        }
        mPaths.forEachIndexed { index, path ->
            val item = LayoutInflater.from(mContext)
                .inflate(R.layout.unity_main_my_issue_send_img_item, container, false)
            item.findViewById<ImageView>(R.id.mImg)?.localUrl(path)
            item.setOnClickListener {
                mPaths.remove(path)
                refreshImages()
            }
            container.addView(item, index)
        }
        mAddImg?.visibility = if (mPaths.size < MAX_IMG) View.VISIBLE else View.GONE
        mImgCount?.text = "${mPaths.size}/$MAX_IMG"
    }

    /**
     * Uploads every picked image, then calls back once with the URLs that came back. A failed
     * image is toasted and left out, so the caller always gets its callback.
     */
    fun uploadImg(result: (List<String>) -> Unit) {
        // Files gone from the device are left out quietly, as before.
        val paths = mPaths.filter { File(it).exists() }
        MediaUploader.upload(paths, onFailed = { _, error ->
            ToastView.toastInfo(Unity.getContext(), error ?: Unity.getContext().getString(R.string.unity_issue_upload_fail).tr())
        }) { urls, _ -> result(urls) }
    }

    companion object {
        const val MAX_IMG = 3
    }
}
