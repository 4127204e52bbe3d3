/*
 * Supplies the providers that a multi-element adapter delegates to and registers each of when it
 * is built.
 */
package rugby.flyer.cocole.lief.unity.multielement.adapter

import rugby.flyer.cocole.lief.unity.adapter.RecyclerViewHolder
import rugby.flyer.cocole.lief.unity.multielement.theory.SupperItemProvider

/*接口设计，理论多元素 */
interface TheoryMultiElementProviders <T: MultiElementItemEntity,P:SupperItemProvider<T,RecyclerViewHolder>> {
    fun listItemProvider(): MutableList<P>
}
