package com.netease.yunxin.kit.roomkit.api.model

/**
 * 虚拟背景的来源
 *
 * @property backgroundSourceType 背景类型：纯色、图片或虚化
 * @property color 纯色背景的颜色，0xRRGGBB
 * @property source 图片背景的文件路径
 * @property blurDegree 虚化背景的虚化程度
 */
data class NERoomVirtualBackgroundSource(
    val backgroundSourceType: Int,
    val color: Int,
    val source: String?,
    val blurDegree: Int,
)
