/*
 * Shows a grid of local media files for picking, lets the user tick files up to a limit, switch
 * between folders, preview the ticked files and confirm them. MediaSuspendingTask hands back
 * folders. reloadData stores them in mAlbumFolderData and lists the files of the folder at
 * currentFolder. The folder panel is an AlbumFolderFragment hosted in the AlbumFolderLayout, and
 * it reports picks back through onSelector. Ticked files are kept in mCheckItem and copied into
 * FunctionBean.checkedFiles on each toggle, so preview screens and the "file_scan" broadcast can
 * rebuild the set from there. When the parent fragment is an AlbumPanelNode, it supplies the
 * FunctionBean and receives the back and finish calls.
 */
package rugby.flyer.cocole.album.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.format.Formatter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener

import rugby.flyer.cocole.R
import rugby.flyer.cocole.album.bean.AlbumFile
import rugby.flyer.cocole.album.bean.AlbumFolder
import rugby.flyer.cocole.album.bean.FunctionBean
import rugby.flyer.cocole.album.global.AlbumAppGlobals
import rugby.flyer.cocole.album.interfaces.AlbumPanelNode
import rugby.flyer.cocole.album.media_reader.task.MediaSuspendingTask
import rugby.flyer.cocole.album.utils.localUrl
import rugby.flyer.cocole.album.utils.setImageLocalUrl
import rugby.flyer.cocole.album.utils.setVideoLocalUrl
import rugby.flyer.cocole.album.view.AlbumFolderLayout
import rugby.flyer.cocole.lief.unity.adapter.RecyclerViewHolder
import rugby.flyer.cocole.lief.unity.sole.SimpleListFragment
import rugby.flyer.cocole.lief.utils.decoration.GridSpacingItemDecoration
import rugby.flyer.cocole.lief.views.loading_layout.LoadingLayout

/**
 * **描述:** 图库
 */
