package com.netease.yunxin.kit.roomkit.api

/**
 * 全局事件监听器，通过 [NERoomKit.addGlobalEventListener] 注册
 */
interface NEGlobalEventListener
