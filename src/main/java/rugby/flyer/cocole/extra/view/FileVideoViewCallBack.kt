package rugby.flyer.cocole.extra.view

/**
 * Hears from [FileVideoView]: the upload started, then the uploaded addresses (empty on failure).
 */
interface FileVideoViewCallBack {
    fun onShowLoading()
    fun onResult(ls: MutableList<String>)
}
