/*
 * Wraps the single NERtcEx engine behind one object per channel name, kept in a process-wide map.
 * getInstance creates or returns an object, release removes it, and the engine is shut down only
 * once that map is empty. Nearly every method forwards its arguments to the engine and returns the
 * engine's int code unchanged. Each instance keeps only its own sub channels and its audio frame
 * observer. The engine gets one callback, a dynamic proxy that hands every event to a listener
 * list shared by all instances. Video frames are converted field by field between room and engine
 * types, and formats are matched by enum name.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjection
import com.netease.lava.api.IVideoRender
import com.netease.lava.nertc.sdk.NERtcCallbackEx
import com.netease.lava.nertc.sdk.NERtcConstants
import com.netease.lava.nertc.sdk.NERtcEx
import com.netease.lava.nertc.sdk.NERtcMediaRelayParam
import com.netease.lava.nertc.sdk.NERtcOption
import com.netease.lava.nertc.sdk.audio.NERtcAudioFrameRequestFormat
import com.netease.lava.nertc.sdk.audio.NERtcCreateAudioEffectOption
import com.netease.lava.nertc.sdk.audio.NERtcCreateAudioMixingOption
import com.netease.lava.nertc.sdk.audio.NERtcReverbParam
import com.netease.lava.nertc.sdk.channel.NERtcChannel
import com.netease.lava.nertc.sdk.stats.NERtcStatsObserver
import com.netease.lava.nertc.sdk.video.NERtcScreenConfig
import com.netease.lava.nertc.sdk.video.NERtcVideoCallback
import com.netease.lava.nertc.sdk.video.NERtcVideoConfig
import com.netease.lava.nertc.sdk.video.NERtcVideoFrame
import com.netease.lava.nertc.sdk.video.NERtcVirtualBackgroundSource
import com.netease.yunxin.kit.roomkit.api.NEEncryptionMode
import com.netease.yunxin.kit.roomkit.api.NERoomBeautyEffectType
import com.netease.yunxin.kit.roomkit.api.NERoomVideoFrame
import com.netease.yunxin.kit.roomkit.api.model.NERoomVirtualBackgroundSource
import com.netease.yunxin.kit.roomkit.api.model.NEVideoStreamType
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The room kit's door to the RTC engine, one instance per main channel (the room uuid). Every
 * call goes to the single engine; the engine's callbacks go to every listener added here. The
 * server side of RTC (tokens, join and leave records) is [com.netease.yunxin.kit.roomkit.impl.repository.RtcRepository].
 */
internal class RTCRepository private constructor(val channelName: String) {

  /**
   * Read through NERtcEx.getInstance() on every access and never cached, so every instance uses
   * whatever getInstance returns at call time.
   */
  private val engine: NERtcEx
    get() = NERtcEx.getInstance()

  /** sub channels created through this repository, by channel name */
  private val subChannels = HashMap<String, NERtcChannel>()

  /**
   * Holds the last observer passed to setAudioFrameObserver, including null. release only drops
   * this reference and does not unset the observer on the engine.
   */
  private var audioFrameObserver: RtcAudioFrameObserverAdapter? = null

  // ================= engine =================

  /**
   * Initializes the engine once; a second call while it is initialized only updates the audio
   * subscription mode.
   * @param rtcToken the RTC app key of the room
   */
  fun initialize(
    context: Context,
    channelName: String,
    rtcToken: String,
    option: NERtcOption,
    autoSubscribeAudio: Boolean
  ): Int {
    // Stays 0 when the engine is already initialized, so a repeated call reports success without
    // calling init again.
    var result = 0
    if (!isInitialized()) {
      // Falls back to the given context only when applicationContext is null. dispatcher becomes
      // the engine's only callback, and listeners added later reach it through the shared list.
      result = engine.init(context.applicationContext ?: context, rtcToken, dispatcher, option)
      RoomLog.i(TAG, "initialize: channel=$channelName, result=$result")
    }
    // Called even when init returned a non-zero code; the caller sees only the init code, not the
    // result of this call.
    engine.setAutoSubscribeAudio(autoSubscribeAudio)
    return result
  }

