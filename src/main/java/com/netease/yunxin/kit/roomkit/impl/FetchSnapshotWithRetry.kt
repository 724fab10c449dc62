/*
 * Fetches the room snapshot or missed events, retrying with exponential backoff until a call
 * succeeds, the scope is cancelled, the context closes, or the server reports that the room or
 * member is gone. On success it clears the fetching flag, applies either the full snapshot or the
 * replayed events, then handles pending events.
 */
package com.netease.yunxin.kit.roomkit.impl

import android.os.SystemClock
import com.netease.yunxin.kit.roomkit.api.NEErrorCode
import com.netease.yunxin.kit.roomkit.api.NERoomEndReason
import com.netease.yunxin.kit.roomkit.impl.model.NEResult
import com.netease.yunxin.kit.roomkit.impl.model.RoomEventsOrSnapshotResult
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.math.pow
import kotlin.random.Random

/**
 * 拉取房间快照, 失败时按指数退避持续重试, 直到成功、房间关闭或遇到不可重试的错误
 * @param reason 拉取原因
 * @param trigger 拉取请求携带的触发参数
 * @return 是否拉取成功
 */
internal suspend fun RoomContextImpl.fetchSnapshotWithRetry(
    scope: CoroutineScope,
    reason: String,
    trigger: Int?
): Boolean {
    val startTime = SystemClock.elapsedRealtime()
    // This runs before the first request, so a cancelled scope or closed context sends no request
    // at all.
    if (!scope.isActive || closed) {
        return false
    }
    // index counts attempts and drives the backoff, and each attempt also increments the fetch
    // count for reason.
    var index = 1
    this.incrementFetchCount(reason)
    var callResult = executeCatching {
        snapshotOrEvents(this, trigger)
    }
    do {
        val endTime = SystemClock.elapsedRealtime()
        RoomLog.e(
            "RoomContext",
            "Fetch room snapshot result: index=$index " +
                    "code=${callResult.code} msg=${callResult.msg}, " +
                    "elapsed=${endTime - startTime}ms, requestId=${callResult.requestId}"
        )
        // Any failure code other than the two below falls through to the backoff and another
        // attempt.
        if (!callResult.isSuccess) {
            val errorCode = callResult.code
            if (errorCode == NEErrorCode.ROOM_NOT_EXISTS) {
                shutdown(NERoomEndReason.CLOSE_BY_MEMBER)
                return false
            }
            if (errorCode == NEErrorCode.ROOM_MEMBER_NOT_EXISTS) {
                // Retrying stops either way, but the context shuts down only when this side is not
                // an observer and no observer change is under way.
                if (!this.isSelfObserver() && !this.isChangingObserver) {
                    shutdown(NERoomEndReason.KICK_OUT)
                }
                return false
            }
        } else {
            //成功拉取
            val ret = callResult.data!!
            this.isFetchingSnapshot.compareAndSet(true, false)
            // A snapshot takes priority, and replay events apply only without one; pending events
            // are handled in all success cases, even when neither is present.
            if (ret.hasSnapshot) {
                // 存在快照, 设置全量数据.
                this.updateRoomData(ret.snapshot)
            } else if (ret.hasReplayEvents) {
                // 从服务器中获取的事件列表数据.
                this.replayRoomEvents(ret.replayEvents, callResult.ts)
            }
            // 处理暂存的事件
            this.tryHandlePendingEvents()
            return true
        }
        // 继续重试, 使用指数退避算法
        val cost = 2.0.pow(index - 1).toLong() * 1000 + Random.nextLong(1000L)
        delay(cost.coerceAtMost(16000L))
        // This is checked again after the delay, so closing or cancelling during the wait stops
        // the retries.
        if (!scope.isActive || closed) {
            return false
        }
        index += 1
        this.incrementFetchCount(reason)
        callResult = executeCatching {
            snapshotOrEvents(this, trigger)
        }
    } while (true)
}
