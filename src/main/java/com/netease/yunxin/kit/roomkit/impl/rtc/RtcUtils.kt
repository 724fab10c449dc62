/*
 * Maps configuration strings to the integer codes and frame-rate values the RTC engine takes,
 * falling back to fixed defaults when a key is null or unknown. The maps are read-only, so
 * logLevel is the only mutable state, and its setter rejects negatives.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.lava.nertc.sdk.video.NERtcEncodeConfig
import com.netease.lava.nertc.sdk.video.NERtcEncodeConfig.NERtcVideoFrameRate
import com.netease.lava.webrtc.EglBase

internal object RtcUtils {
  internal var logLevel: Int = 3
  set(value) {
    // A negative value is ignored and the previous level stays, starting from 3.
    if (value < 0) return
    field = value
  }

  fun getRtcAudioProfile(profile: String?): Int {
    return audioProfiles[profile] ?: 0
  }

  fun getRtcAudioScenario(scenario: String?): Int {
    return audioScenarios[scenario] ?: 0
  }

  fun getRtcVideoProfile(profile: String?): Int {
    // A null or unknown profile falls back to 2, the same code as STANDARD.
    return videoProfiles[profile] ?: 2
  }

  // Highest candidate frame rate that does not exceed fps.
  fun getRtcVideoFrameRate(fps: Int): NERtcEncodeConfig.NERtcVideoFrameRate {
    // Candidates run from high to low, so fps 20 skips 30 and 24 and picks FRAME_RATE_FPS_15; an
    // fps below 7 ends at FRAME_RATE_FPS_DEFAULT either way.
    return fpsCandidates.firstOrNull { fps >= it.value }
      ?: NERtcEncodeConfig.NERtcVideoFrameRate.FRAME_RATE_FPS_DEFAULT
  }

  fun getRtcChannelProfile(profile: String?): Int {
    return channelProfiles[profile] ?: 0
  }

  fun createEglBase(): EglBase {
    return EglBase.create()
  }

  fun getRtcRole(rtcRole: String?): Int {
    // Only the exact string audience gives 1; null or any other value gives 0.
    return if ("audience" == rtcRole) {
      1
    } else {
      0
    }
  }

  fun rtcRoleIsValid(rtcRole: String?): Boolean {
    // Only the literal string NULL is invalid, so an actual null counts as valid.
    return "NULL" != rtcRole
  }

  private val audioProfiles: Map<String, Int> =
    mapOf(
      "DEFAULT" to 0,
      "STANDARD" to 1,
      "STANDARD_EXTEND" to 2,
      "MIDDLE_QUALITY" to 3,
      "MIDDLE_QUALITY_STEREO" to 4,
      "HIGH_QUALITY" to 5,
      "HIGH_QUALITY_STEREO" to 6)

  private val audioScenarios: Map<String, Int> =
    mapOf(
      "DEFAULT" to 0,
      "SPEECH" to 1,
      "MUSIC" to 2,
      "CHATROOM" to 3)

  private val videoProfiles: Map<String, Int> =
    mapOf(
      "LOW" to 1,
      "STANDARD" to 2,
      "HD720P" to 3,
      "HD1080P" to 4)

  private val channelProfiles: Map<String, Int> =
    mapOf(
      "COMMUNICATION" to 0,
      "LIVE_BROADCASTING" to 1)

  private val fpsCandidates =
    listOf(
      NERtcVideoFrameRate.FRAME_RATE_FPS_30,
      NERtcVideoFrameRate.FRAME_RATE_FPS_24,
      NERtcVideoFrameRate.FRAME_RATE_FPS_15,
      NERtcVideoFrameRate.FRAME_RATE_FPS_10,
      NERtcVideoFrameRate.FRAME_RATE_FPS_7,
      NERtcVideoFrameRate.FRAME_RATE_FPS_DEFAULT)
}
