package com.netease.yunxin.kit.roomkit.api

/**
 * 媒体流加密模式
 */
enum class NEEncryptionMode {
    /** 国密 SM4 ECB 模式 */
    GMCryptoSM4ECB,
}
