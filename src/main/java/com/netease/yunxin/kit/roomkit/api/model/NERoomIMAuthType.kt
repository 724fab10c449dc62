package com.netease.yunxin.kit.roomkit.api.model

/**
 * IM 鉴权方式，按序号与 [com.netease.yunxin.kit.roomkit.api.NERoomKitOptions.extras] 中的
 * "imAuthType" 比较
 */
enum class NERoomIMAuthType {
    /** 静态 token 鉴权 */
    DEFAULT,

    /** 动态 token 鉴权 */
    DYNAMIC,
}
