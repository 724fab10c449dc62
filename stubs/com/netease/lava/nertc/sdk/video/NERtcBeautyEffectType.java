/* Stand-in for the RTC media engine (a device and renderer, not served by any registry): beauty effect types. */
package com.netease.lava.nertc.sdk.video;

/** The adjustments the beauty module makes to the local video, each at a level of 0..1. */
public enum NERtcBeautyEffectType {
    WhiteTeeth,
    LightEye,
    Whiten,
    Smooth,
    SmallNose,
    EyeDis,
    EyeAngle,
    Mouth,
    BigEye,
    SmallFace,
    Jaw,
    ThinFace,
    FaceRuddy,
    LongNose,
    Philtrum,
    MouthAngle,
    RoundEye,
    EyeCorner,
    VFace,
    UnderJaw,
    NarrowFace,
    CheekBone,
    FaceSharpen
}
