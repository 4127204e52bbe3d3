/*
 * Wraps the server's "list" array of banner items for Gson parsing.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.bag.bean

import com.google.gson.annotations.SerializedName

data class RiteBannerBeanLs(@SerializedName("list") val list: List<RiteBannerBean>)
