/*
 * Turns a member property change into listener callbacks. Added and updated properties are merged
 * into one changed call, and removed ones go into a deleted call. A group that is empty produces
 * no call.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.api.NERoomListener
import com.netease.yunxin.kit.roomkit.impl.model.MemberPropertyChange
import com.netease.yunxin.kit.roomkit.impl.model.MemberPropertyChangeEvent
import com.netease.yunxin.kit.roomkit.impl.model.NERoomPropertyHolder

internal class MemberPropertiesNotifier(private val evt: MemberPropertyChangeEvent) : (NERoomListener) -> Unit {
    override fun invoke(listener: NERoomListener) {
        val newProperty = (evt as MemberPropertyChange).detail
        if (newProperty.added.isNotEmpty() || newProperty.updated.isNotEmpty()) {
            // Keys come from each holder's name, not from the map key. When added and updated
            // share a key, the updated entry wins in the plus, and repeated names keep the last
            // value.
            val added = buildMap<String, String> {
                (newProperty.added + newProperty.updated).forEach { element: Map.Entry<String, NERoomPropertyHolder> ->
                    put(element.value.name, element.value.value)
                }
            }
            listener.onMemberPropertiesChanged(evt.source, added)
        }
        // Removed properties are reported with their last name and value, not as bare keys.
        if (newProperty.removed.isNotEmpty()) {
            val removed = buildMap<String, String> {
                (newProperty.removed).forEach { element: Map.Entry<String, NERoomPropertyHolder> ->
                    put(element.value.name, element.value.value)
                }
            }
            listener.onMemberPropertiesDeleted(evt.source, removed)
        }
    }
}
