package com.netease.yunxin.kit.roomkit.api.model

/**
 * 私有化服务器配置，通过 [com.netease.yunxin.kit.roomkit.api.NERoomKitOptions.serverConfig] 传入
 */
class NEServerConfig {
  /** IM 服务器配置 */
  var imServerConfig: NEIMServerConfig? = null

  /** RTC 服务器配置 */
  var rtcServerConfig: NERtcServerConfig? = null

  /** 白板服务器配置 */
  var whiteboardServerConfig: NEWhiteboardServerConfig? = null
}
