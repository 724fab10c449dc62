package com.netease.yunxin.kit.roomkit.api

/**
 * 聊天室图片消息，包含文件消息的全部字段以及图片尺寸
 */
interface NERoomChatImageMessage : NERoomChatFileMessage {
    /** 图片宽度 */
    val width: Int

    /** 图片高度 */
    val height: Int
}
