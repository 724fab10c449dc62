package com.netease.yunxin.kit.roomkit.impl.model

/**
 * What one update of a [PropertyHolder] changed, by key: the properties added, those whose value
 * changed and those removed. The maps can be trimmed before the change is reported.
 */
class PropertyChangeDetail(
  val added: MutableMap<String, NERoomPropertyHolder> = mutableMapOf(),
  val updated: MutableMap<String, NERoomPropertyHolder> = mutableMapOf(),
  val removed: MutableMap<String, NERoomPropertyHolder> = mutableMapOf()
) {
  /** True when anything is left in added, updated or removed. */
  val hasChange: Boolean
    get() = added.isNotEmpty() || updated.isNotEmpty() || removed.isNotEmpty()

  override fun toString(): String {
    return "PropertyChangeDetail(added=$added, updated=$updated, removed=$removed)"
  }
}
