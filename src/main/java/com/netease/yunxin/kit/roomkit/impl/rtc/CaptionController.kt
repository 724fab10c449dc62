/*
 * Switches the RTC engine's speech-to-text captions on or off and relays what the engine reports
 * to room listeners. The controller registers itself with RTCRepository when constructed and
 * unregisters in destroy, so destroy must run to stop receiving engine callbacks. enableCaption
 * only writes engine parameters. The engine answers through onLabFeatureCallback, whose string
 * payload is parsed with Gson into a state or a list of messages and passed to every registered
 * NERoomListener.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.netease.yunxin.kit.common.utils.ListenerRegistry
import com.netease.yunxin.kit.roomkit.api.NERoomListener
import com.netease.yunxin.kit.roomkit.impl.IDestroyable
import com.netease.yunxin.kit.roomkit.impl.model.RoomData
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog

internal class CaptionController(
    private val roomData: RoomData,
    private val rtcRepository: RTCRepository,
    private val roomListenerRegistry: ListenerRegistry<NERoomListener>
) : NERtcCallbackWrapper(), IDestroyable {
    private val gson: Gson = Gson()

    init {
        rtcRepository.addListener(this)
    }

    override fun destroy() {
        rtcRepository.removeListener(this)
    }

    // ================= api =================

    fun enableCaption(enable: Boolean): Int {
        RoomLog.api(TAG, "enableCaption: enable=$enable")
        // Writes the enable flag first, then the caption request key with an empty value; the
        // method returns 0 whatever the engine does with these parameters.
        rtcRepository.setParameters(PARAMETERS_KEY_ENABLE_CAPTION, enable)
        rtcRepository.setParameters(PARAMETERS_KEY_SEND_CAPTION_CMD, "")
        return 0
    }

    // ================= callback =================

    override fun onLabFeatureCallback(key: String?, param: Any?) {
        // Logs each lab feature callback only when ENABLE_DEBUG is on, and the companion fixes it
        // to false.
        if (ENABLE_DEBUG) {
            RoomLog.i(TAG, "onLabFeatureCallback: key=$key, param=$param")
        }
        if (key == LAB_FEATURE_CALLBACK_KEY_CAPTION_STATE) {
            // The cast throws if param is null or not a String, so both payload keys expect a JSON
            // string.
            param as String
            val captionState =
                gson.fromJson(param, CaptionState::class.java)
            RoomLog.i(TAG, "onCaptionStateChanged: $captionState")
            roomListenerRegistry.notifyListeners {
                it.onCaptionStateChanged(
                    captionState.state,
                    captionState.code,
                    captionState.message
                )
            }
        } else if (key == LAB_FEATURE_CALLBACK_KEY_CAPTION_MSG) {
            param as String
            val captionMessageList: List<RawCaptionMessage> =
                gson.fromJson(
                    param,
                    TypeToken.getParameterized(
                        List::class.java, RawCaptionMessage::class.java
                    ).type
                )
            val roomCaptionMessageList =
                captionMessageList.mapNotNull { raw ->
                    val rtcId = raw.rtcUserId.toString()
                    val member = roomData.rtcId2members[rtcId]
                    val uuid = member?.uuid
                    // 非翻译的消息
                    if (uuid != null && !raw.hasTranslation) {
                        RoomCaptionMessage(
                            fromUserUuid = uuid,
                            timestamp = raw.timestamp,
                            content = raw.content,
                            isFinal = raw.isFinal
                        )
                    } else {
                        null
                    }
                }.toList()
            // Listeners hear nothing when every entry was filtered out.
            if (roomCaptionMessageList.isNotEmpty()) {
                roomListenerRegistry.notifyListeners {
                    it.onReceiveCaptionMessages(
                        null,
                        roomCaptionMessageList
                    )
                }
            }
        }
    }

    companion object {
        private const val TAG = "CaptionController"
        private val ENABLE_DEBUG = false

        const val PARAMETERS_KEY_ENABLE_CAPTION = "sdk.enable.asr.caption"
        const val PARAMETERS_KEY_SEND_CAPTION_CMD = "sdk.private.api.request.asr.caption"

        const val PARAMETERS_KEY_CAPTION_TRANSLATION_LANGUAGE =
            "sdk.asr.caption.dst.language"
        const val CAPTION_MSG_LANGUAGE_CH = "CH"
        /**
         * The two keys the engine passes to onLabFeatureCallback that this controller acts on; any
         * other key is ignored.
         */
        const val LAB_FEATURE_CALLBACK_KEY_CAPTION_STATE = "asr_caption_state"
        const val LAB_FEATURE_CALLBACK_KEY_CAPTION_MSG = "asr_caption_result"
    }
}
