/*
 * Sends each RecyclerView row to a provider chosen by view type. Providers sit in a SparseArray
 * keyed by their itemViewType, and the subclass maps a data position to that type. Holder
 * creation, binding, attach and detach, and clicks are each looked up there and forwarded to the
 * matching provider. An optional fragment reference is kept for readers of the adapter. Click
 * handlers are set on a holder only when no adapter-wide listener of that kind is set, and adapter
 * positions become data indexes by subtracting the header count.
 */
package rugby.flyer.cocole.lief.unity.multielement.theory

import android.util.SparseArray
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import rugby.flyer.cocole.lief.unity.UnityFragment
import rugby.flyer.cocole.lief.unity.multielement.adapter.MultiElementItemEntity

abstract class SupperProviderDiversityAdapter<T:MultiElementItemEntity, H : BaseViewHolder>(
        data: MutableList<T>? = null
):BaseQuickAdapter<T,H>(0,data), LoadMoreModule {

    /**
     * Set by attachFragment and cleared by detachFragment; null until attached.
     */
    private var fragment: UnityFragment? = null

    /**
     * Maps a view type to its provider and is filled only through addItemProvider.
     */
    protected val mItemProviders: SparseArray<SupperItemProvider<T, H>> by lazy(mode = LazyThreadSafetyMode.NONE) { SparseArray() }

    open fun attachFragment(fragment: UnityFragment?) {
        this.fragment = fragment
    }

    fun detachFragment() {
        this.fragment = null
    }

    fun getAttachFragment(): UnityFragment? {
        return this.fragment
    }

    val attachFragment: UnityFragment? @JvmName("attachedFragment") get() = fragment

    fun addItemProvider(provider: SupperItemProvider<T, H>) {
        // Each provider is bound to this adapter and stored under its view type; SparseArray.put
        // replaces any provider already stored under that type.
        provider.setAdapter(this)
        mItemProviders.put(provider.itemViewType, provider)
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): H {
        // A view type with no registered provider fails here with IllegalStateException, so every
        // type that getItemType can return must be registered first.
        val itemProvider = getItemProvider(viewType)
            ?: throw IllegalStateException("ViewType: $viewType no such provider found，please use addItemProvider() first!")
        // The context is set before the provider builds the holder, and then onViewHolderCreated
        // runs on the new holder.
        itemProvider.setContext(parent.context)
        val holder = itemProvider.onCreateViewHolder(parent, viewType)
        itemProvider.onViewHolderCreated(holder, viewType)
        return holder
    }

    override fun getDefItemViewType(position: Int): Int {
        return getItemType(data, position)
    }

    override fun convert(holder: H, item: T) {
        // The holder's view type chooses the provider, which is the same key used when the holder
        // was created.
        getItemProvider(holder.itemViewType)!!.convert(holder, item)
    }

    override fun convert(helper: H, item: T, payloads: List<Any>) {
        getItemProvider(helper.itemViewType)!!.convert(helper, item, payloads)
    }


    override fun bindViewClickListener(viewHolder: H, viewType: Int) {
        // Base listeners are bound first, then provider item clicks, then child clicks.
        super.bindViewClickListener(viewHolder, viewType)
        bindClick(viewHolder)
        bindChildClick(viewHolder, viewType)
    }

    protected abstract fun getItemType(data: List<T>, position: Int): Int

    open fun getItemProvider(viewType: Int): SupperItemProvider<T, H>? {
        return mItemProviders.get(viewType)
    }

    override fun onViewAttachedToWindow(holder: H) {
        super.onViewAttachedToWindow(holder)
        val itemProvider = getItemProvider(holder.itemViewType)
        itemProvider?.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: H) {
        super.onViewDetachedFromWindow(holder)
        val itemProvider = getItemProvider(holder.itemViewType)
        itemProvider?.onViewDetachedFromWindow(holder)
    }

    /**
     * bind item click
     *
     * @param viewHolder ViewHolder
     */
    protected open fun bindClick(viewHolder: H) {
        // The provider handler is attached only when no adapter-wide item click listener is set.
        if (getOnItemClickListener() == null) {
            viewHolder.itemView.setOnClickListener(View.OnClickListener { v: View? ->
                val position = viewHolder.adapterPosition
                if (position == RecyclerView.NO_POSITION) {
                    return@OnClickListener
                }
                // Converts the adapter position to a data index: with one header, position 3 reads
                // data[2].
                val index = position - headerLayoutCount
                val viewType = viewHolder.itemViewType
                val itemProvider = mItemProviders[viewType]
                itemProvider.onClick(viewHolder, v!!, data[index], index)
            })
        }

        if (getOnItemLongClickListener() == null) {
            viewHolder.itemView.setOnLongClickListener(View.OnLongClickListener { v: View? ->
                val position = viewHolder.adapterPosition
                if (position == RecyclerView.NO_POSITION) {
                    return@OnLongClickListener false
                }
                val index = position - headerLayoutCount
                val viewType = viewHolder.itemViewType
                val itemProvider = mItemProviders[viewType]
                // The provider's return value decides whether the long click is consumed.
                itemProvider.onLongClick(viewHolder, v!!, data[index], index)
            })
        }
    }

    /**
     * bind child click
     *
     * @param viewHolder ViewHolder
     * @param viewType   ViewType
     */
    @Suppress("UNCHECKED_CAST")
    protected open fun bindChildClick(viewHolder: BaseViewHolder, viewType: Int) {
        if (this.getOnItemChildClickListener() == null) {
            // Without a provider this returns from the whole method, so long-click child listeners
            // are not bound either.
            val itemProvider = getItemProvider(viewType) ?: return
            val childClickViewIds = itemProvider.childClickViewIds
            itemProvider.setAdapter(this)
            for (id in childClickViewIds) {
                val childView = viewHolder.itemView.findViewById<View>(id)
                if (childView != null) {
                    if (!childView.isClickable) {
                        // Views that are not clickable are switched to clickable before the
                        // listener is set.
                        childView.isClickable = true
                    }
                    childView.setOnClickListener(View.OnClickListener { v: View? ->
                        val adapterPosition = viewHolder.bindingAdapterPosition
                        if (adapterPosition == RecyclerView.NO_POSITION) {
                            return@OnClickListener
                        }
                        // The position is read at click time, not at bind time, so a row that has
                        // moved still maps to its current data item; NO_POSITION, as during
                        // removal, is ignored.
                        val position = adapterPosition - headerLayoutCount
                        itemProvider.onChildClick(viewHolder as H, v!!, data[position], position)
                    })
                }
            }
        }

        if (this.getOnItemChildLongClickListener() == null) {
            val itemProvider = getItemProvider(viewType) ?: return
            val childLongClickViewIds = itemProvider.childLongClickViewIds
            for (id in childLongClickViewIds) {
                val childView = viewHolder.itemView.findViewById<View>(id)
                if (childView != null) {
                    if (!childView.isLongClickable) {
                        childView.isLongClickable = true
                    }
                    childView.setOnLongClickListener(View.OnLongClickListener { v: View? ->
                        val adapterPosition = viewHolder.adapterPosition
                        if (adapterPosition == RecyclerView.NO_POSITION) {
                            return@OnLongClickListener false
                        }
                        val position = adapterPosition - headerLayoutCount
                        itemProvider.onChildLongClick(viewHolder as H, v!!, data[position], position)
                    })
                }
            }
        }
    }
}
