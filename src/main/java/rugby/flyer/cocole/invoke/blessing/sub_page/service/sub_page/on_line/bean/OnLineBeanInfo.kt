package rugby.flyer.cocole.invoke.blessing.sub_page.service.sub_page.on_line.bean

import com.google.gson.annotations.SerializedName

/** Reply of /kkservingWoOrChInfo. */
data class OnLineBeanInfo(
    @SerializedName("info")
    val info: OnLineBean? = null,
)