  fun isInitialized(): Boolean = engine.isInitialized()

  /**
   * Releases this channel's repository: its sub channels, and the engine itself once no other
   * channel uses it.
   */
  fun release(roomUuid: String) {
    RoomLog.i(TAG, "release: channel=$roomUuid")
    // Sub channels are released first, while the engine may still be alive. Clearing the map
    // afterwards makes a later enableLocalAudio on any of those names return -1.
    subChannels.values.forEach { it.release() }
    subChannels.clear()
    audioFrameObserver = null
    // Removes the map entry under the roomUuid argument. If that key is absent the map is
    // unchanged, and the engine check below still runs.
    synchronized(instances) { instances.remove(roomUuid) }
    // Example: with entries "preview" and "r1", releasing "preview" leaves "r1", so the engine
    // keeps running. Releasing "r1" next empties the map and shuts the engine down.
    releaseEngineIfUnused()
  }

  /** Releases the engine when no channel repository is left, e.g. after a preview. */
  fun releaseEngineIfUnused() {
    // Read under the same lock that getInstance and release use for the map.
    val unused = synchronized(instances) { instances.isEmpty() }
    if (unused && isInitialized()) {
      // Listeners are cleared only together with the engine because the list is shared by every
      // instance. Releasing one channel while another stays keeps all listeners, including those
      // the released channel added.
      engine.release()
      listeners.clear()
    }
  }

  fun addListener(listener: NERtcCallbackEx) {
    // A listener already in the list, by its equals, is not added again, so it hears each event
    // once.
    if (!listeners.contains(listener)) {
      listeners.add(listener)
    }
  }

  fun removeListener(listener: NERtcCallbackEx) {
    // Removing a listener that is not in the list changes nothing.
    listeners.remove(listener)
  }

  /** null removes the observer */
  fun setStatsObserver(observer: NERtcStatsObserver?): Int = engine.setStatsObserver(observer)

  fun setParameters(parameter: String, value: Any?) = engine.setParameters(parameter, value)

  fun getParameter(parameterKey: String, extraInfo: String): String =
    engine.getParameter(parameterKey, extraInfo)

  // ================= channel =================

  fun setChannelProfile(profile: Int): Int = engine.setChannelProfile(profile)

  fun setClientRole(role: Int): Int = engine.setClientRole(role)

  /**
   * Joins on the engine's main channel with the given name. Nothing here compares that name with
   * this repository's channelName.
   */
  fun joinChannel(token: String, channelName: String, uid: Long): Int =
    engine.joinChannel(token, channelName, uid)

  /**
   * Leaves only the main channel. Sub channels kept in subChannels stay untouched until release.
   */
  fun leaveChannel(): Int = engine.leaveChannel()

  /**
   * Creates a sub channel; null when the engine refuses it. The channel is kept by name so
   * [enableLocalAudio] can reach it.
   */
  fun createRtcChannel(channelName: String): NERtcChannel? {
    val channel = engine.createChannel(channelName)
    // A null channel is not stored, so enableLocalAudio for that name keeps returning -1.
    if (channel != null) {
      subChannels[channelName] = channel
    }
    return channel
  }

  fun startChannelMediaRelay(config: NERtcMediaRelayParam.ChannelMediaRelayConfiguration): Int =
    engine.startChannelMediaRelay(config)

  fun stopChannelMediaRelay(): Int = engine.stopChannelMediaRelay()

  /**
   * mode is sent as its enum ordinal, and null is sent as 0. The order of the NEEncryptionMode
   * constants therefore decides the number the engine receives.
   */
  fun enableEncryption(key: String, mode: NEEncryptionMode?): Int =
    engine.enableEncryption(true, key, mode?.ordinal ?: 0)

  /**
   * Disabling sends a null key and mode 0.
   */
  fun disableEncryption(): Int = engine.enableEncryption(false, null, 0)

  // ================= local audio =================

  fun setLocalAudioProfile(profile: Int, scenario: Int): Int =
    engine.setAudioProfile(profile, scenario)

  fun enableLocalAudio(enable: Boolean): Int = engine.enableLocalAudio(enable)

