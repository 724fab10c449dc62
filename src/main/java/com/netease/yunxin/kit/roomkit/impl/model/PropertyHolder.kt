package com.netease.yunxin.kit.roomkit.impl.model

/**
 * The custom properties of a room or a member, keyed by name. Every change goes through the
 * methods here; when one of them changes something, [onChanged] gets the properties before, the
 * properties after and a [PropertyChangeDetail] of the difference. A value counts as changed when
 * its string differs; a new time alone is stored without a report.
 */
class PropertyHolder(
  initial: Map<String, NERoomPropertyValue>?,
  private val onChanged: (
    old: Map<String, NERoomPropertyValue>,
    new: Map<String, NERoomPropertyValue>,
    detail: PropertyChangeDetail
  ) -> Unit
) {

  /** The current properties; each change replaces the map, so a map read here never changes. */
  var value: Map<String, NERoomPropertyValue> = LinkedHashMap(initial.orEmpty())
    private set

  /** Sets the given properties and keeps all others. */
  @Synchronized
  fun update(properties: Map<String, NERoomPropertyValue>) {
    replaceWith(LinkedHashMap(value).apply { putAll(properties) })
  }

  /** Removes the properties with the given keys. */
  @Synchronized
  fun delete(keys: Collection<String>) {
    replaceWith(LinkedHashMap(value).apply { keys.forEach { remove(it) } })
  }

  /** Replaces all properties with the given ones. */
  @Synchronized
  fun reset(properties: Map<String, NERoomPropertyValue>?) {
    replaceWith(LinkedHashMap(properties.orEmpty()))
  }

  /** Makes this holder's properties those of [other], as one change. */
  fun updateFrom(other: PropertyHolder) {
    reset(other.value)
  }

  private fun replaceWith(newValue: Map<String, NERoomPropertyValue>) {
    val old = value
    val detail = PropertyChangeDetail()
    newValue.forEach { (key, property) ->
      val oldProperty = old[key]
      if (oldProperty == null) {
        detail.added[key] = NERoomPropertyHolder(key, property.value)
      } else if (oldProperty.value != property.value) {
        detail.updated[key] = NERoomPropertyHolder(key, property.value)
      }
    }
    old.forEach { (key, property) ->
      if (!newValue.containsKey(key)) {
        detail.removed[key] = NERoomPropertyHolder(key, property.value)
      }
    }
    value = newValue
    if (detail.hasChange) {
      onChanged(old, newValue, detail)
    }
  }

  override fun toString(): String = "PropertyHolder($value)"
}
