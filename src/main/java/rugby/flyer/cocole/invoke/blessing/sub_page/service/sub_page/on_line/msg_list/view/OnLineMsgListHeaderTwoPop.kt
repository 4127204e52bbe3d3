/*
 * Expanded content placed inside the PopupWindow that OnLineMsgListHeaderTwo creates on each tap.
 * setData fills the full title and a grid that loads an image for every media URL from the
 * network. The close text invokes onClose, which the owning header sets to dismiss that window, so
 * closing depends on the owner assigning it.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import rugby.flyer.cocole.R
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.bean.OnLineBean
import rugby.flyer.cocole.lief.utils.ImgLoaderCallback
import rugby.flyer.cocole.lief.utils.inflate
import rugby.flyer.cocole.lief.views.xview.XGridLayout
import rugby.flyer.cocole.lief.views.xview.adapter.CommAdapter
import rugby.flyer.cocole.lief.views.xview.adapter.XQuickViewHolder

class OnLineMsgListHeaderTwoPop @JvmOverloads constructor(context: Context,
                                                          attrs: AttributeSet? = null,
                                                          defStyle: Int = 0
): LinearLayout(context, attrs, defStyle) {
    /**
     * While null, tapping close does nothing.
     */
    var onClose: (() -> Unit)? = null
    //初始化View；
    private val closeText : TextView
    private val mExtraFra : View
    private val mExtra : XGridLayout
    private val mTitleTxt : TextView
    private val mExtraAdapter : CommAdapter<String>

    init {
        inflate(R.layout.unity_main_on_line_msg_list_header_two_pop, true)
        closeText = findViewById(R.id.main_close_text)
        mExtraFra = findViewById(R.id.main_extraFra)
        mExtra = findViewById(R.id.main_extra)
        mTitleTxt = findViewById(R.id.mTitleTxt)

        mExtraAdapter = object : CommAdapter<String>(context, R.layout.unity_main_on_line_msg_list_header_two_sub_pop) {
            override fun convert(holder: XQuickViewHolder?, item: String?, position: Int) {
                // Each media entry is trimmed and loaded as a network image. Success and failure
                // are only logged, with no placeholder or retry here.
                holder?.setImgNet(R.id.mImag, (item ?: "").trim(), object :
                    ImgLoaderCallback {
                    override fun onSuccess() {
                        Log.d(TAG, "onSuccess: position" + position+"")
                    }

                    override fun onError(e: Exception?) {
                        Log.d(TAG, "onError: "+e?.message)
                    }
                })
            }
        }
        mExtra.adapter = mExtraAdapter
        // No cap on cells, so every media URL gets an image.
        mExtra.maxItem = Int.MAX_VALUE
        closeText.setOnClickListener { doClose() }
    }

    private fun doClose () {
        onClose?.invoke()
    }

    /**
     * Called once per popup instance, right after construction, before the window is shown.
     */
    fun setData(info: OnLineBean?) {
        mTitleTxt.text = info?.content ?: ""
        val mediaLs = info?.mediaLs() ?: emptyList()
        mExtraAdapter.replaceAll(mediaLs)
        // The attachment area is only hidden, never reshown. That holds because each instance
        // receives data a single time.
        if (mediaLs.isEmpty()) mExtraFra.visibility = GONE
    }

    companion object {
        private const val TAG = "OnLineMsgListHeaderTwoP"
    }
}
