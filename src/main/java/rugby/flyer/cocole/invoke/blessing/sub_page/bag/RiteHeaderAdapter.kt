/*
 * Feeds banner items into a carousel. onCreateHolder inflates one image page per item and
 * stretches it to fill the banner, and onBindView loads each item's images value into that image
 * and forwards taps to the registered listener. addAll replaces the whole data set and redraws.
 * The listener can be set or cleared at any time, because taps read it only when they happen.
 */
package rugby.flyer.cocole.invoke.blessing.sub_page.bag

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.youth.banner.adapter.BannerAdapter

import rugby.flyer.cocole.R
import rugby.flyer.cocole.invoke.blessing.sub_page.bag.bean.RiteBannerBean
import rugby.flyer.cocole.lief.utils.netUrl

class RiteHeaderAdapter(data: List<RiteBannerBean>, val context: Context): BannerAdapter<RiteBannerBean,RiteHeaderAdapter.GiftBagHeaderViewHolder>(data) {
    private var mItemClick: ItemClick? = null
    private var layoutInflater: LayoutInflater? =  context.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): GiftBagHeaderViewHolder {
        // If no inflater is available, a bare View is used in place of the inflated item layout.
        val view: View = layoutInflater?.inflate(R.layout.unity_main_gift_bag_fragment_header_list_item, parent, false) ?: View(context)
        // Each page is forced to fill the banner in both directions, whatever the item layout
        // declares.
        view.setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return GiftBagHeaderViewHolder(view)
    }

    fun addAll(collection: Collection<RiteBannerBean>?) {
        // Clearing first makes this a replace, not an append, so null input leaves the banner
        // empty.
        mDatas.clear()
        if (collection != null) {
            mDatas.addAll(collection)
        }
        notifyDataSetChanged()
    }

    override fun onBindView(holder: GiftBagHeaderViewHolder?, data: RiteBannerBean?, position: Int, size: Int) {
        // A null item or null images value passes an empty string to netUrl.
        holder?.imageView?.netUrl(data?.images ?: "")
        // The listener field is read at tap time, so a later setItemClick also applies to pages
        // already bound, and with no listener a tap does nothing.
        holder?.imageView?.setOnClickListener { mItemClick?.onItemClick(data) }
    }

    class GiftBagHeaderViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        val imageView: ImageView = itemView.findViewById(R.id.mImage)
    }

    fun interface ItemClick{
        fun onItemClick(data: RiteBannerBean?)
    }

    fun setItemClick(mItemClick: ItemClick?) {
        this.mItemClick = mItemClick
    }
}
