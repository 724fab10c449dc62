package com.netease.yunxin.kit.roomkit.api.service

/**
 * 预览房间参数
 */
class NEPreviewRoomParams
