/* Stand-in for the UI kit's common utilities (not served by any registry): collection helpers. */
package com.netease.yunxin.kit.common.utils

/**
 * Removes from [map] every entry that [predicate] accepts. A null map is left alone.
 */
fun <K, V> removeWhen(map: MutableMap<K, V>?, predicate: (Map.Entry<K, V>) -> Boolean) {
  map?.entries?.removeAll { predicate(it) }
}

/**
 * Removes every entry whose key and value [predicate] accepts.
 */
fun <K, V> MutableMap<K, V>.removeWhen(predicate: (K, V) -> Boolean) {
  entries.removeAll { predicate(it.key, it.value) }
}

/**
 * Runs [block] with this collection when it is neither null nor empty.
 */
inline fun <C : Collection<*>> C?.ifNotEmpty(block: (C) -> Unit) {
  if (this != null && this.isNotEmpty()) {
    block(this)
  }
}
