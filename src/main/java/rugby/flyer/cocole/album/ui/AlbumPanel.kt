package rugby.flyer.cocole.album.ui

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import rugby.flyer.cocole.R
import rugby.flyer.cocole.album.bean.FunctionBean
import rugby.flyer.cocole.album.interfaces.AlbumPanelNode
import rugby.flyer.cocole.lief.unity.UnityFragment

/**
 * The album page a source starts: it asks for permission to read the device's media when that
 * is missing, then hosts [AlbumFragment] (and the previews the grid opens) in its own container.
 * Back from the grid reports a cancel to the bean's FailedCallback and closes the page.
 */
class AlbumPanel : UnityFragment(), AlbumPanelNode {

    private var mFunctionBean: FunctionBean? = null
    private var permissionLauncher: ActivityResultLauncher<Array<String>>? = null
    private var isAlbumLoaded = false

    fun setFunctionBean(bean: FunctionBean?) {
        mFunctionBean = bean
    }

    override fun getFunctionBean(): FunctionBean? = mFunctionBean

    override fun getLayoutId(): Int = R.layout.unity_album_panel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        permissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
                if (!hasMediaPermission()) {
                    Toast.makeText(
                        _mActivity, getString(R.string.unity_album_no_permission), Toast.LENGTH_SHORT
                    ).show()
                    // Refused: the album closes.
                    finish()
                } else loadAlbum()
            }
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        if (hasMediaPermission()) {
            loadAlbum()
        } else {
            permissionLauncher?.launch(mediaPermissions())
        }
    }

    private fun loadAlbum() {
        if (isAlbumLoaded || !isAdded) return
        isAlbumLoaded = true
        loadRootFragment(R.id.albumPanelContainer, AlbumFragment.newInstance())
    }

    private fun mediaPermissions(): Array<String> {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        val list = when (mFunctionBean?.mediaType) {
            "image" -> mutableListOf(Manifest.permission.READ_MEDIA_IMAGES)
            "video" -> mutableListOf(Manifest.permission.READ_MEDIA_VIDEO)
            else -> mutableListOf(
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO
            )
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) list.add(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
        return list.toTypedArray()
    }

    private fun hasMediaPermission(): Boolean {
        val ctx = _mActivity ?: return false
        fun granted(p: String) =
            ContextCompat.checkSelfPermission(ctx, p) == PackageManager.PERMISSION_GRANTED
        val perms = mediaPermissions()
        // Android 14: access to the photos the user picked counts as access.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
            granted(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
        ) return true
        return perms.filter { it != Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED }
            .all { granted(it) }
    }

    /** Closes the album page (after the selection was handed over). */
    override fun finish() {
        if (isAdded && !isRemoving) pop()
    }

    /** The user left the album without confirming. */
    override fun onBackPressed() {
        mFunctionBean?.failedCallback?.onFailed(CODE_CANCEL, "cancel")
        finish()
    }

    override fun onBackPressedSupport(): Boolean {
        val top = childFragmentManager.fragments.lastOrNull { it.isAdded && !it.isHidden }
        if (top is AlbumBasePreviewFragment) return top.onBackPressedSupport()
        if (top is AlbumFragment) return top.onBackPressedSupport()
        onBackPressed()
        return true
    }

    companion object {
        /** Error code handed to the FailedCallback when the user backs out. */
        const val CODE_CANCEL = 1

        @JvmStatic
        fun newInstance(): AlbumPanel {
            val fragment = AlbumPanel()
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
