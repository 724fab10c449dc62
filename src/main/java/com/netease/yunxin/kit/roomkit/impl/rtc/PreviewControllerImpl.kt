package com.netease.yunxin.kit.roomkit.impl.rtc

import android.opengl.EGLContext
import com.netease.lava.api.IVideoRender
import com.netease.lava.nertc.sdk.NERtcCallbackEx
import com.netease.lava.nertc.sdk.NERtcOption
import com.netease.lava.nertc.sdk.video.NERtcEncodeConfig
import com.netease.lava.nertc.sdk.video.NERtcVideoConfig
import com.netease.lava.webrtc.EglBase
import com.netease.yunxin.kit.roomkit.api.NERoomBeautyEffectType
import com.netease.yunxin.kit.roomkit.api.NERoomRtcBaseController
import com.netease.yunxin.kit.roomkit.api.NERoomVideoFrame
import com.netease.yunxin.kit.roomkit.api.model.NERoomCameraPositionType
import com.netease.yunxin.kit.roomkit.api.model.NERoomVideoConfig
import com.netease.yunxin.kit.roomkit.api.model.NERoomVirtualBackgroundSource
import com.netease.yunxin.kit.roomkit.api.view.NERoomVideoView
import com.netease.yunxin.kit.roomkit.impl.SDKContext
import com.netease.yunxin.kit.roomkit.impl.utils.CoroutineRunner
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog
import kotlin.math.max

/**
 * Local video before and inside a room: camera preview, local canvas, camera switch, beauty and
 * video config, on the RTC engine of the channel [rtcChannelName]. The room's RtcControllerImpl
 * extends it and initializes the engine itself; used alone (a preview room) it initializes the
 * engine on the first preview and releases it again on stopPreview(true).
 */
