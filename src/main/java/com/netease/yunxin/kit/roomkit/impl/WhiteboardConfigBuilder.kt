package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.common.utils.toLongOrNull
import com.netease.yunxin.kit.roomkit.api.NERoomKit
import com.netease.yunxin.kit.roomkit.api.model.NEWhiteboardServerConfig
import com.netease.yunxin.kit.roomkit.api.service.NEAuthService
import com.netease.yunxin.kit.roomkit.impl.model.RoomData
import com.netease.yunxin.kit.roomkit.impl.model.WhiteBoardAuth
import com.netease.yunxin.kit.roomkit.impl.whiteboard.config.NEWbPrivateConf
import com.netease.yunxin.kit.roomkit.impl.whiteboard.config.WhiteboardConfig
import com.netease.yunxin.kit.roomkit.impl.whiteboard.model.NEWbAuth

/**
 * The config a canvas enters [channelName] with, as the whiteboard and the annotation controllers
 * both build it: the local member's auth for that channel ([memberAuth]), its RTC uid and the
 * logged-in account. Null when the uid is no number or no account is logged in.
 */
internal fun buildWhiteboardConfig(
    memberAuth: WhiteBoardAuth?,
    fallbackKey: String,
    serverConfig: NEWhiteboardServerConfig?,
    roomData: RoomData,
    channelName: String
): WhiteboardConfig? {
    // The member's own wbKey takes precedence over the fallback key.
    val wbKey = memberAuth?.wbKey ?: fallbackKey
    // The RTC uid must parse as a Long; otherwise null is returned and setup answers -1 before
    // the manager is initialized.
    val uid = roomData.localMember.rtcUid.toLongOrNull() ?: return null
    val authServiceImpl: AuthServiceImpl =
        NERoomKit.instance.getService(NEAuthService::class.java) as AuthServiceImpl
    // Without account info there is no user identity or token to pass, so null is returned.
    val accountInfo = authServiceImpl.getAccountInfo() ?: return null
    val appKey = accountInfo.userUuid
    val accountToken = accountInfo.userToken
    val auth = NEWbAuth(
        memberAuth?.checksum.toString(),
        memberAuth?.curTime.toString(),
        memberAuth?.nonce
    )
    // Private server addresses are only set when a server config is supplied; otherwise null
    // is passed through.
    var privateConf: NEWbPrivateConf? = null
    if (serverConfig != null) {
        privateConf = NEWbPrivateConf()
        privateConf.roomServerAddr = serverConfig.roomServer
        privateConf.sdkLogNosAddr = serverConfig.sdkLogNosServer
        privateConf.dataReportAddr = serverConfig.dataReportServer
        privateConf.directNosAddr = serverConfig.directNosServer
        privateConf.mediaUploadAddr = serverConfig.mediaUploadServer
        privateConf.docTransAddr = serverConfig.docTransServer
        privateConf.fontDownloadUrl = serverConfig.fontDownloadServer
    }
    return WhiteboardConfig(
        wbKey,
        uid,
        auth,
        appKey,
        accountToken,
        channelName,
        serverConfig?.webServer,
        privateConf
    )
}
