package com.netease.yunxin.kit.roomkit.impl.model

/**
 * A failure with a result code, thrown inside a coroutine action and turned back into an
 * NEResult with the same code and message by CoroutineRunner.
 */
class NEResultException(val code: Int, message: String?) : Exception(message)
