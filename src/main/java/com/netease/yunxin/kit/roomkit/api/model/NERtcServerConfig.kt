package com.netease.yunxin.kit.roomkit.api.model

/**
 * Custom sdk server address configuration class, including channel server address, data link track reporting server address, etc.
 */
class NERtcServerConfig {
  /**
   * Whether to use IPv6, false by default.
   */
  var useIPv6: Boolean = false

  /**
   * channelServer                 interface address of the channel lookup
   */
  var channelServer: String? = null

  /**
   * cloudProxyServer              cloud agent
   */
  var cloudProxyServer: String? = null

  /**
   * compatServer                  old version compatible interface
   */
  var compatServer: String? = null

  /**
   * lbsServer                     interface address of lbs search
   */
  var lbsServer: String? = null

  /**
   * mediaProxyServer              cloud agent
   */
  var mediaProxyServer: String? = null

  /**
   * nosTokenServer                interface address to allocate nos token
   */
  var nosTokenServer: String? = null

  /**
   * nosLbsServer                  interface address to allocate nos node
   */
  var nosLbsServer: String? = null

  /**
   * nosUploadSever                file upload server
   */
  var nosUploadSever: String? = null

  /**
   * quicProxyServer               cloud agent
   */
  var quicProxyServer: String? = null

  /**
   * roomServer                   server address of room service
   */
  var roomServer: String? = null

  /**
   * sdkConfigServer               Interface address to search for audio and video dynamic parameters
   */
  var sdkConfigServer: String? = null

  /**
   * statisticsBackupServer        Backup server address for data link track reporting
   */
  var statisticsBackupServer: String? = null

  /**
   * statisticsDispatchServer      data link track report scheduling server address
   */
  var statisticsDispatchServer: String? = null

  /**
   * statisticsServer              service address for reporting data link tracks
   */
  var statisticsServer: String? = null

  /**
   * Web socket proxy server
   */
  var webSocketProxyServer: String? = null
}
