/*
 * Holds optional audio, video and sub-video stream states, each with a derived on flag.
 */
package com.netease.yunxin.kit.roomkit.impl.model

internal data class StreamsInfo(
    val audio: StreamState? = null,
    val video: StreamState? = null,
    val subVideo: StreamState? = null,
) {
    /**
     * A null state, or any value other than 1, reads as off.
     */
    val isAudioOn
        get() = audio?.value == 1
    val isVideoOn
        get() = video?.value == 1
    val isSubVideoOn
        get() = subVideo?.value == 1
}
