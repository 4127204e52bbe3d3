/*
 * Header for the online message list. It shows the queue text, the message text, and a grid of
 * numbered attachment labels, and tapping it overlays an expanded OnLineMsgListHeaderTwoPop in a
 * PopupWindow. Two fields drive the expand rule: picEmpty is set by upData and textViewLines by
 * the title's line-count callback. Both places recompute the open-text visibility, because either
 * value may change after the other. upDataState swaps visibility between this header and another
 * instance, and onFixed restyles it with a black background and 16dp side padding.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.blankj.utilcode.util.SizeUtils

import rugby.flyer.cocole.R
import rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.bean.OnLineBean
import rugby.flyer.cocole.lief.utils.inflate
import rugby.flyer.cocole.lief.views.xview.XGridLayout
import rugby.flyer.cocole.lief.views.xview.adapter.CommAdapter
import rugby.flyer.cocole.lief.views.xview.adapter.XQuickViewHolder
import rugby.flyer.cocole.unity.Unity

class OnLineMsgListHeaderTwo@JvmOverloads constructor(context: Context,
                                                      attrs: AttributeSet? = null,
                                                      defStyle: Int = 0
): LinearLayout(context, attrs, defStyle) {
    /**
     * Stays false until upData runs, so a header with no data yet counts as having attachments.
     */
    private var picEmpty = false
    /**
     * Starts at 1 until the title reports its first line count.
     */
    private var textViewLines = 1

    //初始化View；
    private val headerRoot : View
    private val mContentFra : View
    private val mWaitingTxt : TextView
    private val openText : TextView
    private val mExtraFra : View
    private val mExtra : XGridLayout
    private val mTitleTxt : LineTextView
    private val mExtraAdapter : CommAdapter<String>

    private var info: OnLineBean? = null

    init {
        inflate(R.layout.unity_main_on_line_msg_list_header_two, true)
        headerRoot = findViewById(R.id.headerRoot)
        mContentFra = findViewById(R.id.mContentFra)
        mWaitingTxt = findViewById(R.id.mWaitingTxt)
        openText = findViewById(R.id.main_open_text)
        mExtraFra = findViewById(R.id.main_extraFra)
        mExtra = findViewById(R.id.main_extra)
        mTitleTxt = findViewById(R.id.mTitleTxt)
        // The line count can arrive after upData, once the text is laid out. With no media, 1 line
        // hides the open text and 3 lines shows it.
        mTitleTxt.setLineCountChange {
            this.textViewLines = it
            if (picEmpty && it <= 1) {
                openText.visibility = GONE
            } else {
                openText.visibility = VISIBLE
            }
        }

        // Each cell shows a label numbered from its position, so position 0 is formatted with "1".
        // The item value itself is not displayed.
        mExtraAdapter = object : CommAdapter<String>(context, R.layout.unity_main_on_line_msg_list_header_two_sub) {
            override fun convert(holder: XQuickViewHolder?, item: String?, position: Int) {
                holder?.setText(R.id.text, Unity.getContext().
                getString(R.string.unity_july_extra_file,"${(1 + position)}"))
            }
        }

        mExtra.adapter = mExtraAdapter
        openText.setOnClickListener { doOpen() }
        mContentFra.setOnClickListener { doOpen() }
    }

    // Only open the full view when there are attachments or more than one line of text
    private fun doOpen () {
        // For example, with no media and one line a tap does nothing, while any media opens the
        // popup regardless of the line count.
        if (!picEmpty || textViewLines > 1) {
            showPop()
        }
    }

    private fun showPop() {
        // A new popup view and window are built on every tap and filled from the latest info.
        val pop = OnLineMsgListHeaderTwoPop(context)
        pop.setData(info)

        val width =  mContentFra.width
        val popupWindow = PopupWindow(
            pop,
            width,
            ViewGroup.LayoutParams.WRAP_CONTENT)

        // Wires the pop's close action to this window, the only link between the pop view and the
        // window that holds it.
        pop.onClose = {
            popupWindow.dismiss()
        }

        // 点击 window 外的区域是否消失
        popupWindow.isOutsideTouchable = true
        popupWindow.isTouchable = true
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));//设置背景为透明
        popupWindow.animationStyle = android.R.style.Animation_Dialog
        // The negative offset equal to the frame's height lifts the popup from below the anchor up
        // to its top, so it covers the content frame.
        popupWindow.showAsDropDown(mContentFra, 0, -mContentFra.height, Gravity.TOP)
    }

    fun onFixed(){
        mWaitingTxt.visibility = GONE
        headerRoot.setBackgroundResource(R.color.unity_black)

        SizeUtils.dp2px(16f).apply {
            headerRoot.setPadding(this,0,this,0)
        }
    }

    fun upData(info: OnLineBean?) {
        this.info = info

        // The waiting text is only ever hidden here, never shown again, so once a non-waiting info
        // arrives it stays hidden.
        if (info != null && !info.onWaiting()) mWaitingTxt.visibility = GONE
        mWaitingTxt.text = info?.queueContent ?: ""

        mTitleTxt.text = info?.content ?: ""
        val mediaLs = info?.mediaLs() ?: emptyList()
        mExtraAdapter.replaceAll(mediaLs)
        // The cap equals the media count, so every attachment gets a cell.
        mExtra.maxItem = mediaLs.size
        picEmpty = mediaLs.isEmpty()
        // Like the waiting text, the attachment area is hidden when the list is empty but never
        // made visible again by this method.
        if (picEmpty) mExtraFra.visibility = GONE

        if (picEmpty && textViewLines <= 1) {
            openText.visibility = GONE
        }else {
            openText.visibility = VISIBLE
        }
    }

    fun contentFraHeight ():Int{
        // Reads 0 before the frame has been laid out.
        return mContentFra.height
    }

    /**
     * Returns early if the target is already hidden and this header is visible. Otherwise it hides
     * the target while keeping its space and shows this header. A null target just makes this
     * header visible.
     */
    fun upDataState(mHeaderTarget: OnLineMsgListHeaderTwo?) {
        if ((mHeaderTarget?.visibility == INVISIBLE
            ||mHeaderTarget?.visibility == GONE) && visibility == VISIBLE) return

        mHeaderTarget?.visibility = INVISIBLE
        visibility = VISIBLE
    }

}
