package com.netease.yunxin.kit.roomkit.api.service

/**
 * NERoomKit 提供的各项服务的基础接口，可通过
 * [com.netease.yunxin.kit.roomkit.api.NERoomKit.getService] 按类型获取
 */
interface NEBaseService
