package rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.util

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.effective.android.panel.PanelSwitchHelper

/**
 * Touching the message list closes an open emoji panel or the keyboard, as a back press would.
 * The touch itself goes on to the list (scrolling and row clicks still work).
 */
class OnLineMsgListTouchListener(private val helper: PanelSwitchHelper?) : RecyclerView.OnItemTouchListener {

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        if (e.actionMasked == MotionEvent.ACTION_DOWN) {
            helper?.hookSystemBackByPanelSwitcher()
        }
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }
}
