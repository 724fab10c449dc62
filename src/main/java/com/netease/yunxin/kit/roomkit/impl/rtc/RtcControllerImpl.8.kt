package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.lava.nertc.sdk.audio.NERtcAudioFrameRequestFormat
import com.netease.lava.nertc.sdk.audio.NERtcAudioStreamType
import com.netease.lava.nertc.sdk.audio.NERtcCreateAudioEffectOption
import com.netease.lava.nertc.sdk.audio.NERtcCreateAudioMixingOption
import com.netease.lava.nertc.sdk.audio.NERtcReverbParam
import com.netease.yunxin.kit.common.utils.toLongOrNull
import com.netease.yunxin.kit.corekit.report.ApiEvent
import com.netease.yunxin.kit.roomkit.api.NERoomRtcAudioFrameObserver
import com.netease.yunxin.kit.roomkit.api.NERoomRtcController
import com.netease.yunxin.kit.roomkit.api.model.NERoomCreateAudioEffectOption
import com.netease.yunxin.kit.roomkit.api.model.NERoomCreateAudioMixingOption
import com.netease.yunxin.kit.roomkit.api.model.NERoomReverbParam
import com.netease.yunxin.kit.roomkit.api.model.NERoomRtcAudioFrameRequestFormat
import com.netease.yunxin.kit.roomkit.api.model.NERoomRtcAudioStreamType
import com.netease.yunxin.kit.roomkit.impl.IDestroyable
import com.netease.yunxin.kit.roomkit.impl.model.RoomData
import com.netease.yunxin.kit.roomkit.impl.utils.InRoomReporter
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog

/**
 * Exposes RTC audio controls for a room. It converts room-level option types to engine types, logs
 * each call, and reports many calls through roomApiReporter. It also holds user-chosen signal
 * volumes so they can be reapplied once audio connects.
 */