  /** The main channel when [channelName] is this repository's channel, else that sub channel. */
  fun enableLocalAudio(channelName: String, enable: Boolean): Int =
    if (channelName == this.channelName) {
      // A name equal to this repository's channel goes to the engine's main-channel switch.
      enableLocalAudio(enable)
    } else {
      // Example: "sub1", created through createRtcChannel, reaches that NERtcChannel. A name never
      // created, or one cleared by release, yields -1 without any engine call.
      subChannels[channelName]?.enableLocalAudio(enable) ?: -1
    }

  fun muteLocalAudioStream(mute: Boolean): Int = engine.muteLocalAudioStream(mute)

  fun setRecordDeviceMute(mute: Boolean): Int = engine.setRecordDeviceMute(mute)

  fun enableMediaPub(mediaType: Int, enable: Boolean): Int = engine.enableMediaPub(mediaType, enable)

  /**
   * Shortcut for enableMediaPub with the audio publish type.
   */
  fun enableAudioMediaPub(enable: Boolean): Int =
    enableMediaPub(NERtcConstants.MediaPubType.MEDIA_PUB_TYPE_AUDIO, enable)

  fun enableLocalSubStreamAudio(enable: Boolean): Int = engine.enableLocalSubStreamAudio(enable)

  fun enableAudioAINS(enable: Boolean): Int = engine.enableAudioAINS(enable)

  fun adjustRecordingSignalVolume(volume: Int): Int = engine.adjustRecordingSignalVolume(volume)

  fun adjustPlaybackSignalVolume(volume: Int): Int = engine.adjustPlaybackSignalVolume(volume)

  fun adjustUserPlaybackSignalVolume(uid: Long, volume: Int): Int =
    engine.adjustUserPlaybackSignalVolume(uid, volume)

  fun adjustChannelPlaybackSignalVolume(volume: Int): Int =
    engine.adjustChannelPlaybackSignalVolume(volume)

  fun enableLoopbackRecording(
    enable: Boolean,
    mediaProjectionResultIntent: Intent?,
    mediaProjectionCallback: MediaProjection.Callback?
  ): Int = engine.enableLoopbackRecording(enable, mediaProjectionResultIntent, mediaProjectionCallback)

  fun adjustLoopBackRecordingSignalVolume(volume: Int): Int =
    engine.adjustLoopBackRecordingSignalVolume(volume)

  fun enableAudioVolumeIndication(enable: Boolean, interval: Int, enableVad: Boolean): Int =
    engine.enableAudioVolumeIndication(enable, interval, enableVad)

  fun enableEarBack(enable: Boolean, volume: Int): Int = engine.enableEarBack(enable, volume)

  fun setSpeakerphoneOn(on: Boolean): Int = engine.setSpeakerphoneOn(on)

  fun isSpeakerphoneOn(): Boolean = engine.isSpeakerphoneOn()

  fun startAudioDump(type: Int): Int = engine.startAudioDump(type)

  fun stopAudioDump(): Int = engine.stopAudioDump()

  fun setLocalVoiceReverbParam(param: NERtcReverbParam): Int = engine.setLocalVoiceReverbParam(param)

  fun setLocalVoiceEqualization(bandFrequency: Int, bandGain: Int): Int =
    engine.setLocalVoiceEqualization(bandFrequency, bandGain)

  fun setLocalVoicePitch(pitch: Double): Int = engine.setLocalVoicePitch(pitch)

  fun setRecordingAudioFrameParameters(format: NERtcAudioFrameRequestFormat): Int =
    engine.setRecordingAudioFrameParameters(format)

  fun setMixedAudioFrameParameters(format: NERtcAudioFrameRequestFormat): Int =
    engine.setMixedAudioFrameParameters(format)

  /** null removes the observer */
  fun setAudioFrameObserver(observer: RtcAudioFrameObserverAdapter?): Int {
    // Stored before the engine call and kept even if the engine returns an error code.
    audioFrameObserver = observer
    return engine.setAudioFrameObserver(observer)
  }

  fun setStreamAlignmentProperty(enable: Boolean) = engine.setStreamAlignmentProperty(enable)

