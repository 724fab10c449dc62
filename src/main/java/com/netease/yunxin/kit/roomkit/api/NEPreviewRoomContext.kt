package com.netease.yunxin.kit.roomkit.api

/**
 * 预览房间上下文，由 [com.netease.yunxin.kit.roomkit.api.service.NERoomService.previewRoom] 创建
 */
interface NEPreviewRoomContext
