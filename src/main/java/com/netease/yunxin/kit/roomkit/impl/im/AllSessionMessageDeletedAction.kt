/*
 * Wraps one deletion event as a function that, applied to each all-messages-deleted listener,
 * passes the session id and the session type converted by the repository.
 */
package com.netease.yunxin.kit.roomkit.impl.im

import com.netease.nimlib.sdk.msg.model.SessionMsgDeleteOption

internal class AllSessionMessageDeletedAction(
    private val message: SessionMsgDeleteOption,
    private val repository: IMRepositoryImpl
) : (IMAllDeletedSessionMessageListener) -> Unit {
    override fun invoke(listener: IMAllDeletedSessionMessageListener) {
        listener.onAllDeleteSessionMessage(
            message.sessionId,
            repository.convertToNERoomSessionTypeEnum(message.sessionType)
        )
    }
}
