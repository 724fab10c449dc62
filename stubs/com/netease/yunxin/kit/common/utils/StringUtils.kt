/* Stand-in for the UI kit's common utilities (not served by any registry): string conversions. */
package com.netease.yunxin.kit.common.utils

/**
 * The number this text holds, or null when the text is null or not a whole number in Long range.
 */
fun String?.toLongOrNull(): Long? {
  if (this == null) return null
  return try {
    java.lang.Long.parseLong(this.trim())
  } catch (e: NumberFormatException) {
    null
  }
}

/**
 * The number this text holds, or [default] when the text is null or not a whole number.
 */
fun String?.toLongOrDefault(default: Long): Long = toLongOrNull() ?: default