class AlbumFragment : SimpleListFragment<AlbumFile>(), OnItemChildClickListener, View.OnClickListener,
    AlbumFolderFragment.AlbumFolderSelector {

    //文件夹数据
    private val mAlbumFolderData: MutableList<AlbumFolder> = mutableListOf()

    private var mToolbar: TextView? = null

    //头部需要统计的文件数
    private var mCheckItemTextView: TextView? = null

    //预览所选文件的按钮
    private var mPreViewTextView: TextView? = null

    /**
     * Index into mAlbumFolderData of the folder whose files are listed. It starts at 0 and only
     * onSelector changes it; when the index is out of range, reloadData shows an empty list.
     */
    private var currentFolder = 0

    /**
     * Grid column count, shared by the layout manager and the spacing decoration so the two stay
     * aligned.
     */
    private val spanCount = 4

    //文件夹切换面板
    private var albumFolderAvatar: ImageView? = null
    private var albumFolderName: TextView? = null
    private var albumFolderMask: AlbumFolderLayout? = null

    //已选中的文件
    private val mCheckItem: HashSet<AlbumFile> = HashSet()
    /**
     * A single folder-list fragment that lives as long as this one: onCreate makes this fragment
     * its selector, and initCenter loads it into the folder popup.
     */
    private val albumFolderFragment = AlbumFolderFragment.newInstance()
    /**
     * Upper bound on mCheckItem.size. It stays 1 unless the parent's FunctionBean gives a non-null
     * selectCount.
     */
    private var maxSelectedCount = 1
    /**
     * Stays null when the parent is not an AlbumPanelNode. Then every mediaType branch falls to
     * its else case, the camera header is skipped and confirming triggers no success callback.
     */
    private var funBean: FunctionBean? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // From Android 13 (TIRAMISU), a receiver registered at runtime must state whether it is
        // exported, and RECEIVER_NOT_EXPORTED keeps out broadcasts from other apps. onDestroy
        // unregisters the receiver, so it is active for the fragment's whole lifetime.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) _mActivity.registerReceiver(mFileReScan, IntentFilter("file_scan"), Context.RECEIVER_NOT_EXPORTED)
        else _mActivity.registerReceiver(mFileReScan, IntentFilter("file_scan"))
        albumFolderFragment.setAlbumFolderSelector(this)
        setEnableLoadMore(false)
        setAlwaysRefresh(false)
        // funBean and the selection limit are read once here, so parentFragment must already be an
        // AlbumPanelNode when this fragment is created.
        parentFragment.let {
            if (it is AlbumPanelNode) {
                funBean = it.functionBean
                maxSelectedCount = funBean?.selectCount ?: maxSelectedCount
            }
        }
    }

    /**
     * On a "file_scan" broadcast, sets the base class's isLoaded flag to false and rebuilds
     * mCheckItem from funBean.checkedFiles rather than keeping the local set, then refreshes the
     * counters.
     */
    private val mFileReScan = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d(TAG, "onReceive: ")
            when (intent?.action) {
                "file_scan" -> {
                    isLoaded = false
                    mCheckItem.clear()
                    mCheckItem.addAll(funBean?.checkedFiles ?: emptyList())
                    presentData()
                }
            }
        }
    }

    override fun addItemDecoration(): RecyclerView.ItemDecoration = GridSpacingItemDecoration(
        spanCount,
        SizeUtils.dp2px(2f), true
    )

    /**
     * The fixed header and footer must be built before presentData, because presentData writes
     * into views that initRootHeader and initRootFooter look up; before that, its safe calls would
     * do nothing.
     */
    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        mAdapter?.headerWithEmptyEnable = true
        initRootHeader()
        initRootFooter()
        initCenter()
        presentData()
    }

    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        //列表头
        initListHeader()
    }

    /**
     * Refreshes the header counter and preview button from mCheckItem; call it after every change
     * to the set. Example: with 2 ticked and a limit of 9, the header gets "2/9" and the preview
     * gets "2"; with 0 ticked, both views are disabled.
     */
    private fun presentData() {
        mCheckItemTextView?.text = _mActivity.getString(
            R.string.unity_album_selector,
            "${mCheckItem.size}/${maxSelectedCount}"
        )
        mCheckItemTextView?.isEnabled = mCheckItem.size > 0
        mPreViewTextView?.text = _mActivity.getString(R.string.unity_album_selector_preview, "${mCheckItem.size}")
        mPreViewTextView?.isEnabled = mCheckItem.size > 0
    }

    /**
     * The tick view of every item is routed to onItemChildClick. The camera header is added only
     * when isUseCamera is set, and removeAllHeaderView first keeps repeated calls from stacking
     * headers.
     */
    private fun initListHeader() {
        mAdapter?.addChildClickViewIds(R.id.albumChecked)
        mAdapter?.setOnItemChildClickListener(this)
        if (funBean?.isUseCamera == true) {
            val header = LayoutInflater.from(_mActivity).inflate(
                R.layout.unity_album_fragment_list_header,
                view as ViewGroup, false
            )
            mAdapter?.removeAllHeaderView()
            mAdapter?.addHeaderView(header)
            val cameraCover: ImageView = header.findViewById(R.id.mCameraCover)
            //摄像头
            cameraCover.setOnClickListener(this)
            cameraCover.apply {
                setImageResource(R.drawable.unity_album_camera_icon)
            }
        }
    }

    private fun initCenter() {
        mContent?.removeAllViews()
        mContent?.visibility = View.VISIBLE
        //装载文件切换点击面板
        addFixedContent(R.layout.unity_album_fragment_folder_panel)
        albumFolderMask = mContent?.findViewById(R.id.albumFolderMask)
        // While the folder popup is showing, pull-to-refresh is switched off and the folder name
        // is marked selected; both are restored when the popup closes.
        albumFolderMask?.setToggleListener {
            mSwipeRefreshLayout?.isEnabled = !(albumFolderMask?.isShowing() ?: false)
            albumFolderName?.isSelected = albumFolderMask?.isShowing() ?: false
        }
        // Falls back to container id 0 when the popup view is missing.
        loadRootFragment(albumFolderMask?.albumFolderPopupMenuViews?.id ?: 0, albumFolderFragment)
    }

    private fun initRootHeader() {
        //Header
        headerFixed?.removeAllViews()
        addFixedHeader(R.layout.unity_album_fragment_root_header)
        mToolbar = headerFixed?.findViewById(R.id.mToolbar)
        // Title follows mediaType. Any value other than "image", "video" or "all", including a
        // null funBean, gets the generic file title.
        mToolbar?.text = when (funBean?.mediaType) {
            "image" -> AlbumAppGlobals.getContext().getString(R.string.unity_album_pic)
            "video" -> AlbumAppGlobals.getContext().getString(R.string.unity_album_video)
            "all" -> {
                AlbumAppGlobals.getContext().getString(R.string.unity_album_media)
            }
            else -> {
                AlbumAppGlobals.getContext().getString(R.string.unity_album_file)
            }
        }
        mToolbar?.setOnClickListener {
            onBackPressedSupport()
        }
        mCheckItemTextView = headerFixed?.findViewById(R.id.mCheckItemTextView)
        // Confirm passes a list copy of mCheckItem to successCallback, in HashSet iteration order
        // rather than tick order, and then asks the parent node to finish.
        mCheckItemTextView?.setOnClickListener {
            funBean?.let {
                it.successCallback?.onSuccess(
                    mCheckItem.toTypedArray().toList()
                )
            }
            parentFragment.let {
                if (it is AlbumPanelNode) {
                    //完成
                    it.finish()
                }
            }
        }
    }

    private fun initRootFooter() {
        footerFixed?.removeAllViews()
        addFixedFoot(R.layout.unity_album_fragment_root_footer)
        mPreViewTextView = footerFixed?.findViewById(R.id.mPreViewTextView)

        albumFolderAvatar = footerFixed?.findViewById(R.id.albumFolderAvatar)
        albumFolderName = footerFixed?.findViewById(R.id.albumFolderName)
        footerFixed?.findViewById<View>(R.id.albumFolderLayout)?.setOnClickListener(this)
        // Nothing opens when no file is ticked. The "image" type opens the image preview and every
        // other type opens the video preview, both starting at index 0. Their change listeners
        // reload mCheckItem from funBean.checkedFiles and redraw every item, so the grid follows
        // what the preview left in that list.
        mPreViewTextView?.setOnClickListener {
            if (mCheckItem.isEmpty()) {
                return@setOnClickListener
            }
            when (funBean?.mediaType) {
                "image" -> {
                    val newInstance = AlbumPreviewFragment.newInstance()
                    newInstance.setCurrentIndex(0)
                    newInstance.setChangedListener {
                        mCheckItem.clear()
                        mCheckItem.addAll(funBean?.checkedFiles ?: emptyList())
                        mAdapter?.notifyDataSetChanged()
                        presentData()
                    }
                    supportDelegate.start(newInstance)
                }
                else -> {
                    val newInstance = AlbumVideoPreviewFragment.newInstance()
                    newInstance.setCurrentIndex(0)
                    newInstance.setChangedListener {
                        mCheckItem.clear()
                        mCheckItem.addAll(funBean?.checkedFiles ?: emptyList())
                        mAdapter?.notifyDataSetChanged()
                        presentData()
                    }
                    supportDelegate.start(newInstance)
                }
            }
        }
    }

    private fun loadMedia() {
        // The callback receives the folder collection. The loading layout switches to content
        // before reloadData fills the list.
        MediaSuspendingTask.getInstance().getMediaList(lifecycleScope, funBean) {
            mLoading?.showContent()
            reloadData(it)
        }
    }

    /**
     * "all" and any unknown mediaType share the same no-media text.
     */
    override fun preEmptyView() {
        listEmptyView?.findViewById<LoadingLayout>(R.id.mStateLayout)?.apply {
            setMEmptyText(
                when (funBean?.mediaType) {
                    "image" -> AlbumAppGlobals.getContext().getString(R.string.unity_album_no_img)
                    "video" -> AlbumAppGlobals.getContext().getString(R.string.unity_album_no_video)
                    "all" -> AlbumAppGlobals.getContext().getString(R.string.unity_album_no_media)
                    else -> AlbumAppGlobals.getContext().getString(R.string.unity_album_no_media)
                }
            )
        }?.showEmpty()
    }

    private fun reloadData(folders: Collection<AlbumFolder>) {
        mAlbumFolderData.clear()
        mAlbumFolderData.addAll(folders)
        // No folder when the device has no matching media
        val folder = mAlbumFolderData.getOrNull(currentFolder)
        loadListDate(folder?.albumFiles ?: emptyList())
        if (folder != null) {
            // A folder with no files gets "#" as its avatar path.
            val path = if (folder.albumFiles.isNotEmpty()) folder.albumFiles[0].path else "#"
            albumFolderAvatar?.localUrl(path)
            albumFolderName?.text = folder.name
        }
        Log.d(TAG, "reloadData:${mAlbumFolderData.size}")
        // With zero folders, or only the empty "all" folder, the footer, the folder panel and the
        // confirm button are gone; a rescan that finds media shows them again.
        if (mAlbumFolderData.isEmpty()) {
            footerFixed?.visibility = View.GONE
            mContent?.visibility = View.GONE
            mCheckItemTextView?.visibility = View.GONE
        } else if (mAlbumFolderData.size <= 1) {
            footerFixed?.visibility = View.GONE
            mContent?.visibility = View.GONE
            mCheckItemTextView?.visibility = View.GONE
        } else {
            footerFixed?.visibility = View.VISIBLE
            mContent?.visibility = View.VISIBLE
            mCheckItemTextView?.visibility = View.VISIBLE
        }
    }

    override fun onBackPressedSupport(): Boolean {
        val parentFragment = parentFragment
        // Back first closes the folder popup if it is open, and otherwise goes to the parent node.
        // It always returns true, so the press is consumed here even when there is no parent node.
        if (null != albumFolderMask && albumFolderMask!!.isShowing) {
            albumFolderMask?.toggle()
        } else if (parentFragment is AlbumPanelNode) {
            parentFragment.onBackPressed()
        }
        return true
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager = GridLayoutManager(_mActivity, spanCount)

    override fun getItemLayout(): Int = R.layout.unity_album_fragment_item

    override fun convertItem(holder: RecyclerViewHolder?, item: AlbumFile) {
        // A mediaType of 2 is loaded as a video thumbnail and anything else as an image. The size
        // label comes from Formatter.formatFileSize; for example, 1500000 bytes shows as about
        // "1.5 MB". The item's isChecked flag drives both the overlay and the tick.
        if (item.mediaType == 2) {
            holder?.setVideoLocalUrl(R.id.bg_cover, item.path)?.setText(
                R.id.mSizeTv,
                Formatter.formatFileSize(AlbumAppGlobals.getContext(), item.size)
            )
                ?.setViewVisible(R.id.selectedCover, item.isChecked)
                ?.setViewSelect(R.id.albumChecked, item.isChecked)
        } else {
            holder?.setImageLocalUrl(R.id.bg_cover, item.path)?.setText(
                R.id.mSizeTv,
                Formatter.formatFileSize(AlbumAppGlobals.getContext(), item.size)
            )
                ?.setViewVisible(R.id.selectedCover, item.isChecked)
                ?.setViewSelect(R.id.albumChecked, item.isChecked)
        }
    }

    override fun onNetRequest() {
        mLoading?.showLoading()
        loadMedia()
    }

    /**
     * position is used as an index into the data, so the notify call adds headerLayoutCount to
     * reach the adapter row: with the camera header, data item 0 is adapter row 1. The limit check
     * applies only when ticking. With a limit of 3 and 3 ticked, a fourth tick shows the toast,
     * while unticking still works.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (view.id == R.id.albumChecked) {
            val item = mAdapter?.getItem(position)
            // A file that the filters disabled but left listed can't be ticked.
            if (item?.isDisable == true) return
            if (mCheckItem.size >= maxSelectedCount && item != null && !item.isChecked) {
                Toast.makeText(_mActivity, "最多选${maxSelectedCount}", Toast.LENGTH_SHORT).show()
                return
            }
            item?.let {
                it.isChecked = !it.isChecked
            }
            if (item?.isChecked == true) {
                mCheckItem.add(item)
            } else {
                item?.let {
                    mCheckItem.remove(it)
                }
            }
            // Mirrors the whole set into the shared bean so the preview screens and the rescan
            // receiver read the same selection.
            funBean?.checkedFiles?.clear()
            funBean?.checkedFiles?.addAll(mCheckItem)
            presentData()
            mAdapter?.notifyItemChanged(position + (mAdapter?.headerLayoutCount ?: 0))
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mCameraCover -> {
            }
            // Opens or closes the popup and hands the folder panel a copy of the folders along
            // with the current index.
            R.id.albumFolderLayout -> {
                albumFolderMask?.toggle()
                val folders = mutableListOf<AlbumFolder>()
                folders.addAll(mAlbumFolderData)
                albumFolderFragment.loadListData(folders, currentFolder)
            }
        }
    }

    /**
     * Picking the folder that is already shown does nothing. A copy must be passed because
     * reloadData clears mAlbumFolderData before addAll; passing the field itself would empty it
     * and add nothing back.
     */
    override fun onSelector(position: Int) {
        if (currentFolder == position) return
        currentFolder = position
        val folders = mutableListOf<AlbumFolder>()
        folders.addAll(mAlbumFolderData)
        reloadData(folders)
        albumFolderMask?.toggle()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the receiver registered in onCreate.
        _mActivity.unregisterReceiver(mFileReScan)
    }

    companion object {
        private const val TAG = "AlbumFragment"
        private const val TAG_ID = 1000  //标签id

        @JvmStatic
        fun newInstance(): AlbumFragment {
            // The arguments bundle stays empty; all configuration comes from the parent's
            // FunctionBean.
            val args = Bundle()
            val fragment = AlbumFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
