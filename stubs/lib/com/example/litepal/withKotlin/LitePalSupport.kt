// Stand-in for the in-house LitePal module (com.example.litepal.withKotlin), which no registry serves:
// the base class of stored models. A model needs a no-argument constructor (a Kotlin class whose
// constructor parameters all have defaults has one).
package com.example.litepal.withKotlin

open class LitePalSupport {
    /** The row id in the model's table, 0 while the model is not saved. */
    @Transient
    var baseObjId: Long = 0
        internal set

    fun isSaved(): Boolean = baseObjId > 0

    /** Inserts the model, or updates its row when it was saved before. */
    open fun save(): Boolean = LitePal.saveModel(this)

    /** Deletes the model's row; returns the number of rows deleted. */
    open fun delete(): Int = LitePal.deleteModel(this)
}