  fun getNtpTimeOffset(): Long = engine.getNtpTimeOffset()

  fun setAudioSubscribeOnlyBy(uidList: LongArray): Int = engine.setAudioSubscribeOnlyBy(uidList)

  fun sendSEIMsg(seiMsg: String): Int = engine.sendSEIMsg(seiMsg)

  // ================= audio mixing and effects =================

  fun startAudioMixing(option: NERtcCreateAudioMixingOption): Int = engine.startAudioMixing(option)

  fun pauseAudioMixing(): Int = engine.pauseAudioMixing()

  fun resumeAudioMixing(): Int = engine.resumeAudioMixing()

  fun stopAudioMixing(): Int = engine.stopAudioMixing()

  fun getAudioMixingCurrentPosition(): Long = engine.getAudioMixingCurrentPosition()

  fun setAudioMixingSendVolume(volume: Int): Int = engine.setAudioMixingSendVolume(volume)

  fun setAudioMixingPlaybackVolume(volume: Int): Int = engine.setAudioMixingPlaybackVolume(volume)

  fun setAudioMixingPitch(pitch: Int): Int = engine.setAudioMixingPitch(pitch)

  fun getAudioMixingPitch(): Int = engine.getAudioMixingPitch()

  fun playEffect(effectId: Int, option: NERtcCreateAudioEffectOption): Int =
    engine.playEffect(effectId, option)

  fun stopEffect(effectId: Int): Int = engine.stopEffect(effectId)

  fun stopAllEffects(): Int = engine.stopAllEffects()

  fun pauseEffect(effectId: Int): Int = engine.pauseEffect(effectId)

  fun resumeEffect(effectId: Int): Int = engine.resumeEffect(effectId)

  fun getEffectCurrentPositionWithId(effectId: Int): Long =
    engine.getEffectCurrentPosition(effectId)

  fun getEffectDurationWithId(effectId: Int): Long = engine.getEffectDuration(effectId)

  /**
   * setEffectPosition below makes the same engine call, so both names behave alike.
   */
  fun setEffectPositionWithId(effectId: Int, pos: Long): Int = engine.setEffectPosition(effectId, pos)

  fun setEffectPosition(effectId: Int, pos: Long): Int = engine.setEffectPosition(effectId, pos)

  fun setEffectSendVolume(effectId: Int, volume: Int): Int = engine.setEffectSendVolume(effectId, volume)

  fun getEffectSendVolume(effectId: Int): Int = engine.getEffectSendVolume(effectId)

  fun setEffectPlaybackVolume(effectId: Int, volume: Int): Int =
    engine.setEffectPlaybackVolume(effectId, volume)

  fun getEffectPlaybackVolume(effectId: Int): Int = engine.getEffectPlaybackVolume(effectId)

  fun setEffectPitch(effectId: Int, pitch: Int): Int = engine.setEffectPitch(effectId, pitch)

  fun getEffectPitch(effectId: Int): Int = engine.getEffectPitch(effectId)

  // ================= video =================

  fun setLocalVideoConfig(config: NERtcVideoConfig): Int = engine.setLocalVideoConfig(config)

  fun enableLocalVideo(enable: Boolean): Int = engine.enableLocalVideo(enable)

  fun muteLocalVideoStream(mute: Boolean): Int = engine.muteLocalVideoStream(mute)

  fun setupLocalVideoCanvas(render: IVideoRender?): Int = engine.setupLocalVideoCanvas(render)

  /** Unbinds the local render so the view can be reused by the next room or preview. */
  fun releaseLocalVideoRender(): Int = engine.setupLocalVideoCanvas(null)

  fun setupRemoteVideoCanvas(render: IVideoRender?, uid: Long): Int =
    engine.setupRemoteVideoCanvas(render, uid)

  fun setupRemoteSubStreamVideoCanvas(render: IVideoRender?, uid: Long): Int =
    engine.setupRemoteSubStreamVideoCanvas(render, uid)

