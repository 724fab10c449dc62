/*
 * Suspendable task that turns stored manager records into public manager models and reports that
 * list to the owner's listeners.
 */
package com.netease.yunxin.kit.roomkit.impl.waitingroom

import com.netease.yunxin.kit.roomkit.impl.model.WaitingRoomManager

// Maps the received managers to public models and hands them to every listener.
internal class ManagersUpdateDispatcher(
    private val managers: List<WaitingRoomManager>,
    private val owner: WaitingRoomControllerImpl,
) : suspend () -> Unit {
    override suspend fun invoke() {
        val list =
            managers.map {
                WaitingRoomManagerImpl(
                    it.userUuid,
                    it.userName,
                    it.userIcon,
                    it.role,
                )
            }
        // The list is built once before notifying, so every callback made here receives the same
        // list instance.
        owner.listeners.notifyListeners {
            it.onManagersUpdated(list)
        }
    }
}
