package rugby.flyer.cocole.album.ui

import rugby.flyer.cocole.album.bean.FunctionVideoBean

/**
 * Plays a given list of videos (local or network), one per page, without editing any selection;
 * opened by VideoAlbum.toVideoWithView.
 */
class AlbumSimpleVideoPreviewFragment : AlbumVideoPreviewFragment() {

    override val checkable: Boolean = false

    fun setFunctionBean(bean: FunctionVideoBean?) {
        mFunctionBean = bean
    }
}
