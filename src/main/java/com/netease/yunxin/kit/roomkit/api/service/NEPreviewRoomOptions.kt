package com.netease.yunxin.kit.roomkit.api.service

/**
 * 预览房间选项
 */
class NEPreviewRoomOptions
