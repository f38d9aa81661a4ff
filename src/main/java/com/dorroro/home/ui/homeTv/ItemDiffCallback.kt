/*
 * Tells a Leanback adapter which items match by comparing only EntityBase ids, so items with equal
 * ids count as both the same and unchanged.
 */
package com.dorroro.home.ui.homeTv

import androidx.leanback.widget.DiffCallback
import com.domain.persistence.entities.EntityBase

class ItemDiffCallback : DiffCallback<Any>() {
    /**
     * Both casts throw ClassCastException if either item is not an EntityBase.
     */
    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
        return (oldItem as EntityBase).ids == (newItem as EntityBase).ids
    }

    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
        return (oldItem as EntityBase).ids == (newItem as EntityBase).ids
    }
}