internal open class PreviewControllerImpl(
  private val rtcChannelName: String = PREVIEW_CHANNEL,
  /** hears the engine's events from this controller's first preview on (a preview room's) */
  private val rtcCallback: NERtcCallbackEx? = null
) : CoroutineRunner(), NERoomRtcBaseController {

  /**
   * True once the engine was initialized by the room's RTC controller; the preview then neither
   * initializes nor releases it.
   */
  private var alreadyInitRTC = false

  private val eglBase: EglBase by lazy { RtcUtils.createEglBase() }

  fun setAlreadyInitRTC(value: Boolean) {
    alreadyInitRTC = value
  }

  fun getRtcRepository(): RTCRepository = RTCRepository.getInstance(rtcChannelName)

  override fun isSupported(): Boolean = true

  /**
   * Engine codes pass through: 0 is success, any other value is logged and returned to the caller
   * as the error code.
   */
  fun handleResult(result: Int): Int {
    if (result != 0) {
      RoomLog.e(TAG, "rtc error: code=$result")
    }
    return result
  }

  @JvmName("handleResultOf")
  fun Int.handleResult(): Int = handleResult(this)

  /**
   * Initializes the engine with the app key for a preview outside a room; [rtcCallback] then hears
   * the engine.
   */
  private fun initRtcIfNeeded() {
    val rtcRepository = getRtcRepository()
    if (!alreadyInitRTC && !rtcRepository.isInitialized()) {
      val sdkContext = SDKContext.current
      rtcRepository.initialize(
        context = sdkContext.context,
        channelName = rtcChannelName,
        rtcToken = sdkContext.options.appKey,
        option = NERtcOption().apply { logLevel = RtcUtils.logLevel },
        autoSubscribeAudio = true
      )
    }
    rtcCallback?.let { rtcRepository.addListener(it) }
  }

  override fun setupLocalVideoRender(videoRender: IVideoRender): Int {
    RoomLog.api(TAG, "setupLocalVideoRender: videoRender=$videoRender")
    return getRtcRepository().setupLocalVideoCanvas(videoRender).handleResult()
  }

  override fun setupLocalVideoCanvas(videoView: NERoomVideoView): Int {
    RoomLog.api(TAG, "setupLocalVideoCanvas: videoView=$videoView")
    return getRtcRepository().setupLocalVideoCanvas(videoView.rtcVideoView).handleResult()
  }

  override fun startPreview(): Int {
    RoomLog.api(TAG, "startPreview")
    initRtcIfNeeded()
    return getRtcRepository().startPreview().handleResult()
  }

  override fun startPreview(videoView: NERoomVideoView): Int {
    RoomLog.api(TAG, "startPreview: videoView=$videoView")
    initRtcIfNeeded()
    // The canvas is bound before the camera starts, so the first frame already has a target.
    getRtcRepository().setupLocalVideoCanvas(videoView.rtcVideoView)
    return getRtcRepository().startPreview().handleResult()
  }

  override fun stopPreview(): Int = stopPreview(false)

  /**
   * @param releaseRtc also releases the engine, but only one this controller initialized
   */
  override fun stopPreview(releaseRtc: Boolean): Int {
    RoomLog.api(TAG, "stopPreview: releaseRtc=$releaseRtc")
    val rtcRepository = getRtcRepository()
    val result = rtcRepository.stopPreview().handleResult()
    if (releaseRtc && !alreadyInitRTC) {
      rtcRepository.releaseLocalVideoRender()
      rtcRepository.release(rtcChannelName)
    }
    return result
  }

  override fun switchCamera(): Int {
    RoomLog.api(TAG, "switchCamera")
    return getRtcRepository().switchCamera().handleResult()
  }

  override fun switchCameraWithPosition(cameraPos: NERoomCameraPositionType): Int {
    RoomLog.api(TAG, "switchCameraWithPosition: cameraPos=$cameraPos")
    return getRtcRepository().switchCameraWithPosition(cameraPos.ordinal).handleResult()
  }

  override fun startBeauty(): Int {
    RoomLog.api(TAG, "startBeauty")
    return getRtcRepository().startBeauty().handleResult()
  }

  override fun stopBeauty(): Int {
    RoomLog.api(TAG, "stopBeauty")
    return getRtcRepository().stopBeauty().handleResult()
  }

  override fun setBeautyEffect(beautyType: NERoomBeautyEffectType, level: Float): Int {
    RoomLog.api(TAG, "setBeautyEffect: beautyType=$beautyType, level=$level")
    return getRtcRepository().setBeautyEffect(beautyType, level).handleResult()
  }

  override fun enableBeauty(isOpenBeauty: Boolean): Int {
    RoomLog.api(TAG, "enableBeauty: isOpenBeauty=$isOpenBeauty")
    return getRtcRepository().enableBeauty(isOpenBeauty).handleResult()
  }

  /**
   * Width, height and frame rate of the room config; negative sizes are taken as 0 (engine
   * default), as for the role's video params.
   */
  override fun setLocalVideoConfig(videoConfig: NERoomVideoConfig): Int {
    RoomLog.api(TAG, "setLocalVideoConfig: videoConfig=$videoConfig")
    val config = NERtcVideoConfig()
    config.width = max(videoConfig.width, 0)
    config.height = max(videoConfig.height, 0)
    config.frameRate = RtcUtils.getRtcVideoFrameRate(videoConfig.fps)
    config.degradationPrefer =
      NERtcEncodeConfig.NERtcDegradationPreference.DEGRADATION_MAINTAIN_FRAMERATE
    return getRtcRepository().setLocalVideoConfig(config).handleResult()
  }

  override fun setBeautyFilterLevel(level: Float): Int {
    RoomLog.api(TAG, "setBeautyFilterLevel: level=$level")
    return getRtcRepository().setBeautyFilterLevel(level).handleResult()
  }

  override fun addBeautyFilter(path: String): Int {
    RoomLog.api(TAG, "addBeautyFilter: path=$path")
    return getRtcRepository().addBeautyFilter(path).handleResult()
  }

  override fun removeBeautyFilter(): Int {
    RoomLog.api(TAG, "removeBeautyFilter")
    return getRtcRepository().removeBeautyFilter().handleResult()
  }

  override fun addBeautySticker(path: String): Int {
    RoomLog.api(TAG, "addBeautySticker: path=$path")
    return getRtcRepository().addBeautySticker(path).handleResult()
  }

  override fun removeBeautySticker(): Int {
    RoomLog.api(TAG, "removeBeautySticker")
    return getRtcRepository().removeBeautySticker().handleResult()
  }

  override fun setVideoFrameCallback(
    textureWithI420: Boolean,
    callback: (videoFrame: NERoomVideoFrame) -> NERoomVideoFrame
  ) {
    RoomLog.api(TAG, "setVideoFrameCallback: textureWithI420=$textureWithI420")
    getRtcRepository().setVideoFrameCallback(textureWithI420, callback)
  }

  /** The EGL context shared with the engine's renderers, created on first use. */
  override fun getEglContext(): EGLContext? = eglBase.eglContext

  override fun enableVirtualBackground(
    enabled: Boolean,
    backgroundSource: NERoomVirtualBackgroundSource
  ): Int {
    RoomLog.api(TAG, "enableVirtualBackground: enabled=$enabled, source=$backgroundSource")
    return getRtcRepository().enableVirtualBackground(enabled, backgroundSource).handleResult()
  }

  companion object {
    private const val TAG = "PreviewController"

    /** channel of a preview that belongs to no room */
    const val PREVIEW_CHANNEL = "preview"
  }
}