  /**
   * Only HIGH maps to the engine's high stream; every other NEVideoStreamType value subscribes to
   * the low stream.
   */
  fun subscribeRemoteVideoStream(uid: Long, streamType: NEVideoStreamType, subscribe: Boolean): Int =
    engine.subscribeRemoteVideoStream(
      uid,
      if (streamType == NEVideoStreamType.HIGH) {
        NERtcConstants.RemoteVideoStreamType.HIGH
      } else {
        NERtcConstants.RemoteVideoStreamType.LOW
      },
      subscribe
    )

  fun subscribeRemoteSubStreamVideo(uid: Long, subscribe: Boolean): Int =
    engine.subscribeRemoteSubStreamVideo(uid, subscribe)

  fun subscribeRemoteAudioStream(uid: Long, subscribe: Boolean): Int =
    engine.subscribeRemoteAudioStream(uid, subscribe)

  /**
   * Forwards to the engine's subscribeRemoteSubStreamAudio; only the word order of the name
   * differs.
   */
  fun subscribeRemoteAudioSubStream(uid: Long, subscribe: Boolean): Int =
    engine.subscribeRemoteSubStreamAudio(uid, subscribe)

  fun startScreenCapture(
    config: NERtcScreenConfig,
    screenShareResultData: Intent,
    mediaProjectionCallback: MediaProjection.Callback
  ): Int = engine.startScreenCapture(config, screenShareResultData, mediaProjectionCallback)

  /**
   * Has no declared type, so it returns whatever the engine's stopScreenCapture returns.
   */
  fun stopScreenCapture() = engine.stopScreenCapture()

  fun setExternalVideoSource(enable: Boolean): Int = engine.setExternalVideoSource(enable)

  /** false when the engine takes no external frame (no external source or local video off). */
  fun pushExternalVideoFrame(frame: NERoomVideoFrame): Boolean =
    engine.pushExternalVideoFrame(frame.toRtcVideoFrame())

  /**
   * Each local frame goes to [callback] before encoding; the frame it returns replaces the
   * engine's frame.
   */
  fun setVideoFrameCallback(
    textureWithI420: Boolean,
    callback: (videoFrame: NERoomVideoFrame) -> NERoomVideoFrame
  ): Int =
    engine.setVideoCallback(
      NERtcVideoCallback { frame ->
        frame.copyFrom(callback(frame.toRoomVideoFrame()).toRtcVideoFrame())
        // The callback's frame has already been written field by field into the engine's own frame
        // object, and true goes back to the engine for every frame.
        true
      },
      textureWithI420
    )

  fun enableVirtualBackground(enabled: Boolean, backgroundSource: NERoomVirtualBackgroundSource): Int =
    engine.enableVirtualBackground(
      enabled,
      NERtcVirtualBackgroundSource().apply {
        // All four fields are copied one to one from the room's source, with no value checked or
        // converted.
        backgroundSourceType = backgroundSource.backgroundSourceType
        color = backgroundSource.color
        source = backgroundSource.source
        blurDegree = backgroundSource.blurDegree
      }
    )

  /**
   * PreviewControllerImpl calls this after initializing the engine when needed and, in one
   * overload, after binding a canvas first.
   */
  fun startPreview(): Int = engine.startVideoPreview()

  fun stopPreview(): Int = engine.stopVideoPreview()

  fun switchCamera(): Int = engine.switchCamera()

  fun switchCameraWithPosition(position: Int): Int = engine.switchCameraWithPosition(position)

  // ================= beauty and video processing =================

  fun startBeauty(): Int = engine.startBeauty()

  fun stopBeauty(): Int = engine.stopBeauty()

  fun enableBeauty(enable: Boolean): Int = engine.enableBeauty(enable)

  /** The effect goes to the engine by its name, e.g. "Whiten". */
  fun setBeautyEffect(beautyType: NERoomBeautyEffectType, level: Float): Int =
    engine.setBeautyEffect(beautyType.name, level)

  fun setBeautyFilterLevel(level: Float): Int = engine.setBeautyFilterLevel(level)

  fun addBeautyFilter(path: String): Int = engine.addBeautyFilter(path)

  fun removeBeautyFilter(): Int = engine.removeBeautyFilter()

