/*
 * Connects a set of item providers to the view-type adapter. The providers interface is delegated
 * to the object passed in, and each provider it lists is registered while the adapter is being
 * built.
 */
package rugby.flyer.cocole.lief.unity.multielement.adapter

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

import rugby.flyer.cocole.lief.unity.adapter.RecyclerViewHolder
import rugby.flyer.cocole.lief.unity.multielement.theory.SupperItemProvider
import rugby.flyer.cocole.lief.unity.multielement.theory.SupperProviderDiversityAdapter

abstract class TheoryMultiElementAdapter <T: MultiElementItemEntity, P: SupperItemProvider<T, RecyclerViewHolder>>(
    mProviders: TheoryMultiElementProviders<T,P>,
    mData: MutableList<T>? = null,
) : SupperProviderDiversityAdapter<T, RecyclerViewHolder>(mData), TheoryMultiElementProviders<T,P> by mProviders {

    open val attachedRecyclerView: RecyclerView
        get() = recyclerView

    var lifecycleOwner: LifecycleOwner? = null
        private set

    init {
        // Each provider is stored under its view type, so a later provider with the same type
        // replaces an earlier one.
        mProviders.listItemProvider().forEach {
            addItemProvider(it)
        }
    }

    open fun addLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
        this.lifecycleOwner = lifecycleOwner
    }


    override fun getItemType(data: List<T>, position: Int): Int {
        // The item's own itemType picks its provider. For example, an item with itemType 2 is
        // drawn by the provider registered for 2.
        return data[position].itemType
    }


    open fun clears() {
        data.clear()
        notifyDataSetChanged()
    }

}
