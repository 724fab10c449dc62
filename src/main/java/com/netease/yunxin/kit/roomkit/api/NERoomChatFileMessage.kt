package com.netease.yunxin.kit.roomkit.api

/**
 * 聊天室文件消息
 */
interface NERoomChatFileMessage : NERoomChatMessage {
    /** 文件显示名 */
    val displayName: String?

    /** 文件扩展名 */
    val extension: String?

    /** 文件 md5 */
    val md5: String?

    /** 文件下载地址 */
    val url: String

    /** 文件大小，单位字节 */
    val size: Long

    /** 缩略图本地路径 */
    val thumbPath: String?

    /** 文件本地路径 */
    val path: String?
}
