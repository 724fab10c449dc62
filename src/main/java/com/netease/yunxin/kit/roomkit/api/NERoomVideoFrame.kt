package com.netease.yunxin.kit.roomkit.api

/**
 * 视频帧，用于外部视频源推流与视频帧回调
 *
 * @property format 帧格式
 * @property data I420 或 NV21 数据
 * @property textureId 纹理 ID，纹理格式时有效
 * @property transformMatrix 纹理变换矩阵，纹理格式时有效
 * @property width 宽度
 * @property height 高度
 * @property rotation 旋转角度：0、90、180 或 270
 * @property timeStamp 时间戳
 */
class NERoomVideoFrame(
    val format: Format,
    val data: ByteArray?,
    val textureId: Int,
    val transformMatrix: FloatArray?,
    val width: Int,
    val height: Int,
    val rotation: Int,
    val timeStamp: Long,
) {
    /**
     * 视频帧格式
     */
    enum class Format {
        /** I420 数据 */
        I420,

        /** NV21 数据 */
        NV21,

        /** OES 纹理 */
        TEXTURE_OES,

        /** RGB 纹理 */
        TEXTURE_RGB,
    }
}
