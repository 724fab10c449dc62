package com.netease.yunxin.kit.roomkit.api

/**
 * 直播画面布局
 */
enum class NERoomLiveLayout {
    /** 画廊布局，成员画面平铺 */
    GALLERY,

    /** 焦点布局，第一个成员为大画面 */
    FOCUS,
}
