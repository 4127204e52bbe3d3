/*
 * Wraps the list array of notices in the response body.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.profile.sys_msg

import com.google.gson.annotations.SerializedName

data class SysMsgBeanFrame(
    @SerializedName("list")
    val list:List<SysMsgBean>
)