class RtcControllerImpl(
  internal val roomData: RoomData,
  private val roomApiReporter: InRoomReporter
) : PreviewControllerImpl(), NERoomRtcController, IDestroyable {

  // -1 means the user has not set a volume yet
  private var userSetRecordingSignalVolume = -1
  private var userSetPlaybackSignalVolume = -1

  override fun startAudioMixing(option: NERoomCreateAudioMixingOption): Int {
    RoomLog.api("RtcControllerImpl", "startAudioMixing: option=$option")
    // The event is built before the call so its params are logged with the attempt. It records the
    // raw engine code, while the caller gets the value from handleResult.
    val event = ApiEvent("startAudioMixing")
    event.addParam("options", option)
    val result = getRtcRepository().startAudioMixing(
      NERtcCreateAudioMixingOption().apply {
        path = option.path
        loopCount = option.loopCount
        sendEnabled = option.sendEnabled
        sendVolume = option.sendVolume
        playbackEnabled = option.playbackEnabled
        playbackVolume = option.playbackVolume
        startTimeStamp = option.startTimeStamp
        // Every value other than Sub maps to the main audio stream, so main is the default for any
        // unmatched type.
        sendWithAudioType = if (option.sendWithAudioType == NERoomRtcAudioStreamType.NERtcAudioStreamTypeSub) {
          NERtcAudioStreamType.kNERtcAudioStreamTypeSub
        } else {
          NERtcAudioStreamType.kNERtcAudioStreamTypeMain
        }
      }
    )
    event.setResult(result)
    roomApiReporter.reportEvent(event)
    return handleResult(result)
  }

  override fun pauseAudioMixing(): Int {
    RoomLog.api("RtcControllerImpl", "pauseAudioMixing")
    val event = ApiEvent("pauseAudioMixing")
    val result = getRtcRepository().pauseAudioMixing()
    event.setResult(result)
    roomApiReporter.reportEvent(event)
    return handleResult(result)
  }

  override fun resumeAudioMixing(): Int {
    RoomLog.api("RtcControllerImpl", "resumeAudioMixing")
    val event = ApiEvent("resumeAudioMixing")
    val result = getRtcRepository().resumeAudioMixing()
    event.setResult(result)
    roomApiReporter.reportEvent(event)
    return handleResult(result)
  }

  override fun getAudioMixingCurrentPosition(): Long {
    RoomLog.api("RtcControllerImpl", "getAudioMixingCurrentPosition")
    // Getters like this one return the repository value as is. They are not passed through
    // handleResult and are not reported as events.
    return getRtcRepository().getAudioMixingCurrentPosition()
  }

  override fun playEffect(effectId: Int, option: NERoomCreateAudioEffectOption): Int {
    RoomLog.api("RtcControllerImpl", "playEffect: effectId=$effectId, option=$option")
    val event = ApiEvent("playEffect")
    event.addParam("effectId", effectId)
    event.addParam("options", option)
    val result = getRtcRepository().playEffect(
      effectId,
      NERtcCreateAudioEffectOption().apply {
        path = option.path
        loopCount = option.loopCount
        sendEnabled = option.sendEnabled
        sendVolume = option.sendVolume
        playbackEnabled = option.playbackEnabled
        playbackVolume = option.playbackVolume
        startTimestamp = option.startTimestamp
        progressInterval = option.progressInterval
        // This uses the same stream mapping as startAudioMixing: anything but Sub is sent on the
        // main stream.
        sendWithAudioType = if (option.sendWithAudioType == NERoomRtcAudioStreamType.NERtcAudioStreamTypeSub) {
          NERtcAudioStreamType.kNERtcAudioStreamTypeSub
        } else {
          NERtcAudioStreamType.kNERtcAudioStreamTypeMain
        }
      }
    )
    event.setResult(result)
    roomApiReporter.reportEvent(event)
    return handleResult(result)
  }

  override fun getEffectCurrentPositionWithId(effectId: Int): Long {
    RoomLog.api("RtcControllerImpl", "getEffectCurrentPositionWithId: effectId=$effectId")
    return getRtcRepository().getEffectCurrentPositionWithId(effectId)
  }

  override fun getEffectDurationWithId(effectId: Int): Long {
    RoomLog.api("RtcControllerImpl", "getEffectDurationWithId: effectId=$effectId")
    return getRtcRepository().getEffectDurationWithId(effectId)
  }

  override fun setEffectPositionWithId(effectId: Int, pos: Long): Int {
    RoomLog.api("RtcControllerImpl", "setEffectPositionWithId: effectId=$effectId, pos=$pos")
    // Setters without an ApiEvent are logged and run through handleResult, but they are not
    // reported.
    return handleResult(getRtcRepository().setEffectPositionWithId(effectId, pos))
  }

  override fun stopAudioMixing(): Int {
    RoomLog.api("RtcControllerImpl", "stopAudioMixing")
    val event = ApiEvent("stopAudioMixing")
    val result = getRtcRepository().stopAudioMixing()
    event.setResult(result)
    roomApiReporter.reportEvent(event)
    return handleResult(result)
  }

  override fun stopEffect(effectId: Int): Int {
    RoomLog.api("RtcControllerImpl", "stopEffect: effectId=$effectId")
    val event = ApiEvent("stopEffect")
    event.addParam("effectId", effectId)
    val result = getRtcRepository().stopEffect(effectId)
    event.setResult(result)
    roomApiReporter.reportEvent(event)
    return handleResult(result)
  }

  override fun setAudioMixingSendVolume(volume: Int): Int {
    RoomLog.api("RtcControllerImpl", "setAudioMixingSendVolume: volume=$volume")
    return handleResult(getRtcRepository().setAudioMixingSendVolume(volume))
  }

  override fun setAudioMixingPlaybackVolume(volume: Int): Int {
    RoomLog.api("RtcControllerImpl", "setAudioMixingPlaybackVolume: volume=$volume")
    return handleResult(getRtcRepository().setAudioMixingPlaybackVolume(volume))
  }

  override fun setEffectSendVolume(effectId: Int, volume: Int): Int {
    RoomLog.api("RtcControllerImpl", "setEffectSendVolume: effectId=$effectId, volume=$volume")
    return handleResult(getRtcRepository().setEffectSendVolume(effectId, volume))
  }

  override fun getEffectSendVolume(effectId: Int): Int {
    RoomLog.api("RtcControllerImpl", "getEffectSendVolume: effectId=$effectId")
    return getRtcRepository().getEffectSendVolume(effectId)
  }

  override fun setEffectPlaybackVolume(effectId: Int, volume: Int): Int {
    RoomLog.api("RtcControllerImpl", "setEffectPlaybackVolume: effectId=$effectId, volume=$volume")
    return handleResult(getRtcRepository().setEffectPlaybackVolume(effectId, volume))
  }

  override fun getEffectPlaybackVolume(effectId: Int): Int {
    RoomLog.api("RtcControllerImpl", "getEffectPlaybackVolume: effectId=$effectId")
    return getRtcRepository().getEffectPlaybackVolume(effectId)
  }

  override fun stopAllEffects(): Int {
    RoomLog.api("RtcControllerImpl", "stopAllEffects")
    val event = ApiEvent("stopAllEffects")
    val result = getRtcRepository().stopAllEffects()
    event.setResult(result)
    roomApiReporter.reportEvent(event)
    return handleResult(result)
  }

  override fun pauseEffect(effectId: Int): Int {
    RoomLog.api("RtcControllerImpl", "pauseEffect: effectId=$effectId")
    val event = ApiEvent("pauseEffect")
    event.addParam("effectId", effectId)
    val result = getRtcRepository().pauseEffect(effectId)
    event.setResult(result)
    roomApiReporter.reportEvent(event)
    return handleResult(result)
  }

  override fun resumeEffect(effectId: Int): Int {
    RoomLog.api("RtcControllerImpl", "resumeEffect: effectId=$effectId")
    val event = ApiEvent("resumeEffect")
    event.addParam("effectId", effectId)
    val result = getRtcRepository().resumeEffect(effectId)
    event.setResult(result)
    roomApiReporter.reportEvent(event)
    return handleResult(result)
  }

  override fun setEffectPosition(effectId: Int, pos: Long): Int {
    RoomLog.api("RtcControllerImpl", "setEffectPosition: effectId=$effectId, pos=$pos")
    return handleResult(getRtcRepository().setEffectPosition(effectId, pos))
  }

  override fun setEffectPitch(effectId: Int, pitch: Int): Int {
    RoomLog.api("RtcControllerImpl", "setEffectPitch: effectId=$effectId, pitch=$pitch")
    return handleResult(getRtcRepository().setEffectPitch(effectId, pitch))
  }

  override fun getEffectPitch(effectId: Int): Int {
    RoomLog.api("RtcControllerImpl", "getEffectPitch: effectId=$effectId")
    return getRtcRepository().getEffectPitch(effectId)
  }

  override fun setAudioMixingPitch(pitch: Int): Int {
    RoomLog.api("RtcControllerImpl", "setAudioMixingPitch: pitch=$pitch")
    return handleResult(getRtcRepository().setAudioMixingPitch(pitch))
  }

  override fun getAudioMixingPitch(): Int {
    RoomLog.api("RtcControllerImpl", "getAudioMixingPitch")
    return getRtcRepository().getAudioMixingPitch()
  }

  override fun getParameter(parameterKey: String, extraInfo: String): String {
    RoomLog.api("RtcControllerImpl", "getParameter: parameterKey=$parameterKey, extraInfo=$extraInfo")
    return getRtcRepository().getParameter(parameterKey, extraInfo)
  }

  override fun getNtpTimeOffset(): Long {
    RoomLog.api("RtcControllerImpl", "getNtpTimeOffset")
    return getRtcRepository().getNtpTimeOffset()
  }

  override fun setStreamAlignmentProperty(enable: Boolean) {
    RoomLog.api("RtcControllerImpl", "setStreamAlignmentProperty: enable=$enable")
    val event = ApiEvent("setStreamAlignmentProperty")
    event.addParam("enable", enable)
    getRtcRepository().setStreamAlignmentProperty(enable)
    // Here too the event always reports 0, whatever the repository call did.
    event.setResult(0)
    roomApiReporter.reportEvent(event)
  }

  override fun setAudioSubscribeOnlyBy(uidList: List<String>) {
    RoomLog.api("RtcControllerImpl", "setAudioSubscribeOnlyBy: uidList=$uidList")
    val event = ApiEvent("setAudioSubscribeOnlyBy")
    event.addParam("userUuids", uidList)
    // Map user uuids to RTC uids, skipping unknown members and non-numeric ids
    val rtcUidList = uidList.mapNotNull {
      val rtcUidStr = roomData.uid2members[it]?.rtcUid
      return@mapNotNull rtcUidStr.toLongOrNull()
    }.toTypedArray()
    getRtcRepository().setAudioSubscribeOnlyBy(rtcUidList.toLongArray())
    // The reported result is fixed at 0, so this event never records a failure, even when some
    // uuids were dropped.
    event.setResult(0)
    roomApiReporter.reportEvent(event)
  }

  /**
   * This call is passed straight to the repository. It has no log line, no event and no result
   * code.
   */
  override fun sendSEIMsg(seiMsg: String) {
    getRtcRepository().sendSEIMsg(seiMsg)
  }

  override fun setLocalVoiceReverbParam(param: NERoomReverbParam): Int {
    RoomLog.api("RtcControllerImpl", "setLocalVoiceReverbParam: param=$param")
    return handleResult(
      getRtcRepository().setLocalVoiceReverbParam(
        NERtcReverbParam().apply {
          wetGain = param.wetGain
          dryGain = param.dryGain
          damping = param.damping
          decayTime = param.decayTime
          preDelay = param.preDelay
          roomSize = param.roomSize
        }
      )
    )
  }

  override fun setLocalVoiceEqualization(bandFrequency: Int, bandGain: Int): Int {
    RoomLog.api(
      "RtcControllerImpl",
      "setLocalVoiceEqualization: bandFrequency=$bandFrequency, bandGain=$bandGain"
    )
    return handleResult(getRtcRepository().setLocalVoiceEqualization(bandFrequency, bandGain))
  }

  override fun setLocalVoicePitch(pitch: Double): Int {
    RoomLog.api("RtcControllerImpl", "setLocalVoicePitch: pitch=$pitch")
    return handleResult(getRtcRepository().setLocalVoicePitch(pitch))
  }

  // Reapplies the recording volume the user set, or defVolume if none was set
  private fun restoreRecordingSignalVolume(defVolume: Int = 100) {
    // A user value of 0 is a real setting and is reapplied. Only the -1 sentinel falls back to
    // defVolume, which is 100 unless a caller passes another value.
    getRtcRepository().adjustRecordingSignalVolume(
      if (userSetRecordingSignalVolume != -1) userSetRecordingSignalVolume else defVolume
    )
  }

  override fun adjustRecordingSignalVolume(volume: Int): Int {
    RoomLog.api("RtcControllerImpl", "adjustRecordingSignalVolume: volume=$volume")
    // The new volume is applied right away only when local audio is both on and connected.
    // Otherwise it is only stored, for restoreRecordingSignalVolume to apply later.
    return if (roomData.localMember.isAudioOn && roomData.localMember.isAudioConnected) {
      val res = getRtcRepository().adjustRecordingSignalVolume(volume)
      if (res == 0) {
        // The value is remembered only when the engine accepted it, so a rejected volume is never
        // reapplied by a restore.
        userSetRecordingSignalVolume = volume
      }
      res
    } else {
      // Offline, the 0..400 range is checked here, not by the RTC engine. For example, 200 is
      // stored and 0 is returned, while 500 returns -1 and keeps the earlier stored value.
      if (volume in 0..400) {
        userSetRecordingSignalVolume = volume
        0
      } else {
        -1
      }
    }
  }

  // Reapplies the playback volume the user set, or defVolume if none was set
  private fun restorePlaybackSignalVolume(defVolume: Int = 100) {
    // A stored 0 mutes playback on restore. defVolume is used only while no volume has ever been
    // accepted.
    getRtcRepository().adjustPlaybackSignalVolume(
      if (userSetPlaybackSignalVolume != -1) userSetPlaybackSignalVolume else defVolume
    )
  }

  override fun adjustPlaybackSignalVolume(volume: Int): Int {
    RoomLog.api("RtcControllerImpl", "adjustPlaybackSignalVolume: volume=$volume")
    // Unlike the recording path, this checks only isAudioConnected. Playback volume is applied
    // even while the local microphone is off.
    return if (!roomData.localMember.isAudioConnected) {
      // This uses the same 0..400 bound as the recording path. An out-of-range value returns -1
      // and leaves userSetPlaybackSignalVolume unchanged.
      if (volume in 0..400) {
        userSetPlaybackSignalVolume = volume
        0
      } else {
        -1
      }
    } else {
      val res = getRtcRepository().adjustPlaybackSignalVolume(volume)
      if (res == 0) {
        // As with recording, only a volume the engine accepted is kept for later restores.
        userSetPlaybackSignalVolume = volume
      }
      res
    }
  }

  override fun setAudioProfile(profile: Int, scenario: Int): Int {
    RoomLog.api("RtcControllerImpl", "setAudioProfile: profile=$profile, scenario=$scenario")
    return handleResult(getRtcRepository().setLocalAudioProfile(profile, scenario))
  }

  override fun setChannelProfile(value: Int): Int {
    RoomLog.api("RtcControllerImpl", "setChannelProfile: value=$value")
    return handleResult(getRtcRepository().setChannelProfile(value))
  }

  override fun setRecordingAudioFrameParameters(format: NERoomRtcAudioFrameRequestFormat): Int {
    RoomLog.api("RtcControllerImpl", "setRecordingAudioFrameParameters: format=$format")
    return handleResult(
      getRtcRepository().setRecordingAudioFrameParameters(
        NERtcAudioFrameRequestFormat().apply {
          setChannels(format.channels)
          setSampleRate(format.sampleRate)
          setOpMode(format.opMode)
        }
      )
    )
  }

  override fun setMixedAudioFrameParameters(format: NERoomRtcAudioFrameRequestFormat): Int {
    RoomLog.api("RtcControllerImpl", "setMixedAudioFrameParameters: format=$format")
    return handleResult(
      getRtcRepository().setMixedAudioFrameParameters(
        NERtcAudioFrameRequestFormat().apply {
          setChannels(format.channels)
          setSampleRate(format.sampleRate)
          setOpMode(format.opMode)
        }
      )
    )
  }

  override fun setAudioFrameObserver(observer: NERoomRtcAudioFrameObserver?): Int {
    RoomLog.api("RtcControllerImpl", "setAudioFrameObserver: observer=$observer")
    return handleResult(
      getRtcRepository().setAudioFrameObserver(
        if (observer == null) null else RtcAudioFrameObserverAdapter(
          observer,
          roomData
        )
      )
    )
  }

  override fun enableLocalSubStreamAudio(): Int {
    RoomLog.api("RtcControllerImpl", "enableLocalSubStreamAudio")
    val event = ApiEvent("enableLocalSubStreamAudio")
    // This method only ever enables. It always passes true and offers no way to disable here.
    val result = getRtcRepository().enableLocalSubStreamAudio(true)
    event.setResult(result)
    roomApiReporter.reportEvent(event)
    return handleResult(result)
  }

}
