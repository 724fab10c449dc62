package com.netease.yunxin.kit.roomkit.api

/**
 * 美颜效果类型，与强度一起传给 [NERoomRtcBaseController.setBeautyEffect]
 */
enum class NERoomBeautyEffectType {
    /** 大眼 */
    BigEye,

    /** 磨皮 */
    Smooth,

    /** 瘦脸 */
    ThinFace,

    /** 眼角 */
    EyeAngle,

    /** 眼距 */
    EyeDis,

    /** 开眼角 */
    EyeCorner,

    /** 下巴 */
    Jaw,

    /** 嘴型 */
    Mouth,

    /** 窄脸 */
    NarrowFace,

    /** 嘴角 */
    MouthAngle,

    /** 亮眼 */
    LightEye,

    /** 美白 */
    Whiten,

    /** 红润 */
    FaceRuddy,

    /** 锐化 */
    FaceSharpen,

    /** V 脸 */
    VFace,

    /** 小脸 */
    SmallFace,

    /** 圆眼 */
    RoundEye,

    /** 瘦颧骨 */
    CheekBone,

    /** 长鼻 */
    LongNose,

    /** 人中 */
    Philtrum,

    /** 瘦鼻 */
    SmallNose,

    /** 美牙 */
    WhiteTeeth,

    /** 瘦下颌 */
    UnderJaw,
}
