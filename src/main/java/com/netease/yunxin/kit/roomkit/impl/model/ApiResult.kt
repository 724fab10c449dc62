/*
 * Chaining helpers for NEResult: onSuccess, onSuccessWithData and onFailure run their callback
 * according to isSuccess and return the same result. map and castUnit instead build a new result
 * that keeps code, requestId, msg, ts and cost.
 */
package com.netease.yunxin.kit.roomkit.impl.model

internal inline fun <T> NEResult<T>.onSuccess(action: () -> Unit): NEResult<T> {
  if (isSuccess) {
    action()
  }
  return this
}

internal inline fun <T> NEResult<T>.onSuccessWithData(action: (T) -> Unit): NEResult<T> {
  if (isSuccess) {
    // Expects data to be non-null whenever isSuccess is true.
    action(data!!)
  }
  return this
}

/**
 * Receives the raw code and msg; msg may be null.
 */
internal inline fun <T> NEResult<T>.onFailure(action: (error: Int, message: String?) -> Unit): NEResult<T> {
  if (!isSuccess) {
    action(this.code, this.msg)
  }
  return this
}

internal fun <R, T> NEResult<T>.map(transform: (T) -> R?): NEResult<R> {
  // On failure transform is skipped, so the new result's data is null.
  return NEResult(
    this.code,
    this.requestId,
    this.msg,
    this.ts,
    if (this.isSuccess) transform(this.data as T) else null,
    this.cost,
  )
}

internal fun <T> NEResult<T>.castUnit(): NEResult<Unit> {
  return NEResult(
    this.code,
    this.requestId,
    this.msg,
    this.ts,
    Unit,
    this.cost,
  )
}
