package com.netease.yunxin.kit.roomkit.impl.im

/**
 * Implemented by anything that wants recent-session changes. Each call delivers one batch of
 * changes as a list.
 */
interface IMRecentSessionListener {

    /**
     * Callback for receiving IM custom session messages.
     *
     * @param messages List of custom session messages received.
     */
    fun onReceiveIMRecentSessionMessage(messages: List<IMCustomSessionChange>)
}
