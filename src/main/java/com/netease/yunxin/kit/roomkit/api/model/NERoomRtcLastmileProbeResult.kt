package com.netease.yunxin.kit.roomkit.api.model

/**
 * 网络质量探测结果
 */
class NERoomRtcLastmileProbeResult
