package rugby.flyer.cocole.extra.view

/**
 * Hears from [FileImageView]: the upload started, then the uploaded addresses (empty on failure).
 */
interface FileImageViewCallback {
    fun onShowLoading()
    fun onResult(ls: MutableList<String>)
}
