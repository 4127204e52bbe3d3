/*
 * Shows the album's folders in a list and reports taps to an AlbumFolderSelector. Both
 * loadListData and a tap set every folder's checked flag so that only the chosen index is marked.
 * The adapter draws that flag as a selected state on the row and its mark. Folders are kept in
 * mFolders and copied into the adapter, so folders loaded before the view exists appear once
 * onInitView runs.
 */
package rugby.flyer.cocole.album.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import rugby.flyer.cocole.R
import rugby.flyer.cocole.album.bean.AlbumFolder
import rugby.flyer.cocole.album.utils.localUrl
import rugby.flyer.cocole.album.utils.videoLocalUrl
import rugby.flyer.cocole.lief.unity.UnityFragment

/**
 * The folder list inside the album's folder panel: each row shows the folder's newest file, its
 * name and file count, and a mark on the current folder. A tap reports the row to the selector.
 */
class AlbumFolderFragment : UnityFragment() {

    interface AlbumFolderSelector {
        fun onSelector(position: Int)
    }

    private var mSelector: AlbumFolderSelector? = null
    private val mFolders: MutableList<AlbumFolder> = mutableListOf()
    private var mCurrent = 0

    private val mAdapter = object :
        BaseQuickAdapter<AlbumFolder, BaseViewHolder>(R.layout.unity_album_folder_item) {
        override fun convert(holder: BaseViewHolder, item: AlbumFolder) {
            val first = item.albumFiles.firstOrNull()
            val avatar = holder.getView<ImageView>(R.id.albumFolderItemAvatar)
            // The avatar shows the folder's first file, loaded as a video thumbnail when its media
            // type is 2. An empty folder passes "#" to localUrl.
            if (first?.mediaType == 2) avatar.videoLocalUrl(first.path) else avatar.localUrl(first?.path ?: "#")
            // A folder with no name shows an empty label.
            holder.setText(R.id.albumFolderItemName, item.name ?: "")
            holder.setText(R.id.albumFolderItemCount, item.albumFiles.size.toString())
            holder.getView<View>(R.id.albumFolderItemChecked).isSelected = item.isChecked
            holder.itemView.isSelected = item.isChecked
        }
    }

    fun setAlbumFolderSelector(selector: AlbumFolderSelector?) {
        mSelector = selector
    }

    /** Shows these folders with the one at [current] marked. */
    fun loadListData(list: MutableList<AlbumFolder>, current: Int) {
        mCurrent = current
        mFolders.clear()
        mFolders.addAll(list)
        // An index out of range marks no folder, e.g. current -1.
        mFolders.forEachIndexed { index, folder -> folder.isChecked = index == current }
        // The adapter gets a copy, so later changes to mFolders do not alter its list directly.
        mAdapter.setList(ArrayList(mFolders))
    }

    override fun getLayoutId(): Int = R.layout.unity_album_folder_fragment

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.albumFolderList)
        list.layoutManager = LinearLayoutManager(view.context)
        list.adapter = mAdapter
        mAdapter.setOnItemClickListener { _, _, position ->
            mCurrent = position
            mFolders.forEachIndexed { index, folder -> folder.isChecked = index == position }
            // Every row is redrawn because both the old and the new current rows change.
            mAdapter.notifyDataSetChanged()
            // With no selector set, a tap only moves the mark.
            mSelector?.onSelector(position)
        }
        // Shows any folders that were loaded before the view was created.
        mAdapter.setList(ArrayList(mFolders))
    }

    companion object {
        @JvmStatic
        fun newInstance(): AlbumFolderFragment {
            val fragment = AlbumFolderFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
