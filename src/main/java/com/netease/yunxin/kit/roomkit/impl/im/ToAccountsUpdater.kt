package com.netease.yunxin.kit.roomkit.impl.im

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage

internal class ToAccountsUpdater(
    private val message: ChatRoomMessage,
) : (Collection<String>) -> Unit {

    // Removes duplicate accounts before setting them as the message receivers
    override fun invoke(accounts: Collection<String>) {
        // toSet keeps the first occurrence of each account, in order, so ["a", "b", "a"] becomes
        // ["a", "b"]. An empty collection sets an empty list.
        message.setToAccounts(accounts.toSet().toList())
    }

}