  fun addBeautySticker(path: String): Int = engine.addBeautySticker(path)

  fun removeBeautySticker(): Int = engine.removeBeautySticker()

  /**
   * Builds a fresh engine frame from a room frame. It is used for the callback's result and for
   * pushed external frames.
   */
  private fun NERoomVideoFrame.toRtcVideoFrame(): NERtcVideoFrame {
    val from = this
    return NERtcVideoFrame().apply {
      // The format is chosen by enum name, so the two Format enums must share constant names. A
      // name missing on the engine side makes valueOf throw IllegalArgumentException.
      format = NERtcVideoFrame.Format.valueOf(from.format.name)
      data = from.data
      textureId = from.textureId
      transformMatrix = from.transformMatrix
      width = from.width
      height = from.height
      rotation = from.rotation
      timeStamp = from.timeStamp
    }
  }

  /**
   * The reverse mapping hands each engine frame to the caller's callback. The format name must
   * exist in NERoomVideoFrame.Format, or valueOf throws.
   */
  private fun NERtcVideoFrame.toRoomVideoFrame(): NERoomVideoFrame =
    NERoomVideoFrame(
      format = NERoomVideoFrame.Format.valueOf(format.name),
      data = data,
      textureId = textureId,
      transformMatrix = transformMatrix,
      width = width,
      height = height,
      rotation = rotation,
      timeStamp = timeStamp
    )

  /**
   * Writes into the frame the engine handed over, because the engine callback receives that object
   * and returns only a boolean.
   */
  private fun NERtcVideoFrame.copyFrom(from: NERtcVideoFrame) {
    format = from.format
    data = from.data
    textureId = from.textureId
    transformMatrix = from.transformMatrix
    width = from.width
    height = from.height
    rotation = from.rotation
    timeStamp = from.timeStamp
  }

  /**
   * Process-wide state shared by every channel repository: the map of instances, the listener list
   * and the one proxy given to the engine.
   */
  companion object {
    private const val TAG = "RTCRepository"

    /**
     * Maps each channel name to its repository. Every read and write here holds this map's own
     * monitor.
     */
    private val instances = HashMap<String, RTCRepository>()

    /**
     * A copy-on-write list, so dispatch iterates a snapshot. A listener added or removed during an
     * event takes effect from the next event.
     */
    private val listeners = CopyOnWriteArrayList<NERtcCallbackEx>()

    /**
     * The one callback given to the engine: hands every engine event to each listener, in the
     * order they were added.
     */
    private val dispatcher: NERtcCallbackEx by lazy {
      // Built once, on first use, which in this code is initialize. The proxy implements every
      // NERtcCallbackEx method without listing them, so each engine callback reaches the
      // listeners.
      Proxy.newProxyInstance(
        NERtcCallbackEx::class.java.classLoader,
        arrayOf(NERtcCallbackEx::class.java),
        InvocationHandler { proxy, method, args ->
          when (method.name) {
            "equals" -> proxy === args?.getOrNull(0)
            "hashCode" -> System.identityHashCode(proxy)
            "toString" -> "RTCRepository.dispatcher"
            else -> {
              // equals, hashCode and toString are answered on the proxy itself above. Any other
              // method is replayed on each listener in list order.
              for (listener in listeners) {
                try {
                  // Proxy passes null args for methods without parameters, so an empty array is
                  // used for the spread.
                  method.invoke(listener, *(args ?: emptyArray()))
                } catch (e: InvocationTargetException) {
                  // A listener that throws is logged with its own exception and skipped, and the
                  // remaining listeners still get the event. Other reflective errors are not
                  // caught here.
                  RoomLog.e(TAG, "listener error in ${method.name}", e.targetException)
                }
              }
              // The engine gets null back from every forwarded callback.
              null
            }
          }
        }
      ) as NERtcCallbackEx
    }

    /** The repository of the main channel [channelName], created on first use. */
    fun getInstance(channelName: String): RTCRepository =
      synchronized(instances) {
        // getOrPut runs under the lock, so two threads asking for the same name get one instance.
        instances.getOrPut(channelName) { RTCRepository(channelName) }
      }
  }
}
