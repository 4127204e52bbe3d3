package rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.msg_list.view.videoview

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.example.qiwan.video_player.jzvd.JzvdStd

/**
 * The video player of the chat's video preview: a JzvdStd whose cover fits inside the view
 * (a chat clip may be portrait or landscape), played by GiftBagJZMediaExo.
 */
class GiftBagVideoPlayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : JzvdStd(context, attrs) {

    init {
        posterImageView.scaleType = ImageView.ScaleType.FIT_CENTER
    }
}
