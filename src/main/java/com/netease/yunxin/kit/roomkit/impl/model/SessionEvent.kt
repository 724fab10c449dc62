package com.netease.yunxin.kit.roomkit.impl.model

/**
 * An event of an IM session (not of a room), such as a custom message received in a P2P session.
 */
internal interface SessionEvent
