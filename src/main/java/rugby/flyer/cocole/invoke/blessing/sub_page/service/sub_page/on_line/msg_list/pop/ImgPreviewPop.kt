/*
 * Shows a single network image in a bottom popup with a close button. The caller must set imgUrl
 * before the popup is first created, because onCreate reads it once to load the image. When the
 * popup closes, the system bars are hidden again on the host activity.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.pop

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.lxj.xpopup.core.BottomPopupView
import rugby.flyer.cocole.R
import rugby.flyer.cocole.lief.utils.hideSysUI
import rugby.flyer.cocole.lief.utils.netUrl

class ImgPreviewPop(context: Context) : BottomPopupView(context), View.OnClickListener {
    /**
     * Read only in onCreate, so a value set after the view is created does not reload the image.
     */
    var imgUrl = ""

    override fun getImplLayoutId(): Int {
        return R.layout.unity_img_preview_pop
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.mClose).setOnClickListener(this)
        findViewById<ImageView>(R.id.mPhotoView).netUrl(imgUrl)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mClose -> dismiss()
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        (activity as? AppCompatActivity)?.hideSysUI()
    }
}
